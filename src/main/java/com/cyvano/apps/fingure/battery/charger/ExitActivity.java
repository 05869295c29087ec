/*
 * Shows an exit screen that lists other apps fetched from a remote list and lets the user leave
 * the app or go back. On creation it checks connectivity, then an AsyncTask posts this app's
 * package name to a server, parses the returned JSON into linkclass.AdData entries, shuffles them
 * and signals data_handler, which binds them to a ListView on the main thread. The background task
 * writes arrAdData, arraydata and rands, and the handler reads them only after message 0 is sent.
 * Tapping a row asks for confirmation and opens that app's store page. The exit button and the
 * back key end the process, while cancel returns to StartApp.
 */
package com.cyvano.apps.fingure.battery.charger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ExitActivity extends Activity implements android.view.View.OnClickListener  {

	/**
	 * Tappable layouts for the exit and cancel choices, both routed to onClick.
	 */
	RelativeLayout btnlay_exit,btnlay_cancel;
	ListView listView;
	private Context mContext;
	/**
	 * Ads parsed from the server response in server order, without this app's own entry;
	 * getAdDataExit fills it on the background thread.
	 */
	ArrayList<linkclass.AdData> arrAdData = new ArrayList<linkclass.AdData>();
	linkclass.AdData adData;
	int success = 0;
	RecordHolder recordHolder;
	String response;
	String pakage_name;

	String exitlink = "http://ads.example/exit_list.php";

	/**
	 * Shuffled copy of arrAdData that the list shows; when no ads arrive it stays the initial
	 * empty list, so the handler shows nothing.
	 */
	ArrayList<linkclass.AdData> arraydata = new ArrayList<linkclass.AdData>();
	DisplayImageOptions image_loader_options;
	/**
	 * Process-wide loader instance; setContentView() initialises it before getView calls
	 * displayImage.
	 */
	protected ImageLoader image_loader =  ImageLoader.getInstance();
	/**
	 * Indices of arrAdData already drawn during the shuffle, used to reject repeats.
	 */
	ArrayList<Integer> rands;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content view is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.exit_layout);
		
		mContext = this;
        
        // Calls the no-argument overload below, which looks up views in the layout just set, so it
        // must follow setContentView(R.layout.exit_layout).
        setContentView();
	}

	private void setContentView() {
		btnlay_exit = (RelativeLayout)findViewById(R.id.btnlay_exit);
		btnlay_cancel = (RelativeLayout)findViewById(R.id.btnlay_cancel);

		btnlay_exit.setOnClickListener(this);
		btnlay_cancel.setOnClickListener(this);

		image_loader.init(ImageLoaderConfiguration.createDefault(this));
		// The same placeholder is used while loading, for an empty URI and on failure; RGB_565
		// stores 2 bytes per pixel instead of 4 for ARGB_8888, halving icon memory.
		image_loader_options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.exit_sample_loading)
		.showImageForEmptyUri(R.drawable.exit_sample_loading)
		.showImageOnFail(R.drawable.exit_sample_loading)
		.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();

		// The fetch starts only when a network is connected; otherwise a non-cancelable alert is
		// shown and the list stays empty.
		if (isOnline()) {
			new AdDataExitFetch().execute();
		} else {
			String mess = "Please Check Internet Connection!!!!";
			dialog_message(mess);

		}

	}

	/**
	 * Runs on the AsyncTask worker thread. It posts this app's package name as form field
	 * packagename and reads a JSON object whose "data" array holds app_name, app_desc,
	 * package_name and app_icon per entry.
	 */
	private void getAdDataExit() {

		if(!exitlink.equals("")) {

			DefaultHttpClient httpClient = new DefaultHttpClient();

			// Replaces the calling thread's StrictMode policy with one that permits all
			// operations, including network access on this thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

			HttpPost httpPost = new HttpPost(exitlink);
			UrlEncodedFormEntity entity;

			try {
				List<NameValuePair> data = new ArrayList<NameValuePair>(3);
				data.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
				entity = new UrlEncodedFormEntity(data);
				httpPost.setEntity(entity);

				try {
					// A failed request is swallowed here, and response then keeps whatever value
					// it held before.
					response = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
				} catch (Exception e) { 
					e.toString(); 
				}

				JSONObject jobject = new JSONObject(response);
				JSONArray jarray = jobject.getJSONArray("data");

				// getString throws JSONException for a missing key, which leaves the loop through
				// the catch below; entries added before that stay in arrAdData.
				for (int i = 0; i < jarray.length(); ++i)
				{
					JSONObject obj = jarray.getJSONObject(i);
					String app_name = obj.getString("app_name");
					String app_desc = obj.getString("app_desc");
					String package_name = obj.getString("package_name");
					String app_icon= obj.getString("app_icon");
					pakage_name = getApplicationContext().getPackageName().trim();

					// Skips the entry that advertises this app itself, compared against the
					// trimmed package name.
					if(!package_name.equals(pakage_name)) {
						linkclass.AdData adData = new linkclass.AdData();

						adData.setApp_name(app_name);
						adData.setApp_desc(app_desc);
						adData.setPackage_name(package_name);
						adData.setApp_icon(app_icon);

						arrAdData.add(adData);

						// Passes arrAdData to linkclass.AdData after every accepted entry.
						linkclass.AdData.setArrAdDataExit(arrAdData);
					}
				}

			}catch(JSONException e){
				e.toString();
			} catch (IOException e){ 
				e.toString();
			}
		}
	}

	/**
	 * doInBackground does the fetch and the shuffle, then reports to data_handler; the pre- and
	 * post-execute hooks add nothing.
	 */
	private class AdDataExitFetch extends AsyncTask <Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				getAdDataExit();

				// Shuffles by rejection sampling: it draws a random index, skips it if already
				// taken, and repeats until every index is used once. With 3 ads, draws 2, 2, 0, 1
				// give rands [2, 0, 1] and put arraydata in that order.
				if (arrAdData.size() > 0) {

					Random rand = new Random();

					arraydata = new ArrayList<linkclass.AdData>(arrAdData.size());
					rands = new ArrayList<Integer>(arrAdData.size());

					int i = 0;

					// pick every ad once, in random order
					while(i < arrAdData.size()) {

						int index =rand.nextInt(arrAdData.size());

						if(rands.contains(index))
						{
							continue;
						}

						rands.add(index);
						linkclass.AdData temp = arrAdData.get(index);
						arraydata.add(temp);
						i++;
					}
				}

				// Message 0 is handled on the thread that created data_handler, so the ListView is
				// not touched from the worker thread.
				data_handler.sendMessage(data_handler.obtainMessage(0));

			} catch(Exception e) {
				// Any exception sends 99, which handleMessage does not act on, so the list stays
				// empty.
				data_handler.sendMessage(data_handler.obtainMessage(99));
			}
			return null;
		}
	}

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's Looper and
	 * handleMessage runs there.
	 */
	private Handler data_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				if (arraydata.size() > 0) {
					showAd(arraydata);
				}
				break;
			}
		}
	};

	/**
	 * Binds data to the list and wires taps. The click position indexes the same list the adapter
	 * shows, so each row stays matched to its app.
	 */
	private void showAd(final ArrayList<linkclass.AdData> data) {
		boolean is_ad_visible = true;

		if(is_ad_visible) {

			listView = (ListView)findViewById(R.id.listView1);
			
			ListViewAdapter adapter = new ListViewAdapter(this,R.layout.exit_listitem, data);

			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {

					gotoAppStore(data.get(position).getApp_name(),data.get(position).getPackage_name());
				}
			});

		} else {
			callWhenAdNotVisible();
		}
	}

	private void callWhenAdNotVisible() {
	}

	/**
	 * Row adapter using the holder pattern: a newly inflated row stores its views in a
	 * RecordHolder tag, and recycled rows reuse that tag.
	 */
	private class ListViewAdapter extends ArrayAdapter<linkclass.AdData> {
		Context context;
		int layoutResourceId;
		ArrayList<linkclass.AdData> data = new ArrayList<linkclass.AdData>();

		public ListViewAdapter(Context context, int layoutResourceId, ArrayList<linkclass.AdData> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			if(row == null) {
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();

				row = inflater.inflate(layoutResourceId, parent, false);

				// recordHolder is an activity field shared by all rows; each call reassigns it and
				// uses it only within that call.
				recordHolder = new RecordHolder();

				recordHolder.appIcon = (ImageView)row.findViewById(R.id.appicon);
				recordHolder.appRating= (ImageView)row.findViewById(R.id.apprating);

				recordHolder.appName = (TextView)row.findViewById(R.id.appname);
				recordHolder.appDescription = (TextView)row.findViewById(R.id.appdescription);

				row.setTag(recordHolder);

			}else 
			{
				recordHolder = (RecordHolder)row.getTag();
			}

			linkclass.AdData adData = data.get(position);

			// Loads the icon asynchronously with the placeholders configured in setContentView.
			image_loader.displayImage(adData.getApp_icon(), recordHolder.appIcon, image_loader_options);

			recordHolder.appName.setText(adData.getApp_name());
			recordHolder.appDescription.setText(adData.getApp_desc());

			recordHolder.appName.setTypeface(Typeface.SERIF);
			recordHolder.appDescription.setTypeface(Typeface.SERIF);

			recordHolder.appName.setTextSize(18);
			recordHolder.appDescription.setTextSize(12);
			
			recordHolder.appRating.setImageResource(R.drawable.ad_star3);
			// nextInt(2) yields 0 or 1, so the rating shows ad_star3 or ad_star2. The choice is
			// made again each time a row is bound, so a row scrolled back into view may show
			// different stars.
			Random r = new Random();
			int i1 = r.nextInt(2);

			switch(i1) {	        
			case 0:
				recordHolder.appRating.setImageResource(R.drawable.ad_star3);
				break;
			case 1:
				recordHolder.appRating.setImageResource(R.drawable.ad_star2);
				break;
			case 2:
				recordHolder.appRating.setImageResource(R.drawable.ad_star1);
				break;

			default:
				recordHolder.appRating.setImageResource(R.drawable.ad_star3);
				recordHolder = (RecordHolder)row.getTag();
				break;
			}
			return row;
		}
	}

	static class RecordHolder {
		ImageView appIcon, appRating;
		TextView appName;
		TextView appDescription;
	}

	/**
	 * Asks for confirmation first; only Yes opens the store.
	 */
	private void gotoAppStore(final String app_name, final String package_name) {
		AlertDialog.Builder exitbuilder = new AlertDialog.Builder(mContext);

		exitbuilder.setTitle(app_name);
		exitbuilder.setCancelable(false);

		exitbuilder
		.setMessage("Are you sure you want to open "+app_name+" in Play Store?")
		.setCancelable(false)
		.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {

				dialog.dismiss();

				try {
					// Tries the market: scheme first. When no installed app handles it,
					// startActivity throws ActivityNotFoundException and the web store page opens
					// instead.
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+package_name)));
				} catch (ActivityNotFoundException anfe) {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+ package_name)));
				}
			}
		})
		.setNegativeButton("No",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();
			}
		});

		AlertDialog exitalert = exitbuilder.create();
		exitalert.show();

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Exit sends the task to the background, finishes this screen, then kills this process.
		case R.id.btnlay_exit:
            moveTaskToBack(true);
            finish();
	         int pid = android.os.Process.myPid();
	         android.os.Process.killProcess(pid);
	         System.exit(0);
			break;
		case R.id.btnlay_cancel:
			// Cancel goes back to StartApp and closes this screen.
			Intent intent = new Intent(getApplicationContext(),StartApp.class);
			startActivity(intent);
			this.finish();
			break;
		}
		
	}

	/**
	 * True only when an active network exists and reports connected-or-connecting, available and
	 * connected; null network info yields false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
		
			return true;
		}

		return false;
	}

	/**
	 * Shows msg in a dialog that only its OK button closes.
	 */
	public void dialog_message(String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(ExitActivity.this).create();
		alertDialog.setTitle("Alert !");
		alertDialog.setMessage(msg);
		alertDialog.setCancelable(false);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
	
	@Override
	public void onBackPressed(){
		// Back does the same teardown as the exit button, after the default back handling.
		super.onBackPressed();
        moveTaskToBack(true);
        finish();
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
        System.exit(0);
}	

}

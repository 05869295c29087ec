/*
 * Builds the start screen: on creation it starts an update check, requests an interstitial that is
 * shown as soon as it loads unless the user has already left, and, when a network is up, fetches
 * two lists of promoted apps on background tasks. Each fetch posts this app's package name, parses
 * the JSON "data" array into AdData entries and messages data_handler. On the main thread,
 * data_handler shows one pulsing icon (message 1) or a grid of up to two random entries (message
 * 0). Tapping any promoted entry opens a confirmation dialog that leads to its Play Store page.
 * The adshown flag links the navigation buttons and the ad listener.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvano.apps.fingure.battery.charger.HomeWatcher.OnHomePressedListener;
import com.cyvano.apps.fingure.battery.charger.linkclass.AdData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rampo.updatechecker.UpdateChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartApp extends Activity
{
	/**
	 * Reassigned in every getView call to the holder of the row being bound; it only carries that
	 * row's views within one call.
	 */
	RecordHolder recordHolder;
	GridView gridView;
	/**
	 * This app's own package name, trimmed; getAdData sets it and uses it to leave this app out of
	 * the grid list.
	 */
	String pakage_name;
	DisplayImageOptions image_loader_options;
	/**
	 * Indices already taken from arrAdData during one random pick, so the same entry is never
	 * chosen twice.
	 */
	ArrayList<Integer> random;
	/**
	 * Stays true until the user leaves through Start or Back; the ad listener shows the
	 * interstitial only while it is still true.
	 */
	boolean adshown = true;
	String response, link = "http://apps.example/ads/frontlink.php";
	String newappfrontlink = "http://apps.example/ads/newapp.php";
	/**
	 * Full list from link, minus this app; the source for the random grid picks.
	 */
	ArrayList<AdData> arrAdData = new ArrayList<AdData>();
	/**
	 * Up to two random picks from arrAdData; replaced by AdDataFetch and read by the grid.
	 */
	ArrayList<AdData> arraydata = new ArrayList<AdData>();
	ArrayList<AdData> arraydata_final = new ArrayList<AdData>();
	/**
	 * List from newappfrontlink; only its first entry is shown, as the pulsing icon.
	 */
	ArrayList<AdData> arrnewappAdData = new ArrayList<AdData>();
	protected ImageLoader image_loader = ImageLoader.getInstance();
	private Context mContext;

	/**
	 * Clears adshown first, so an interstitial that loads later is not shown over StartActivity;
	 * finish() removes this screen from the back stack.
	 */
	public void Start(View view)
	{
		adshown = false;
		Intent i = new Intent(StartApp.this , StartActivity.class);
		startActivity(i);
		finish();
	}
	/**
	 * Opens this app's store page through the market: scheme and falls back to the web page when
	 * no activity handles that scheme.
	 */
	public void Rateapp(View v) {
		final String appPackageName = getApplicationContext().getPackageName();
		Uri uri = Uri.parse("market://details?id=" + appPackageName);
		Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(gotoMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	
	}

	/**
	 * Opens the URL held in the more_url string resource; unlike Rateapp there is no fallback if
	 * nothing can handle it.
	 */
	public void Moreapp(View v) {
		String moreappslink= getString(R.string.more_url);
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreappslink));
		startActivity(myIntent);
	
	}
	/**
	 * mContext is assigned and the image loader initialised before the fetch tasks start, because
	 * the fetch methods and the display code read both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_main);
		
	//check update
		@SuppressWarnings("unused")
		UpdateChecker checker = new UpdateChecker(this);
		 UpdateChecker.start();
		 
		 
		 //interstitial
		 final InterstitialAd interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.Admob_interstitial));
			
			Toast.makeText(getApplicationContext(), "Please wait ad loading...", 100).show();
		 // A failed load is ignored, so no ad appears and there is no retry.
		 interstitialAd.setAdListener(new AdListener() {
		        @Override
		        public void onAdLoaded()
		        {if(adshown)
		            interstitialAd.show();
		        }
		        @Override
		        public void onAdFailedToLoad(int errorCode) { }
		    });

		    AdRequest adRequest = new AdRequest.Builder().build();
		    interstitialAd.loadAd(adRequest);
		    
		mContext = this;
		// initialize and create the image loader
		image_loader.init(ImageLoaderConfiguration.createDefault(StartApp.this));
		// The same placeholder covers loading, empty URL and failure. RGB_565 stores 2 bytes per
		// pixel instead of 4, halving the memory used by cached icons.
		image_loader_options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.exit_sample_loading)
				.showImageForEmptyUri(R.drawable.exit_sample_loading)
				.showImageOnFail(R.drawable.exit_sample_loading).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// When offline, neither list is fetched and the promo views stay as the layout defines
		// them.
		if (isOnline())
		{
			// Both tasks share the response field. AsyncTask runs them one after the other, and a
			// failed request ends its fetch, so each parses only its own answer.
			new AdNewAppDataFetch().execute();
			new AdDataFetch().execute();
		}
		// On Home the task is sent back, this screen finished and the app's process killed, so the
		// next launch starts from scratch.
		HomeWatcher mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener()
		{
			@Override
			public void onHomePressed()
			{ Log.e("Home::", "On Home Called...");
			moveTaskToBack(true);
			StartApp.this.finish();
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
			}
			@Override
			public void onHomeLongPressed()
			{}});
		// The listener fires only after watching has started.
		mHomeWatcher.startWatch();
	}

	/**
	 * Clears adshown like Start does, then opens ExitActivity instead of simply closing.
	 */
	@Override
	public void onBackPressed()
	{adshown = false;
	Intent i = new Intent(StartApp.this , ExitActivity.class);
	startActivity(i);
	finish();
	}

	/**
	 * Returns true only when an active network exists and reports connected-or-connecting,
	 * available and connected; a null network info gives false.
	 */
	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting() && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected())
		{
			return true;
		}
		return false;
	}

	/**
	 * Constructed with the activity on the main thread, so handleMessage runs there; the
	 * background tasks send messages here instead of touching views. Code 99, sent on an
	 * exception, falls to default and is ignored.
	 */
	private Handler data_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
			case 0:
				// With an empty list nothing is added, so no grid appears.
				if (arraydata.size() > 0)
				{
					showAd(arraydata);
				}
				break;
				case 1:
				if (arrnewappAdData.size() > 0)
				{
					shownewAd(arrnewappAdData);
				}
				break;
			default:
				break;

			}
		}
	};


	




	/**
	 * Shows only the first entry. The icon scales between 100% and 90% about its centre, 600 ms
	 * each way, reversing without end.
	 */
	private void shownewAd(ArrayList<AdData> data)
	{
		if (data.size() > 0)
		{
			ImageView imgapp = (ImageView) findViewById(R.id.app_icon);
		        // pulsing scale animation around the icon's center
		        ScaleAnimation scale = new ScaleAnimation(1, 0.9f, 1, 0.9f,Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f); 
		        imgapp.startAnimation(scale);
		        scale.setDuration(600);
		        scale.setInterpolator(new LinearInterpolator());
		        scale.setRepeatCount(Animation.INFINITE);
		        scale.setRepeatMode(ScaleAnimation.REVERSE);

		        
			AdData adData = data.get(0);
			image_loader.displayImage(adData.getApp_icon(), imgapp, image_loader_options);
			imgapp.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Reads entry 0 at click time, so the dialog uses the same app whose icon is
					// shown.
					gotoAppStore(data.get(0).getApp_name(), data.get(0).getPackage_name());
				}
			});
		}
	}
	/**
	 * Makes the container visible, inflates the grid layout into it and binds the list. One view
	 * is added per call, and AdDataFetch sends message 0 once.
	 */
	private void showAd(ArrayList<AdData> data)
	{
		if (data.size() > 0)
		{
			boolean enabled = true;
			if (enabled)
			{
				RelativeLayout llMain = (RelativeLayout) findViewById(R.id.staticlink_lay);
				llMain.setVisibility(View.VISIBLE);
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.fixapplink_layout, null);
				llMain.addView(view);
				gridView = (GridView) view.findViewById(R.id.gridView1);
				GridViewAdapter adapter = new GridViewAdapter(mContext, R.layout.fixapplink_listitem, data);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
					{
						// pos indexes the same list the adapter was given, so the tapped cell and
						// the store entry match.
						gotoAppStore(data.get(pos).getApp_name(), data.get(pos).getPackage_name());
					}
				});
			}
		}
	}

	/**
	 * The dialog cannot be cancelled, so it closes only through Yes or No. Yes tries the market:
	 * scheme first and falls back to the web URL.
	 */
	private void gotoAppStore(String app_name, final String package_name)
	{
		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

			// Setting Dialog Title
			alertDialogBuilder.setTitle(app_name);
			alertDialogBuilder.setCancelable(false);
			// Setting Dialog Message
			alertDialogBuilder.setMessage("Are you sure you want to open " + app_name + " in Play Store?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							try
							{
								mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
							}
							catch (android.content.ActivityNotFoundException anfe)
							{
								mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + package_name)));
							}
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					});

			// Creating Alert Dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			// Showing Alert Message
			alertDialog.show();
}

	/**
	 * Runs on the AdDataFetch background thread. The StrictMode policy allows all operations on
	 * that thread. If the request fails, the method returns with the list empty. A JSON or IO
	 * error stops parsing, keeping the entries added so far. Example: a "data" array of three
	 * entries, the second being this app, yields two entries in arrAdData.
	 */
	@SuppressLint("NewApi")
	private void getAdData()
	{
		DefaultHttpClient httpClient = new DefaultHttpClient();
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
			HttpPost httpPost = new HttpPost(link);

			try
			{
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(3);
				nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				try
				{
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					response = EntityUtils.toString(httpEntity);
				}
				catch (Exception e)
				{
					e.toString();
					// A failed request ends the fetch with the list empty, so the other task's
					// answer left in response is not parsed as this one.
					return;
				}
				Log.i("Response : ", response);
				JSONObject jsonobj = new JSONObject(response);
				JSONArray jsonarray;
				// A missing "data" key throws JSONException, caught below, which leaves the list
				// empty.
				jsonarray = jsonobj.getJSONArray("data");
				String appName, appPack, appIcon;
				for (int count = 0; count < jsonarray.length(); count++)
				{
					JSONObject sObj = jsonarray.getJSONObject(count);
					appName = sObj.getString("app_name");
					appPack = sObj.getString("package_name");
					appIcon = sObj.getString("app_icon");
			        pakage_name=getApplicationContext().getPackageName().trim();
			        if(appPack.equals(pakage_name))
			        {continue;}
			        else{
					
					
						AdData adData = new AdData();
						adData.setApp_name(appName);
						adData.setPackage_name(appPack);
						adData.setApp_icon(appIcon);
						arrAdData.add(adData);
						// Points the shared static list at this same list on every entry; the
						// new-app fetch does the same with its own list, so the fetch that sets it
						// last decides what the static list holds.
						AdData.setArrAdData(arrAdData);
					}
				}
			}
			
			catch (JSONException | IOException e)
			{
				
			}
		
	}

	
	
	/**
	 * Same request and parsing as getAdData but against newappfrontlink, and without skipping this
	 * app's own package.
	 */
	@SuppressLint("NewApi")
	private void getNewAppAdData()
	{
		DefaultHttpClient httpClient = new DefaultHttpClient();
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		HttpPost httpPost = new HttpPost(newappfrontlink);

			try
			{
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(3);
				nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				try
				{
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					response = EntityUtils.toString(httpEntity);
				}
				catch (Exception e)
				{
					e.toString();
					return;
				}
				Log.i("Response : ", response);
				JSONObject jsonobj = new JSONObject(response);
				JSONArray jsonarray;
				jsonarray = jsonobj.getJSONArray("data");
				String appName, appPack, appIcon;
				for (int count = 0; count < jsonarray.length(); count++)
				{
					JSONObject sObj = jsonarray.getJSONObject(count);
					appName = sObj.getString("app_name");
					appPack = sObj.getString("package_name");
					appIcon = sObj.getString("app_icon");

						AdData adData = new AdData();
						adData.setApp_name(appName);
						adData.setPackage_name(appPack);
						adData.setApp_icon(appIcon);
						arrnewappAdData.add(adData);
						AdData.setArrAdData(arrnewappAdData);
					
				}
			}
			catch (JSONException | IOException e)
			{	
			}
		
	}
	

	/**
	 * Keeps its own reference to the list so getView can index entries; rows reuse their views
	 * through RecordHolder tags.
	 */
	private class GridViewAdapter extends ArrayAdapter<AdData>

	{
		ArrayList<AdData> data = new ArrayList<AdData>();
		int layoutResourceId;
		Context context;

		public GridViewAdapter(Context context, int layoutResourceId, ArrayList<AdData> data1)
		{
			super(context, layoutResourceId, data1);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			if (row == null)
			{
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				// Inflated with the parent for layout params but not attached, since GridView
				// attaches the row itself.
				row = inflater.inflate(layoutResourceId, parent, false);
				recordHolder = new RecordHolder();
				recordHolder.appIcon = (ImageView) row.findViewById(R.id.appicon);
				recordHolder.appName = (TextView) row.findViewById(R.id.appname);
				row.setTag(recordHolder);
			}
			// Recycled rows keep their holder in the tag, so findViewById runs only for new rows.
			recordHolder = (RecordHolder) row.getTag();
			AdData adData = data.get(position);
			image_loader.displayImage(adData.getApp_icon(), recordHolder.appIcon, image_loader_options);
			recordHolder.appName.setText(adData.getApp_name());
			return row;
		}
	}

	static class RecordHolder
	{
		ImageView appIcon;
		TextView appName;
	}
	/**
	 * Fills arrnewappAdData, then sends message 1; an unexpected exception sends 99, which the
	 * handler ignores.
	 */
	private class AdNewAppDataFetch extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... param)
		{
			try
			{  getNewAppAdData();
				data_handler.sendMessage(data_handler.obtainMessage(1));
			}
			catch (Exception e)
			{
				data_handler.sendMessage(data_handler.obtainMessage(99));
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
		}
	}
	/**
	 * Fills arrAdData, picks up to two random entries into arraydata, then sends message 0 even
	 * when nothing was fetched.
	 */
	private class AdDataFetch extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... param)
		{

			try
			{
				getAdData();

				if (arrAdData.size() > 0)
				{
					Random rand = new Random();
					// Maximum number of grid entries.
					int rand_clicks = 2;
					arraydata = new ArrayList<AdData>(rand_clicks);
					random = new ArrayList<Integer>(rand_clicks);
					int i = 0;
					// pick distinct random entries, at most as many as are available
					while (i < rand_clicks && i < arrAdData.size())
					{
						// Example: with five entries, picks 3, 3, 0 add entry 3, reject the
						// repeat, add entry 0, giving two entries. With one entry the loop stops
						// after the first pick, because i then equals the size.
						int randomno = rand.nextInt(arrAdData.size());
						if (random.contains(randomno))
						{
							continue;
						}
						random.add(randomno);
						AdData data = arrAdData.get(randomno);
						arraydata.add(data);
						i++;
					}

				}
				data_handler.sendMessage(data_handler.obtainMessage(0));

			}

			catch (Exception e)
			{
				data_handler.sendMessage(data_handler.obtainMessage(99));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
		}
	}
}

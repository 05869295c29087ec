package com.cyvano.apps.fingure.battery.charger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the system's close-system-dialogs broadcast and tells its listener when it was sent for
 * the Home key ("homekey") or for a long press that opens the recent apps ("recentapps").
 */
public class HomeWatcher
{
	/**
	 * Both callbacks run on the thread that delivers the broadcast, the main thread for this
	 * registration.
	 */
	public interface OnHomePressedListener
	{
		void onHomePressed();

		void onHomeLongPressed();
	}

	private final Context mContext;
	private OnHomePressedListener mListener;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String reason = intent.getStringExtra("reason");
			// A missing reason (null) or any other value is ignored.
			if ("homekey".equals(reason))
			{
				mListener.onHomePressed();
			}
			else if ("recentapps".equals(reason))
			{
				mListener.onHomeLongPressed();
			}
		}
	};

	public HomeWatcher(Context context)
	{
		mContext = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener)
	{
		mListener = listener;
	}

	/**
	 * Set the listener first: a matching broadcast with none set throws NullPointerException in
	 * onReceive.
	 */
	public void startWatch()
	{
		mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
}

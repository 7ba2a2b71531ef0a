/*
 * Forwards the locating-finished broadcast to one listener given at construction; the listener
 * gets no location data and must ask MapLocationManager whether locating succeeded.
 */
package com.brivezo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivezo.lib.map.MapLocationManager;

/**
 * 接收定位结束的广播（{@link MapLocationManager#ACTION_GPS_LOCATED}），转给监听器
 */
public class LocationReceiver extends BroadcastReceiver {

	public interface IOnReceivedLocationListener {
		/** 定位结束，成功与否见 MapLocationManager.isGPSLocated() */
		void onReceivedLocation();
	}

	private final IOnReceivedLocationListener mListener;

	public LocationReceiver(IOnReceivedLocationListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored, and a receiver built with a null listener does nothing.
		if (mListener != null && MapLocationManager.ACTION_GPS_LOCATED.equals(intent.getAction())) {
			mListener.onReceivedLocation();
		}
	}
}

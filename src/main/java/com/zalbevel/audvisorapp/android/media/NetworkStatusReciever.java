/*
 * Reports each connectivity broadcast to a single listener as either on or off, based on
 * CommonUtility.isInternetAvailable at the moment of receipt.
 */
package com.zalbevel.audvisorapp.android.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalbevel.audvisorapp.android.util.CommonUtility;

public class NetworkStatusReciever extends BroadcastReceiver {
	public static String TAG = NetworkStatusReciever.class.getSimpleName();
	
	/**
	 * Must be set through the setter before any broadcast arrives, because onReceive calls it
	 * without a null check.
	 */
	private NetworkListener mNetworkListener;
	public void setmNetworkListener(NetworkListener mNetworkListener) {
		this.mNetworkListener = mNetworkListener;
	}


	public interface NetworkListener{
		public void isConnectionOn();
		public void isConnectionOff();
	}
	
	public void onReceive(Context context, Intent intent) {
			
		// The current state is checked instead of the intent's extras, so every broadcast gives
		// exactly one call. Two broadcasts while online give two isConnectionOn calls.
		if(CommonUtility.isInternetAvailable(context)){
			mNetworkListener.isConnectionOn();
		}else{
			mNetworkListener.isConnectionOff();
		}
	}

	



}

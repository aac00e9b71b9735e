/*
 * Binds an activity to MediaService while the activity is in the foreground and passes player
 * broadcasts on to a listener. onResume builds the service intent, binds with auto-create and
 * registers a receiver for a fixed set of player actions. onPause unbinds and unregisters, so
 * calls to the two must come in pairs. When the binder arrives, its controller goes to the
 * listener and the service is also started, so it keeps running after the unbind. The isBind flag
 * stops repeated resume or pause calls from binding or unbinding twice.
 */
package com.zalbevel.audvisorapp.android.media;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalbevel.audvisorapp.android.common.Log;
import com.zalbevel.audvisorapp.android.intf.MediaController;

/**
 * Controller used by activities from the ui thread which binds to the media
 * service and forwards player broadcasts to the listener.
 */
public class HLSMediaClientController {
	private static String TAG = HLSMediaClientController.class.getSimpleName();
	/**
	 * Null until the first connection arrives, and null again after a disconnect; listeners get it
	 * through onControllerInitiated instead of reading this field.
	 */
	private MediaController hlsMediaServiceController;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			Log.v(TAG, "From onServiceDiscconected of activity");
			hlsMediaServiceController = null;
		}

		public void onServiceConnected(ComponentName name, IBinder binder) {
			Log.v(TAG, "From onServiceConected of activity");
			// Get instance of own defined controller

			hlsMediaServiceController = ((HLSMediaServiceController) binder)
					.getMediaController();
			// The binder is cast to HLSMediaServiceController. The listener is called without a
			// null check, so it must be non-null by the time the connection arrives.
			mediaControllerListner
					.onControllerInitiated(hlsMediaServiceController);
			// Starting the already bound service makes it a started service as well, so unbinding
			// in onPause does not destroy it. It uses the intent built in onResume.
			context.startService(intent);

		}

	};

	/**
	 * Built in onResume, so onResume must run before the bind and the connection callback, which
	 * both read it.
	 */
	private Intent intent;
	private Context context;
	/**
	 * True from the bindService call onward, not from the moment the connection arrives; it guards
	 * both bindService and unBindService.
	 */
	private boolean isBind;
	private TrackNotifier trackNotifier;
	private MediaControllerListner mediaControllerListner;

	public HLSMediaClientController(Context context,
			MediaControllerListner mediaControllerListner) {
		this.context = context;
		this.mediaControllerListner = mediaControllerListner;

	}

	private void bindService() {
		if (!isBind) {
			Log.v(TAG, "Going to bind to service");
			// BIND_AUTO_CREATE creates MediaService if it is not already running, so a bind alone
			// is enough to bring the service up.
			context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			isBind = true;
		}
	}

	private void unBindService() {
		if (isBind) {
			Log.v(TAG, "Going to unbind from service");
			context.unbindService(serviceConnection);
			isBind = false;
		}
	}

	public void onResume() {
		intent = new Intent(context, MediaService.class);
		bindService();

		IntentFilter filter = new IntentFilter();
		filter.addAction("player_error");
		filter.addAction("player_info");
		filter.addAction("player_pause");
		filter.addAction("player_play");
		filter.addAction("player_resume");
		filter.addAction("player_stop");
		filter.addAction("player_prepare");
		filter.addAction("player_ready_next");
		filter.addAction("player_ready_previous");
		filter.addAction("launch_sign_up");
		filter.addAction("player_next");
		filter.addAction("player_previous");
		// A new receiver is created on each resume; onPause unregisters the one from the matching
		// resume.
		trackNotifier = new TrackNotifier();
		context.registerReceiver(trackNotifier, filter);

	}

	public void onPause() {
		unBindService();
		context.unregisterReceiver(trackNotifier);

	}

	private class TrackNotifier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are dropped when no listener was given.
			if (mediaControllerListner != null)
				mediaControllerListner.onRecieveMediaBroadcasts(context, intent);

		}

	}

	public interface MediaControllerListner {

		public void onControllerInitiated(MediaController mediaController);

		public void onRecieveMediaBroadcasts(Context context, Intent intent);
	}

}

/*
 * Hosts one HLSMediaServiceController, which is both the binder handed to clients and the target
 * of start commands. onCreate creates it and registers a NetworkStatusReciever that reports
 * connectivity changes to it. onStartCommand maps seven action strings to controller calls.
 * onDestroy gives up audio focus, clears track data, leaves the foreground and unregisters the
 * receiver.
 */
package com.zalbevel.audvisorapp.android.media;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.zalbevel.audvisorapp.android.common.Log;

public class MediaService extends Service {

    /**
     * The MEDIA_ACTION_* strings come from hardware media buttons and the NOTIFY_* strings from
     * notification buttons, both sent by LockScreenReciever.
     */
    public static final String MEDIA_ACTION_NEXT = "com.zalbevel.audvisorapp.android.media.NEXT";
    public static final String MEDIA_ACTION_PREVIOUS = "com.zalbevel.audvisorapp.android.media.PREVIOUS";
    public static final String MEDIA_ACTION_TOGGLE = "com.zalbevel.audvisorapp.android.media.TOGGLE_PLAYBACK";
    public static final String NOTIFY_PREVIOUS = "com.zalbevel.audvisorapp.android.media.NOTIFY_PREVIOUS";
    public static final String NOTIFY_NEXT = "com.zalbevel.audvisorapp.android.media.NOTIFY_NEXT";
    public static final String NOTIFY_PAUSE = "com.zalbevel.audvisorapp.android.media.NOTIFY_PAUSE";
    public static final String NOTIFY_PLAY = "com.zalbevel.audvisorapp.android.media.NOTIFY_PLAY";
    private static String TAG = MediaService.class
            .getSimpleName();
    /**
     * Created in onCreate; onBind and onStartCommand both rely on it existing.
     */
    private HLSMediaServiceController streamServiceBinder;
    private NetworkStatusReciever mNetworkStatusReciever;

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "From onBind of service");
        // Every client gets this same instance, and HLSMediaClientController casts it back to
        // HLSMediaServiceController.
        return streamServiceBinder;
    }

    @Override
    public void onCreate() {
        Log.v(TAG, "From oncreate of service");
        streamServiceBinder = new HLSMediaServiceController(this);

        // Broadcast filter for network connectivity changes
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mNetworkStatusReciever = new NetworkStatusReciever();
        // The listener is set before registering because the receiver calls it with no null check.
        mNetworkStatusReciever.setmNetworkListener(streamServiceBinder);
        registerReceiver(mNetworkStatusReciever,intentFilter);


        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system gets a null intent; here it then stops itself.
        if (intent == null)
            stopSelf();
        else {
            final String action = intent.getAction();
            if (action != null) {
                // Any exception from a controller call is printed and swallowed, so one failing
                // command does not take the service down.
                try {
                    if (action.equals(MEDIA_ACTION_TOGGLE)) {
                        streamServiceBinder.lockScreenActionToggle();
                    } else if (action.equals(MEDIA_ACTION_NEXT)) {
                        streamServiceBinder.lockScreenActionNext();
                    } else if (action.equals(MEDIA_ACTION_PREVIOUS)) {
                        streamServiceBinder.lockScreenActionPrevious();
                    } else if (action.equals(NOTIFY_PLAY)) {
                        streamServiceBinder.resumeMusic();
                    } else if (action.equals(NOTIFY_PAUSE)) {
                        streamServiceBinder.pauseMusic();
                    } else if (action.equals(NOTIFY_NEXT)) {
                        // Notification next and previous reuse the lock-screen handlers, while
                        // notification play and pause call resumeMusic and pauseMusic directly
                        // instead of toggling.
                        streamServiceBinder.lockScreenActionNext();
                    } else if (action.equals(NOTIFY_PREVIOUS)) {
                        streamServiceBinder.lockScreenActionPrevious();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Log.v(TAG, "From on on start command of service");
        // START_STICKY asks the system to recreate the service if it is killed, which is how the
        // null-intent case above arises.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "From on destroy of service");
        streamServiceBinder.removeAudioFocus();
        streamServiceBinder.clearTrackData();
        // true also removes the foreground notification.
        stopForeground(true);
        unregisterReceiver(mNetworkStatusReciever);
        super.onDestroy();
    }

}

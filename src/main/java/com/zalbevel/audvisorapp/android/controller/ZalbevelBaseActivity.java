/*
 * Base activity that links each screen to the HLS media controller and to a local notification
 * broadcast. onCreate builds an HLSMediaClientController with this activity as listener, which
 * later hands back a MediaController through onControllerInitiated. onResume and onPause forward
 * to that controller and register and unregister the receiver as a pair.
 */
package com.zalbevel.audvisorapp.android.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zalbevel.audvisorapp.android.common.Log;
import com.zalbevel.audvisorapp.android.intf.MediaController;
import com.zalbevel.audvisorapp.android.media.HLSMediaClientController;
import com.zalbevel.audvisorapp.android.media.Track;
import com.zalbevel.audvisorapp.android.model.NotificationMessage;
import com.zalbevel.audvisorapp.android.util.CommonUtility;

/**
 * Base class of all the activities.
 * <p/>
 * New activities will need to extend this class.
 */
public class ZalbevelBaseActivity extends Activity implements HLSMediaClientController.MediaControllerListner {

    private static final String TAG = ZalbevelBaseActivity.class.getSimpleName();

    /**
     * Null until onControllerInitiated runs, so each use below checks it first.
     */
    protected MediaController mMediaController;
    /**
     * Clearing it keeps music playing through the next onPause; onResume sets it back to true.
     */
    public boolean mIsAppGoingBackground = true;

    protected HLSMediaClientController mHlsMediaClientController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mHlsMediaClientController = new HLSMediaClientController(this, this);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        mHlsMediaClientController.onPause();
        // Music pauses only when a controller exists, background play is off and the flag above is
        // still true.
        if (mMediaController != null && !CommonUtility.isPlayInBackground(this) && mIsAppGoingBackground) {
            mMediaController.pauseMusic();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registered only while in the foreground, since onPause removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("com.zalbevel.app.android.pendingList"));
        mIsAppGoingBackground = true;
        mHlsMediaClientController.onResume();
        if (mMediaController != null && mMediaController.getTrackdetails().getTrackStatus() == Track.TrackStatus.PAUSED) {
        }

        super.onResume();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final NotificationMessage notificationMsg = (NotificationMessage) intent
                    .getSerializableExtra("extra_message");
            // An alert shows only for a NotificationMessage with a non-empty alert body; other
            // broadcasts on this action are ignored.
            if ((notificationMsg != null) && (!TextUtils.isEmpty(notificationMsg.getAlert().getBody())))

            {
                Log.d(TAG, "Showing Alert Message");
                CommonUtility.showNotificationAlert(ZalbevelBaseActivity.this);
            }
        }
    };

    @Override
    public void onControllerInitiated(MediaController mediaController) {
        mMediaController = mediaController;
    }

    @Override
    public void onRecieveMediaBroadcasts(Context context, Intent intent) {
    }
}

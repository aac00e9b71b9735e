package com.zalbevel.audvisorapp.android.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.zalbevel.audvisorapp.android.common.Log;

/**
 * Media button and notification buttons broadcast receiver
 */
public class LockScreenReciever extends BroadcastReceiver {

    /**
     * Logging tag taken from the class name.
     */
    public static final String TAG = LockScreenReciever.class.getSimpleName();

    /**
     * Returns the fully qualified name of the runtime class.
     */
    public String ComponentName() {

        return this.getClass().getName();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Turns hardware media button presses, notification button actions and the audio becoming
        // noisy event into intents that start MediaService.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {

            // The pressed key comes as a KeyEvent in the broadcast's extras.
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

            // A single press sends both a down and an up event. Acting only on ACTION_DOWN handles
            // each press once; otherwise a play/pause press would toggle twice and end where it
            // began.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return;

            Log.v(TAG, "From onrecieve of recievr : " + event.getKeyCode());

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // The intent carries only the action string, which MediaService.onStartCommand
                    // dispatches on; this one maps to lockScreenActionToggle.
                    context.startService(new Intent(MediaService.MEDIA_ACTION_TOGGLE));
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    context.startService(new Intent(MediaService.MEDIA_ACTION_NEXT));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    context.startService(new Intent(MediaService.MEDIA_ACTION_PREVIOUS));
                    break;


                // Any other key code is ignored.
                default:
                    break;
            }
        } else if (intent.getAction().equals(MediaService.NOTIFY_PLAY)) {
            Log.v(TAG, "Rcieved action play");
            // Notification actions are passed on unchanged; MediaService maps NOTIFY_PLAY to
            // resumeMusic.
            final Intent play = new Intent(MediaService.NOTIFY_PLAY);
            context.startService(play);
        } else if (intent.getAction().equals(MediaService.NOTIFY_PAUSE)) {
            Log.v(TAG, "Rcieved action pause");
            final Intent pause = new Intent(MediaService.NOTIFY_PAUSE);
            context.startService(pause);
        } else if (intent.getAction().equals(MediaService.NOTIFY_NEXT)) {
            Log.v(TAG, "Rcieved action next");
            final Intent next = new Intent(MediaService.NOTIFY_NEXT);
            context.startService(next);

        } else if (intent.getAction().equals(MediaService.NOTIFY_PREVIOUS)) {
            Log.v(TAG, "Rcieved action previous");
            final Intent previous = new Intent(MediaService.NOTIFY_PREVIOUS);
            context.startService(previous);
        } else if (intent.getAction().equals(
                android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            // When audio is about to move to the speaker, for example after headphones are
            // unplugged, the same pause intent as the notification's pause button is sent.
            final Intent pause = new Intent(MediaService.NOTIFY_PAUSE);
            context.startService(pause);
        }
    }
}

/*
 * Plays short bundled jingles, one MediaPlayer at a time, each tied to the insight id that was
 * current when it started. startJingle stops any earlier jingle, picks the next of ten raw
 * resources in rotation and plays it at half volume. Pause and resume act only while the static
 * HLSMediaServiceController.mCurrentInsightId still matches that id; otherwise they discard the
 * player. mTrackStatus moves through IDLE, PREPARING, PLAYING and PAUSED, and each discarded or
 * finished player is reset and released on a PlayerResetter thread.
 */
package com.zalbevel.audvisorapp.android.media;

import android.content.Context;
import android.media.MediaPlayer;

import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.common.Log;

public class JingleController implements MediaPlayer.OnCompletionListener {
    public static String TAG = JingleController.class.getSimpleName();
    private Track.TrackStatus mTrackStatus;
    private MediaPlayer mMediaPlayer;
    private Context mContext;
    /**
     * Index from 0 to 9 of the next jingle to play; it wraps after 9.
     */
    private int mJingleCounter;
    /**
     * The insight id given to the last startJingle call, compared with the service controller's
     * static current id before any pause or resume.
     */
    private int mCurrentInsightId;

    public JingleController(Context context) {
        mTrackStatus = Track.TrackStatus.IDLE;
        this.mContext = context;
    }

    public Track.TrackStatus getTrackStatus() {
        return mTrackStatus;
    }

    public void startJingle(int currentInsightId) {
        // A jingle still playing or paused is let go before the next one starts.
        stopJingle();
        mCurrentInsightId = currentInsightId;
        int jingleId = getJingleResource();
        mTrackStatus = Track.TrackStatus.PREPARING;
        // MediaPlayer.create returns a player that is already prepared, so start can follow at
        // once and PREPARING lasts only for this call.
        mMediaPlayer = MediaPlayer.create(mContext, jingleId);
        Log.v(TAG, "Starting jingle with id : " + jingleId);
        // Half volume on both the left and right channels.
        mMediaPlayer.setVolume(.5f, .5f);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.start();
        mTrackStatus = Track.TrackStatus.PLAYING;
    }

    public void pauseJingle() {
        // If the service has moved to another insight, the jingle is released instead of paused.
        // For example, a jingle started for insight 5 while the service is now on 6 is reset and
        // the status becomes IDLE.
        if (mCurrentInsightId != HLSMediaServiceController.mCurrentInsightId) {
            new PlayerResetter(mMediaPlayer).start();
            mTrackStatus = Track.TrackStatus.IDLE;
        } else if (mTrackStatus == Track.TrackStatus.PLAYING) {
            Log.v(TAG, "pausing jingle");
            // Pausing acts only from PLAYING, so a second pause call does nothing.
            mMediaPlayer.pause();
            mTrackStatus = Track.TrackStatus.PAUSED;
        }
    }

    public void resumeJingle() {
        if (mCurrentInsightId != HLSMediaServiceController.mCurrentInsightId) {
            new PlayerResetter(mMediaPlayer).start();
            mTrackStatus = Track.TrackStatus.IDLE;
        } else if (mTrackStatus == Track.TrackStatus.PAUSED) {
            Log.v(TAG, "Resuming jingle");
            // Resuming acts only from PAUSED, so resuming a jingle that is already playing or idle
            // has no effect.
            mMediaPlayer.start();
            mTrackStatus = Track.TrackStatus.PLAYING;
        }
    }

    public void stopJingle() {
        // In IDLE the player was already handed to a resetter or never existed, so nothing is
        // released twice from here.
        if (mTrackStatus == Track.TrackStatus.PAUSED || mTrackStatus == Track.TrackStatus.PLAYING) {
            new PlayerResetter(mMediaPlayer).start();
            mTrackStatus = Track.TrackStatus.IDLE;
        }

    }

    // Cycles through the ten jingles in order
    private int getJingleResource() {
        // Worked case: with the counter at 9, this returns jingle_10 and the counter wraps to 0,
        // so the next call returns jingle_1. The default branch keeps jingle_1.
        int jingleId = R.raw.jingle_1;
        switch (mJingleCounter) {
            case 0:
                jingleId = R.raw.jingle_1;
                break;
            case 1:
                jingleId = R.raw.jingle_2;
                break;
            case 2:
                jingleId = R.raw.jingle_3;
                break;
            case 3:
                jingleId = R.raw.jingle_4;
                break;
            case 4:
                jingleId = R.raw.jingle_5;
                break;
            case 5:
                jingleId = R.raw.jingle_6;
                break;
            case 6:
                jingleId = R.raw.jingle_7;
                break;
            case 7:
                jingleId = R.raw.jingle_8;
                break;
            case 8:
                jingleId = R.raw.jingle_9;
                break;
            case 9:
                jingleId = R.raw.jingle_10;
                break;
            default:
                break;
        }
        mJingleCounter++;
        if (mJingleCounter > 9) {
            mJingleCounter = 0;
        }

        return jingleId;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.v(TAG, "Completed jingle");
        // After completion the status is IDLE, so later stop, pause or resume calls leave the
        // released player alone.
        mTrackStatus = Track.TrackStatus.IDLE;
        new PlayerResetter(mp).start();

    }

    /**
     * Resets and releases a player on its own thread so the caller does not wait; a null player is
     * ignored, and IllegalStateException is only printed.
     */
    private class PlayerResetter extends Thread {

        MediaPlayer mediaPlayer;

        PlayerResetter(MediaPlayer mediaPlayer) {
            this.mediaPlayer = mediaPlayer;
        }

        @Override
        public void run() {
            if (mediaPlayer != null) {
                try {
                    Log.v(TAG, "Reseting player");
                    mediaPlayer.reset();
                    mediaPlayer.release();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

package com.zalbevel.audvisorapp.android.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one stream or file on Android's MediaPlayer, which streams HLS itself. Its state goes to
 * the listeners in the numbering the controller reads: 3 buffering, 4 ready, 5 ended.
 */
public class ZalbevelMediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);
        void onError(Exception e);
        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    /**
     * Gives the player the source to play.
     */
    public interface RendererBuilder {
        void setDataSource(MediaPlayer player) throws IOException;
    }

    private final RendererBuilder mRendererBuilder;
    private final MediaPlayer mPlayer = new MediaPlayer();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<Listener>();
    private boolean mPlayWhenReady;
    /**
     * mPrepared holds from onPrepared until stop, release or an error: the states in which
     * MediaPlayer allows start, pause, seekTo and getDuration. mStopped drops what a player that
     * was stopped still reports.
     */
    private volatile boolean mPrepared, mStopped;

    public ZalbevelMediaPlayer(RendererBuilder rendererBuilder) {
        this.mRendererBuilder = rendererBuilder;
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnInfoListener(this);
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * Sets the source and prepares it in the background; buffering is reported until it is ready.
     */
    public void prepare() {
        try {
            mRendererBuilder.setDataSource(mPlayer);
            mPlayer.prepareAsync();
            report(STATE_BUFFERING, null);
        } catch (Exception e) {
            mStopped = true;
            report(0, e);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
        if (mPrepared) {
            if (playWhenReady) {
                mPlayer.start();
            } else if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        }
    }

    public void seekTo(long positionMs) {
        if (mPrepared) {
            mPlayer.seekTo((int) positionMs);
        }
    }

    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    /**
     * 0 while the duration is not known.
     */
    public long getDuration() {
        return mPrepared ? Math.max(mPlayer.getDuration(), 0) : 0;
    }

    public void stop() {
        mStopped = true;
        if (mPrepared) {
            mPrepared = false;
            mPlayer.stop();
        }
    }

    public void release() {
        mStopped = true;
        mPrepared = false;
        mListeners.clear();
        mPlayer.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (!mStopped) {
            mPrepared = true;
            if (mPlayWhenReady) {
                mPlayer.start();
            }
            report(STATE_READY, null);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        report(STATE_ENDED, null);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            report(STATE_BUFFERING, null);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            report(STATE_READY, null);
        }
        return false;
    }

    /**
     * Handled here, so MediaPlayer does not also report completion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mPrepared = false;
        mStopped = true;
        report(0, new IOException("MediaPlayer error " + what + ", " + extra));
        return true;
    }

    // Posted, so listeners hear of the player after the call that changed it has returned.
    private void report(final int playbackState, final Exception error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    if (error != null) {
                        listener.onError(error);
                    } else if (!mStopped) {
                        listener.onStateChanged(mPlayWhenReady, playbackState);
                    }
                }
            }
        });
    }
}

/*
 * Plays an insight's voice-over as two clips in a row, an expert clip then an insight clip, on one
 * MediaPlayer. startVoiceOver fetches the insight details, startVODownload reuses or downloads
 * both audio files, and once both are ready for the still-current insight startVO prepares the
 * expert clip; onCompletion then swaps in the insight clip. Failures and the end of the second
 * clip report VOListener.completedVO, and onVoiceOverStart fires when the first clip is being
 * prepared. mTrackStatus and mSchedulePause carry play and pause state across the player
 * callbacks, and clearPlayers stops and frees the player.
 */
package com.zalbevel.audvisorapp.android.media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zalbevel.audvisorapp.android.common.JsonParser;
import com.zalbevel.audvisorapp.android.common.Log;
import com.zalbevel.audvisorapp.android.constants.Constants;
import com.zalbevel.audvisorapp.android.constants.UrlConstants;
import com.zalbevel.audvisorapp.android.model.InsightDetails;
import com.zalbevel.audvisorapp.android.net.RequestHandler;
import com.zalbevel.audvisorapp.android.util.CommonUtility;

import java.io.File;
import java.util.List;

public class VoiceOverController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	public final String TAG = VoiceOverController.class.getSimpleName();
	private Context mContext;
	private AQuery mAQuery;
	private MediaPlayer mMediaPlayer;
	private File mExpertVO, mInsightVO;
	/**
	 * playerCounter counts clips handed to the player (1 for the expert clip, 2 for the insight
	 * clip); downLoadCounter counts files ready for the current insight.
	 */
	private int mCurrentInsightId, playerCounter, downLoadCounter;
	private Track.TrackStatus mTrackStatus = Track.TrackStatus.IDLE;
	/**
	 * Set by pauseVoiceOver; while set, onPrepared does not start playback.
	 */
	private boolean mSchedulePause;
	private VOListener mVoListener;

	public VoiceOverController(Context mContext, VOListener voListener) {
		this.mContext = mContext;
		mAQuery = new AQuery(mContext);
		mVoListener = voListener;
	}

	public Track.TrackStatus getTrackStatus() {
		return mTrackStatus;
	}

	public interface VOListener {
		public void completedVO(int insightId);
		public void onVoiceOverStart(int insightId);
	}

	public int getCurrentInsightId() {
		return mCurrentInsightId;
	}

	public boolean isVOPaused() {
		// Reports the pause flag, not mTrackStatus.
		return mSchedulePause;
	}

	public void pauseVoiceOver() {
		// Only a playing clip can be paused; in any other state the call does nothing.
		if (mTrackStatus == Track.TrackStatus.PLAYING) {
			mMediaPlayer.pause();
			Log.v(TAG, " Pausing voice over : PlayerCounter : " + playerCounter + " Time : " + System.currentTimeMillis());
			mTrackStatus = Track.TrackStatus.PAUSED;
			mSchedulePause = true;
		}
	}

	public void resumeVoiceOver() {
		// Acts only after a pause; clearing mSchedulePause lets the next onPrepared start playback
		// on its own.
		if (mTrackStatus == Track.TrackStatus.PAUSED) {
			mMediaPlayer.start();
			mTrackStatus = Track.TrackStatus.PLAYING;
			if (mSchedulePause) {
				mSchedulePause = false;
				if (playerCounter >= 3) {
					mTrackStatus = Track.TrackStatus.IDLE;
					mVoListener.completedVO(mCurrentInsightId);
					playerCounter = 0;
				}
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.v(TAG, "From onCompletion PlayerCounter : " + playerCounter + " Time : " + System.currentTimeMillis());
		// After the expert clip (playerCounter 1) the same player is reset and prepared with the
		// insight file; after any later clip the voice-over counts as finished.
		if (playerCounter == 1) {
			// reset() returns the player to its idle state, which setDataSource requires.
			mp.reset();
			try {
				mMediaPlayer.setDataSource(mContext, Uri.fromFile(mInsightVO));
				mMediaPlayer.prepareAsync();
				playerCounter++;
			} catch (Exception e) {
				mTrackStatus = Track.TrackStatus.IDLE;
				mVoListener.completedVO(mCurrentInsightId);
				e.printStackTrace();
			}
		} else {
			mTrackStatus = Track.TrackStatus.IDLE;
			mVoListener.completedVO(mCurrentInsightId);
		}
		// Without a pending pause the status drops to IDLE, also while the insight clip is being
		// prepared.
		if (!mSchedulePause) {
			mTrackStatus = Track.TrackStatus.IDLE;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.v(TAG, "From onPrepared PlayerCounter : " + playerCounter + " Time : " + System.currentTimeMillis());
		// Starts playback and broadcasts the player_play action unless a pause is pending.
		if (!mSchedulePause) {
			mMediaPlayer.start();
			mTrackStatus = Track.TrackStatus.PLAYING;
			sendBroadCast("player_play");
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mVoListener.completedVO(mCurrentInsightId);
		mTrackStatus = Track.TrackStatus.ERROR;
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	public void startVoiceOver(int insightId, Track track) {
		// Setting mCurrentInsightId first makes startVoIfReady ignore file callbacks still pending
		// for an earlier insight.
		mCurrentInsightId = insightId;
		Log.v(TAG, "Starting voice over for id : " + insightId);
		downLoadCounter = 0;
		// Without a connection the listener is told at once that the voice-over is done.
		if (CommonUtility.isInternetAvailable(mContext)) {
			UrlConstants urlConstants = new UrlConstants(mContext);
			String url = urlConstants.getInsightDetailsUrl() + "/" + insightId;

			RequestHandler.getInstance().sendRequest(Request.Method.GET, url, TAG, new RequestHandler.RequestCompletedCallback() {

				@Override
				public void onSuccess(String response) {
					try {
						List<InsightDetails> insightDetailsList = JsonParser.parseStringToInsightDetails(response);
						// A null or empty list returns without calling the listener; only the
						// first entry is used.
						if (insightDetailsList != null) {
							if (!insightDetailsList.isEmpty()) {
								InsightDetails insightDetails = insightDetailsList.get(0);
								startVODownload(insightId, insightDetails.getExpert().getExpert_voiceoverurl(), insightDetails.getInsight_voiceoverurl());
							}
						}
					} catch (Exception e) {
						Log.d(TAG, "Exception Raised while parsing");
						mVoListener.completedVO(mCurrentInsightId);
					}
				}

				@Override
				public void onFailure(VolleyError error) {
					mVoListener.completedVO(mCurrentInsightId);
				}
			});
		} else {
			mVoListener.completedVO(mCurrentInsightId);
		}
	}

	private void startVODownload(final int insightId, String expertVOUrl, String insightVOUrl) {
		// Each file is named by its url's hashCode in VOICE_OVER_FOLDER, e.g. a hash of -42 gives
		// file "-42", so a url fetched before is reused without downloading.
		mExpertVO = new File(Constants.VOICE_OVER_FOLDER, Integer.toString(expertVOUrl.hashCode()));
		mInsightVO = new File(Constants.VOICE_OVER_FOLDER, Integer.toString(insightVOUrl.hashCode()));
		Log.v(TAG, "Expert Url : " + expertVOUrl);
		Log.v(TAG, "Insight url : " + insightVOUrl);
		// Each of the two branches, cached or downloaded, reports one ready file to
		// startVoIfReady.
		if (mExpertVO.exists()) {
			Log.v(TAG, "Expert VO already exists : " + mExpertVO.toString());
			startVoIfReady(insightId);
		} else {
			mAQuery.download(expertVOUrl, mExpertVO, new AjaxCallback<File>() {
				public void callback(String url, File file, AjaxStatus status) {
					// AQuery passes a null file when the download fails.
					if (file != null) {
						Log.v(TAG, "Downloaded expertVo to : " + file.toString());
						startVoIfReady(insightId);
					} else {
						Log.v(TAG, "Failed downloading expertVo to : ");
						mVoListener.completedVO(mCurrentInsightId);
					}
				}
			});
		}

		if (mInsightVO.exists()) {
			Log.v(TAG, "Insight VO already exists : " + mInsightVO.toString());
			startVoIfReady(insightId);
		} else {
			mAQuery.download(insightVOUrl, mInsightVO, new AjaxCallback<File>() {
				public void callback(String url, File file, AjaxStatus status) {
					if (file != null) {
						Log.v(TAG, "Downloaded insightVO to : " + file.toString());
						startVoIfReady(insightId);
					} else {
						Log.v(TAG, "Failed downloading insightVO to : ");
						mVoListener.completedVO(mCurrentInsightId);
					}
				}
			});
		}
	}

	private void startVoIfReady(int insightId) {
		// Results are counted only while the insight they belong to is still this controller's and
		// HLSMediaServiceController.mCurrentInsightId, so late callbacks for an older insight are
		// dropped.
		if (insightId == mCurrentInsightId && insightId == HLSMediaServiceController.mCurrentInsightId) {
			downLoadCounter++;
			// E.g. a cached expert file (count 1) and a finished insight download (count 2) start
			// playback; a single ready file does not.
			if (downLoadCounter == 2) {
				startVO();
			}
		}
	}

	public void startVO() {
		playerCounter = 0;
		downLoadCounter = 0;
		// Builds a fresh player per voice-over with this object as all three listeners;
		// prepareAsync returns at once and playback begins in onPrepared.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		try {
			mMediaPlayer.setDataSource(mContext, Uri.fromFile(mExpertVO));
			mMediaPlayer.prepareAsync();
			playerCounter++;
			mVoListener.onVoiceOverStart(mCurrentInsightId);
		} catch (Exception e) {
			mVoListener.completedVO(mCurrentInsightId);
			e.printStackTrace();
		}

	}

	public void clearPlayers() {
		if (mMediaPlayer != null) {
			// stop() is called only from a started or paused state.
			if (mTrackStatus == Track.TrackStatus.PLAYING || mTrackStatus == Track.TrackStatus.PAUSED) {
				mMediaPlayer.stop();
			}
			// Clearing the pause flag and going IDLE makes pauseVoiceOver and resumeVoiceOver
			// ignore this player afterwards.
			mSchedulePause = false;
			mTrackStatus = Track.TrackStatus.IDLE;
			// The reset and release run on their own thread. An IllegalStateException from them is
			// caught and printed.
			PlayerResetter playerResetter = new PlayerResetter(mMediaPlayer);
			playerResetter.start();
		}
	}

	private void sendBroadCast(String playerStatus) {
		Intent intent = new Intent();
		// The status string becomes the intent action, e.g. player_play.
		intent.setAction(playerStatus);
		mContext.sendBroadcast(intent);
	}

	private class PlayerResetter extends Thread {
		MediaPlayer mediaPlayer;

		PlayerResetter(MediaPlayer mediaPlayer) {
			this.mediaPlayer = mediaPlayer;
		}

		public void run() {
			if (mediaPlayer != null) {
				try {
					Log.v(TAG, "Reseting player");
					mediaPlayer.reset();
					mediaPlayer.release();
				} catch (IllegalStateException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}

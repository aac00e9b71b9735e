/*
 * Keeps the state of one playlist: its track specs, the current track's url, index, status,
 * progress and duration, and splices hint-card entries into the spec list. setTrackSpecs rewrites
 * each spec url before storing the list. addHintTracks strips old hint entries and inserts new
 * ones, and removeHintCard drops entries by insight id; both end by re-finding trackIndex from the
 * url field, so url should hold the current track's spec url before they run. integerMap counts
 * how often each hint id was inserted in the current pass and, with a stored preference per hint,
 * decides whether that hint may be inserted again.
 */
package com.zalbevel.audvisorapp.android.media;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalbevel.audvisorapp.android.common.HintCardHelper;
import com.zalbevel.audvisorapp.android.common.Log;
import com.zalbevel.audvisorapp.android.constants.Constants;
import com.zalbevel.audvisorapp.android.model.Insight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

public class Track {
	public String TAG = Track.class.getSimpleName();
	private String url;
	private TrackStatus trackStatus = Track.TrackStatus.IDLE;
	/**
	 * limitCounter is used only by addHintTracks, to bound how many hint ids are tried for one
	 * slot.
	 */
	private int trackIndex, playListId, limitCounter;
	private long trackProgress, trackDuration;
	private Context mContext;
	/**
	 * Maps a hint card id to how many times it was inserted during the latest addHintTracks run;
	 * it is empty until clearCounters fills it, and shouldShowHintCard unboxes its entry, so an id
	 * needs an entry before that check.
	 */
	public Map<Integer, Integer> integerMap = new HashMap<Integer, Integer>();

	public enum TrackStatus {
		PLAYING, PAUSED, PREPARING, IDLE, ERROR, BLOCKED
	}
	/**
	 * Puts a zero count for each of the eight hint ids, replacing earlier counts, so every id
	 * starts a pass eligible again and has an entry for shouldShowHintCard to read.
	 */
	private void clearCounters(){
		integerMap.put(HintCardHelper.ID_HINT_CARD_1, 0);
		integerMap.put(HintCardHelper.ID_HINT_CARD_2, 0);
		integerMap.put(HintCardHelper.ID_HINT_CARD_3, 0);
		integerMap.put(HintCardHelper.ID_HINT_CARD_4, 0);
		integerMap.put(HintCardHelper.ID_HINT_CARD_5, 0);
		integerMap.put(HintCardHelper.ID_HINT_CARD_6, 0);		
		integerMap.put(HintCardHelper.ID_HINT_CARD_7, 0);
		integerMap.put(HintCardHelper.ID_HINT_CARD_8, 0);		
	}
	public Track(Context mContext) {
		this.mContext = mContext;
	}
	private ArrayList<TrackSpec> trackSpecs = new ArrayList<TrackSpec>();

/**
 * Clears the state of the current playing track.
 */
	public void clearCurrentTrackDetails() {
		trackProgress = 0;
		trackStatus = Track.TrackStatus.IDLE;
		trackDuration = 0;
	}

	/**
	 * Empties the spec list and sets playListId and trackIndex to -1, while a new Track starts
	 * with both at 0.
	 */
	public void clearAll() {
		clearCurrentTrackDetails();
		trackSpecs.clear();
		playListId = -1;
		trackIndex = -1;
	}

	//getters and setters for this class
	public ArrayList<TrackSpec> getTrackSpecs() {
		// Returns the stored list itself, so changes made through it alter this track's playlist.
		return trackSpecs;
	}

	public void setTrackSpecs(ArrayList<TrackSpec> trackSpecs) {
		// The caller's list is edited in place and then stored as is, so the caller and this
		// object share one list.
		this.trackSpecs = formatSpecs(trackSpecs);
	}

	private ArrayList<TrackSpec> formatSpecs(ArrayList<TrackSpec> specs) {
		//adding audio64 to links
		for (TrackSpec trackSpec : specs) {
			String url = trackSpec.getUrl();
			// Replaces every occurrence, e.g. "a/hls_x.m3u8" becomes "a/hlsAudio64/x.m3u8"; a url
			// without "hls_" stays unchanged.
			url = url.replace("hls_", "hlsAudio64/");
			trackSpec.setUrl(url);
		}
		return specs;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getTrackIndex() {
		return trackIndex;
	}

	public void setTrackIndex(int trackIndex) {
		this.trackIndex = trackIndex;
	}

	public long getTrackProgress() {
		return trackProgress;
	}

	public void setTrackProgress(long trackProgress) {
		this.trackProgress = trackProgress;
	}

	public int getPlayListId() {
		return playListId;
	}

	public void setPlayListId(int playListId) {
		this.playListId = playListId;
	}

	public TrackStatus getTrackStatus() {
		return trackStatus;
	}

	public void setTrackStatus(TrackStatus trackStatus) {
		this.trackStatus = trackStatus;
	}

	public long getTrackDuration() {
		return trackDuration;
	}

	public void setTrackDuration(long trackDuration) {
		this.trackDuration = trackDuration;
	}

	public static class TrackSpec {
		/**
		 * insightType defaults to INSIGHT_NORMAL; entries built in addHintTracks get
		 * INSIGHT_HINT_CARD, which is what removeHintTracks matches on.
		 */
		private String url, title, insightType = Insight.INSIGHT_NORMAL;
		private int insightId, duration;

		public int getDuration() {
			return duration;
		}

		public void setDuration(int duration) {
			this.duration = duration;
		}

		public String getInsightType() {
			return insightType;
		}

		public void setInsightType(String insightType) {
			this.insightType = insightType;
		}

		private String expertName, expertImage, expertSubTitle;

		public String getExpertSubTitle() {
			return expertSubTitle;
		}

		public void setExpertSubTitle(String expertSubTitle) {
			this.expertSubTitle = expertSubTitle;
		}

		public int getInsightId() {
			return insightId;
		}

		public void setInsightId(int insightId) {
			this.insightId = insightId;
		}

		public String getExpertName() {
			return expertName;
		}

		public void setExpertName(String expertName) {
			this.expertName = expertName;
		}

		public String getExpertImage() {
			return expertImage;
		}

		public void setExpertImage(String expertImage) {
			this.expertImage = expertImage;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	private void removeHintTracks() {
		// Removes through the iterator rather than the list, so removing while walking does not
		// throw ConcurrentModificationException.
		ListIterator<TrackSpec> trackSpecIterator = trackSpecs.listIterator();
		while (trackSpecIterator.hasNext()) {
			TrackSpec trackSpec = trackSpecIterator.next();
			if (Insight.INSIGHT_HINT_CARD.equals(trackSpec.getInsightType())) {
				trackSpecIterator.remove();
			}
		}
	}
	/**
	 * Removes every spec whose insightId equals the argument, not only hint cards; hint entries
	 * built in addHintTracks keep the default insightId of 0.
	 */
	public void removeHintCard(int insightId) {
		ListIterator<TrackSpec> trackSpecIterator = trackSpecs.listIterator();
		while (trackSpecIterator.hasNext()) {
			TrackSpec trackSpec = trackSpecIterator.next();
			if (trackSpec.getInsightId()==insightId) {
				trackSpecIterator.remove();
			}
		}
		// Removals before the current track shift it down, e.g. a url at index 4 with one earlier
		// removal moves to 3.
		int newIndex=getUpdatedIndex();
		Log.v(TAG, "Updating "+trackIndex+ " to "+newIndex + " for url "+url);
		trackIndex = newIndex;
	}
	/*
	 * Inserts hint tracks into the playlist. Up to two hint cards are added
	 * at the start, then one hint card after every run of tracks. The current
	 * track url is used afterwards to find the current track index again.
	 * If no hint card is left to show, the remaining tracks get none.
	 */
	public void addHintTracks() {
		// first we need to clean the playlist to make it a fresh start
		clearCounters();
		// Stripping old hints first keeps repeated calls from stacking new hints on top of earlier
		// ones.
		removeHintTracks();
		// The iterator starts before the first track, so add() here inserts at the head and leaves
		// the cursor in front of the first real track.
		ListIterator<TrackSpec> trackSpecIterator = trackSpecs.listIterator();
		// Starting at -1 means six tracks are stepped over (counter 0 to 5) before a hint goes in
		// front of the seventh; after the reset to 0, each later hint follows another six tracks.
		int hintCardCounterLocal = -1;
		int hintCardCounterGlobal = HintCardHelper.ID_HINT_CARD_1;
		// The hasNext check keeps an empty playlist free of hints.
		if (shouldShowHintCard(hintCardCounterGlobal) && trackSpecIterator.hasNext()) {
			TrackSpec trackSpec = new TrackSpec();
			trackSpec.setTitle("Hint Card");
			trackSpec.setUrl(getStreamingUrl(hintCardCounterGlobal));
			trackSpec.setInsightType(Insight.INSIGHT_HINT_CARD);
			trackSpecIterator.add(trackSpec);
			// Counts the insertion so shouldShowHintCard can enforce HINT_CARD_LIMIT for this id.
			integerMap.put(hintCardCounterGlobal, integerMap.get(hintCardCounterGlobal) + 1);
			hintCardCounterGlobal--;
		}
		if (shouldShowHintCard(hintCardCounterGlobal) && trackSpecIterator.hasNext()) {
			TrackSpec trackSpec = new TrackSpec();
			trackSpec.setTitle("Hint Card");
			trackSpec.setUrl(getStreamingUrl(hintCardCounterGlobal));
			trackSpec.setInsightType(Insight.INSIGHT_HINT_CARD);
			trackSpecIterator.add(trackSpec);
			integerMap.put(hintCardCounterGlobal, integerMap.get(hintCardCounterGlobal) + 1);
			hintCardCounterGlobal--;
		}

		// while there is a track left on list
		while (trackSpecIterator.hasNext()) {
			if (hintCardCounterLocal == 5) {
				hintCardCounterLocal = 0;
				limitCounter = 0;
				boolean hintAdded = false;
				// Tries at most eight ids (limitCounter 0 to 7), stepping the id down and wrapping
				// from below ID_HINT_CARD_8 back to ID_HINT_CARD_1, until one may be shown.
				do{
					
					if (shouldShowHintCard(hintCardCounterGlobal)) {
						String url = getStreamingUrl(hintCardCounterGlobal);
						TrackSpec trackSpec = new TrackSpec();
						trackSpec.setTitle("Hint Card");
						trackSpec.setUrl(url);
						trackSpec.setInsightType(Insight.INSIGHT_HINT_CARD);
						// add() puts the hint in front of the track the following next() returns.
						trackSpecIterator.add(trackSpec);
						Log.v(TAG, "Adding hint with id : " + hintCardCounterGlobal);
						int value=integerMap.get(hintCardCounterGlobal);
						integerMap.put(hintCardCounterGlobal, ++value);
						hintCardCounterGlobal--;
						if (hintCardCounterGlobal < HintCardHelper.ID_HINT_CARD_8) {
							hintCardCounterGlobal = HintCardHelper.ID_HINT_CARD_1;
						}
						hintAdded = true;
						break;
					} else {
						Log.v(TAG, "Inside while for : " + hintCardCounterGlobal);
						hintCardCounterGlobal--;
						if (hintCardCounterGlobal < HintCardHelper.ID_HINT_CARD_8) {
							hintCardCounterGlobal = HintCardHelper.ID_HINT_CARD_1;
						}
					}
					limitCounter++;
				}while((limitCounter<=7));
				if (!hintAdded) {
					limitCounter =0;
					break;
				}
			} else {
				hintCardCounterLocal = hintCardCounterLocal + 1;
			}
			// Steps over one real track; inserted hints sit behind the cursor and are never
			// visited.
			trackSpecIterator.next();
		}
		// E.g. a track at index 2 with only the two leading hints inserted before it moves to 4.
		int newIndex=getUpdatedIndex();
		Log.v(TAG, "Updating "+trackIndex+ " to "+newIndex);
		trackIndex = newIndex;
	}

	/**
	 * An id outside the eight cases yields null.
	 */
	private String getStreamingUrl(int hintCardId) {
		String url = null;
		switch (hintCardId) {
		case HintCardHelper.ID_HINT_CARD_1:
			url = HintCardHelper.DUMMY_URL_HINT_1;
			break;
		case HintCardHelper.ID_HINT_CARD_2:
			url = HintCardHelper.DUMMY_URL_HINT_2;
			break;
		case HintCardHelper.ID_HINT_CARD_3:
			url = HintCardHelper.DUMMY_URL_HINT_3;
			break;
		case HintCardHelper.ID_HINT_CARD_4:
			url = HintCardHelper.DUMMY_URL_HINT_4;
			break;
		case HintCardHelper.ID_HINT_CARD_5:
			url = HintCardHelper.DUMMY_URL_HINT_5;
			break;
		case HintCardHelper.ID_HINT_CARD_6:
			url = HintCardHelper.DUMMY_URL_HINT_6;
			break;
		case HintCardHelper.ID_HINT_CARD_7:
			url = HintCardHelper.DUMMY_URL_HINT_7;
			break;
		case HintCardHelper.ID_HINT_CARD_8:
			url = HintCardHelper.DUMMY_URL_HINT_8;
			break;
		}
		return url;
	}

	/**
	 * A hint may be shown unless its key under PREFERENCE_MEDIA_SETTINGS is stored as false (a
	 * missing key counts as true) or it was already inserted HINT_CARD_LIMIT times in this pass.
	 */
	public boolean shouldShowHintCard(int hintCardId) {
		String hintCardKey=null;
		boolean shouldShow=true;
		switch (hintCardId) {
		case HintCardHelper.ID_HINT_CARD_1:
			hintCardKey = HintCardHelper.KEY_HINT_1;
			break;
		case HintCardHelper.ID_HINT_CARD_2:
			hintCardKey = HintCardHelper.KEY_HINT_2;
			break;
		case HintCardHelper.ID_HINT_CARD_3:
			hintCardKey = HintCardHelper.KEY_HINT_3;
			break;
		case HintCardHelper.ID_HINT_CARD_4:
			hintCardKey = HintCardHelper.KEY_HINT_4;
			break;
		case HintCardHelper.ID_HINT_CARD_5:
			hintCardKey = HintCardHelper.KEY_HINT_5;
			break;
		case HintCardHelper.ID_HINT_CARD_6:
			hintCardKey = HintCardHelper.KEY_HINT_6;
			break;
		case HintCardHelper.ID_HINT_CARD_7:
			hintCardKey = HintCardHelper.KEY_HINT_7;
			break;
		case HintCardHelper.ID_HINT_CARD_8:
			hintCardKey = HintCardHelper.KEY_HINT_8;
			break;
		}
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(Constants.PREFERENCE_MEDIA_SETTINGS, Context.MODE_PRIVATE);
		shouldShow = sharedPreferences.getBoolean(hintCardKey, true);
		// Unboxing needs an entry for hintCardId, which clearCounters provides for the eight ids.
		int counter=integerMap.get(hintCardId);
		if(counter>=HintCardHelper.HINT_CARD_LIMIT){
			shouldShow=false;
		}
		return shouldShow;
	}

	/**
	 * Parse over all tracks in playlist to see if the current url is still
	 * there; if it is, return its index, if not return one more than the
	 * previous track index.
	 * 
	 * @return the updated track index
	 */
	private int getUpdatedIndex() {
		int updatedIndex = 0;
		boolean found = false;
		for (TrackSpec trackSpec : trackSpecs) {
			String specUrl = trackSpec.getUrl();
			// The first spec with an equal url wins when a url appears twice.
			if (specUrl.equals(url)) {
				found = true;
				break;
			} else {
				updatedIndex = updatedIndex + 1;
			}
		}
		if (!found) {
			// E.g. when the current track was removed and trackIndex was 3, the result is 4.
			updatedIndex = trackIndex + 1;
		}
		return updatedIndex;
	}

}

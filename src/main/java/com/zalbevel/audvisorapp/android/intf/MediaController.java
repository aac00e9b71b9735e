/*
 * Playback contract for starting, pausing, seeking and stopping tracks, moving between them,
 * managing the playlist and hint tracks, and reporting jingle and voice-over status.
 */
package com.zalbevel.audvisorapp.android.intf;

import com.zalbevel.audvisorapp.android.media.Track;

import java.util.ArrayList;

public interface MediaController {
	/**
	 * start the Music service 
	 */
	void startMusic();

	void goToNextTrack();

	void goToPreviousTrack();

	void pauseMusic();

	void resumeMusic();

	void goToSelectedTrack(int position);

	void stopMusic();

	Track getTrackdetails();

	void addToPlayList(ArrayList<Track.TrackSpec> list);

	void seekToPosition(long position);

	void addHintTracks();

	Track.TrackStatus getJingleStatus();

	Track.TrackStatus getVOStatus();

	void removeHintTracks(int Hintindex);

	void stopPlayerservice();
	
	void getReadyToNext();
    
    void getReadyForPrevious();	

}

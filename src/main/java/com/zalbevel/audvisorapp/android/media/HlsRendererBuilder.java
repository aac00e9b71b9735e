package com.zalbevel.audvisorapp.android.media;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays an HLS url. MediaPlayer fetches the playlist and its segments itself and takes headers
 * only with a Context, so the user agent and content id are not passed on.
 */
public class HlsRendererBuilder implements ZalbevelMediaPlayer.RendererBuilder {

    private final String mUrl;

    public HlsRendererBuilder(String userAgent, String url, String contentId) {
        this.mUrl = url;
    }

    @Override
    public void setDataSource(MediaPlayer player) throws IOException {
        player.setDataSource(mUrl);
    }
}

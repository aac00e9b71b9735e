/*
 * Hands ZalbevelMediaPlayer a source given as a Uri. The two-argument setDataSource resolves it
 * through the Context, unlike the url-only call that HlsRendererBuilder uses.
 */
package com.zalbevel.audvisorapp.android.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Plays a local file or resource uri.
 */
public class DefaultRendererBuilder implements ZalbevelMediaPlayer.RendererBuilder {

    private final Context mContext;
    private final Uri mUri;

    public DefaultRendererBuilder(Context context, Uri uri) {
        this.mContext = context;
        this.mUri = uri;
    }

    @Override
    public void setDataSource(MediaPlayer player) throws IOException {
        player.setDataSource(mContext, mUri);
    }
}

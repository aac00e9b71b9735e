/*
 * Callback that receives the bitmap produced by an image download.
 */
package com.zalbevel.audvisorapp.android.intf;

import android.graphics.Bitmap;

public interface ImageLoaderListener {

	void onImageDownloaded(Bitmap bitmap);
}

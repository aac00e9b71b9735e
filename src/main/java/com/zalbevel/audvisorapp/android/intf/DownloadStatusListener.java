/*
 * Callback that reports a download outcome as one of these status codes plus a string.
 */
package com.zalbevel.audvisorapp.android.intf;

public interface DownloadStatusListener {
	int NETWORK_ERROR = -1;
	int DOWNLOAD_SUCCEEDED = 0;
	int RESPONSE_ERROR = -2;
	int IO_ERROR = -4;
	void onCompleted(int what, String string);
}

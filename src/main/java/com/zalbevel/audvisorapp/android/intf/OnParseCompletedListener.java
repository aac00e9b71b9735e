/*
 * Callback fired once a parse operation has finished.
 */
package com.zalbevel.audvisorapp.android.intf;

public interface OnParseCompletedListener {
	void onParseComplete();
}

/*
 * Notified when the current card moves between indices or the stack mode changes.
 */
package com.zalbevel.audvisorapp.android.intf;

public interface ZalbevelStackListener {

	void onCardChanged(int from, int to);
	void onStackModeChanged(int newMode);
}

/*
 * Callback invoked to signal a memory overflow condition.
 */
package com.zalbevel.audvisorapp.android.intf;

public interface MemoryImpl {
	void onMemoryOverflow();
}

/*
 * Supplies a context and hooks that prepare a card view at a position for recycling or reuse.
 */
package com.zalbevel.audvisorapp.android.intf;

import android.content.Context;
import android.view.View;

public interface InsightCardDataSource {
	void prepareViewForRecycle(View view, int position);
	void prepareViewForReuse(View view, int position);
	Context getContext();

}

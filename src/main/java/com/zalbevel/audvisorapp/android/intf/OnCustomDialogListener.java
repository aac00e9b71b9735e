/*
 * Receives which sorting choice was picked in a custom dialog.
 */
package com.zalbevel.audvisorapp.android.intf;

public interface OnCustomDialogListener {
	void onRecommendedClicked();

	void onFavoritesClicked();

	void onPopularClicked();

	void onNewestClicked();

}

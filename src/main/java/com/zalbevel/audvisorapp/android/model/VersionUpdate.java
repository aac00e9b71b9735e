package com.zalbevel.audvisorapp.android.model;

/**
 * The latest app version the server offers.
 */
public class VersionUpdate {
	private int bundle_version;

	public int getBundle_version() {
		return bundle_version;
	}
}

/*
 * Shared constants for the GCM code: the sender id, preference and extra keys, and the single
 * notification id.
 */
package com.zalbevel.audvisorapp.android.gcm;

public class GcmConstants {

	// Google project id
	public static final String GCM_REGISTER_ID = "YOUR_GCM_SENDER_ID";
	public static final String EXTRA_MESSAGE = "com.zalbevel.audvisorapp.android";
	public static final String GCM_REG_ID = "gcm_reg_id";
	public static final String GCM_TAG_MESSAGE_ID = "transaction_id";
	public static final int GCM_NOTIFICATION_ID = 1;
}

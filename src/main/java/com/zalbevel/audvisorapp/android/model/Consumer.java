package com.zalbevel.audvisorapp.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * A consumer (user) of the app as the server returns it on sign-in, sign-up and device
 * registration.
 */
public class Consumer {
	private int id;
	@SerializedName("email_id")
	private String emailId;

	public int getId() {
		return id;
	}

	public String getEmailId() {
		return emailId;
	}
}

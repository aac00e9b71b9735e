/*
 * Holds one error's type, description and numeric code, plus a list of further ErrorHandler
 * entries. Each instance also carries a fixed table that maps numeric error codes to user-facing
 * messages. Callers read a message by looking up the code in getErrorCodes().
 */
package com.zalbevel.audvisorapp.android.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ErrorHandler {
	private static final String EMAIL_NOT_REGISTERED = "We could not find your email address. Please enter the email address used to create your account.";
	private String type;
	private String description;
	private ArrayList<ErrorHandler> errors;
	private Map<Integer, String> errorCodes;
	private int code;
	private Context mContext;

	/**
	 * Builds an empty errors list so getErrors() returns a list that is ready to append to.
	 */
	public ErrorHandler(Context mContext) {
		this.mContext = mContext;
		errors = new ArrayList<ErrorHandler>();
		setErrorCodes();
	}

	/**
	 * Leaves the context and the errors list null; only the code table is set up.
	 */
	public ErrorHandler() {
		setErrorCodes();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<ErrorHandler> getErrors() {
		return errors;
	}

	public void setErrors(ArrayList<ErrorHandler> errors) {
		this.errors = errors;
	}

	public Map<Integer, String> getErrorCodes() {
		return errorCodes;
	}

	/**
	 * Builds a new map on every call, so each instance owns its own table. A code absent from it,
	 * for example 105, yields null from get. Codes 323 and 324 map to the same text.
	 */
	private void setErrorCodes() {
		errorCodes = new HashMap<Integer, String>();
		errorCodes.put(103, "You are not a valid user.");
		errorCodes.put(104, "Unknown error!");
		errorCodes.put(108, EMAIL_NOT_REGISTERED);

		errorCodes.put(109,
				"The email you entered is already in use. Please use another email address or login to your account.");
		errorCodes.put(116, "Your password is not valid.");
		errorCodes.put(208, "You are not an Authorised user!");
		errorCodes.put(213, "Your password must be at least 6 characters in length.");
		errorCodes.put(321, "Your Playlist is empty. Tap the Thumbs Up button to see the option to add an Insight to your Playlist.");
		errorCodes.put(322, "No insights are available at this time.");
		
		errorCodes.put(323, "We had trouble changing the Like status. Try again in a few minutes.");
		errorCodes.put(324, "We had trouble changing the Like status. Try again in a few minutes.");
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}

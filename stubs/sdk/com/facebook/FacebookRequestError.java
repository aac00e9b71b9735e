/*
 * Stand-in for the Facebook SDK 3 (not served by any registry here): an error the Graph API
 * returned, with its JSON reply.
 */
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookRequestError {

    public enum Category {
        PERMISSION, BAD_REQUEST, OTHER
    }

    private final int mErrorCode;
    private final String mErrorMessage;
    private final Category mCategory;
    private final JSONObject mRequestResult = new JSONObject();

    FacebookRequestError(int errorCode, String errorMessage, Category category) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        mCategory = category;
        try {
            mRequestResult.put("error", new JSONObject().put("message", errorMessage)
                    .put("type", "OAuthException").put("code", errorCode));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    /** @return the message meant for the user; the Graph API gives none for these errors */
    public String getErrorUserMessage() {
        return null;
    }

    public JSONObject getRequestResult() {
        return mRequestResult;
    }

    public Category getCategory() {
        return mCategory;
    }
}

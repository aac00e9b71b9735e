/*
 * Stand-in for the Facebook SDK 3 (not served by any registry here): Graph API requests. Only
 * posting to "me/feed" is known; the feed is kept in memory and, as on Facebook, refuses an
 * empty or a repeated message and a session without publish_actions.
 */
package com.facebook;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Request {

    private static final List<String> sFeed = new ArrayList<String>();
    private final Session mSession;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mSession = session;
        mGraphPath = graphPath;
        mParameters = parameters != null ? parameters : new Bundle();
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    public Callback getCallback() {
        return mCallback;
    }

    /** Sends the request on the calling thread. */
    public Response executeAndWait() {
        if (mHttpMethod != HttpMethod.POST || !"me/feed".equals(mGraphPath)) {
            return error(100, "(#100) Unsupported request", FacebookRequestError.Category.BAD_REQUEST);
        }
        if (mSession == null || !mSession.getPermissions().contains("publish_actions")) {
            return error(200, "(#200) The user hasn't authorized the application to perform this action",
                    FacebookRequestError.Category.PERMISSION);
        }
        String message = mParameters.getString("message");
        synchronized (sFeed) {
            if (TextUtils.isEmpty(message)) {
                return error(100, "(#100) Missing message or attachment", FacebookRequestError.Category.BAD_REQUEST);
            }
            if (sFeed.contains(message)) {
                return error(506, "(#506) Duplicate status message", FacebookRequestError.Category.OTHER);
            }
            sFeed.add(message);
        }
        return new Response(null);
    }

    private static Response error(int code, String message, FacebookRequestError.Category category) {
        return new Response(new FacebookRequestError(code, message, category));
    }
}

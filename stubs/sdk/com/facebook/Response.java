/*
 * Stand-in for the Facebook SDK 3 (not served by any registry here): the outcome of a Request.
 */
package com.facebook;

public class Response {

    private final FacebookRequestError mError;

    Response(FacebookRequestError error) {
        mError = error;
    }

    /** @return the error, null when the request succeeded */
    public FacebookRequestError getError() {
        return mError;
    }
}

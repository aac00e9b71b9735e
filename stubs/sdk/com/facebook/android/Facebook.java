/*
 * Stand-in for the Facebook SDK 3 (not served by any registry here): the old client object, which
 * the app only creates with its app id.
 */
package com.facebook.android;

public class Facebook {

    public Facebook(String appId) {
    }
}

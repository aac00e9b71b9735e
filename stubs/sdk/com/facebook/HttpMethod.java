/*
 * Stand-in for the Facebook SDK 3 (not served by any registry here): Graph API request methods.
 */
package com.facebook;

public enum HttpMethod {
    POST
}

/*
 * Stand-in for the Facebook SDK 3 (not served by any registry here): a session that the user
 * grants at once, with every permission asked for, without a login screen. As in the SDK, the
 * state callbacks run on the main thread after the call that changed the state, and a request for
 * publish permissions refuses a read permission.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

    private static Session sActiveSession;
    private SessionState mState = SessionState.CREATED;
    private final List<String> mPermissions = new ArrayList<String>();
    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        final List<String> mPermissions = new ArrayList<String>();

        public OpenRequest(Activity activity) {
        }
    }

    public static class NewPermissionsRequest {
        final List<String> mPermissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = new ArrayList<String>(permissions);
        }
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(mPermissions);
    }

    public void addCallback(StatusCallback callback) {
        if (!mCallbacks.contains(callback)) mCallbacks.add(callback);
    }

    public void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    public void openForRead(OpenRequest request) {
        if (mState != SessionState.CREATED) {
            throw new UnsupportedOperationException("Session: an attempt was made to open an already opened session.");
        }
        authorize(SessionState.OPENING, SessionState.OPENED, request.mPermissions);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not currently open.");
        }
        for (String permission : request.mPermissions) {
            if (!permission.startsWith("publish") && !permission.startsWith("manage")) {
                throw new UnsupportedOperationException("Cannot pass a read permission (" + permission + ") to a request for publish authorization");
            }
        }
        authorize(mState, SessionState.OPENED_TOKEN_UPDATED, request.mPermissions);
    }

    public void closeAndClearTokenInformation() {
        mState = SessionState.CLOSED;
        mPermissions.clear();
        post(() -> notifyCallbacks(SessionState.CLOSED));
    }

    /** The user grants what is asked: the session turns to granted on the main thread. */
    private void authorize(SessionState pending, SessionState granted, List<String> permissions) {
        mState = pending;
        post(() -> {
            if (mState != pending) return; // closed meanwhile
            for (String permission : permissions) {
                if (!mPermissions.contains(permission)) mPermissions.add(permission);
            }
            mState = granted;
            notifyCallbacks(granted);
        });
    }

    private void notifyCallbacks(SessionState state) {
        for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
            callback.call(this, state, null);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

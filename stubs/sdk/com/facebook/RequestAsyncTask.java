/*
 * Stand-in for the Facebook SDK 3 (not served by any registry here): runs requests off the main
 * thread and calls their callbacks on it.
 */
package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {

    private final Request[] mRequests;

    public RequestAsyncTask(Request... requests) {
        mRequests = requests;
    }

    @Override
    protected List<Response> doInBackground(Void... params) {
        List<Response> responses = new ArrayList<Response>();
        for (Request request : mRequests) {
            responses.add(request.executeAndWait());
        }
        return responses;
    }

    @Override
    protected void onPostExecute(List<Response> responses) {
        for (int i = 0; i < mRequests.length; i++) {
            if (mRequests[i].getCallback() != null) mRequests[i].getCallback().onCompleted(responses.get(i));
        }
    }
}

package com.zalbevel.audvisorapp.android.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Sends the app's http requests through one Volley queue. Replies and errors are delivered on the
 * main thread.
 */
public class RequestHandler {

    private static RequestHandler mInstance;
    private RequestQueue mRequestQueue;

    public interface RequestCompletedCallback {
        void onSuccess(String response);

        void onFailure(VolleyError error);
    }

    public interface JsonRequestCompletedCallback {
        void onSuccess(JSONObject response);

        void onFailure(VolleyError error);
    }

    private RequestHandler(Context context) {
        // Apache http client, as it can send PATCH; its thread safe manager serves Volley's
        // parallel network threads.
        HttpParams params = new BasicHttpParams();
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        mRequestQueue = Volley.newRequestQueue(context, new HttpClientStack(new DefaultHttpClient(
                new ThreadSafeClientConnManager(params, schemeRegistry), params)));
    }

    /**
     * Creates the handler; must run once before getInstance, e.g. from the application.
     */
    public static void initiate(Context context) {
        if (mInstance == null) {
            mInstance = new RequestHandler(context.getApplicationContext());
        }
    }

    public static RequestHandler getInstance() {
        return mInstance;
    }

    /**
     * Sends the JSON body (none when null) and passes the reply as a JSON object.
     */
    public void sendRequestWithBody(int method, String url, String tag, JSONObject body,
            final JsonRequestCompletedCallback callback) {
        add(new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onSuccess(response);
            }
        }, errorListener(callback)), tag);
    }

    /**
     * Sends the JSON array as body and passes the reply as it came.
     */
    public void sendRequestWithArrayBody(int method, String url, String tag, final JSONArray body,
            final RequestCompletedCallback callback) {
        add(new StringRequest(method, url, stringListener(callback), errorListener(callback)) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    return body.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    return null;
                }
            }
        }, tag);
    }

    /**
     * Sends a request without body and passes the reply as it came.
     */
    public void sendRequest(int method, String url, String tag, RequestCompletedCallback callback) {
        add(new StringRequest(method, url, stringListener(callback), errorListener(callback)), tag);
    }

    private void add(Request<?> request, String tag) {
        request.setTag(tag);
        // One try with a long timeout, so a slow reply never sends a POST twice.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        mRequestQueue.add(request);
    }

    private static Response.Listener<String> stringListener(final RequestCompletedCallback callback) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(response);
            }
        };
    }

    private static Response.ErrorListener errorListener(final Object callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback instanceof JsonRequestCompletedCallback) {
                    ((JsonRequestCompletedCallback) callback).onFailure(error);
                } else {
                    ((RequestCompletedCallback) callback).onFailure(error);
                }
            }
        };
    }
}

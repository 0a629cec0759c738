/*
 * Turns the raw success body into a JSON value, a String or null before handing it on, and
 * collapses failures to a single Throwable. Subclasses implement only the two short callbacks.
 */
package com.teldaria.national.common;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONTokener;

import cz.msebera.android.httpclient.Header;

/**
 * Response handler of ApiConnection. The body reaches onSuccess parsed: a JSONArray or JSONObject,
 * other text as a String (e.g. "0"), and an empty body as null.
 * The default form calls back on the main thread, wherever it was made; with false, on the
 * looper of the thread that made it (or on the request's own thread when that thread has none).
 */
public abstract class HttpApiAdapter extends AsyncHttpResponseHandler {

    public HttpApiAdapter() {
        // The main looper is passed explicitly, so callbacks land on the UI thread even when the
        // adapter is made on a background thread.
        super(Looper.getMainLooper());
    }

    public HttpApiAdapter(boolean usePoolThread) {
        super(usePoolThread);
    }

    public abstract void onSuccess(int statusCode, Object response);

    public abstract void onFailure(Throwable error);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // For example, a body of "null" becomes null, and " [1,2] " is trimmed and parsed into a
        // JSONArray. A body starting with "{" that isn't valid JSON goes to onFailure instead.
        String text = responseBody == null ? "" : new String(responseBody, Charset.forName("UTF-8")).trim();
        Object response = text.isEmpty() || text.equals("null") ? null : text;
        if (text.startsWith("{") || text.startsWith("[")) {
            try {
                response = new JSONTokener(text).nextValue();
            } catch (JSONException e) {
                // The JSONException is reported as the failure; the status code is dropped and
                // onSuccess is not called.
                onFailure(e);
                return;
            }
        }
        onSuccess(statusCode, response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Status code and body are dropped, so subclasses see only the Throwable.
        onFailure(error);
    }
}

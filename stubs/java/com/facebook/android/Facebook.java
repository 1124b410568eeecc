/*
 * Stand-in for the Facebook SDK (a sign-in service tied to Facebook's servers), which is not part
 * of this project: the members ShareToFacebook calls. authorize grants a session for an hour and
 * calls onComplete, or calls onCancel where a test set cancelLogin; request keeps each request and
 * answers with an id.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Facebook {
    /** Each request made, oldest first: its parameters, with "path" and "httpMethod" added. */
    public static final List<Bundle> requests = new ArrayList<Bundle>();
    /** For tests only: the player cancels the next login. */
    public static boolean cancelLogin;

    private final String mAppId;
    private String mAccessToken;
    private long mAccessExpires;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId) {
        mAppId = appId;
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        if (cancelLogin) {
            cancelLogin = false;
            listener.onCancel();
            return;
        }
        mAccessToken = mAppId + "-token-" + System.nanoTime();
        mAccessExpires = System.currentTimeMillis() + 3600 * 1000L;
        Bundle values = new Bundle();
        values.putString("access_token", mAccessToken);
        listener.onComplete(values);
    }

    /** authorize completes at once, so no activity result is awaited. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public boolean isSessionValid() {
        return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public long getAccessExpires() {
        return mAccessExpires;
    }

    public void setAccessExpires(long time) {
        mAccessExpires = time;
    }

    /**
     * Unlike the SDK, which sends the call to the Graph API and returns the response body, this
     * stores the request and answers {"id":"n"}, where n is the number of requests kept so far;
     * the first request answers id 1.
     */
    public String request(String graphPath, Bundle parameters, String httpMethod) {
        Bundle request = new Bundle(parameters);
        request.putString("path", graphPath);
        request.putString("httpMethod", httpMethod);
        synchronized (requests) {
            requests.add(request);
            return "{\"id\":\"" + requests.size() + "\"}";
        }
    }
}

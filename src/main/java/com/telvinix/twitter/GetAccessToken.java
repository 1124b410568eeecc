/*
 * Holds a context and a request token, and on execute asks Android to show the token's
 * authorization URL with ACTION_VIEW.
 */
package com.telvinix.twitter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import twitter4j.auth.RequestToken;

/**
 * Opens the request token's authorization page in the browser; the browser comes back to
 * TwitterWrapper.onIntent through the callback URL.
 */
public class GetAccessToken {
    private final Context mContext;
    private final RequestToken mRequestToken;

    public GetAccessToken(Context context, RequestToken requestToken) {
        mContext = context;
        mRequestToken = requestToken;
    }

    public void execute() {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that isn't an activity, such as
        // the application; without it such a start throws.
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mRequestToken.getAuthorizationURL()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

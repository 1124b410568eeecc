/*
 * The caller's side of the Twitter flow: it supplies the Context to work with and hears when a
 * post is done or an access token has arrived.
 */
package com.telvinix.twitter;

import android.content.Context;

/**
 * Handed to TwitterWrapper by its caller.
 */
public interface TwitterWrapperCallback {
    Context getContext();

    /** A tweet or photo has been posted. */
    void onTweetSend();

    /** The browser authorization has given an access token. */
    void onAuthenticate();
}

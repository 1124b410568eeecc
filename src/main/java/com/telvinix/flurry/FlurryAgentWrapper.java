/*
 * startSession must run before initAd, because initAd passes the context that startSession stored
 * to the ads setup; before that call it would pass null.
 */
package com.telvinix.flurry;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.telvinix.Utils;

/**
 * Flurry analytics and ads for the game activity: a session from onStart to onStop with the
 * manifest's FLURRY_SDK_API_KEY, and the ad hook of a free2play game.
 */
public final class FlurryAgentWrapper {
    private static Context sContext;
    private static String sAdHook;

    private FlurryAgentWrapper() {
    }

    /** No session starts when the manifest has no key. */
    public static void startSession(Context context) {
        sContext = context;
        String apiKey = Utils.getManifestStringValue(context, "FLURRY_SDK_API_KEY");
        // Without the key no session is opened, but endSession still calls onEndSession.
        if (apiKey != null)
            FlurryAgent.onStartSession(context, apiKey);
    }

    public static void endSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    public static void initAd(String hook) {
        sAdHook = hook;
        FlurryAgent.initializeAds(sContext);
    }

    /** Nothing to do: the session follows onStart and onStop. */
    public static void onResume() {
    }
}

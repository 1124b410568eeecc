/*
 * Stand-in for the Flurry SDK (analytics and ads), which is not part of this project: the members
 * the game calls. It logs sessions and ad requests with the tag "FlurryAgent"; no ad is available
 * unless a test's own call to provideAd gives one.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static final Set<String> sAds = new HashSet<String>();

    private FlurryAgent() {
    }

    /** For tests only: an ad becomes available for the ad space. */
    public static synchronized void provideAd(String adSpace) {
        sAds.add(adSpace);
    }

    public static void setReportLocation(boolean report) {
        Log.i(TAG, "setReportLocation " + report);
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "onStartSession " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession");
    }

    public static void initializeAds(Context context) {
        Log.i(TAG, "initializeAds");
    }

    /**
     * The size and timeout are ignored here, and the answer comes at once from the ad spaces given
     * to provideAd. The SDK instead fetches an ad from its servers for up to the timeout.
     */
    public static synchronized boolean isAdAvailable(Context context, String adSpace, FlurryAdSize size, long timeout) {
        return sAds.contains(adSpace);
    }

    /** Shows the ad space's ad, when one is available, and uses it up. */
    public static synchronized boolean getAd(Context context, String adSpace, ViewGroup container, FlurryAdSize size, long timeout) {
        boolean shown = sAds.remove(adSpace);
        Log.i(TAG, "getAd " + adSpace + " " + size + (shown ? " shown" : " none available"));
        return shown;
    }
}

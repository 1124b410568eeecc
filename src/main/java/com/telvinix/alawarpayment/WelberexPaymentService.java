/*
 * onStart must run first: it fills the static context and callback that the other members depend
 * on, and onResume tests the context to tell whether that has happened.
 */
package com.telvinix.alawarpayment;

import android.content.Context;

import com.telvinix.diag.Log;

/**
 * The Welberex payment service of a welberex_payment game: started with the game, resumed with
 * the activity.
 */
public final class WelberexPaymentService {
    private static final String TAG = "WelberexPaymentService";
    private static Context sContext;
    private static WelberexPaymentCallback sCallback;

    /** Runs the service's answers on the game activity's UI thread. */
    public interface WelberexPaymentCallback {
        void postToMainThread(Runnable runnable);
    }

    private WelberexPaymentService() {
    }

    public static void onStart(Context context, WelberexPaymentCallback callback) {
        sContext = context;
        // A second onStart replaces both stored values.
        sCallback = callback;
        Log.i(TAG, "started");
    }

    /** Does nothing until the service is started. */
    public static void onResume() {
        if (sContext != null)
            Log.i(TAG, "resumed");
    }
}

/*
 * A lazily created singleton: self() builds the instance on its first call, and onStop clears it
 * under the same class lock, so the next self() returns a new instance.
 */
package com.telvinix.AlabamaSmithPompeii;

import com.telvinix.diag.Log;

/**
 * The Android Market in-app billing of an android_market game, let go when the game ends.
 */
public final class InAppBilling {
    private static InAppBilling sInstance;

    private InAppBilling() {
    }

    public static synchronized InAppBilling self() {
        if (sInstance == null)
            sInstance = new InAppBilling();
        return sInstance;
    }

    public void onStop() {
        synchronized (InAppBilling.class) {
            sInstance = null;
        }
        Log.i("InAppBilling", "stopped");
    }
}

/*
 * Implemented by the game activity; the billing class's initialize reads pid.txt from the folder
 * getExternalDir returns.
 */
package com.telvinix;

import android.app.Activity;

import java.io.File;

/**
 * What Fortumo billing needs from the game activity.
 */
public interface FortumoBillingCallback {
    Activity getActivity();

    /** The folder that holds the unpacked pid.txt. */
    File getExternalDir();

    void postToGameThread(Runnable runnable);
}

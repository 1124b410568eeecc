/*
 * All state is static and set by initialize, which takes the folder holding pid.txt from the
 * callback it is given.
 */
package com.telvinix;

import com.telvinix.diag.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Scanner;

/**
 * Fortumo billing: keeps the game's callback and the product id from the pid.txt that the game
 * unpacked from its APK.
 */
public final class FortumoBilling {
    private static final String TAG = "FortumoBilling";
    private static FortumoBillingCallback sCallback;
    private static String sProductId;

    private FortumoBilling() {
    }

    /**
     * The callback is stored before the read, so it is kept even when the file can't be read; a
     * missing file logs the error and leaves sProductId as it was.
     */
    public static void initialize(FortumoBillingCallback callback) {
        sCallback = callback;
        try {
            Scanner scanner = new Scanner(new FileInputStream(new File(callback.getExternalDir(), "pid.txt")), "UTF-8");
            // Only the first line counts, trimmed; an empty file gives null.
            sProductId = scanner.hasNextLine() ? scanner.nextLine().trim() : null;
            scanner.close();
            Log.i(TAG, "product id " + sProductId);
        } catch (IOException e) {
            Log.e(TAG, "Can't read pid.txt", e);
        }
    }
}

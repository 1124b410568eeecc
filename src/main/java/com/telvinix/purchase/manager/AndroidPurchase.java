/*
 * Subclasses implement the store operations and report results through onSuccessfull, onFail and
 * onAlreadyPurchased, which post a call into CAndroidApplication on the game thread. The activity,
 * the post callback and the debug flag are static, so every subclass shares one set.
 * PurchaseManager.init must fill them before any result is reported.
 */
package com.telvinix.purchase.manager;

import android.app.Activity;
import android.content.Intent;

import com.telvinix.PostCallback;
import com.telvinix.diag.Log;
import com.telvinix.sf.CAndroidApplication;

import java.util.Map;

/**
 * A store billing. PurchaseManager sets the activity and callback before init; the results go to
 * the game on the game thread.
 */
public abstract class AndroidPurchase {
    private static final String TAG = "AndroidPurchase";

    protected static Activity sActivity;
    /**
     * Null until PurchaseManager.init sets it; the three result methods dereference it.
     */
    protected static PostCallback sPostCallback;
    protected static boolean sDebugPurchase;

    public abstract void init(Map<String, String> params);

    public abstract void unlock(Map<String, String> params);

    public abstract void purchaseCurrency(Map<String, String> params);

    public abstract boolean isPurchased(String purchaseId);

    public abstract void consume(String purchaseId);

    public abstract void resume();

    public abstract void pause();

    public abstract void dispose();

    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    public void toggleDebugPurchase(boolean enable) {
        // The flag is static, so calling this on any instance changes it for all of them.
        sDebugPurchase = enable;
    }

    /** The parameter of that name, null (and a warning) when it is missing. */
    protected static String findParameter(Map<String, String> params, String key) {
        // Null params and a missing key both give null and the same warning.
        String value = params == null ? null : params.get(key);
        if (value == null) {
            Log.w(TAG, "Missing purchase parameter " + key);
        }
        return value;
    }

    /**
     * purchaseId and code are captured as finals so the runnable carries them to the game thread.
     */
    protected void onSuccessfull(final String purchaseId) {
        sPostCallback.postToGameThread(new Runnable() {
            @Override
            public void run() {
                CAndroidApplication.onSuccessfull(purchaseId);
            }
        });
    }

    protected void onFail(final String purchaseId, final int code) {
        sPostCallback.postToGameThread(new Runnable() {
            @Override
            public void run() {
                CAndroidApplication.onFail(purchaseId, code);
            }
        });
    }

    protected void onAlreadyPurchased(final String purchaseId) {
        sPostCallback.postToGameThread(new Runnable() {
            @Override
            public void run() {
                CAndroidApplication.onAlreadyPurchased(purchaseId);
            }
        });
    }
}

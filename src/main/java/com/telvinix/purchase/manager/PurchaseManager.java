/*
 * init picks the billing, stores the activity and post callback in AndroidPurchase's shared
 * statics, and starts the billing; the other methods forward the lifecycle to it. Every forwarding
 * method checks sPurchase for null, so they do nothing before init or after init has refused the
 * name.
 */
package com.telvinix.purchase.manager;

import android.app.Activity;
import android.content.Intent;

import com.telvinix.PostCallback;
import com.telvinix.diag.Log;
import com.telvinix.purchase.playphone.PlayphonePurchase;

import java.util.Map;

/**
 * Starts the billing that game.xml's billing_name names and hands the activity's lifecycle on to
 * it. The game reaches the billing through getPurchase().
 */
public final class PurchaseManager {
    private static final String TAG = "PurchaseManager";
    private static AndroidPurchase sPurchase;

    private PurchaseManager() {
    }

    public static void init(Activity activity, PostCallback postCallback, String billingName,
            Map<String, String> params) {
        // Only one billing name is accepted; the literal comes first, so a null name is rejected
        // rather than throwing.
        if (!"playphone".equals(billingName)) {
            Log.e(TAG, "Unknown billing: " + billingName);
            return;
        }
        // The statics are set before sPurchase.init so the billing can already use them during its
        // init.
        AndroidPurchase.sActivity = activity;
        AndroidPurchase.sPostCallback = postCallback;
        sPurchase = PlayphonePurchase.instance;
        sPurchase.init(params);
    }

    /** The billing that init started, null before. */
    public static AndroidPurchase getPurchase() {
        return sPurchase;
    }

    public static void pause() {
        if (sPurchase != null)
            sPurchase.pause();
    }

    public static void resume() {
        if (sPurchase != null)
            sPurchase.resume();
    }

    public static void dispose() {
        if (sPurchase != null)
            sPurchase.dispose();
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (sPurchase != null)
            sPurchase.handleActivityResult(requestCode, resultCode, data);
    }
}

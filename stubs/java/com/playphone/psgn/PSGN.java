/*
 * Stand-in for the PlayPhone PSGN SDK (a billing service), which is not part of this project: the
 * members PlayphonePurchase calls, each logged with the tag "PSGN". Properties are kept and init
 * completes. A purchase answers unpaid (onFail) unless a test's own call to markPaid paid for that
 * item: then onSuccess, and onRestore for an item bought before. No property makes it answer paid.
 */
package com.playphone.psgn;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PSGN {
    private static final String TAG = "PSGN";
    private static final Map<String, String> sProperties = new HashMap<String, String>();
    private static final Set<String> sPaid = new HashSet<String>();
    private static final Set<String> sBought = new HashSet<String>();
    private static PSGNBillingInterface sBilling;

    private PSGN() {
    }

    /** For tests only: the player pays for the item at its next purchase. */
    public static synchronized void markPaid(String itemId) {
        sPaid.add(itemId);
    }

    public static synchronized void setProperty(String key, String value, Context context) {
        sProperties.put(key, value);
        Log.i(TAG, "setProperty " + key + " " + value);
    }

    public static void init(Context context, PSGNHandler handler) {
        Log.i(TAG, "init");
        handler.onComplete(new HashMap<String, Object>());
    }

    public static synchronized void setBilling(PSGNBillingInterface billing) {
        sBilling = billing;
    }

    public static void incrementActivity(Context context) {
        Log.i(TAG, "incrementActivity");
    }

    public static void decrementActivity(Context context) {
        Log.i(TAG, "decrementActivity");
    }

    public static void doAction(String action) {
        Log.i(TAG, "doAction " + action);
    }

    public static void doAction(String action, HashMap<String, Object> values) {
        Log.i(TAG, "doAction " + action + " " + values);
        if (!PSGNConst.PSGN_PURCHASE.equals(action) || sBilling == null)
            return;
        String itemId = String.valueOf(values.get(PSGNConst.HASH_VALUES_PURCHASE_PSGN_ITEM_ID));
        HashMap<String, Object> result = new HashMap<String, Object>(values);
        synchronized (PSGN.class) {
            if (sBought.contains(itemId)) {
                sBilling.onRestore(result);
            } else if (sPaid.remove(itemId)) {
                sBought.add(itemId);
                sBilling.onSuccess(result);
            } else {
                sBilling.onFail(result);
            }
        }
    }
}

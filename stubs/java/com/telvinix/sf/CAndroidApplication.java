package com.telvinix.sf;

import android.util.Log;

/**
 * Stand-in for the game's native engine (libgame), which is not part of this project. Each
 * static method is an entry point that the Java code hands to the game; here it only logs its
 * name and arguments with the tag "CAndroidApplication". Nothing is rendered.
 */
public final class CAndroidApplication {
    private static final String TAG = "CAndroidApplication";

    private CAndroidApplication() {
    }

    public static void onBackButton() {
        Log.i(TAG, "onBackButton");
    }

    public static void onMenuButton() {
        Log.i(TAG, "onMenuButton");
    }

    public static void onSearchButton() {
        Log.i(TAG, "onSearchButton");
    }

    public static void onTouchEvent(int action, int pointerId, float x, float y) {
        Log.i(TAG, "onTouchEvent " + action + " " + pointerId + " " + x + " " + y);
    }

    public static void onSuccessfull(String purchaseId) {
        Log.i(TAG, "onSuccessfull " + purchaseId);
    }

    public static void onFail(String purchaseId, int code) {
        Log.i(TAG, "onFail " + purchaseId + " " + code);
    }

    public static void onAlreadyPurchased(String purchaseId) {
        Log.i(TAG, "onAlreadyPurchased " + purchaseId);
    }

    public static void offerInstalled(String itemId, double value) {
        Log.i(TAG, "offerInstalled " + itemId + " " + value);
    }
}

/*
 * AndroidPurchase sends every purchase result through postToGameThread of the instance that
 * PurchaseManager.init stores.
 */
package com.telvinix;

/**
 * Runs tasks on the UI thread or on the game thread. The game activity implements it and hands it
 * to the parts that answer the game from other threads.
 */
public interface PostCallback {
    void postToMainThread(Runnable task);

    void postToGameThread(Runnable task);
}

/*
 * Stand-in for the SponsorPay SDK (offers), which is not part of this project: the members
 * SponsorPayOffers calls. The offer walls are plain intents. Coins and unlocked items exist only
 * where a test's own call to addCoins or unlockItem adds them; the requests report them.
 */
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;

import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.sdk.android.publisher.unlock.SPUnlockResponseListener;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse;

import java.util.HashMap;
import java.util.Map;

public final class SponsorPayPublisher {
    public static final String OFFER_WALL = "com.sponsorpay.sdk.android.OFFER_WALL";
    public static final String UNLOCK_OFFER_WALL = "com.sponsorpay.sdk.android.UNLOCK_OFFER_WALL";

    private static double sNewCoins;
    private static final Map<String, UnlockedItemsResponse.Item> sItems = new HashMap<String, UnlockedItemsResponse.Item>();

    private SponsorPayPublisher() {
    }

    /** For tests only: the player earned coins. */
    public static synchronized void addCoins(double coins) {
        sNewCoins += coins;
    }

    /** For tests only: the player unlocked the item. */
    public static synchronized void unlockItem(String itemId) {
        sItems.put(itemId, new UnlockedItemsResponse.Item(itemId, true));
    }

    /**
     * The intent has only an action and the currency flag and names no component, unlike the SDK,
     * which builds an intent for its own offer wall activity.
     */
    public static Intent getIntentForOfferWallActivity(Context context, Boolean currencyMode) {
        return new Intent(OFFER_WALL).putExtra("currencyMode", currencyMode.booleanValue());
    }

    public static Intent getIntentForUnlockOfferWallActivity(Context context, String itemId, String itemName) {
        return new Intent(UNLOCK_OFFER_WALL).putExtra("itemId", itemId).putExtra("itemName", itemName);
    }

    /** Reports the coins earned since the last request. */
    public static void requestNewCoins(Context context, SPCurrencyServerListener listener) {
        double coins;
        synchronized (SponsorPayPublisher.class) {
            coins = sNewCoins;
            sNewCoins = 0;
        }
        // Answers at once on the caller's thread and never calls onSPCurrencyServerError, unlike
        // the SDK, which asks its currency server in the background.
        listener.onSPCurrencyDeltaReceived(new CurrencyServerDeltaOfCoinsResponse(coins));
    }

    public static void requestUnlockItemsStatus(Context context, SPUnlockResponseListener listener) {
        Map<String, UnlockedItemsResponse.Item> items;
        synchronized (SponsorPayPublisher.class) {
            items = new HashMap<String, UnlockedItemsResponse.Item>(sItems);
        }
        listener.onSPUnlockItemsStatusResponseReceived(new UnlockedItemsResponse(items));
    }
}

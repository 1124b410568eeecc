/*
 * All state is the static map from name to provider. addOffersInstance and the lifecycle methods
 * are synchronized on the class, so adding a provider waits for any loop over the map to finish.
 */
package com.telvinix.offers.manager;

import android.content.Intent;

import com.telvinix.sf.CAndroidApplication;
import com.telvinix.sf.MainActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the offer providers by name, hands the activity's lifecycle on to them and their installs
 * to the game on the game thread.
 */
public final class OffersManager {
    private static final Map<String, AndroidOffers> sOffers = new HashMap<String, AndroidOffers>();

    private OffersManager() {
    }

    public static synchronized void addOffersInstance(String name, AndroidOffers offers) {
        // A second provider under the same name replaces the first.
        sOffers.put(name, offers);
    }

    public static void offerInstalled(final String itemId, final double value) {
        // With no game thread the install is not posted, and the call has no effect.
        if (MainActivity.gameThread != null) {
            MainActivity.gameThread.post(new Runnable() {
                @Override
                public void run() {
                    CAndroidApplication.offerInstalled(itemId, value);
                }
            });
        }
    }

    public static synchronized void resume() {
        // Providers are called in HashMap order, which is unspecified.
        for (AndroidOffers offers : sOffers.values())
            offers.resume();
    }

    public static synchronized void handleActivityResult(int requestCode, int resultCode, Intent data) {
        for (AndroidOffers offers : sOffers.values())
            offers.handleActivityResult(requestCode, resultCode, data);
    }

    public static synchronized void dispose() {
        for (AndroidOffers offers : sOffers.values())
            offers.dispose();
    }
}

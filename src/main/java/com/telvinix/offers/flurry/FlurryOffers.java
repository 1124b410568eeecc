/*
 * Adapts the Flurry SDK to the AndroidOffers interface under the name "flurry". init starts a
 * Flurry session and sets up the ad space; openCatalog requests a fullscreen ad, and isAvailable
 * asks Flurry whether one is ready. Creating the single static instance also starts a background
 * task that keeps fetching rewards through Connector and calls offerInstalled when a newer install
 * time than the stored one appears. All state sits in static fields shared by the instance, the
 * task and the helpers. The task only logs until init has set the ad space name.
 */
package com.telvinix.offers.flurry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.util.Log;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAgent;
import com.telvinix.PostCallback;
import com.telvinix.Utils;
import com.telvinix.offers.manager.AndroidOffers;

import java.util.List;
import java.util.Map;

public final class FlurryOffers extends AndroidOffers {

    private static final String LOG_TAG = "FlurryAgentWrapper";
    private static final String KEY_INSTALL_TIME = "install_time";
    private static Context sContext;
    private static String apiKey;
    private static String apiAccessCode;
    private static String hookname;
    /**
     * If the device reports this Android ID, or no ID at all, startSession uses a fixed key
     * instead of the manifest key.
     */
    private static final String BAD_DEVICE_ID = "9774d56d682e549c";
    private static final int TIMEOUT = 1000;
    /**
     * Milliseconds the polling task sleeps between reward checks: 60000 at first and after each
     * detected install, 3000 after resume.
     */
    private static int sCheckTimeout = 60000;
    private static CheckAsyncTask sAsyncTask;
    public static FlurryOffers instance = new FlurryOffers();

    /**
     * Private, so the static instance is the only object; it registers and starts polling right
     * away, before init has supplied a context.
     */
    private FlurryOffers() {
        register("flurry");
        startChecking();
    }

    @Override
    public void openCatalog(Map<String, String> params) {
        openCatalog();
    }

    @Override
    public boolean isAvailable(Map<String, String> params) {
        return isAdAvailable();
    }

    @Override	
    public void init(Activity activity, PostCallback postCallback,
            Map<String, String> params) {
        sContext = activity.getApplicationContext();
        startSession();
        initAd(params.get("adSpaceName"));
    }

    @Override
    public void resume() {
        if (instance != null) {
            sCheckTimeout = 3000;
        }
    }

    @Override
    public void dispose() {
        if (instance != null) {
            FlurryAgent.onEndSession(sContext);
            // cancel(true) interrupts the task's sleep, and the resulting InterruptedException
            // ends its loop.
            sAsyncTask.cancel(true);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode,
            Intent data) {
    }

    private static void startSession() {
        if (isBadAndroidId(sContext)) {
            apiKey = "123QWEASD";
        }else {
            // If the manifest has no FLURRY_SDK_API_KEY value, no session starts, yet the log line
            // below still runs.
            apiKey = Utils.getManifestStringValue(sContext, "FLURRY_SDK_API_KEY");
        }
        if (apiKey != null) {
    		FlurryAgent.setReportLocation(false);
            FlurryAgent.onStartSession(sContext, apiKey);	
        }
        Log.i("flurry", "session started");
    }

    private static void initAd(String adSpaceName) {
        if (instance != null) {
            hookname = adSpaceName;
            apiAccessCode = Utils.getManifestStringValue(sContext, "FLURRY_SDK_API_ACCESS_CODE");
            FlurryAgent.initializeAds(sContext);
            Log.i("flurry", "ad initialized");
        }
    }

    private static boolean openCatalog() {
        if (instance == null) {
            Log.e(LOG_TAG, "Flurry is not initiated");
        } else if (hookname == null) {
            Log.e(LOG_TAG, "AppCircle is not initialized");
        } else {
            // The layout is new and attached to nothing; the method returns false on every path.
            LinearLayout layout = new LinearLayout(sContext);
            FlurryAgent.getAd(sContext, hookname, layout,
                    FlurryAdSize.FULLSCREEN, TIMEOUT);
        }
        return false;
    }

    private void startChecking() {
        sAsyncTask = new CheckAsyncTask();
        sAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // True only when a newer install than the stored one is found and one was already stored
    private static boolean checkOfferInstall() {
        if (instance == null) {
            Log.e(LOG_TAG, "Flurry is not initiated");
        } else if (hookname == null) {
            Log.e(LOG_TAG, "AppCircle is not initialized");
        } else {
            // Reads 0 when no install time has been stored yet.
            Long currentTime = getPreferenceValue(KEY_INSTALL_TIME);
            Connector con = new Connector(sContext);
            List<FlurryReward> rewards;
            String android_id = getDeviceId();
            long maxTime = 0;
            try {
                rewards = con.getRewards(apiAccessCode, apiKey, android_id);
            } catch (Exception e) {
                return false;
            }
            for (int i = 0; i < rewards.size(); i++) {
            	if(maxTime < rewards.get(i).getInstallTime()){
            	maxTime = rewards.get(i).getInstallTime();
            	}
            }
            // Example: with 0 stored and a newest reward of 500, it stores 500 and returns false,
            // so the first fetch only records a baseline; a later fetch with 700 stores 700 and
            // returns true. An equal or older time, or an exception while fetching, changes
            // nothing.
            if (currentTime < maxTime) {
                setPreferenceValue(KEY_INSTALL_TIME, maxTime);
                return currentTime != 0;
            }
        }
        return false;
    }

    private static boolean isAdAvailable() {
        return FlurryAgent.isAdAvailable(sContext, hookname,
                FlurryAdSize.FULLSCREEN, TIMEOUT);
    }

    private static Boolean setPreferenceValue(String preference, Long value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(sContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(preference, value);
        return editor.commit();
    }

    private static Long getPreferenceValue(String preference) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(sContext);
        return prefs.getLong(preference, 0);
    }

    private static String getDeviceId() {
        return Secure.getString(sContext.getContentResolver(),
                Secure.ANDROID_ID);
    }

    private static boolean isBadAndroidId(Context context) {
        String android_id = Secure.getString(context.getContentResolver(),
                Secure.ANDROID_ID);
        return android_id == null || android_id.equals(BAD_DEVICE_ID);
    }

    /**
     * Loops until interrupted: each pass runs checkOfferInstall and, on true, reports
     * offerInstalled with "" and 1.0, then sleeps for the current sCheckTimeout.
     */
    private class CheckAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                while (true) {
                    if (checkOfferInstall()) {
                        sCheckTimeout = 60000;
                        FlurryOffers.instance.offerInstalled("", 1.0);
                    }
                    Thread.sleep(sCheckTimeout);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

    }
}

/*
 * Wraps the SponsorPay SDK as an offer provider whose state is entirely static, with one
 * registered instance. init stores the activity, callback and credentials, starts the SDK and runs
 * one unlock-status check. openCatalog launches either the currency or the unlock offer wall and
 * adds the item to a shared map. A background AsyncTask walks that map on every pass, asking for
 * new coins or for unlock status, and each positive answer is reported through offerInstalled. The
 * open-wall flag is cleared when an activity result with request code 255 arrives.
 */
package com.telvinix.offers.sponsorpay;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.sponsorpay.sdk.android.SponsorPay;
import com.sponsorpay.sdk.android.publisher.AbstractResponse;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.sdk.android.publisher.unlock.SPUnlockResponseListener;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse;
import com.telvinix.PostCallback;
import com.telvinix.diag.Log;
import com.telvinix.offers.manager.AndroidOffers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class that helps integrate sponsorpay offers.
 * 
 */
public final class SponsorPayOffers extends AndroidOffers {

    private static final String TAG = "TelvinixSponsorPayWrapper";
    
    /**
     * Set by init. The SDK calls and the user-id lookup all go through it, so init must run before
     * openCatalog or the polling task.
     */
    private static Activity sActivity;
    private static PostCallback sPostCallback;
    private static String sAppId;
    private static String sSecurityToken;
    
    /**
     * Counts calls to onResume. Only the first one can trigger the start-up sleep on old Android
     * versions.
     */
    private static int sResumeCount;
    /**
     * True from a successful startActivityForResult until the result with code 255 arrives, so a
     * second wall is refused while one is showing.
     */
    private static final AtomicBoolean sIsOfferWallOpen = new AtomicBoolean(false);
    private static final String PREFERENCES = "sponsor_pay_preferences";
    private static final String PREFERENCES_USER_ID = "user_id";

    private static boolean sCurrencyOfferWallOpen = false;

    /**
     * Items the polling task checks, keyed by item id. It is a concurrent map because openCatalog
     * adds entries while the background thread iterates. Nothing in this class removes entries, so
     * every opened item keeps being polled.
     */
    private static Map<String, OffersItem> sItemsList = new ConcurrentHashMap<String, OffersItem>(); 
    private static CheckAsyncTask sAsyncTask;
    /**
     * Milliseconds the polling loop sleeps between passes: 3000 right after a catalog opens, and
     * back to 10000 once any install is reported.
     */
    private static int sCheckInterval = 10000;

    public static SponsorPayOffers instance = new SponsorPayOffers();
    
    /**
     * Runs when the class loads through the static instance field, so registration under
     * "sponsorpay" and creation of the single polling task happen on first use of the class.
     */
    private SponsorPayOffers() {
    	register("sponsorpay");
    	sAsyncTask = new CheckAsyncTask();
	};
	
	@Override
	public void openCatalog(Map<String, String> params) {
		// Only the exact string "true" selects currency mode. A missing or different value opens
		// the unlock wall.
		boolean isCurrency = "true".equals(params.get("isCurrency"));
		String itemId = params.get("itemId");
		String itemName = params.get("itemName");
		if (isCurrency) {
            // In currency mode the SDK is restarted with the item id and name in the app-id and
            // token positions. This matches what openCurrencyOfferWall stores in sAppId and
            // sSecurityToken.
            SponsorPay.start(itemId, getUserID(), itemName, sActivity.getApplicationContext());
            openCurrencyOfferWall(itemId, itemName);
        } else {
            openOfferWall(itemId, itemName);
        }
		// The item is added even when the wall was refused or failed to open. A repeated item id
		// replaces the earlier entry.
		sItemsList.put(itemId, new OffersItem(itemId, itemName, isCurrency));
		sCheckInterval = 3000;
		// Starts the loop on the thread pool on the first catalog open. While the loop is running,
		// later opens only shorten the interval.
		if (sAsyncTask.getStatus() != AsyncTask.Status.RUNNING)
			sAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	protected void offerInstalled(String itemId, double value) {
		// Every reported install, whether coins or an unlocked item, slows polling back to 10
		// seconds before the manager is told.
		sCheckInterval = 10000;
		super.offerInstalled(itemId, value);
	}

	@Override
	public boolean isAvailable(Map<String, String> params) {
		
		// It is OK to assume that offers are available
		return true;
	}

	@Override
	public void init(Activity activity, PostCallback postCallback,
			Map<String, String> params) {
		
		sActivity = activity;
		sPostCallback = postCallback;
		sSecurityToken = params.get("securityToken");
		sAppId = params.get("appId");

        // getUserID reads preferences through sActivity, so the assignments above must come first.
        SponsorPay.start(sAppId, getUserID(), sSecurityToken,
        		sActivity.getApplicationContext());
        // Sends one unlock-status request with no item id. The listener reports every unlocked
        // item, so earlier unlocks reach the manager again at start-up.
        restoreTransactions();
	}

	@Override
	public void resume() {
		// Nothing to do here
	}

	@Override
	public void dispose() {
		// Interrupts the loop's sleep, which ends doInBackground through its InterruptedException
		// handler.
		sAsyncTask.cancel(true);
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// 255 is the request code both offer walls are started with.
		if (requestCode == 255) {
			onOfferWallClosed();
		}
	}



    private static void restoreTransactions() {
        instance.checkOfferInstall(null, getUserID());
    }

	class OffersItem {
		
        String mItemId;
        String mItemName;
        boolean mIsCurrency;

        OffersItem(final String itemId, final String itemName,
                        final boolean isCurrency) {

                mItemId = itemId;
                mItemName = itemName;
                mIsCurrency = isCurrency;
        }
	}

	/**
	 * The listener receives the change in coins since the previous request and passes it to
	 * offerInstalled under the item id. Every delta received is reported, whatever its value.
	 */
	private static void requestCurrency(final String id, final String name) {
		SPCurrencyServerListener requestListener = new SPCurrencyServerListener() {

			@Override
			public void onSPCurrencyServerError(CurrencyServerAbstractResponse response) {
				Log.e(TAG, "Error has occured. Code:  " + response.getErrorCode() + ". Message: " + response.getErrorMessage());
			}

			@Override
			public void onSPCurrencyDeltaReceived(CurrencyServerDeltaOfCoinsResponse response) {
				double coins = response.getDeltaOfCoins();
				instance.offerInstalled(id, coins);
			}
		};

		try {
                    Log.i(TAG, "Request. Id: " + id + ". Name: " + name);
                    // Runtime exceptions from the SDK are logged, so one failed request does not
                    // end the polling loop.
                    SponsorPayPublisher.requestNewCoins(sActivity.getApplicationContext(), requestListener);
		} catch (RuntimeException e) {
			Log.e(TAG, "Request failed", e);
		}
	}

	private static void onOfferWallClosed() {
		Log.d(TAG, "Offerwall closed!");
		sIsOfferWallOpen.set(false);
	}

	private static void openOfferWall(
                final String itemId, final String itemName) {

        if (null == sActivity) {
            Log.w(TAG, "openOfferWall(): SponsorPay does not started");
            return;
        }

        if (isOfferWallOpen()) {
            Log.w(TAG, "OfferWall already open");
            return;
        }

        try {
            Intent offerWallIntent = SponsorPayPublisher.getIntentForUnlockOfferWallActivity(
            		sActivity.getApplicationContext(),
                                itemId, itemName);
            // The open flag is set only after startActivityForResult returns without throwing. Any
            // failure leaves the flag false so a later attempt can retry.
            sActivity.startActivityForResult(offerWallIntent, 255);
            sIsOfferWallOpen.set(true);
            sCurrencyOfferWallOpen = false;
        } catch (Throwable e) {
            Log.e(TAG, "openOfferWall(): can't get intent: " + e.getMessage());
        }
    }

	private static boolean isOfferWallOpen() {
        return sIsOfferWallOpen.get();
    }

	/**
	 * Check if user install the offer 
	 */
   private static void checkOfferInstall(final String id) {
	   if (null == sActivity) {
		   Log.w(TAG, "openOfferWall(): SponsorPay does not started");
		   return;
	   }

	   // Routes to the instance overload, whose body does not use the user id.
	   instance.checkOfferInstall(id, getUserID());
   }
   
   private static void openCurrencyOfferWall(
		   final String appId, final String securityToken) {
	   if (null == sActivity) {
		   Log.w(TAG, "openOfferWall(): SponsorPay does not started");
		   return;
	   }

	   if (isOfferWallOpen()) {
		   Log.w(TAG, "OfferWall already open");
		   return;
	   }

	   try {                       
		   sAppId = appId;
		   sSecurityToken = securityToken;
		   final Boolean CURRENCY_MODE = Boolean.valueOf(true); //Specify whether this offer wall will now deal with unlocking items or currency
		   Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(
				   sActivity.getApplicationContext(),
				   CURRENCY_MODE);
		   sActivity.startActivityForResult(offerWallIntent, 255);

		   sIsOfferWallOpen.set(true);
		   sCurrencyOfferWallOpen = true;
	   } catch (Throwable e) {
		   Log.e(TAG, "openOfferWall(): can't get intent: " + e.getMessage());
	   }
   }

   private void checkOfferInstall(String itemId, String userId) {
	   // Each call creates a new listener holding the item id, but the listener reports every
	   // unlocked item in the response.
	   SponsorPayPublisher.requestUnlockItemsStatus(sActivity.getApplicationContext(),
			   new OfferInstallChecker(itemId));
   }

	private class CheckAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Runs until the thread is interrupted. Each pass sends one request per map item
				// and then sleeps for the current sCheckInterval.
				while (true) {
					for (Map.Entry<String, OffersItem> entry : sItemsList.entrySet()) {
						OffersItem item = entry.getValue();
						if (item.mIsCurrency) {
							SponsorPayOffers.requestCurrency(item.mItemId, item.mItemName);
						} else {
							SponsorPayOffers.checkOfferInstall(item.mItemId);
						}
					}
					Thread.sleep(sCheckInterval);
				}
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

   /**
    * Listener for the unlockItems request result 
    *
    */
   final class OfferInstallChecker implements SPUnlockResponseListener {

           String mCheckedItem;

           public OfferInstallChecker(String checkedItem) {
                   mCheckedItem = checkedItem;
           }
           public OfferInstallChecker() {
           }

           @Override
           public void onSPUnlockItemsStatusResponseReceived(final UnlockedItemsResponse response) {
        	   // An unlocked item is reported with value 1.0 in every response where it appears,
        	   // and delivery happens on the game thread through the stored callback.
        	   for (final UnlockedItemsResponse.Item item : response.getItems().values()) {

           		if (item.isUnlocked()) {
           			sPostCallback.postToGameThread(new Runnable() {

           				@Override
           				public void run() {			                            			 
           					instance.offerInstalled(item.getId(), 1.0);                                    		
           				}
           			});
           		}
           	}
           }

           @Override
           public void onSPUnlockRequestError(final AbstractResponse response) {                   

           }
   }

	/**
	 * Returns a per-install user id. The first call generates a random UUID and commits it to
	 * private preferences, and later calls read it back; an empty stored value counts as missing.
	 */
	private static String getUserID() {
	        SharedPreferences prefs =
	                sActivity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);

	        String user_id = prefs.getString(PREFERENCES_USER_ID, "");

	        if (null == user_id || 0 == user_id.length()) {
	                user_id = UUID.randomUUID().toString();
	                SharedPreferences.Editor edit = prefs.edit();
	                edit.putString(PREFERENCES_USER_ID, user_id);
	                edit.commit();
	                Log.d(TAG, "New guid is: " + user_id);
	        }

	        return user_id;
	    }

	private static void onResume(Activity activity) {
	        if (sActivity != null) {
	                // The post-increment makes only the very first resume eligible for the
	                // 5-second sleep on Android 2.2 and older.
	                if (sResumeCount++ == 0) {

	                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
	                                // TODO: make thread for sleep 5 sec;
	                                try {
	                                        Thread.sleep(5000);
	                                } catch (InterruptedException e) {
	                                }
	                        }
	                }

	                // NOTE: this is no JNI call!
	                onOfferWallClosed();
	        }
	}


}

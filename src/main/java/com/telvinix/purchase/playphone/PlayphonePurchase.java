/*
 * Implements purchases on top of the Playphone PSGN SDK, keeping each item's state as an integer
 * in a private SharedPreferences file. init configures the SDK and, once it completes, registers
 * this instance as the billing listener and applies the requested icon visibility. unlock and
 * purchaseCurrency both post a purchase action to the main thread. The SDK answers through
 * onSuccess, onRestore, onFail or onCancel, each of which clears the pending flag and then records
 * or reports the item.
 */
package com.telvinix.purchase.playphone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.playphone.psgn.PSGN;
import com.playphone.psgn.PSGNBillingInterface;
import com.playphone.psgn.PSGNConst;
import com.playphone.psgn.PSGNHandler;
import com.telvinix.diag.Log;
import com.telvinix.purchase.manager.AndroidPurchase;

import java.util.HashMap;
import java.util.Map;

public class PlayphonePurchase extends AndroidPurchase implements PSGNBillingInterface {
	
	private static final String TAG = "TelvinixPlayphonePurchase";
	public static final String PROPERTY_SECRET_KEY = "playphone_key";
	private static final String PLAYPHONE_PURCHASES = "PlayphonePurchases";
	private static final String INVALID_ITEM_ID = "__UNKNOWN_ID__";
	
	/**
	 * Set when a purchase is posted and cleared by any billing callback. While it is set, further
	 * purchase requests are dropped without any callback.
	 */
	private static boolean sPendingFlag = false;
	private static boolean sInited = false;
	/**
	 * Last requested icon visibility, applied when init completes.
	 */
	private static boolean sShowIcon = true;
	
	public static final PlayphonePurchase instance = new PlayphonePurchase();
	
	/**
	 * States are stored by ordinal, so AVAILABLE is 0 and PURCHASED is 1 in preferences.
	 * Reordering the constants would change the meaning of saved data.
	 */
	private enum mStates {
		AVAILABLE,
		PURCHASED,
	};
	

	@Override
	public void unlock(Map<String, String> params) {
		startPurchase(params);
	}

	@Override
	public void purchaseCurrency(Map<String, String> params) {
		startPurchase(params);
	}

	@Override
	public boolean isPurchased(String purchaseId) {
        SharedPreferences settings = sActivity.getSharedPreferences(PLAYPHONE_PURCHASES, Context.MODE_PRIVATE);
        // A key that was never written reads as AVAILABLE, so unknown ids count as not purchased.
        return settings.getInt(purchaseId, mStates.AVAILABLE.ordinal()) == mStates.PURCHASED.ordinal();
	}
	
	@Override
	public void consume(String purchaseId) {
	    SharedPreferences settings = sActivity.getSharedPreferences(PLAYPHONE_PURCHASES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    // Writing AVAILABLE makes isPurchased return false until the next success or restore for
	    // this id.
	    editor.putInt(purchaseId, mStates.AVAILABLE.ordinal());
	    editor.commit();
	}
	
	@Override
	public void init(Map<String, String> params) {
		PSGN.setProperty(PSGNConst.PROPERTY_SECRET_KEY, findParameter(params, PROPERTY_SECRET_KEY), sActivity);
		// Places the icon at the bottom left, passing the combined gravity flags as a decimal
		// string.
		PSGN.setProperty(PSGNConst.PROPERTY_ICON_GRAVITY, String.valueOf(Gravity.BOTTOM | Gravity.LEFT), sActivity);
		PSGN.setProperty(PSGNConst.PROPERTY_ICON, PSGNConst.PROPERTY_VALUE_ICON_SHOW, sActivity);
		
		PSGN.init(sActivity, new PSGNHandler() {
	    
	    	@Override
	    	public void onComplete(HashMap< String, Object > values ) {
	    		Log.d(TAG, "PSGN init completed, showing the icon!");
	        	PSGN.setBilling(PlayphonePurchase.instance);
	        	// sInited is set only here, so after a failed init showIcon only records the
	        	// requested visibility.
	        	sInited = true;
	        	showIcon(sShowIcon);
	    	}

	    	@Override
	        public void onFail( HashMap<String,Object> values ) {
	    		Log.w(TAG, "Playphone SDK init failed, continuing in offline mode");
	        }
		});
	}

	@Override
	public void resume() {
		// resume and pause must stay paired, since one increments and the other decrements the
		// activity count in PSGN.
		PSGN.incrementActivity(sActivity);
	}

	@Override
	public void pause() {
		PSGN.decrementActivity(sActivity);
	}

	@Override
	public void dispose() {
	}

	@Override
	public void handleActivityResult(int requestCode, int responseCode, Intent data) {
	}
	


	@Override
	public void onCancel(HashMap<String, Object> values) {
		sPendingFlag = false;
		Object oValue = values.get(PSGNConst.HASH_VALUES_PURCHASE_PSGN_ITEM_ID);
		String itemId = (oValue == null) ? INVALID_ITEM_ID : oValue.toString();
		Log.d(TAG, "Canceled. Item id:  " + itemId);
		// Cancellation takes the same failure path as onFail, told apart by code -2 instead of -1.
		onFail(itemId, -2);
	}

	@Override
	public void onFail(HashMap<String, Object> values) {
		sPendingFlag = false;
		Log.d(TAG, "Failed");
		Object oValue = values.get(PSGNConst.HASH_VALUES_PURCHASE_PSGN_ITEM_ID);
		String itemId = (oValue == null) ? "UNKNOWN ITEM ID" : oValue.toString();
		onFail(itemId, -1);
	}

	@Override
	public void onRestore(HashMap<String, Object> values) {
		sPendingFlag = false;
		Log.d(TAG, "Restored");
		Object oValue = values.get(PSGNConst.HASH_VALUES_PURCHASE_PSGN_ITEM_ID);
		String key = (oValue == null) ? INVALID_ITEM_ID : oValue.toString();
		
	    SharedPreferences settings = sActivity.getSharedPreferences(PLAYPHONE_PURCHASES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    // A restored item is stored as purchased exactly like a new success, then reported as
	    // already owned.
	    editor.putInt(key, mStates.PURCHASED.ordinal());
	    editor.commit();
	    onAlreadyPurchased(values.get(PSGNConst.HASH_VALUES_PURCHASE_PSGN_ITEM_ID).toString());
	}

	@Override
	public void onSuccess(HashMap<String, Object> values) {
		sPendingFlag = false;
		Object oValue = values.get(PSGNConst.HASH_VALUES_PURCHASE_PSGN_ITEM_ID);
		String key = (oValue == null) ? INVALID_ITEM_ID : oValue.toString();
		
	    SharedPreferences settings = sActivity.getSharedPreferences(PLAYPHONE_PURCHASES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt(key, mStates.PURCHASED.ordinal());
	    // The commit finishes before success is reported, so isPurchased already returns true
	    // inside any handler reached from onSuccessfull.
	    editor.commit();
	    
	    Log.d(TAG, "Success");
	    
	    onSuccessfull(key); 
	}

	@Override
	public void toggleDebugPurchase(boolean enable) {
		super.toggleDebugPurchase(enable);
		if (enable) {
			PSGN.setProperty("GXDEBUG", "1", sActivity);
			PSGN.setProperty(PSGNConst.PROPERTY_TEST_MODE, "1", sActivity);
			// Enabling also makes test billing answer with a purchased result.
			PSGN.setProperty("TEST_BILLING", "purchased", sActivity);
		} else {
			PSGN.setProperty("GXDEBUG", "0", sActivity);
			PSGN.setProperty(PSGNConst.PROPERTY_TEST_MODE, "0", sActivity);
		}
	}
	
	private void startPurchase(Map<String, String> params) {
		if (!sPendingFlag) {
			// The id is read on the calling thread, while the SDK call itself runs later on the
			// main thread.
			final String purchaseId = params.get("purchaseId");
			sPendingFlag = true;
			sPostCallback.postToMainThread(new Runnable() {
				
				@Override
				public void run() {
					Log.d(TAG, "Try to buy");
					HashMap< String, Object > values = new HashMap< String, Object >();
					values.put( PSGNConst.HASH_VALUES_PURCHASE_PSGN_ITEM_ID, purchaseId );
					PSGN.doAction( PSGNConst.PSGN_PURCHASE, values );
				}
			});
		}
	}
	
	public static void showIcon(boolean enable) {
		sShowIcon = enable;
		// Before init completes, only the flag is stored and onComplete applies it.
		if (sInited) {
			if (enable)
				PSGN.doAction(PSGNConst.PSGN_SHOW_ICON);
			else
				PSGN.doAction(PSGNConst.PSGN_HIDE_ICON);
		}
	}
	
	public static void login() {
		if (!sInited)
			return;
	}
}

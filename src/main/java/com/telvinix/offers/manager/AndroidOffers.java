/*
 * Base type for offer providers. A subclass registers itself under a name with OffersManager, then
 * receives init, availability, catalog, resume, dispose and activity-result calls. It reports each
 * completed offer back through offerInstalled. The manager can only reach a subclass after that
 * subclass has called register.
 */
package com.telvinix.offers.manager;

import android.app.Activity;
import android.content.Intent;

import com.telvinix.PostCallback;

import java.util.Map;

/**
 * Abstract class, interface for handling offers
 * 
 */
public abstract class AndroidOffers {
	
	/**
	 * Call this method in the subclass to save
	 * instance of subclass in {@code OffersManager}
	 * @param name Target index of offer provider in manager
	 */
	protected void register(String name) {
		// Passes this object to OffersManager under the given name. SponsorPayOffers calls it from
		// its private constructor, so registration happens when its singleton is created.
		OffersManager.addOffersInstance(name, this);
	}
	
	/**
	 * Call this method in subclass to notify manager about
	 * installed offer.
	 * @param itemId String id of installed offer
	 * @param value Numeric value of installed offer
	 */
	protected void offerInstalled(String itemId, double value) {
		// Forwards straight to OffersManager. A subclass may override it to update its own state
		// first and then call this.
		OffersManager.offerInstalled(itemId, value);
	}
	
	/**
	 * Override this method in subclass to call providers' initialization
	 * @param activity Source application activity
	 * @param postCallback Manager's callback to use in internal communications
	 * @param params Configs storage of provider
	 */
    public abstract void init(Activity activity,
    		PostCallback postCallback,
    		Map<String, String> params);
    
    /**
     * Override this method in subclass to decide whether offers available now
     * @param params Configs storage of provider
     * @return true if there is anything to show, false otherwise
     */
    public abstract boolean isAvailable(Map<String, String> params);

    /**
     * Override this method in subclass to open the offers catalog
     * @param params Parameters of the requested offer
     */
    public abstract void openCatalog(Map<String, String> params);
    
    /**
     * Override this method to listen to activity resume receiving event
     */
    public abstract void resume();
    
    /**
     * Called when the provider should stop its background work. SponsorPayOffers cancels its
     * polling task here.
     */
    public abstract void dispose();
    
    /**
     * Override this method to listen for {@code onActivityResult} receiving event
     */
    public abstract void handleActivityResult(int requestCode,
    		int resultCode, Intent data);
}

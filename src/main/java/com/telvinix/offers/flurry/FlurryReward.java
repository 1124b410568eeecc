/*
 * An immutable value holding the install time that Connector reads from one element of the rewards
 * array.
 */
package com.telvinix.offers.flurry;

/**
 * One reward that Flurry recorded for the device: an offer's install.
 */
public class FlurryReward {
    private final long mInstallTime;

    public FlurryReward(long installTime) {
        mInstallTime = installTime;
    }

    public long getInstallTime() {
        return mInstallTime;
    }
}

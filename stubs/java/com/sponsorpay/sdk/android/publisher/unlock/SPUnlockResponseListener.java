/* Stand-in for the SponsorPay SDK (offers), which is not part of this project. */
package com.sponsorpay.sdk.android.publisher.unlock;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

public interface SPUnlockResponseListener {
    void onSPUnlockItemsStatusResponseReceived(UnlockedItemsResponse response);

    void onSPUnlockRequestError(AbstractResponse response);
}

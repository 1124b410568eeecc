/* Stand-in for the SponsorPay SDK (offers), which is not part of this project. */
package com.sponsorpay.sdk.android.publisher.currency;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

public abstract class CurrencyServerAbstractResponse extends AbstractResponse {
    public String getErrorCode() {
        return null;
    }

    public String getErrorMessage() {
        return null;
    }
}

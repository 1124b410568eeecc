/* Stand-in for the SponsorPay SDK (offers), which is not part of this project. */
package com.sponsorpay.sdk.android.publisher;

public abstract class AbstractResponse {
}

/* Stand-in for the SponsorPay SDK (offers), which is not part of this project: start keeps its arguments. */
package com.sponsorpay.sdk.android;

import android.content.Context;
import android.util.Log;

public final class SponsorPay {
    private static String sAppId;
    private static String sUserId;
    private static String sSecurityToken;

    private SponsorPay() {
    }

    public static synchronized void start(String appId, String userId, String securityToken, Context context) {
        sAppId = appId;
        sUserId = userId;
        sSecurityToken = securityToken;
        Log.i("SponsorPay", "start " + appId + " " + userId);
    }
}

/*
 * Opens one package's store details page by starting a view intent from the held activity; if no
 * installed app handles the market URI, the error is logged, not thrown.
 */
package com.telvinix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.telvinix.diag.Log;

/**
 * Opens the store page of a package for viewing.
 */
public class GoogleMarketAppDetails {
    private final Activity mActivity;
    private final String mPackageName;

    public GoogleMarketAppDetails(Activity activity, String packageName) {
        mActivity = activity;
        mPackageName = packageName;
    }

    public void execute() {
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + mPackageName)));
        } catch (ActivityNotFoundException e) {
            Log.e("GoogleMarketAppDetails", "No store to open " + mPackageName, e);
        }
    }
}

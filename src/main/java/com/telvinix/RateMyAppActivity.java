/*
 * rateMyApp first reads a private preference flag and returns early when it is set; otherwise it
 * starts this activity, passing the six texts and the store link as intent extras. onCreate puts
 * those extras into the header, the body text and the three buttons. The rate and no-thanks
 * buttons write the flag before closing, which makes every later rateMyApp call return at once.
 * Remind-me-later closes without writing it, so the screen can be shown again.
 */
package com.telvinix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Welberex.AlabamaSmithPompeii.France.R;

/**
 * Asks the player to rate the game. Rate it opens the store link; rate it and no thanks stop the
 * screen from showing again, remind me later only closes it.
 */
public class RateMyAppActivity extends Activity {
    private static final String PREFERENCES = "rate_my_app";
    private static final String DONT_SHOW = "dont_show_again";

    public static void rateMyApp(Activity activity, String header, String text, String cancelText,
            String rateText, String remindText, String rateLink) {
        if (activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(DONT_SHOW, false))
            return;
        Intent intent = new Intent(activity, RateMyAppActivity.class);
        // These extra keys must match the ones onCreate reads; a key that is not there reads as
        // null.
        intent.putExtra("header", header);
        intent.putExtra("text", text);
        intent.putExtra("cancelText", cancelText);
        intent.putExtra("rateText", rateText);
        intent.putExtra("remindText", remindText);
        intent.putExtra("rateLink", rateLink);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_my_app);
        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.rate_my_app_header)).setText(intent.getStringExtra("header"));
        ((TextView) findViewById(R.id.rate_text)).setText(intent.getStringExtra("text"));
        Button rate = findViewById(R.id.button_rate_it);
        rate.setText(intent.getStringExtra("rateText"));
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before the link is opened, so it stays set even if starting
                // the link's activity throws.
                dontShowAgain();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("rateLink"))));
                finish();
            }
        });
        Button remind = findViewById(R.id.button_remind_me_later);
        remind.setText(intent.getStringExtra("remindText"));
        remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button noThanks = findViewById(R.id.button_no_thanks);
        noThanks.setText(intent.getStringExtra("cancelText"));
        noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dontShowAgain();
                finish();
            }
        });
    }

    private void dontShowAgain() {
        // commit writes synchronously, so the flag is stored before finish runs.
        getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(DONT_SHOW, true).commit();
    }
}

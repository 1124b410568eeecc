/*
 * Collects a name and e-mail address, checks the address, and posts both with the game name as a
 * URL-encoded form on a background thread. subscribe is the entry point: it starts the activity
 * with the game name as an extra, which the subscribe button's listener reads back. send shows a
 * blocking progress dialog and does the network work off the UI thread. It then returns to the UI
 * thread to dismiss the dialog and either switch to the thank-you layout or show the failure text.
 * mWait is shared between send and that UI-thread runnable.
 */
package com.Welberex.WelberexSubscriber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Welberex.AlabamaSmithPompeii.France.R;
import com.telvinix.Utils;
import com.telvinix.diag.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The newsletter sign-up: name and e-mail, with the game's name, are posted to the sign-up
 * address of the manifest's SUBSCRIBE_URL meta-data.
 */
public class SubscriberActivity extends Activity {
    private static final String TAG = "SubscriberActivity";
    private static final String GAME_NAME = "gameName";

    /**
     * Set on the UI thread before the worker starts and dismissed by the worker's UI-thread
     * runnable, so each send pairs one show with one dismiss.
     */
    private ProgressDialog mWait;

    public static void subscribe(Activity activity, String gameName) {
        activity.startActivity(new Intent(activity, SubscriberActivity.class).putExtra(GAME_NAME, gameName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welberex_subscriber_layout);
        // One listener serves both the back and the thank buttons; either one only closes the
        // activity.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.welberex_subscriber_BackButton).setOnClickListener(close);
        findViewById(R.id.welberex_subscriber_ThankButton).setOnClickListener(close);
        findViewById(R.id.welberex_subscriber_SubscribeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed first, so surrounding spaces don't fail the e-mail
                // pattern; the name is not checked and may be empty.
                String name = ((EditText) findViewById(R.id.welberex_subscriber_NameEditText)).getText().toString().trim();
                String email = ((EditText) findViewById(R.id.welberex_subscriber_EmailEditText)).getText().toString().trim();
                // An invalid address shows a dialog and returns before send, so no progress dialog
                // or thread is started.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    new AlertDialog.Builder(SubscriberActivity.this)
                            .setTitle(R.string.welberex_subscriber_error_title)
                            .setMessage(R.string.welberex_subscriber_invalid_email_text)
                            .setPositiveButton(R.string.welberex_subscriber_ok, null)
                            .show();
                    return;
                }
                send(name, email, getIntent().getStringExtra(GAME_NAME));
            }
        });
    }

    private void send(final String name, final String email, final String gameName) {
        mWait = ProgressDialog.show(this, null, getString(R.string.welberex_subscriber_wait), true);
        // Read on the UI thread before the worker starts; the worker only uses the captured
        // string.
        final String address = Utils.getManifestStringValue(this, "SUBSCRIBE_URL");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    // Each value is form-encoded, so a name of Ann Lee goes out as name=Ann+Lee; a
                    // null game name is sent as an empty game field.
                    out.write(("name=" + URLEncoder.encode(name, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8")
                            + "&game=" + URLEncoder.encode(gameName == null ? "" : gameName, "UTF-8")).getBytes("UTF-8"));
                    // The body is closed before getResponseCode, which sends the request and waits
                    // for the status.
                    out.close();
                    // Only status 200 counts as success; any other status, like an IOException,
                    // leaves sent false and shows the failure text.
                    sent = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                    connection.disconnect();
                } catch (IOException e) {
                    Log.e(TAG, "Sign-up failed", e);
                }
                final boolean success = sent;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWait.dismiss();
                        if (success) {
                            findViewById(R.id.welberex_subscriber_SubscribeLayout).setVisibility(View.GONE);
                            findViewById(R.id.welberex_subscriber_ThankLayout).setVisibility(View.VISIBLE);
                        } else {
                            ((TextView) findViewById(R.id.welberex_subscriber_InfoTextView))
                                    .setText(R.string.welberex_subscriber_request_failed);
                        }
                    }
                });
            }
        }).start();
    }
}

/*
 * Robolectric tests of the rate-my-app and newsletter sign-up screens, which the game opens
 * through MainActivity's static rateMyApp and subscribe. next runs the main looper, checks that
 * the expected screen was started, and builds that screen from its intent, so each test works on
 * the real screen's views. Sign-up answers come from a StandInServer on StandInServer.PORT when a
 * test starts one, and waitForAnswer idles until the screen shows a result.
 */
package com.telvinix.AlabamaSmithPompeii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.Welberex.AlabamaSmithPompeii.France.R;
import com.Welberex.WelberexSubscriber.SubscriberActivity;
import com.telvinix.RateMyAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.class)
public class RateAndSubscribeTest {
    private MainActivity game;

    @Before
    public void start() throws Exception {
        Game.apk = Game.builtApk();
        game = Game.start();
    }

    /**
     * getNextStartedActivity gives null when no screen was started. The test then fails with
     * NullPointerException rather than at the class assertion.
     */
    private <T extends Activity> T next(Class<T> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The first argument is the header text and the third is the no-thanks label, as the
     * assertions below check.
     */
    private RateMyAppActivity rateMyApp() {
        MainActivity.rateMyApp("Like it?", "Rate us", "No thanks", "Rate", "Later");
        return next(RateMyAppActivity.class);
    }

    @Test
    public void rateItOpensTheStoreAndNoThanksStopsTheScreen() {
        RateMyAppActivity rate = rateMyApp();
        assertEquals("Like it?", ((TextView) rate.findViewById(R.id.rate_my_app_header)).getText().toString());
        assertEquals("No thanks", ((TextView) rate.findViewById(R.id.button_no_thanks)).getText().toString());
        rate.findViewById(R.id.button_rate_it).performClick();
        assertEquals("market://details?id=" + game.getPackageName(), shadowOf(rate).getNextStartedActivity().getDataString());
        assertTrue(rate.isFinishing());
        // Clearing "rate_my_app" after Rate it lets the next request open the screen again.
        game.getSharedPreferences("rate_my_app", 0).edit().clear().commit();

        rate = rateMyApp();
        rate.findViewById(R.id.button_remind_me_later).performClick();
        assertTrue(rate.isFinishing());
        // Remind me later does not stop the screen, so the next request opens it again.
        rate = rateMyApp();
        rate.findViewById(R.id.button_no_thanks).performClick();
        assertTrue(rate.isFinishing());
        // After No thanks, the request starts nothing, even once the looper has been idled.
        MainActivity.rateMyApp("Like it?", "Rate us", "No thanks", "Rate", "Later");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    private SubscriberActivity subscribe(String email) throws Exception {
        // Opens the screen for the game name "Pompeii", which the server later receives as the
        // game field.
        MainActivity.subscribe("Pompeii");
        SubscriberActivity screen = next(SubscriberActivity.class);
        ((TextView) screen.findViewById(R.id.welberex_subscriber_NameEditText)).setText("Ann");
        ((TextView) screen.findViewById(R.id.welberex_subscriber_EmailEditText)).setText(email);
        screen.findViewById(R.id.welberex_subscriber_SubscribeButton).performClick();
        return screen;
    }

    /**
     * Runs up to 300 passes of 10 ms, idling the main looper each time so the answer can reach the
     * views. It stops once the info text differs from its default or the thank-you layout is
     * visible. If neither happens within about three seconds, it returns without failing.
     */
    private static void waitForAnswer(SubscriberActivity screen) throws Exception {
        for (int i = 0; i < 300 && ((TextView) screen.findViewById(R.id.welberex_subscriber_InfoTextView)).getText().equals(
                screen.getString(R.string.welberex_subscriber_info)) && screen.findViewById(R.id.welberex_subscriber_ThankLayout)
                .getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signUpReachesTheServerAndThanks() throws Exception {
        // The server is stopped in finally, so a failed assertion does not leave it running into
        // the next test.
        StandInServer server = new StandInServer(StandInServer.PORT);
        try {
            SubscriberActivity screen = subscribe("user@example.com");
            waitForAnswer(screen);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.welberex_subscriber_ThankLayout).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.welberex_subscriber_SubscribeLayout).getVisibility());
            // The first recorded sign-up carries the typed name, the email and the game name given
            // to subscribe.
            Map<String, String> signup = server.signups.get(0);
            assertEquals("Ann user@example.com Pompeii", signup.get("name") + " " + signup.get("email") + " " + signup.get("game"));
            screen.findViewById(R.id.welberex_subscriber_ThankButton).performClick();
            assertTrue(screen.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void badEmailIsRefusedWithAMessage() throws Exception {
        subscribe("abc");
        assertEquals(game.getString(R.string.welberex_subscriber_invalid_email_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void failedRequestSaysSo() throws Exception {
        // No server is started in this test, so the request fails and the info text shows the
        // failure message.
        SubscriberActivity screen = subscribe("user@example.com");
        waitForAnswer(screen);
        assertEquals(screen.getString(R.string.welberex_subscriber_request_failed),
                ((TextView) screen.findViewById(R.id.welberex_subscriber_InfoTextView)).getText().toString());
    }
}

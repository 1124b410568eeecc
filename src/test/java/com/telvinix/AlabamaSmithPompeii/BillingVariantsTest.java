/*
 * Starts the game from a generated APK whose game.xml turns one billing or device setting on, then
 * checks the lines that the services and the game thread log under their tags. start appends
 * game.xml to the given name/content pairs before Game.apk builds the package, and Game.controller
 * returns only once the game view exists.
 */
package com.telvinix.AlabamaSmithPompeii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.class)
public class BillingVariantsTest {
    private static ActivityController<MainActivity> start(String settings, String... assets) throws Exception {
        // Two extra slots at the end hold the game.xml name and content; with no assets, all holds
        // just those two.
        String[] all = Arrays.copyOf(assets, assets.length + 2);
        all[assets.length] = "game.xml";
        all[assets.length + 1] = "<settings " + settings + "/>";
        Game.apk(all);
        return Game.controller();
    }

    @Test
    public void plainGameHasAFlurrySessionWhileStarted() throws Exception {
        // Stopping the activity is what ends the session; the expected log holds exactly one start
        // and one end.
        start("").stop();
        assertEquals(Arrays.asList("onStartSession FLURRYAPIKEY", "onEndSession"), Game.log("FlurryAgent"));
    }

    @Test
    public void free2playInitializesFlurryAds() throws Exception {
        start("free2play=\"true\"");
        assertTrue(Game.log("FlurryAgent").contains("initializeAds"));
    }

    @Test
    public void welberexPaymentStartsItsServiceInsteadOfFlurry() throws Exception {
        start("welberex_payment=\"true\"").stop();
        assertEquals(Arrays.asList("started", "resumed"), Game.log("WelberexPaymentService"));
        assertTrue(Game.log("FlurryAgent").isEmpty());
    }

    @Test
    public void fortumoReadsPidAndKeepsAnUnboughtDownloadVersionLocked() throws Exception {
        // pid.txt and version.txt go in as name/content pairs; the test expects the product id
        // without its trailing newline, game.pack unpacked and no resources.pack.
        MainActivity game = start("fortumo_billing=\"true\" download_link=\"http://localhost:1/pack\"",
                "pid.txt", "fortumo-42\n", "version.txt", "1").get();
        assertEquals(Arrays.asList("product id fortumo-42"), Game.log("FortumoBilling"));
        assertTrue(new File(game.getExternalFilesDir(), "game.pack").exists());
        assertFalse(new File(game.getExternalFilesDir(), "resources.pack").exists());
    }

    @Test
    public void androidMarketLetsItsBillingGoOnDestroy() throws Exception {
        final ActivityController<MainActivity> controller = start("android_market=\"true\"");
        // Destroying the activity reaches a System.exit, which withoutExit stops, so the billing
        // log can still be checked afterwards.
        Game.withoutExit(new Runnable() {
            @Override
            public void run() {
                controller.destroy();
            }
        });
        assertEquals(Arrays.asList("stopped"), Game.log("InAppBilling"));
    }

    @Test
    public void kindleFireGetsA24BitBackBuffer() throws Exception {
        // The build's manufacturer and model are set before start so the game sees that device;
        // the only GameThread log line is then the one onViewCreated writes, with depth 24.
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("Kindle Fire");
        start("kindle_fire=\"true\"");
        assertEquals(Arrays.asList("view created, back buffer colour depth 24"), Game.log("GameThread"));
    }
}

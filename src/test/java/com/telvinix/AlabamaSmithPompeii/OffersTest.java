/*
 * Robolectric tests of the two offer providers, FlurryOffers and SponsorPayOffers, run through the
 * game's MainActivity with a StandInServer listening on StandInServer.PORT. start swaps the
 * AsyncTask executor for one that only wraps each task in the poller thread. A provider's polling
 * therefore begins only when a test calls poller.start(), after the server and preferences it
 * should see are in place. Tests then wait for "offerInstalled <item> <amount>" lines in
 * Game.engine(), and stop ends the server and any poller after each test.
 */
package com.telvinix.AlabamaSmithPompeii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.flurry.android.FlurryAgent;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.telvinix.offers.flurry.FlurryOffers;
import com.telvinix.offers.sponsorpay.SponsorPayOffers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.class)
public class OffersTest {
    private ActivityController<MainActivity> controller;
    private MainActivity game;
    private StandInServer server;
    /**
     * Thread around the latest task given to the overridden executor, which creates it but never
     * starts it. It stays null until some task is submitted, which stop checks before
     * interrupting.
     */
    private Thread poller;

    @Before
    public void start() throws Exception {
        Game.apk = Game.builtApk();
        controller = Game.controller();
        game = controller.get();
        server = new StandInServer(StandInServer.PORT);
        // the providers' pollers run on a thread of the test's own, once the test starts them
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                // Each submitted task gets a new thread that replaces poller. A test that calls
                // poller.start() before any task has arrived throws NullPointerException.
                poller = new Thread(command);
            }
        });
    }

    @After
    public void stop() {
        server.stop();
        if (poller != null)
            poller.interrupt();
    }

    /**
     * Turns alternating keys and values into a map: params("appId", "app", "securityToken",
     * "token") gives appId=app and securityToken=token, and params() gives an empty map. A
     * repeated key keeps its last value, and an odd count of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> params(String... pairs) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2)
            params.put(pairs[i], pairs[i + 1]);
        return params;
    }

    /**
     * Checks Game.engine() up to 100 times, 100 ms apart (about ten seconds), and returns as soon
     * as the line appears. The final assertion prints the whole engine list when the line never
     * appears.
     */
    private static void waitForEngine(String line) throws Exception {
        for (int i = 0; i < 100 && !Game.engine().contains(line); i++)
            Thread.sleep(100);
        assertTrue(Game.engine() + " has " + line, Game.engine().contains(line));
    }

    @Test
    public void flurryRecordsTheFirstInstallAndReportsANewerOne() throws Exception {
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        server.recordInstall("device1", 1000);
        FlurryOffers.instance.init(game, game, params("adSpaceName", "HOOK"));
        assertTrue(Game.log("FlurryAgent").contains("initializeAds"));
        FlurryOffers.instance.openCatalog(params());
        assertTrue(Game.log("FlurryAgent").contains("getAd HOOK FULLSCREEN none available"));
        assertFalse(FlurryOffers.instance.isAvailable(params()));
        FlurryAgent.provideAd("HOOK");
        assertTrue(FlurryOffers.instance.isAvailable(params()));

        // A pause and resume pass comes before poller.start(). Whether init or this pass submitted
        // the polling task, it must be in poller by then.
        controller.pause().resume();
        poller.start();
        Context app = game.getApplicationContext();
        // Waits up to 50 passes of 100 ms for the poller to store the server's first install time,
        // 1000, as install_time in the default shared preferences. A value of 0 means nothing is
        // stored yet.
        for (int i = 0; i < 50 && PreferenceManager.getDefaultSharedPreferences(app).getLong("install_time", 0) == 0; i++)
            Thread.sleep(100);
        assertEquals(1000, PreferenceManager.getDefaultSharedPreferences(app).getLong("install_time", 0));
        // The first time seen is only stored, and no offer is reported for it. The expected line
        // has two spaces with no item name between them.
        assertFalse(Game.engine().contains("offerInstalled  1.0"));
        // A later install time, 2000 against the stored 1000, is what makes the poller report the
        // offer.
        server.recordInstall("device1", 2000);
        waitForEngine("offerInstalled  1.0");
    }

    @Test
    public void sponsorPayWallOpensOnceUntilItsResultAndInstallsReachTheGame() throws Exception {
        SponsorPayOffers.instance.init(game, game, params("appId", "app", "securityToken", "token"));
        assertNotNull(game.getSharedPreferences("sponsor_pay_preferences", Activity.MODE_PRIVATE).getString("user_id", null));
        SponsorPayPublisher.unlockItem("axe");
        SponsorPayOffers.instance.openCatalog(params("itemId", "axe", "itemName", "Axe"));
        ShadowActivity.IntentForResult wall = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(255, wall.requestCode);
        // While the wall with request code 255 has not returned its result, a second openCatalog
        // for the same item starts no activity.
        SponsorPayOffers.instance.openCatalog(params("itemId", "axe", "itemName", "Axe"));
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        poller.start();
        waitForEngine("offerInstalled axe 1.0");

        // Returning the wall's result ends the wait, so the next openCatalog starts the wall
        // again. This time it opens as a currency offer, whose 25 coins reach the engine as "gold
        // 25.0".
        shadowOf(game).receiveResult(wall.intent, Activity.RESULT_OK, null);
        SponsorPayPublisher.addCoins(25);
        SponsorPayOffers.instance.openCatalog(params("isCurrency", "true", "itemId", "gold", "itemName", "Gold"));
        assertEquals(SponsorPayPublisher.OFFER_WALL, shadowOf(game).getNextStartedActivityForResult().intent.getAction());
        waitForEngine("offerInstalled gold 25.0");

        Game.withoutExit(new Runnable() {
            @Override
            public void run() {
                controller.destroy();
            }
        });
        // stop interrupts the poller only after this test ends, so this join shows that destroying
        // the activity alone ends polling within five seconds.
        poller.join(5000);
        assertFalse("polling after destroy", poller.isAlive());
    }

    @Test
    @Config(instrumentedPackages = "com.telvinix.offers") // a sandbox of its own: both providers load here
    public void sponsorPayInstallsReachTheGameWhileFlurryPolls() throws Exception {
        // With Android's executors back, the override from start no longer applies. poller stays
        // null, both providers' tasks run on THREAD_POOL_EXECUTOR, and stop skips its interrupt.
        ShadowPausedAsyncTask.reset(); // Android's own AsyncTask executors
        FlurryOffers.instance.init(game, game, params("adSpaceName", "HOOK"));
        SponsorPayOffers.instance.init(game, game, params("appId", "app", "securityToken", "token"));
        SponsorPayOffers.instance.openCatalog(params("itemId", "torch", "itemName", "Torch"));
        SponsorPayPublisher.unlockItem("torch");
        waitForEngine("offerInstalled torch 1.0");
        ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).shutdownNow(); // ends both pollers
    }
}

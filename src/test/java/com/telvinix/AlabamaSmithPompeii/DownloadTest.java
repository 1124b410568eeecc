/*
 * Runs the game against a local HTTP server that serves a 300000-byte pack and counts GET
 * requests, to check downloading, its progress text, the retry and Wi-Fi dialogs and getFileSize.
 * Each test writes game.xml and a .loadmain marker into the external files folder before building
 * the activity. A self-reposting main-looper task catches the percent text view while the download
 * screen is up.
 */
package com.telvinix.AlabamaSmithPompeii;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.Welberex.AlabamaSmithPompeii.France.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.class)
public class DownloadTest {
    private final byte[] pack = new byte[300000];
    private final AtomicInteger downloads = new AtomicInteger();
    private HttpServer server;
    private String link;
    private File files;
    private TextView percents;

    @Before
    public void serve() throws Exception {
        // One non-zero byte makes the byte comparison catch a pack that only has the right length.
        pack[1234] = 7;
        // Port 0 lets the system pick a free port; link is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/pack", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                boolean get = exchange.getRequestMethod().equals("GET");
                // Only GETs are counted, so a request with another method doesn't add to
                // downloads.
                downloads.addAndGet(get ? 1 : 0);
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(pack.length));
                // -1 tells HttpServer that no body follows, so a non-GET gets only the headers,
                // including the full Content-Length.
                exchange.sendResponseHeaders(200, get ? pack.length : -1);
                if (get)
                    exchange.getResponseBody().write(pack);
                exchange.close();
            }
        });
        server.start();
        link = "http://localhost:" + server.getAddress().getPort() + "/pack";
        // Game.apk is static, so it is reset to the built APK in case an earlier test replaced it.
        Game.apk = Game.builtApk();
        files = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private MainActivity start(String settings) throws Exception {
        // The marker and game.xml are written before the activity is built, so they are present
        // when it first looks.
        new File(files, ".loadmain").createNewFile();
        FileWriter xml = new FileWriter(new File(files, "game.xml"));
        xml.write("<settings " + settings + "/>");
        xml.close();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        final Handler main = new Handler(Looper.getMainLooper());
        // Posted before setup so it runs on the main looper while the activity starts; it reposts
        // itself until the percent text view is found or the game view is up.
        main.post(new Runnable() {
            @Override
            public void run() {
                percents = (TextView) MainActivity.self().findViewById(R.id.textDownloadPercents);
                if (percents == null && MainActivity.self().getView() == null)
                    main.post(this);
            }
        });
        // setup drives the activity through its start and returns it.
        return controller.setup().get();
    }

    @Test
    public void downloadVersionFetchesThePackOnceThenStarts() throws Exception {
        MainActivity game = start("download_link=\"" + link + "\"");
        // waitFor runs the main looper until the game view exists; only then is the final percent
        // text read.
        Game.waitFor(game);
        // 300000 bytes show as 0.3 MB on both sides of the slash.
        assertTrue(percents.getText().toString(), percents.getText().toString().startsWith("Downloading 100% (0.3 / 0.3 MB)"));
        assertArrayEquals(pack, Files.readAllBytes(new File(files, "resources.pack").toPath()));
        assertTrue(new File(files, "version.txt").exists());
        // A second start with the same link must not fetch again, so the GET count stays 1.
        Game.waitFor(start("download_link=\"" + link + "\""));
        assertEquals(1, downloads.get());
    }

    @Test
    public void failedDownloadOffersRetryAndExitFinishes() throws Exception {
        MainActivity game = start("download_link=\"http://localhost:1/pack\"");
        AlertDialog dialog = null;
        // Polls up to 200 times, 10 ms apart (about two seconds), running the main looper each
        // time so the failure dialog can appear.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Pressing the negative button must leave the activity finishing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void withoutWiFiTheQuestionComesFirst() throws Exception {
        MainActivity game = start("check_wifi=\"true\" download_link=\"" + link + "\"");
        // The Wi-Fi question is already showing right after setup, before any GET.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mobile", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals(0, downloads.get());
        // The positive button leads to the Wi-Fi settings screen, started for a result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(game).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void fileSizeIsTheServedLengthOrMinusOne() {
        // getFileSize returns the served Content-Length, and -1 when the request fails.
        assertEquals(pack.length, MainActivity.getFileSize(link));
        assertEquals(-1, MainActivity.getFileSize("http://localhost:1/pack"));
    }
}

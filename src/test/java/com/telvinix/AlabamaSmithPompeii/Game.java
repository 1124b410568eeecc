/*
 * A Robolectric shadow of the context implementation whose only override points the package
 * resource path at apk, so a test picks the package the activity reads its assets from: the
 * build's own APK or a zip written by apk. The other static helpers start the activity and wait
 * for its view, sync with the game thread, stop System.exit and read log lines by tag. apk is
 * static and shared, so tests set it before starting the activity.
 */
package com.telvinix.AlabamaSmithPompeii;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Starts the game activity under Robolectric, from the built APK or from one a test writes. */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class Game extends ShadowContextImpl {
    /**
     * Read when the class loads, then changed by assignments from builtApk and by apk(...).
     */
    static String apk = builtApk();

    @Implementation
    protected String getPackageResourcePath() {
        return apk;
    }

    static String builtApk() {
        try {
            Properties p = new Properties();
            // The build puts the path of its resource APK in this properties file on the test
            // classpath; a missing file ends in a RuntimeException, and a missing key gives null.
            p.load(Game.class.getResourceAsStream("/com/android/tools/test_config.properties"));
            return p.getProperty("android_resource_apk");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** An APK holding a game.pack and the given assets: name, content, name, content... */
    static void apk(String... assets) throws Exception {
        // 50000 zero bytes is the default pack size.
        apk(50000, assets);
    }

    static void apk(int packSize, String... assets) throws Exception {
        File file = File.createTempFile("game", ".apk");
        file.deleteOnExit();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        // Fastest deflate level; the pack is all zeros, so it still shrinks a lot.
        zip.setLevel(1);
        zip.putNextEntry(new ZipEntry("assets/game.pack"));
        zip.write(new byte[packSize]);
        // The array must hold an even count: the name at i and its content at i + 1.
        for (int i = 0; i < assets.length; i += 2) {
            zip.putNextEntry(new ZipEntry("assets/" + assets[i]));
            // Content is written as UTF-8 text under assets/.
            zip.write(assets[i + 1].getBytes("UTF-8"));
        }
        zip.close();
        // apk points at the file only after the zip is closed and complete.
        apk = file.getPath();
    }

    static MainActivity start() throws Exception {
        return controller().get();
    }

    /** The game as Android starts it, once its view is on screen. */
    static ActivityController<MainActivity> controller() throws Exception {
        // setup creates, starts and resumes the activity; waitFor then runs the main looper until
        // the view is there.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(controller.get());
        return controller;
    }

    /** Runs the UI thread until the game view is on screen. */
    static void waitFor(MainActivity game) throws Exception {
        // Up to 500 rounds of 10 ms, about five seconds, before the assertion fails.
        for (int i = 0; i < 500 && game.getView() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("game started", game.getView() != null);
    }

    /** Waits until the game thread has run what was posted to it before. */
    static void onGameThread() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // The game thread runs tasks in order, so when this one counts down, everything posted
        // before it has run; a paused thread makes the wait time out after 5 seconds.
        MainActivity.gameThread.post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Runs the task up to its System.exit, which would end the tests. */
    static void withoutExit(Runnable task) {
        // All permission checks pass, so only exit is blocked; the exit throws SecurityException
        // inside task, which is swallowed, and whatever the task did before it stays done.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            task.run();
        } catch (SecurityException expected) {
        } finally {
            // The manager is removed even when task throws something else.
            System.setSecurityManager(null);
        }
    }

    /** What the engine was handed, oldest first. */
    static List<String> engine() throws Exception {
        // Syncs with the game thread first, so engine calls posted earlier are in the log.
        onGameThread();
        return log("CAndroidApplication");
    }

    static List<String> log(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            lines.add(item.msg);
        return lines;
    }
}

/*
 * Checks how the game starts: from the launcher intent, with the pack unpacked into the external
 * files folder and its CRC recorded in .crc; a second start that skips unpacking; an APK without
 * game.xml; and a large unpack cancelled with back. The first test also prints the view tree, the
 * unpacked files and the log for a reader. Each test starts from the built APK unless it writes
 * its own.
 */
package com.telvinix.AlabamaSmithPompeii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvinix.sf.GameView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Scanner;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.class)
public class GameStartTest {
    @Before
    public void builtApk() {
        Game.apk = Game.builtApk();
    }

    /** The README's start command: the launcher activity as Android starts it, and what it shows. */
    @Test
    public void startFromLauncherUnpacksAndRunsTheGame() throws Exception {
        // The launcher class comes from the package's launch intent, so whatever class the package
        // declares is started, and it must be a MainActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        MainActivity game = (MainActivity) Robolectric.buildActivity(launcher.asSubclass(MainActivity.class), launch).setup().get();
        File files = game.getExternalFilesDir();
        // game.xml is already there once setup returns, before the view is waited for.
        assertTrue(new File(files, "game.xml").exists());
        Game.waitFor(game);
        // The CRC stored in the zip entry for the pack must equal the number written to .crc.
        long crc = new ZipFile(Game.apk).getEntry("assets/game.pack").getCrc();
        assertEquals(crc, new Scanner(new File(files, ".crc")).nextLong());
        // The first child of the game's view is the GameView, and the game thread is running.
        assertTrue(((ViewGroup) game.getView()).getChildAt(0) instanceof GameView);
        assertTrue(MainActivity.gameThread.isAlive());

        System.out.println("On screen:");
        print(game.getWindow().getDecorView(), "  ");
        System.out.println("Unpacked into " + files + ":");
        for (File file : files.listFiles())
            System.out.println("  " + file.getName() + " (" + file.length() + " bytes)");
        System.out.println("Log:");
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            System.out.println("  " + item.tag + ": " + item.msg);
    }

    private static void print(View view, String indent) {
        // Views that aren't visible get a (hidden) mark; children are printed two spaces deeper.
        System.out.println(indent + view.getClass().getSimpleName() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }

    @Test
    public void secondStartWithTheSameCrcDoesNotUnpack() throws Exception {
        File pack = new File(Game.start().getExternalFilesDir(), "game.pack");
        // The pack gets a known time; a second start that rewrote the pack would change it.
        assertTrue(pack.setLastModified(1000));
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the same CRC the view is there right after setup, with no waiting.
        assertTrue("started at once", game.getView() != null);
        assertEquals(1000, pack.lastModified());
    }

    @Test
    public void apkWithoutGameXmlShowsErrorAndCancelFinishes() throws Exception {
        // An APK holding only the zero pack and no game.xml.
        Game.apk();
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        // Cancelling the Error dialog must leave the activity finishing.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void unpackingShowsPercentsAndBackCancelsIt() throws Exception {
        // A 64 MiB pack (64 << 20 bytes) keeps unpacking going long enough for the percent text to
        // be read.
        Game.apk(64 << 20, "game.xml", "<settings/>");
        final String[] percents = new String[1];
        final Handler main = new Handler(Looper.getMainLooper());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Reposts itself on the main looper until the second child of the unpack view shows text,
        // then presses back once.
        main.post(new Runnable() {
            @Override
            public void run() {
                MainActivity game = (MainActivity) MainActivity.self();
                View unpacking = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
                View text = unpacking instanceof LinearLayout ? ((ViewGroup) unpacking).getChildAt(1) : null;
                percents[0] = text == null ? "" : ((TextView) text).getText().toString();
                if (percents[0].isEmpty())
                    main.post(this);
                else
                    game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
        MainActivity game = controller.setup().get();
        // The text read must be digits, a space and a percent sign.
        assertTrue(percents[0], percents[0].matches("\\d+ %"));
        assertTrue(game.isFinishing());
        // Back stopped the start: there is no game view, and neither game.pack nor .crc is left.
        assertTrue(game.getView() == null);
        assertFalse(new File(game.getExternalFilesDir(), "game.pack").exists());
        assertFalse(new File(game.getExternalFilesDir(), ".crc").exists());
    }
}

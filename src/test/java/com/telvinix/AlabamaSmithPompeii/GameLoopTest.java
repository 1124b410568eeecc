/*
 * Starts the game from the built APK before each test and checks the running loop: keys and
 * touches reaching the engine on the game thread, pause and focus holding back tasks and sound,
 * the video overlay, expansion file lookup and restart. Engine calls are read back from the
 * CAndroidApplication log through Game.engine, which first waits for the game thread.
 */
package com.telvinix.AlabamaSmithPompeii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telvinix.sf.GameThread;
import com.telvinix.sf.MediaManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.class)
public class GameLoopTest {
    private ActivityController<MainActivity> controller;
    private MainActivity game;

    @Before
    public void start() throws Exception {
        Game.apk = Game.builtApk();
        controller = Game.controller();
        game = controller.get();
    }

    @Test
    public void keysReachTheGameOnItsThread() throws Exception {
        for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_SEARCH})
            assertTrue(game.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        assertEquals(Arrays.asList("onBackButton", "onMenuButton", "onSearchButton"), Game.engine());
        // Back goes to the engine and does not finish the activity.
        assertFalse(game.isFinishing());
    }

    @Test
    public void keysWithoutGameThreadAreHandledAndDropped() throws Exception {
        GameThread thread = MainActivity.gameThread;
        // The static game thread is taken away for the call and put back in finally, so later
        // tests still have it.
        MainActivity.gameThread = null;
        try {
            assertTrue(game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        } finally {
            MainActivity.gameThread = thread;
        }
        // The key was handled, yet nothing reached the engine.
        assertEquals(0, Game.engine().size());
    }

    @Test
    public void touchesReachTheGameWithTheirPointers() throws Exception {
        // The game view is the first child of the activity's view.
        View view = ((ViewGroup) game.getView()).getChildAt(0);
        // A single-pointer down at (10, 20) gives one line with action 0 and pointer 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        ids[0].id = 0;
        at[0].x = 10;
        at[0].y = 20;
        at[1].x = 30;
        at[1].y = 40;
        // Pointer index 1 goes down while pointer 0 stays down: ACTION_POINTER_DOWN with index 1
        // shifted into the action, two pointers, and the ids and coordinates set above.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // The second event gives two lines: pointer 0 as a move (2) and pointer 1 as a
        // pointer-down (5).
        assertEquals(Arrays.asList("onTouchEvent 0 0 10.0 20.0", "onTouchEvent 2 0 10.0 20.0", "onTouchEvent 5 1 30.0 40.0"),
                Game.engine());
    }

    @Test
    public void pauseHoldsTheGameAndItsSoundUntilResumeWithFocus() throws Exception {
        // Registers a 60-second file with no preparation delay for the shadow media player, so
        // play can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music.ogg"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer music = MediaManager.play("/music.ogg", true);
        final AtomicBoolean ran = new AtomicBoolean();
        // Pausing the activity pauses the music.
        controller.pause();
        assertFalse(music.isPlaying());
        MainActivity.gameThread.post(new Runnable() {
            @Override
            public void run() {
                ran.set(true);
            }
        });
        // Resuming without window focus isn't enough: after 200 ms the task is still queued and
        // the music still paused.
        controller.windowFocusChanged(false).resume();
        Thread.sleep(200);
        assertFalse(ran.get());
        assertFalse(music.isPlaying());
        // Focus coming back resumes both the thread and the sound; onGameThread then waits behind
        // the queued task.
        controller.windowFocusChanged(true);
        Game.onGameThread();
        assertTrue(ran.get());
        assertTrue(music.isPlaying());
    }

    @Test
    public void videoViewIsLaidOverTheGameAndRemoved() {
        View video = new View(game);
        View gameView = ((ViewGroup) game.getView()).getChildAt(0);
        // The video is added to the game's view group and the game view is hidden, both once the
        // main looper has run.
        game.addVideoView(video);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(game.getView(), video.getParent());
        assertEquals(View.INVISIBLE, gameView.getVisibility());
        // Removing the video makes the game view VISIBLE again.
        game.removeVideoView(video);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, video.getParent());
        assertEquals(View.VISIBLE, gameView.getVisibility());
    }

    @Test
    public void expansionFilesAreFoundInTheObbFolder() throws Exception {
        // No main expansion file exists yet, so no path comes back.
        assertEquals("", MainActivity.getMainExpansionFileName());
        // Expansion files are looked up in Android/obb/ plus the package name on external storage.
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + game.getPackageName());
        assertTrue(new File(obb, "main.3.x.obb").createNewFile());
        assertTrue(new File(obb, "patch.4.x.obb").createNewFile());
        assertEquals(new File(obb, "main.3.x.obb").getPath(), MainActivity.getMainExpansionFileName());
        assertEquals(new File(obb, "patch.4.x.obb").getPath(), MainActivity.getPatchExpansionFileName());
    }

    @Test
    public void restartStartsTheGameAgain() {
        // restartGame ends in System.exit, which withoutExit stops after the new start has been
        // requested.
        Game.withoutExit(new Runnable() {
            @Override
            public void run() {
                MainActivity.restartGame();
            }
        });
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The restart intent must carry FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}

/*
 * Runs a native game library inside an Activity. onCreate records the instance in a static field,
 * captures display metrics and picks a touch handler. Init then builds a FrameLayout holding a
 * GameView and hands that view to the shared GameThread. The lifecycle callbacks keep three flags
 * so that MediaManager and the game thread resume only while the activity is both resumed and
 * focused. Key presses and other tasks go to the game thread through its post method, while static
 * helpers post UI work through the frame layout and locate the external, expansion and patch
 * files. onDestroy asks the thread to exit and then ends the process.
 */
package com.telvinix.sf;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telvinix.PostCallback;
import com.telvinix.diag.Log;

import java.io.File;
import java.io.FilenameFilter;

public abstract class MainActivity extends Activity implements PostCallback {
    static {
        // Loaded when the class initialises, so the library is in place before onCreate or any
        // other code of this class runs.
        System.loadLibrary("game");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Published first so that the static helpers (post, getExpansionFilesDir, the video view
        // helpers) can reach this instance.
        self = this;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // metrics and touchHandler are static and built only when null, so a later onCreate in the
        // same process reuses the first values.
        if (metrics == null) {
            metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }

        if (touchHandler == null) {
            // isMultitouchSupported is true only above DONUT, so API 5 and later get the
            // multi-touch handler bound to this activity, and older releases get the single-touch
            // one.
            if (isMultitouchSupported()) {
                touchHandler = new MultiTouchEventHandler(this);
            } else {
                touchHandler = new SingleTouchEventHandler();
            }
        }

        Init();
    }

    public View getView() {
        return frameLayout;
    }

    /**
     * The thread exists before the view is attached and receives the view last.
     * backBufferColorDepth is read only here, so a non-default depth must be set through
     * setBackBufferColorDepth before Init runs.
     */
    protected void Init() {
        if (gameThread == null) {
            gameThread = new GameThread();
        }

        frameLayout = new FrameLayout(this);
        setContentView(frameLayout);

        gameView = new GameView(this, touchHandler);
        frameLayout.addView(gameView);

        gameThread.onViewCreated(gameView, touchHandler, backBufferColorDepth);
    }

    /**
     * The static fields would otherwise outlive the activity, so the process is ended here and the
     * next launch starts with gameThread, metrics and self rebuilt.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (gameThread != null) {
            gameThread.requestExit();
        }
        self = null;
        System.exit(0);
    }

    /**
     * mResumed is cleared before pausing, so repeated onPause calls pause MediaManager and the
     * game thread at most once per resume.
     */
    protected void onPause() {
        super.onPause();
        mResume = false;
        if (mResumed) {
            mResumed = false;
            if (gameThread != null) {
                MediaManager.onPause();
                gameThread.onPause();
            }
        }
    }

    protected void onResume() {
        super.onResume();
        mResume = true;
        if (mHasFocus) {
            resume();
        }
    }

    /**
     * Focus can arrive after onResume. For example, onResume with focus false does nothing, and
     * the later focus-true event calls resume().
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mHasFocus = hasFocus;
        if (mResume && mHasFocus) {
            resume();
        }
    }

    /**
     * All three flags start true, so the first onResume plus focus finds mResumed already set and
     * skips this. Only a resume that follows a pause reaches MediaManager and the thread.
     */
    private void resume() {
        if (!mResumed) {
            mResumed = true;
            if (gameThread != null) {
                MediaManager.onResume();
                gameThread.onResume();
            }
        }
    }


    public void postToMainThread(final Runnable task) {
        post(task);
    }

    public void postToGameThread(final Runnable task) {
        // A task posted before a thread exists is dropped without notice.
        if (gameThread != null) {
            gameThread.post(task);
        }
    }

    /**
     * Back, menu and search are forwarded to CAndroidApplication on the game thread and reported
     * as handled. Other keys go to the default handling. With no game thread, every key returns
     * true.
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean bHandled = true;

        // we support key events only for game. if not - just ignor it
        if (gameThread != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                gameThread.post(new Runnable() {
                    @Override
                    public void run() {
                        CAndroidApplication.onBackButton();
                    }
                });
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                gameThread.post(new Runnable() {
                    @Override
                    public void run() {
                        CAndroidApplication.onMenuButton();
                    }
                });
            } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                gameThread.post(new Runnable() {
                    @Override
                    public void run() {
                        CAndroidApplication.onSearchButton();
                    }
                });
            } else {
                bHandled = super.onKeyDown(keyCode, event);
            }
        }

        return bHandled;
    }

    public void stopGame() {
        gameThread.requestExit();
        finish();
    }

    public File getExternalFilesDir() {
        File    dir;

        // The platform method returns null when external storage is unavailable, and that case
        // falls back to internal storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // Context.getExternalFilesDir() is available from API level 8
            dir = getExternalFilesDir(null);
            if (dir == null) {
                dir = getFilesDir();
            }
        } else {
            String  path;
            File    external;
            String  packageName;

            // now emulate Context.getExternalFilesDir()
            packageName = getPackageName();
            external    = Environment.getExternalStorageDirectory();
            path        = external.getAbsolutePath();
            path        += "/Android/data/" + packageName + "/files";
            dir         = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir;
    }

    /**
     * Returns an empty string when there is no live instance. Otherwise it returns <external
     * storage>/Android/obb/<package>/, creating the folders. The trailing slash lets callers
     * append a file name directly.
     */
    public static String getExpansionFilesDir() {
        String  path;

        if (self == null) {
            path    = "";
        } else {
            File    dir;

            path    = Environment.getExternalStorageDirectory().toString();
            path    += "/Android/obb/" + self().getPackageName() + "/";

            dir     = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return path;
    }

    public static String getMainExpansionFileName() {
        String  fileName    = "";
        String  path        = getExpansionFilesDir();
        File    dir         = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            // File.list gives no fixed order, so when there are several matches, the chosen one
            // depends on the listing order.
            String[] list = dir.list(
                new FilenameFilter()
                {
                    public boolean accept(File dir, String name)
                    {
                        return name.startsWith("main.");
                    }
                }
            );
            // the last matching file wins
            for (String item: list) {
                fileName = item;
            }
        }

        // For example, a listing holding main.3.pkg yields the obb path plus main.3.pkg. No match
        // yields an empty string.
        return (fileName.length() > 0) ? path + fileName : "";
    }

    /**
     * Same lookup as getMainExpansionFileName, but for names starting with patch.
     */
    public static String getPatchExpansionFileName() {
        String  fileName    = "";
        String  path        = getExpansionFilesDir();
        File    dir         = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            String[] list = dir.list(
                new FilenameFilter()
                {
                    public boolean accept(File dir, String name)
                    {
                        return name.startsWith("patch.");
                    }
                }
            );
            // the last matching file wins
            for (String item: list) {
                fileName = item;
            }
        }

        return (fileName.length() > 0) ? path + fileName : "";
    }

    public static boolean isMultitouchSupported() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT;
    }

    /**
     * Runs the task on the layout's UI thread. It does nothing when there is no instance or Init
     * has not yet built the layout.
     */
    public static void post(Runnable task) {
        if (self != null && self.frameLayout != null) {
            synchronized (self.frameLayout) {
                self.frameLayout.post(task);
            }
        }
    }

    public static MainActivity self() {
        return self;
    }

    /**
     * The game view is hidden while the video view sits on top. removeVideoView undoes the two
     * steps in reverse order, also on the UI thread.
     */
    public void addVideoView(final View view) {
        post(new Runnable() {
            public void run() {
                self.gameView.setVisibility(View.INVISIBLE);
                self.frameLayout.addView(view);
            }
        });
    }

    public void removeVideoView(final View view) {
        post(new Runnable() {
            public void run() {
                self.frameLayout.removeView(view);
                self.gameView.setVisibility(View.VISIBLE);
            }
        });
    }

    protected void setBackBufferColorDepth(int depth) {
        // Only 16, 24 and 32 are accepted. Any other value, such as 8, is logged and becomes 32.
        if (depth != 16 && depth != 24 && depth != 32) {
            Log.e("sf", "Error value for screen buffer depth");
            depth = 32;
        }
        backBufferColorDepth = depth;
    }

    protected String getUniqueUserId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private FrameLayout     frameLayout;
    private GameView        gameView            = null;
    /**
     * Default depth passed to the game thread when no setter call precedes Init.
     */
    private int             backBufferColorDepth    = 32;

    public static GameThread        gameThread;
    public static DisplayMetrics    metrics;

    private boolean mHasFocus = true;
    private boolean mResume = true;
    /**
     * mResume follows onResume/onPause, mHasFocus follows window focus, and mResumed says whether
     * the game side is currently running.
     */
    private boolean mResumed = true;

    private static MainActivity self = null;
    private static TouchHandler touchHandler;
}

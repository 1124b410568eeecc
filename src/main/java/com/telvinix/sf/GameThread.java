/*
 * Runs posted Runnables one at a time, in posting order, on a single thread that starts itself in
 * the constructor. post, onPause, onResume and requestExit all lock the thread object, and all but
 * onPause call notifyAll, so the wait loop in run rechecks the queue, the pause flag and the exit
 * flag. Tasks run outside the lock, so a task can post further tasks without blocking.
 * onViewCreated only records the view, touch handler and depth and logs the depth; the tests read
 * that log line.
 */
package com.telvinix.sf;

import com.telvinix.diag.Log;

import java.util.LinkedList;

/**
 * The game's own thread. It runs the tasks posted to it in order, holds them back while paused,
 * and keeps the view, touch handler and back-buffer colour depth that the game's surface is made
 * with (the engine renders on it).
 */
public class GameThread extends Thread {
    private static final String TAG = "GameThread";

    private final LinkedList<Runnable> mTasks = new LinkedList<Runnable>();
    private boolean mPaused;
    private boolean mExit;
    private GameView mView;
    private TouchHandler mTouchHandler;
    private int mColorDepth;

    public GameThread() {
        super(TAG);
        // The thread is running as soon as it is built; tasks posted before run reaches its wait
        // simply sit in the queue.
        start();
    }

    public synchronized void post(Runnable task) {
        mTasks.add(task);
        notifyAll();
    }

    public synchronized void onPause() {
        // No notifyAll is needed here: run checks the flag before taking each task, and a task
        // already running finishes.
        mPaused = true;
    }

    public synchronized void onResume() {
        mPaused = false;
        notifyAll();
    }

    public synchronized void requestExit() {
        mExit = true;
        notifyAll();
    }

    public synchronized void onViewCreated(GameView view, TouchHandler touchHandler, int depth) {
        mView = view;
        mTouchHandler = touchHandler;
        mColorDepth = depth;
        Log.i(TAG, "view created, back buffer colour depth " + depth);
    }

    @Override
    public void run() {
        while (true) {
            Runnable task;
            synchronized (this) {
                // Waits while paused or idle, but exit wins over both: a paused thread with queued
                // tasks still returns once exit is requested, and those tasks never run.
                while (!mExit && (mPaused || mTasks.isEmpty())) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread for good, and queued tasks are dropped.
                        return;
                    }
                }
                if (mExit) {
                    return;
                }
                task = mTasks.removeFirst();
            }
            // Runs outside the lock so posting from inside a task, or from another thread
            // meanwhile, doesn't block; an exception thrown here leaves run and ends the thread.
            task.run();
        }
    }
}

/*
 * Base for the touch handlers: subclasses decide which pointers to forward, and touch wraps one
 * pointer's values in a Runnable that calls CAndroidApplication.onTouchEvent when the game thread
 * runs it.
 */
package com.telvinix.sf;

import android.view.MotionEvent;

/**
 * Hands the touches of the game view to the game on the game thread.
 */
public abstract class TouchHandler {
    public abstract boolean onTouchEvent(MotionEvent event);

    /** One pointer of a touch (action, pointer id, x, y) for the game thread. */
    protected static Runnable touch(final int action, final int pointerId, final float x, final float y) {
        // The values are captured as finals now, so the task never reads the MotionEvent later,
        // when it may no longer hold these values.
        return new Runnable() {
            @Override
            public void run() {
                CAndroidApplication.onTouchEvent(action, pointerId, x, y);
            }
        };
    }
}

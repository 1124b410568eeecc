/*
 * A SurfaceView that forwards every touch to the handler it was given and returns that handler's
 * answer, so the handler decides whether the event is consumed.
 */
package com.telvinix.sf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;

/**
 * The view the game draws on; its touches go to the touch handler.
 */
public class GameView extends SurfaceView {
    private final TouchHandler mTouchHandler;

    public GameView(Context context, TouchHandler touchHandler) {
        super(context);
        mTouchHandler = touchHandler;
        // Focusable, also in touch mode, so the view can hold key focus after being touched.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mTouchHandler.onTouchEvent(event);
    }
}

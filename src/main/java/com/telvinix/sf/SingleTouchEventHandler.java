/*
 * Posts one task with the masked action, the id of the pointer at index 0 and that pointer's
 * coordinates straight to the game thread.
 */
package com.telvinix.sf;

import android.view.MotionEvent;

/**
 * Hands on the first pointer of each touch.
 */
public class SingleTouchEventHandler extends TouchHandler {
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a game thread the touch is dropped, yet it is still reported as consumed.
        if (MainActivity.gameThread != null) {
            MainActivity.gameThread.post(touch(event.getAction() & MotionEvent.ACTION_MASK,
                    event.getPointerId(0), event.getX(), event.getY()));
        }
        return true;
    }
}

/*
 * Turns one MotionEvent into a touch task per pointer, posts them through the activity in
 * pointer-index order, and always reports the event as consumed.
 */
package com.telvinix.sf;

import android.view.MotionEvent;

/**
 * Hands on every pointer of each touch. When one pointer of several goes down or up, that one
 * carries the action and the others move.
 */
public class MultiTouchEventHandler extends TouchHandler {
    private final MainActivity mActivity;

    public MultiTouchEventHandler(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        boolean onePointer = action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP;
        for (int i = 0; i < event.getPointerCount(); i++) {
            // For a second finger going down at index 1 of two pointers, index 0 is sent as
            // ACTION_MOVE (2) and index 1 as ACTION_POINTER_DOWN (5); any other action goes to
            // every pointer unchanged.
            int pointerAction = onePointer && i != event.getActionIndex() ? MotionEvent.ACTION_MOVE : action;
            mActivity.postToGameThread(touch(pointerAction, event.getPointerId(i), event.getX(i), event.getY(i)));
        }
        return true;
    }
}

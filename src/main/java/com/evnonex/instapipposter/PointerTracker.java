package com.evnonex.instapipposter;

import android.view.MotionEvent;

/**
 * Follows up to a fixed number of fingers by pointer id, first finger first. "Previous" is a
 * finger's position at the previous update, so the editors' gestures apply step by step.
 */
public class PointerTracker {

    private final int[] ids;
    private final TouchPoint[] current;
    private final TouchPoint[] previous;
    private int count;

    public PointerTracker(int maxPointers) {
        ids = new int[maxPointers];
        current = new TouchPoint[maxPointers];
        previous = new TouchPoint[maxPointers];
        for (int i = 0; i < maxPointers; i++) {
            current[i] = new TouchPoint();
            previous[i] = new TouchPoint();
        }
    }

    public void update(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            // an UP may have gone unseen, so every gesture starts afresh
            count = 0;
            if (action != MotionEvent.ACTION_DOWN) {
                return;
            }
        }
        int liftedId = action == MotionEvent.ACTION_POINTER_UP
                ? event.getPointerId(event.getActionIndex()) : -1;
        int kept = 0;
        for (int slot = 0; slot < count; slot++) {
            int index = event.findPointerIndex(ids[slot]);
            if (ids[slot] == liftedId || index < 0) {
                continue;
            }
            ids[kept] = ids[slot];
            previous[kept].setFrom(current[slot]);
            current[kept].set(event.getX(index), event.getY(index));
            if (liftedId >= 0) {
                // the fingers left behind start a new step where they are
                previous[kept].setFrom(current[kept]);
            }
            kept++;
        }
        count = kept;
        for (int index = 0; index < event.getPointerCount() && count < ids.length; index++) {
            int id = event.getPointerId(index);
            if (id == liftedId || isTracked(id)) {
                continue;
            }
            ids[count] = id;
            current[count].set(event.getX(index), event.getY(index));
            previous[count].setFrom(current[count]);
            count++;
        }
    }

    private boolean isTracked(int id) {
        for (int slot = 0; slot < count; slot++) {
            if (ids[slot] == id) {
                return true;
            }
        }
        return false;
    }

    public int getPointerCount() {
        return count;
    }

    public TouchPoint getCurrentPoint(int i) {
        return new TouchPoint(current[i].getX(), current[i].getY());
    }

    public TouchPoint getPreviousPoint(int i) {
        return new TouchPoint(previous[i].getX(), previous[i].getY());
    }

    /** Where finger i moved since the previous update. */
    public TouchPoint getMoveDelta(int i) {
        return difference(previous[i], current[i]);
    }

    /** From finger i to finger j, now. */
    public TouchPoint getCurrentVector(int i, int j) {
        return difference(current[i], current[j]);
    }

    /** From finger i to finger j, at the previous update. */
    public TouchPoint getPreviousVector(int i, int j) {
        return difference(previous[i], previous[j]);
    }

    private static TouchPoint difference(TouchPoint from, TouchPoint to) {
        return new TouchPoint(to.getX() - from.getX(), to.getY() - from.getY());
    }
}

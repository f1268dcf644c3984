package com.evnonex.instapipposter;

/**
 * A point or a vector in a view's pixels, as the editors' gestures use it.
 */
public class TouchPoint {

    private float x;
    private float y;

    public TouchPoint() {
    }

    public TouchPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void add(TouchPoint other) {
        x += other.x;
        y += other.y;
    }

    public void setFrom(TouchPoint other) {
        x = other.x;
        y = other.y;
    }

    public float length() {
        return (float) Math.hypot(x, y);
    }

    /** The signed angle from a to b in radians: atan2(b) - atan2(a); 0 for a zero vector. */
    public static float angleBetween(TouchPoint a, TouchPoint b) {
        return (float) (Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x));
    }
}

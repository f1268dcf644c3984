package com.out.multitouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker or text bitmap laid over a picture. It fills its parent and draws the bitmap through a
 * matrix: one finger moves it, two fingers scale and rotate it, and a frame shows while it is
 * selected. A touch that starts outside the bitmap's visible part is not taken, so the views
 * beneath get it.
 */
public class ClipArt extends View {

    /** Shared by every clip art: while an ad popup shows, none of them takes a touch. */
    private static boolean adVisible = false;

    private Bitmap bitmap;
    private int screenWidth, screenHeight;
    /** The part of the bitmap that is not fully transparent, in bitmap pixels. */
    private final RectF content = new RectF();
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float framePadding;
    private boolean selected = true;
    private boolean placed = false;

    // gesture state: the last point of one finger, or the last span, angle and middle of two
    private int fingers;
    private float lastX, lastY, lastSpan, lastAngle;

    public ClipArt(Context context) {
        super(context);
        framePadding = 4 * getResources().getDisplayMetrics().density;
    }

    public ClipArt(Context context, Bitmap bitmap, int screenWidth, int screenHeight) {
        this(context);
        this.bitmap = bitmap;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        findContent();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
    }

    /** Sets the flag of every clip art: while an ad popup is visible, clip arts ignore touches. */
    public void checkadVisibility(boolean popupVisible) {
        adVisible = popupVisible;
    }

    /** Deselects this clip art: its frame is hidden, so a saved picture does not show it. */
    public void disableAll() {
        selected = false;
        invalidate();
    }

    private void findContent() {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int left = w, top = h, right = -1, bottom = -1;
        if (bitmap.hasAlpha()) {
            int[] row = new int[w];
            for (int y = 0; y < h; y++) {
                bitmap.getPixels(row, 0, w, 0, y, w, 1);
                for (int x = 0; x < w; x++) {
                    if (Color.alpha(row[x]) != 0) {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                        top = Math.min(top, y);
                        bottom = y;
                    }
                }
            }
        }
        if (right < 0) {
            content.set(0, 0, w, h);
        } else {
            content.set(left, top, right + 1, bottom + 1);
        }
    }

    /** It takes the size its parent gives exactly and asks for none, so a wrapping parent keeps the picture's size. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(exactSize(widthMeasureSpec), exactSize(heightMeasureSpec));
    }

    private static int exactSize(int measureSpec) {
        return MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(measureSpec) : 0;
    }

    /** The first time it gets a size, the visible part is centred, shrunk to fit if needed. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap == null || placed || w == 0 || h == 0) {
            return;
        }
        placed = true;
        float maxW = screenWidth > 0 ? Math.min(w, screenWidth) : w;
        float maxH = screenHeight > 0 ? Math.min(h, screenHeight) : h;
        float scale = Math.min(1f, Math.min(maxW / content.width(), maxH / content.height()));
        matrix.setScale(scale, scale);
        matrix.postTranslate(w / 2f - content.centerX() * scale, h / 2f - content.centerY() * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (selected) {
            float[] corners = frameCorners();
            Path frame = new Path();
            frame.moveTo(corners[0], corners[1]);
            for (int i = 2; i < 8; i += 2) {
                frame.lineTo(corners[i], corners[i + 1]);
            }
            frame.close();
            canvas.drawPath(frame, framePaint);
        }
    }

    /** The corners of the visible part, padded, on the screen. */
    private float[] frameCorners() {
        float pad = framePadding / matrix.mapRadius(1f);
        float[] corners = {content.left - pad, content.top - pad, content.right + pad, content.top - pad,
                content.right + pad, content.bottom + pad, content.left - pad, content.bottom + pad};
        matrix.mapPoints(corners);
        return corners;
    }

    private boolean isOnBitmap(float x, float y) {
        float pad = framePadding / matrix.mapRadius(1f);
        float[] point = {x, y};
        matrix.invert(inverse);
        inverse.mapPoints(point);
        return point[0] >= content.left - pad && point[0] <= content.right + pad
                && point[1] >= content.top - pad && point[1] <= content.bottom + pad;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || adVisible || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isOnBitmap(event.getX(), event.getY())) {
                    return false;
                }
                // the owner's click listener deselects every clip art; then this one is selected
                performClick();
                selected = true;
                startGesture(event, -1);
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                startGesture(event, -1);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                startGesture(event, event.getActionIndex());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (fingers == 1) {
                    float x = event.getX(0), y = event.getY(0);
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (fingers >= 2) {
                    float midX = (event.getX(0) + event.getX(1)) / 2, midY = (event.getY(0) + event.getY(1)) / 2;
                    float span = span(event, 0, 1), angle = angle(event, 0, 1);
                    matrix.postTranslate(midX - lastX, midY - lastY);
                    if (lastSpan > 0 && span > 0) {
                        matrix.postScale(span / lastSpan, span / lastSpan, midX, midY);
                    }
                    matrix.postRotate((float) Math.toDegrees(angle - lastAngle), midX, midY);
                    lastX = midX;
                    lastY = midY;
                    lastSpan = span;
                    lastAngle = angle;
                }
                invalidate();
                return true;
            default:
                fingers = 0;
                return true;
        }
    }

    /** Takes the fingers still down (all but the one at index skip) as the gesture's new start. */
    private void startGesture(MotionEvent event, int skip) {
        int a = -1, b = -1;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) {
                continue;
            }
            if (a < 0) {
                a = i;
            } else if (b < 0) {
                b = i;
            }
        }
        fingers = b >= 0 ? 2 : (a >= 0 ? 1 : 0);
        if (fingers == 1) {
            lastX = event.getX(a);
            lastY = event.getY(a);
        } else if (fingers == 2) {
            lastX = (event.getX(a) + event.getX(b)) / 2;
            lastY = (event.getY(a) + event.getY(b)) / 2;
            lastSpan = span(event, a, b);
            lastAngle = angle(event, a, b);
        }
    }

    private static float span(MotionEvent event, int a, int b) {
        return (float) Math.hypot(event.getX(b) - event.getX(a), event.getY(b) - event.getY(a));
    }

    private static float angle(MotionEvent event, int a, int b) {
        return (float) Math.atan2(event.getY(b) - event.getY(a), event.getX(b) - event.getX(a));
    }
}

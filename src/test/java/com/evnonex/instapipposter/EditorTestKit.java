package com.evnonex.instapipposter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evnonex.instapicframe.TextActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test photos, starting an editor and running its AsyncTasks, touches, and what the collage square
 * shows. The default screen is 320 px wide, so the square is 320 x 320.
 */
final class EditorTestKit {

    static final int SIZE = 320;
    private static final List<Runnable> tasks = new ArrayList<Runnable>();

    private EditorTestKit() {
    }

    /** A SIZE x SIZE PNG: the left half `left`, the right half `right`, rows 190-209 `band`. */
    static File photo(String name, int left, int right, int band) throws IOException {
        Bitmap b = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        Paint paint = new Paint();
        canvas.drawColor(left);
        paint.setColor(right);
        canvas.drawRect(SIZE / 2, 0, SIZE, SIZE, paint);
        paint.setColor(band);
        canvas.drawRect(0, 190, SIZE, 210, paint);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    /** Starts the editor as the photo picker does, runs its loading tasks and draws it once. */
    static <T extends Activity> T start(Class<T> editor, String path, int template) {
        return start(editor, new Intent(RuntimeEnvironment.getApplication(), editor)
                .putStringArrayListExtra("imagePathList", new ArrayList<String>(Collections.singletonList(path)))
                .putExtra("positionOfImageInGrid", template));
    }

    /** Starts the editor with the intent the photo picker made, as above. */
    static <T extends Activity> T start(Class<T> editor, Intent intent) {
        tasks.clear();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        T activity = Robolectric.buildActivity(editor, intent).setup().get();
        settle();
        // Robolectric lays the window out but never draws it; the photo views place themselves
        // on their first draw, as on a screen before any touch
        shot(activity);
        return activity;
    }

    /** Runs the queued AsyncTask work and the main looper until nothing is left. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What the collage square (mainframelayout, the part that is saved) shows now. */
    static Bitmap shot(Activity editor) {
        View square = editor.findViewById(R.id.mainframelayout);
        Bitmap b = Bitmap.createBitmap(square.getWidth(), square.getHeight(), Bitmap.Config.ARGB_8888);
        square.draw(new Canvas(b));
        return b;
    }

    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 30
                && Math.abs(Color.green(expected) - Color.green(actual)) < 30
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 30;
    }

    /** One touch event; xy holds each finger's x and y in v's pixels. */
    static void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Finger 0 rests at (x0, y0) while finger 1 moves from (x1, y1) to (x2, y2). */
    static void pinch(View v, float x0, float y0, float x1, float y1, float x2, float y2) {
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_POINTER_DOWN | second, x0, y0, x1, y1);
        touch(v, MotionEvent.ACTION_MOVE, x0, y0, x2, y2);
        touch(v, MotionEvent.ACTION_POINTER_UP | second, x0, y0, x2, y2);
        touch(v, MotionEvent.ACTION_UP, x0, y0);
    }

    /** Answers the editor's request for a text as TextActivity does: its static fields, then RESULT_OK. */
    static void answerText(Activity editor, String text, float size, int color, Typeface typeface) {
        ShadowActivity.IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(TextActivity.class.getName(), asked.intent.getComponent().getClassName());
        TextActivity.text = text;
        TextActivity.textSize = size;
        TextActivity.textColor = color;
        TextActivity.typeface = typeface;
        shadowOf(editor).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
    }

    /** From now on each AsyncTask's work runs on a worker thread, as on a phone, and is waited for. */
    static void tasksOnAWorkerThread() {
        ShadowPausedAsyncTask.overrideExecutor(work -> {
            Thread worker = new Thread(work);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Adds an 8 x 8 view to the group; the list it returns gets each thread that draws that view. */
    static List<Thread> threadsDrawing(ViewGroup group) {
        final List<Thread> threads = new CopyOnWriteArrayList<Thread>();
        View note = new View(group.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                threads.add(Thread.currentThread());
            }
        };
        group.addView(note, 8, 8);
        note.layout(0, 0, 8, 8);
        return threads;
    }

    /** The collage is captured on the main thread, which also draws it on screen. */
    static void assertOnlyTheMainThreadDrew(List<Thread> drawers) {
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), new HashSet<Thread>(drawers));
    }
}

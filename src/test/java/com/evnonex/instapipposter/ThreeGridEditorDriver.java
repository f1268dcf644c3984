package com.evnonex.instapipposter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.evnonex.instapicframe.TextActivity;
import com.evnonex.instapipposter.util.MyImagePickerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Starts a 3-photo editor as the picker does, on three solid photos (red, green, blue for slots 1,
 * 2, 3), each half the screen wide and a quarter high, so each shows in the middle of its slot and
 * leaves the slot's top part to the background. Places are fractions of the editing square's side.
 */
final class ThreeGridEditorDriver {

    static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, YELLOW = 0xFFFFFF00;
    /** A point inside each slot's window (the slots are side by side) and one on the background. */
    static final float SLOT1 = 0.297f, SLOT2 = 0.5f, SLOT3 = 0.703f, MIDDLE = 0.5f, BACKGROUND = 0.125f;

    static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    final Activity activity;
    final View square;
    private long downTime;

    ThreeGridEditorDriver(Class<? extends Activity> editor, int template, String... paths) {
        // AsyncTasks run at once; their results come through the main looper, as in the app.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ArrayList<String> list = new ArrayList<>();
        for (String path : paths.length > 0 ? paths : new String[] {photo(RED), photo(GREEN), photo(BLUE)}) {
            list.add(path);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor)
                .putStringArrayListExtra("imagePathList", list).putExtra("positionOfImageInGrid", template);
        activity = Robolectric.buildActivity(editor, intent).setup().get();
        settle();
        square = activity.findViewById(R.id.mainframelayout);
    }

    /** A solid photo as a file:// Uri string, the form the picker hands on. */
    static String photo(int color) {
        int side = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        Bitmap bitmap = Bitmap.createBitmap(side / 2, side / 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(Environment.getExternalStorageDirectory(), Integer.toHexString(color) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return Uri.fromFile(file).toString();
    }

    void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** What the editing square shows now. */
    Bitmap shot() {
        Bitmap bitmap = Bitmap.createBitmap(square.getWidth(), square.getHeight(), Bitmap.Config.ARGB_8888);
        square.draw(new Canvas(bitmap));
        return bitmap;
    }

    static int colorAt(Bitmap picture, float x, float y) {
        return picture.getPixel((int) (x * picture.getWidth()), (int) (y * picture.getHeight()));
    }

    int colorAt(float x, float y) {
        return colorAt(shot(), x, y);
    }

    /** A colour of a drawable, e.g. a placeholder template's frame or a gradient. */
    int colorOf(int drawable, int x, int y) {
        return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(x, y);
    }

    /** Sends one touch event to the editing square; xy holds each finger's place. */
    void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i] * square.getWidth();
            coords[i].y = xy[2 * i + 1] * square.getHeight();
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        square.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps thumbnail `item` of a template or background strip. */
    void pick(int strip, int item) {
        ((ViewGroup) activity.findViewById(strip)).findViewById(item).performClick();
        settle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Drags slot 2's photo up by 5/16 of the side, from low in the slot to high in it. */
    void dragSlot2Up() {
        touch(MotionEvent.ACTION_DOWN, SLOT2, 0.6875f);
        touch(MotionEvent.ACTION_MOVE, SLOT2, 0.375f);
        touch(MotionEvent.ACTION_UP, SLOT2, 0.375f);
        settle();
    }

    /** Two fingers on slot 2 spread from 1/8 to 1/4 of the side apart; the first one stays. */
    void spreadOnSlot2() {
        touch(MotionEvent.ACTION_DOWN, SLOT2, 0.4375f);
        touch(SECOND_DOWN, SLOT2, 0.4375f, SLOT2, 0.5625f);
        touch(MotionEvent.ACTION_MOVE, SLOT2, 0.4375f, SLOT2, 0.6875f);
        touch(SECOND_UP, SLOT2, 0.4375f, SLOT2, 0.6875f);
        touch(MotionEvent.ACTION_UP, SLOT2, 0.4375f);
        settle();
    }

    void returnFromPicker(String path) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyImagePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("NewImagePath", path));
        settle();
    }

    /** Sticker button, group 2, third sticker (doodle03), as a user picks it. */
    void addSticker() {
        click(R.id.Sticker_btn);
        View stickers = activity.getFragmentManager().findFragmentByTag("stickerFragment").getView();
        stickers.findViewById(R.id.stickerGroup2).performClick();
        GridView grid = (GridView) stickers.findViewById(R.id.stickerGridView);
        grid.performItemClick(null, 2, grid.getAdapter().getItemId(2));
        settle();
    }

    /** Text button, then the text screen with `words` typed and Done, its result handed back. */
    void addText(String words) {
        click(R.id.Text_btn);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        TextActivity textScreen = Robolectric.buildActivity(TextActivity.class, started.intent).setup().get();
        ((EditText) textScreen.findViewById(R.id.textInput)).setText(words);
        textScreen.findViewById(R.id.doneButton).performClick();
        shadowOf(activity).receiveResult(started.intent, shadowOf(textScreen).getResultCode(),
                shadowOf(textScreen).getResultIntent());
        settle();
    }

    /** Pixels of the square darker than any photo, frame or background colour here (text). */
    int darkPixels() {
        Bitmap picture = shot();
        int dark = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                int c = picture.getPixel(x, y);
                dark += Color.red(c) + Color.green(c) + Color.blue(c) < 100 ? 1 : 0;
            }
        }
        return dark;
    }

    /** Save, some time after the editor opened (one save per 10 s); the share screen it opens. */
    ShadowActivity.IntentForResult save() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        click(R.id.save);
        return shadowOf(activity).getNextStartedActivityForResult();
    }
}

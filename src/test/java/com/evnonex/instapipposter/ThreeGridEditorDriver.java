package com.evnonex.instapipposter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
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
import java.util.Arrays;
import java.util.List;

/**
 * Starts a 3-photo editor as the picker does, on three solid 160x80 photos (red, green, blue for
 * slots 1, 2, 3), and drives it. On the 320 px square the slots' windows span x 19..105, 118..201
 * and 214..298, all y 80..239; the template's art is the outer 19 px. Each photo starts centred at
 * (160, 160), so it fills rows 120..199 of its window and leaves the rows above to the background.
 */
final class ThreeGridEditorDriver {

    static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, YELLOW = 0xFFFFFF00;
    /** x inside each slot's window and within its photo, and y of the photos' middle row. */
    static final int SLOT1 = 95, SLOT2 = 160, SLOT3 = 225, MIDDLE = 160;
    /** A place on the background, outside every window and the template's art. */
    static final int BACKGROUND = 40;

    final Activity activity;
    final View square;

    ThreeGridEditorDriver(Class<? extends Activity> editor, int template, String... paths) {
        // AsyncTasks run at once; their results come through the main looper, as in the app.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (paths.length == 0) {
            paths = new String[] {photo(RED), photo(GREEN), photo(BLUE)};
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor)
                .putStringArrayListExtra("imagePathList", new ArrayList<>(Arrays.asList(paths)))
                .putExtra("positionOfImageInGrid", template);
        activity = Robolectric.buildActivity(editor, intent).setup().get();
        idle();
        square = activity.findViewById(R.id.mainframelayout);
        shot(); // the first frame, which centres the photos
    }

    /** A solid 160x80 photo as a file:// Uri string, the form the picker hands on. */
    static String photo(int color) {
        Bitmap bitmap = Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(Environment.getExternalStorageDirectory(), Integer.toHexString(color) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return Uri.fromFile(file).toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Bitmap shot() {
        return EditorTestKit.shot(activity);
    }

    /** A colour of a drawable, e.g. a placeholder template's art or a gradient. */
    int colorOf(int drawable, int x, int y) {
        return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(x, y);
    }

    /** Taps thumbnail `item` of a template or background strip. */
    void pick(int strip, int item) {
        ((ViewGroup) activity.findViewById(strip)).findViewById(item).performClick();
        idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** One finger on slot 2 from y 220 up to y 120. */
    void dragSlot2Up() {
        EditorTestKit.drag(square, SLOT2, 220, SLOT2, 120);
        idle();
    }

    /** Two fingers on slot 2 spread from 40 to 80 px apart; the first one rests at y 140. */
    void spreadOnSlot2() {
        EditorTestKit.pinch(square, SLOT2, 140, SLOT2, 180, SLOT2, 220);
        idle();
    }

    void returnFromPicker(String path) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyImagePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("NewImagePath", path));
        idle();
    }

    /** Sticker button, group 2, third sticker (doodle03), as a user picks it. */
    void addSticker() {
        click(R.id.Sticker_btn);
        View stickers = activity.getFragmentManager().findFragmentByTag("stickerFragment").getView();
        stickers.findViewById(R.id.stickerGroup2).performClick();
        GridView grid = (GridView) stickers.findViewById(R.id.stickerGridView);
        grid.performItemClick(null, 2, grid.getAdapter().getItemId(2));
        idle();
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
        idle();
    }

    /** Pixels of the square darker than any photo, art or background colour here (the text's). */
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
        List<Thread> drawers = EditorTestKit.threadsDrawing((ViewGroup) square);
        EditorTestKit.tasksOnAWorkerThread();
        click(R.id.save);
        EditorTestKit.assertOnlyTheMainThreadDrew(drawers);
        return shadowOf(activity).getNextStartedActivityForResult();
    }
}

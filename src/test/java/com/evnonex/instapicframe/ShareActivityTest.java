/*
 * Robolectric tests of ShareActivity, which shows a chosen photo and lets text and stickers be
 * added as ClipArt views, then dragged, scaled, deselected and saved. Before each test a 240 x 240
 * solid blue PNG is written to external storage and passed to the activity as its data URI.
 * Helpers drive the real UI through button clicks, the TextActivity round trip, the sticker
 * fragment and synthetic multi-touch events, then advance the main looper. The canvas layout is
 * drawn into a bitmap whose pixels are compared with per-channel tolerance. A shadow of
 * MediaStore.Images.Media.getBitmap makes the photo actually decode.
 */
package com.evnonex.instapicframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.out.multitouch.ClipArt;
import com.photo.sharekit.Photoshare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShareActivityTest.DecodingMedia.class)
public class ShareActivityTest {

    /** Robolectric's MediaStore.Images.Media.getBitmap gives a blank 100 x 100 bitmap: decode as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            InputStream input = cr.openInputStream(url);
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        }
    }

    /**
     * Colour of the test photo; finding it at a pixel means the photo, not a clip art, shows
     * there.
     */
    private static final int PHOTO = Color.rgb(0, 0, 255);
    /**
     * Colour the tests count as the selection outline: a freshly added sticker shows over 100 such
     * pixels, while after deselecting, and in the saved JPEG, it shows none.
     */
    private static final int FRAME = Color.rgb(0x33, 0xB5, 0xE5);

    private ShareActivity activity;
    private FrameLayout canvasLayout;
    /**
     * Decoded art of the first sticker, used to check individual pixels after scaling.
     */
    private Bitmap stickerArt;
    /**
     * Centre pixel of the sticker art, used to recognise the sticker in rendered output.
     */
    private int sticker;

    @Before
    public void startWithAPhoto() throws Exception {
        // PNG is lossless, so the quality argument of 100 has no effect and the photo keeps its
        // exact colour.
        Bitmap photo = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // setup() runs create, start, resume and a layout pass, so canvasLayout already has its
        // 240 px width when the tests begin.
        activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        canvasLayout = (FrameLayout) activity.findViewById(R.id.finalImageLayout);
        stickerArt = BitmapFactory.decodeResource(activity.getResources(), R.drawable.birthday01);
        // Pixel (32, 32) is what render() shows at the canvas centre (120, 120) when the sticker
        // sits there unscaled.
        sticker = stickerArt.getPixel(32, 32);
    }

    @After
    public void noAdPopup() {
        // Resets the ad-visibility state through a throwaway ClipArt. Setting it on one instance
        // changes how the activity's clip arts respond (see
        // whileAnAdPopupShowsClipArtsIgnoreTouches), so it is cleared after every test.
        new ClipArt(activity).checkadVisibility(false);
    }

    @Test
    public void thePhotoShows() {
        assertEquals(240, canvasLayout.getWidth());
        // (120, 120) is the centre of the 240 px canvas.
        assertClose(PHOTO, render().getPixel(120, 120));
    }

    @Test
    public void textFromTextActivityAppearsAsAClipArt() {
        addText("Hi");
        assertTrue(canvasLayout.getChildAt(canvasLayout.getChildCount() - 1) instanceof ClipArt);
        // More than 20 pixels with red above 150 means the red text was drawn; the blue photo has
        // red 0.
        assertTrue(textPixels(render()) > 20);
    }

    @Test
    public void aPickedStickerAppears() {
        addSticker();
        assertTrue(canvasLayout.getChildAt(canvasLayout.getChildCount() - 1) instanceof ClipArt);
        // A new sticker is placed at the canvas centre.
        assertClose(sticker, render().getPixel(120, 120));
    }

    @Test
    public void draggingAClipArtMovesIt() {
        addSticker();
        // Moving from (120, 120) to (50, 60) shifts the sticker by (-70, -60), so its middle now
        // shows at (50, 60) and the photo shows again at the old centre.
        drag(120, 120, 50, 60);
        Bitmap shown = render();
        assertClose(sticker, shown.getPixel(50, 60));
        assertClose(PHOTO, shown.getPixel(120, 120));
    }

    @Test
    public void twoFingersSpreadingEnlargeAClipArt() {
        addSticker();
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, 110, 120);
        // Pointer index 1 is packed into the action's index bits, so this event reports the second
        // finger going down; the two fingers start 20 px apart around x 120.
        touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 120, 130, 120);
        // The fingers spread to x 80 and x 160, 80 px apart: four times the start distance, with
        // the midpoint still at x 120.
        touch(t, MotionEvent.ACTION_MOVE, 80, 120, 160, 120);
        touch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 120, 160, 120);
        touch(t, MotionEvent.ACTION_UP, 80, 120);
        // four times as large: 100 px right of the middle shows the sticker's pixel 25 px right of its middle
        assertClose(stickerArt.getPixel(32 + 25, 32), render().getPixel(120 + 100, 120));
    }

    @Test
    public void tappingTheBackgroundDeselects() {
        addSticker();
        // Adding a sticker leaves it selected, so its outline colour shows.
        assertTrue(count(render(), FRAME) > 100);
        // A zero-length drag at (20, 20), off the sticker, acts as a tap on the background.
        drag(20, 20, 20, 20);
        assertEquals(0, count(render(), FRAME));
    }

    @Test
    public void whileAnAdPopupShowsClipArtsIgnoreTouches() {
        addSticker();
        // With this state set, the drag below must leave the sticker at the centre.
        new ClipArt(activity).checkadVisibility(true);
        drag(120, 120, 50, 60);
        assertClose(sticker, render().getPixel(120, 120));
    }

    @Test
    public void saveWritesTheJpegAndPhotoshareSharesIt() throws Exception {
        addText("Hi");
        addSticker();
        // The sticker ends at (40, 200), away from (200, 40), where the saved picture is checked
        // for the photo.
        drag(120, 120, 40, 200);
        // Text and Save share a one-second lock against repeated taps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.text_sharetxt).performClick();

        // Save must start Photoshare for a result, with the saved file as the intent's data.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Photoshare.class.getName(), started.getComponent().getClassName());
        File saved = new File(started.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Collage maker"), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        InputStream in = new FileInputStream(saved);
        Bitmap picture = BitmapFactory.decodeStream(in);
        in.close();
        // The saved picture keeps the 240 px canvas width; pixel (200, 40) shows the photo and
        // (40, 200) the moved sticker.
        assertEquals(240, picture.getWidth());
        assertClose(PHOTO, picture.getPixel(200, 40));
        assertClose(sticker, picture.getPixel(40, 200));
        assertTrue(textPixels(picture) > 20);
        // The saved file holds no outline pixels, although the sticker was selected when Save was
        // pressed.
        assertEquals(0, count(picture, FRAME));

        Photoshare share = Robolectric.buildActivity(Photoshare.class, started).setup().get();
        assertNotNull(((ImageView) share.findViewById(com.evnonex.instapipposter.R.id.sharedImage)).getDrawable());
        share.findViewById(com.evnonex.instapipposter.R.id.shareButton).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(started.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private void addText(String text) {
        // Runs the whole text round trip: the text button must start TextActivity for a result.
        activity.findViewById(R.id.text_txt_btn).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TextActivity.class.getName(), request.getComponent().getClassName());
        Activity textActivity = Robolectric.buildActivity(TextActivity.class, request).setup().get();
        ((EditText) textActivity.findViewById(R.id.textInput)).setText(text);
        // Then the text is typed, the swatch tagged #F44336 is picked and Done is pressed, and
        // TextActivity's result code and intent go back to ShareActivity, which adds a ClipArt.
        textActivity.getWindow().getDecorView().findViewWithTag("#F44336").performClick();
        textActivity.findViewById(R.id.doneButton).performClick();
        shadowOf(activity).receiveResult(request, shadowOf(textActivity).getResultCode(),
                shadowOf(textActivity).getResultIntent());
        settle();
    }

    private void addSticker() {
        // The click only commits the fragment transaction, so pending transactions are run before
        // findFragmentByTag, which would otherwise return null.
        activity.findViewById(R.id.text_stickertxt).performClick();
        activity.getFragmentManager().executePendingTransactions();
        Fragment picker = activity.getFragmentManager().findFragmentByTag("stickerFragment");
        GridView grid = (GridView) picker.getView().findViewById(R.id.stickerGridView);
        // Clicks grid position 0, the sticker whose art the tests compare against birthday01.
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        settle();
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // Down, a move to the midpoint, a move to the end and up, all sharing one down time; equal
        // start and end points make a tap.
        touch(t, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(t, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(t, MotionEvent.ACTION_MOVE, toX, toY);
        touch(t, MotionEvent.ACTION_UP, toX, toY);
        settle();
    }

    /** One event on the picture: xy holds one (x, y) pair per finger. */
    private void touch(long downTime, int action, float... xy) {
        // Builds one event from the xy pairs, with pointer ids 0 to n-1; four values give n = 2,
        // and an odd trailing value is dropped by the integer halving.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The arguments after the coordinates are meta state, button state, x and y precision 1,
        // device, edge flags, source and flags. The event goes straight to the canvas layout,
        // bypassing the activity, and is recycled afterwards.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        canvasLayout.dispatchTouchEvent(event);
        event.recycle();
    }

    private void settle() {
        // Moves the main looper's clock 50 ms ahead, running posted work and tasks delayed up to
        // 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private Bitmap render() {
        // Draws the layout's current views into a new bitmap of its size; the layout must already
        // be laid out, since createBitmap rejects a zero width or height.
        Bitmap shown = Bitmap.createBitmap(canvasLayout.getWidth(), canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
        canvasLayout.draw(new Canvas(shown));
        return shown;
    }

    /** The text is red; the photo and the sticker have little red. */
    private static int textPixels(Bitmap picture) {
        // Scans every pixel, width × height, and counts those whose red channel exceeds 150.
        int n = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                if (Color.red(picture.getPixel(x, y)) > 150) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Counts every pixel that close() matches to the given colour.
     */
    private static int count(Bitmap picture, int color) {
        int n = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                if (close(color, picture.getPixel(x, y))) {
                    n++;
                }
            }
        }
        return n;
    }

    private static boolean close(int expected, int actual) {
        // Each of red, green and blue must differ by less than 40, and alpha is ignored. For
        // example, blue (0, 0, 255) matches (30, 10, 220) but not (0, 0, 210), which is 45 off.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    private static void assertClose(int expected, int actual) {
        // The failure message shows both colours as 8-digit ARGB hex.
        assertTrue(String.format("expected #%08X, got #%08X", expected, actual), close(expected, actual));
    }
}

/*
 * Robolectric tests of the path from the start menu, through the template list and the collage
 * photo picker, to the intent that opens an editor, plus the menu's store link. Each screen is
 * built by hand from the intent the previous screen started. open() first checks that the intent
 * names the expected class and then idles the main looper. Photos are written to DCIM/Camera on
 * external storage before the picker is opened, so it has files to list.
 */
package com.evnonex.instapipposter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evnonex.instapipposter.fragments.PhotoPickersTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecondActivityTest {

    /**
     * Writes a 320x320 png of one colour, creating the folder if needed, and returns its absolute
     * path, which the editor intent must later carry unchanged.
     */
    private static String photo(String name, int color) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Fails at once if the previous screen started a different activity.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Menu tile -> template `template` of the `photos`-photo set -> the collage picker. */
    private static SelectImagesActivityCollage pickTemplate(int tile, int photos, int template) {
        SecondActivity menu = open(SecondActivity.class, new Intent(RuntimeEnvironment.getApplication(), SecondActivity.class));
        PhotoPickersTest.tap(menu.findViewById(tile));
        MainActivityGridList list = open(MainActivityGridList.class, shadowOf(menu).getNextStartedActivity());
        ViewGroup sets = (ViewGroup) list.findViewById(R.id.templateSets);
        // The set for n photos is child 2n - 1 of templateSets, e.g. child 3 for two photos; its
        // first child holds the template tiles.
        ViewGroup row = (ViewGroup) ((ViewGroup) sets.getChildAt(2 * photos - 1)).getChildAt(0);
        row.getChildAt(template).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SelectImagesActivityCollage picker = open(SelectImagesActivityCollage.class,
                shadowOf(list).getNextStartedActivity());
        // Opens the first folder of the picker's list.
        PhotoPickersTest.tap(((ListView) picker.findViewById(R.id.folderList)).getChildAt(0));
        return picker;
    }

    /**
     * Taps the first `photos` cells of the grid and then Done. Returns the activity that started,
     * or null if none did.
     */
    private static Intent pickAndFinish(SelectImagesActivityCollage picker, int photos) {
        ViewGroup grid = (ViewGroup) picker.findViewById(R.id.galleryGrid);
        for (int i = 0; i < photos; i++) {
            PhotoPickersTest.tap(grid.getChildAt(i));
        }
        PhotoPickersTest.tap(picker.findViewById(R.id.doneLayout));
        return shadowOf(picker).getNextStartedActivity();
    }

    @Test
    public void pipTemplateAndTwoPhotosOpenTheTwoPhotoPipEditor() throws Exception {
        String red = photo("a.png", Color.RED), blue = photo("b.png", Color.BLUE);
        Intent editor = pickAndFinish(pickTemplate(R.id.collagelayout, 2, 2), 2);
        // The paths come back in the order they were tapped, and the template index is passed on
        // as positionOfImageInGrid.
        assertEquals(Arrays.asList(red, blue), editor.getStringArrayListExtra("imagePathList"));
        assertEquals(2, editor.getIntExtra("positionOfImageInGrid", -1));
        assertEquals(EditorActivity_2GridPip.class.getName(), editor.getComponent().getClassName());
        Bitmap shown = EditorTestKit.shot(EditorTestKit.start(EditorActivity_2GridPip.class, editor));
        int reds = 0, blues = 0;
        // Samples every fourth pixel each way and counts exact red and exact blue pixels; more
        // than 100 of each shows that both photos were drawn.
        for (int x = 0; x < shown.getWidth(); x += 4) {
            for (int y = 0; y < shown.getHeight(); y += 4) {
                reds += shown.getPixel(x, y) == Color.RED ? 1 : 0;
                blues += shown.getPixel(x, y) == Color.BLUE ? 1 : 0;
            }
        }
        assertTrue(reds > 100 && blues > 100);
    }

    @Test
    public void posterTemplateOpensThePosterEditorForItsCount() throws Exception {
        photo("a.png", Color.RED);
        // A one-photo poster template at index 4; the extra carries the index unchanged.
        Intent editor = pickAndFinish(pickTemplate(R.id.framelayout, 1, 4), 1);
        assertEquals(EditorActivity_1GridPoster.class.getName(), editor.getComponent().getClassName());
        assertEquals(4, editor.getIntExtra("positionOfImageInGrid", -1));
    }

    @Test
    public void doneWithTooFewPhotosAsksForThem() throws Exception {
        photo("a.png", Color.RED);
        SelectImagesActivityCollage picker = pickTemplate(R.id.collagelayout, 3, 0);
        // One photo for a three-photo template: nothing starts, and a toast asks for 3.
        assertEquals(null, pickAndFinish(picker, 1));
        assertEquals("Please select 3 images", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreAppsOpensTheStoreOnlineAndExplainsOffline() {
        SecondActivity menu = open(SecondActivity.class, new Intent(RuntimeEnvironment.getApplication(), SecondActivity.class));
        PhotoPickersTest.tap(menu.findViewById(R.id.editorlayout));
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // While a network is connected, the tile opens a store search URI. Once every network is
        // marked disconnected, it starts nothing and shows a toast instead.
        assertTrue(store.getDataString().startsWith("market://search?q=pub:"));

        ConnectivityManager connectivity = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        PhotoPickersTest.tap(menu.findViewById(R.id.editorlayout));
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
        assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Robolectric tests of the photo gallery and the full-image viewer over JPEGs written before each
 * test into Night Vision Camera under external storage. openGallery reaches the gallery as a user
 * would, through the camera screen's list button, and builds NightGalleryActivity from the started
 * intent; openViewer taps a grid cell the same way to reach FullImageActivity. paths turns names
 * into absolute paths, which are compared with each activity's imagePaths, as sets where listing
 * order could differ.
 */
package jaldetia.night.vision.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

/** Gallery, viewer, delete and share, on photos written here into "Night Vision Camera". */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private File folder;

    private static void writePhoto(File file) throws Exception {
        // mkdirs makes the folder and the old subfolder the first time they are needed.
        file.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Before
    public void writePhotos() throws Exception {
        folder = new File(Environment.getExternalStorageDirectory(), "Night Vision Camera");
        // Four JPEGs, one of them inside the subfolder old, and a text file; the expected grid
        // count of 4 means the subfolder is searched and the text file left out.
        for (String name : new String[] {"IMG_1.jpg", "IMG_2.jpg", "old/IMG_3.jpg", "IMG_4.jpg"}) {
            writePhoto(new File(folder, name));
        }
        new File(folder, "notes.txt").createNewFile();
    }

    private ActivityController<NightGalleryActivity> openGallery() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.list).performClick();
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(NightGalleryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NightGalleryActivity.class, intent).setup();
    }

    private static FullImageActivity openViewer(NightGalleryActivity gallery, int position) {
        GridView grid = gallery.findViewById(R.id.gridview);
        // performItemClick needs the clicked view, position and id; the cell view comes from the
        // adapter, so the listener gets the same row a user would tap.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), intent.getComponent().getClassName());
        FullImageActivity viewer = Robolectric.buildActivity(FullImageActivity.class, intent).setup().get();
        // Idling runs work the viewer posted to the main looper during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    private HashSet<String> paths(String... names) {
        HashSet<String> paths = new HashSet<String>();
        for (String name : names) {
            paths.add(new File(folder, name).getAbsolutePath());
        }
        return paths;
    }

    @Test
    public void gridShowsEveryJpegAndFollowsTheFolder() throws Exception {
        ActivityController<NightGalleryActivity> controller = openGallery();
        NightGalleryActivity gallery = controller.get();
        GridView grid = gallery.findViewById(R.id.gridview);
        assertEquals(4, grid.getAdapter().getCount());
        // Compared as sets, since the order in which the folder's files are listed is not fixed.
        assertEquals(paths("IMG_1.jpg", "IMG_2.jpg", "old/IMG_3.jpg", "IMG_4.jpg"), new HashSet<String>(gallery.imagePaths));

        writePhoto(new File(folder, "old/IMG_5.jpg"));
        new File(folder, "IMG_1.jpg").delete();
        // Pausing and resuming is expected to rescan the folder: one photo added in old and one
        // deleted keeps the count at 4.
        controller.pause().resume();
        grid = gallery.findViewById(R.id.gridview);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(paths("IMG_2.jpg", "old/IMG_3.jpg", "IMG_4.jpg", "old/IMG_5.jpg"), new HashSet<String>(gallery.imagePaths));

        gallery.findViewById(R.id.textView_gallery).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void viewerOpensAtTheTappedPhotoAndSwipesThroughAll() {
        NightGalleryActivity gallery = openGallery().get();
        FullImageActivity viewer = openViewer(gallery, 2);
        ViewPager pager = viewer.findViewById(R.id.pager);

        assertEquals(2, pager.getCurrentItem());
        assertEquals(gallery.imagePaths.get(2), viewer.imagePaths.get(pager.getCurrentItem()));
        assertEquals(4, pager.getAdapter().getCount());
        // Each page is found by its position used as view tag and must be shown after the move,
        // going up to 3 and back down to 0.
        for (int page : new int[] {3, 2, 1, 0, 1, 2, 3}) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
            assertTrue(pager.findViewWithTag(page).isShown());
        }

        // Started with no extras, the viewer opens at page 0.
        FullImageActivity first = Robolectric.buildActivity(FullImageActivity.class).setup().get();
        assertEquals(0, ((ViewPager) first.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void deleteRemovesTheShownPhoto() {
        ActivityController<NightGalleryActivity> controller = openGallery();
        FullImageActivity viewer = openViewer(controller.get(), 1);
        String shown = viewer.imagePaths.get(1);

        viewer.findViewById(R.id.button_delete).performClick();

        assertFalse(new File(shown).exists());
        assertTrue(viewer.isFinishing());
        // The gallery rescans on resume, so the deleted photo is gone and 4 - 1 = 3 remain.
        controller.pause().resume();
        assertEquals(3, controller.get().imagePaths.size());
        assertFalse(controller.get().imagePaths.contains(shown));
    }

    @Test
    public void shareSavesACopyAndOffersIt() {
        FullImageActivity viewer = openViewer(openGallery().get(), 0);

        viewer.findViewById(R.id.button_share_image).performClick();

        // The copy goes to DCIM/SpyCam1, not to the photo folder, and is named Picture_ followed
        // by digits.
        File[] copies = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SpyCam1").listFiles();
        assertEquals(Arrays.toString(copies), 1, copies.length);
        assertTrue(copies[0].getName(), copies[0].getName().matches("Picture_\\d+\\.jpg"));
        assertTrue(copies[0].length() > 0);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent, whose stream is a file URI of that copy rather
        // than of the original photo.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(copies[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}

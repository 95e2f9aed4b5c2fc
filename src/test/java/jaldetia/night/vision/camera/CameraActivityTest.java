/*
 * Robolectric tests of the camera screen on Robolectric's shadow camera and fake surface holder.
 * After resetCameraState clears the activity's static camera fields, openCamera builds the
 * activity and fires the registered surface callbacks and a 320x470 surface change by hand, so
 * each test starts with a running preview. JpegCamera makes takePicture produce a real JPEG but
 * holds its callback until deliver(), so a test can act between the tap and the picture;
 * BusyCamera makes the no-argument Camera.open fail. Checks read the static camera, window
 * attributes, the preview background's alpha, toasts, dialogs and saved files.
 */
package jaldetia.night.vision.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/** The camera screen, with Robolectric's camera and surface standing for the device's. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * The device's part: as on a device, takePicture needs a running preview and stops it, and the
     * JPEG, made here, comes later (on deliver()).
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static because deliver() is static and the test holds no shadow instance; it keeps only
         * the callback of the last takePicture that passed the check, so deliver() needs one to
         * have happened.
         */
        private static Runnable pending;
        @RealObject
        private Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Checked before pending is set, so a refused call leaves the earlier picture's
            // callback in place.
            if (!isPreviewing()) {
                throw new RuntimeException("takePicture failed");
            }
            // Because the preview stops here, the isPreviewing check after saving passes only if
            // the activity starts the preview again.
            stopPreview();
            // 600x900, filled with Color.DKGRAY (0x44 in each colour channel) and compressed at
            // quality 90; the colour check in the capture test rests on that grey.
            Bitmap photo = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.DKGRAY);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            // The bytes are made now but handed over only on deliver(), with the real Camera as
            // the callback's camera argument.
            pending = () -> jpeg.onPictureTaken(bytes.toByteArray(), real);
        }

        static void deliver() {
            pending.run();
        }
    }

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** Each test starts as a new process would, with the screen's static camera state unset. */
    @Before
    public void resetCameraState() {
        // Robolectric resets Android state between tests but not the app's static fields, so a
        // camera or mode left by an earlier test would otherwise reach this one.
        ReflectionHelpers.setStaticField(CameraActivity.class, "camera", null);
        ReflectionHelpers.setStaticField(CameraActivity.class, "dualCameraMode", 0);
        ReflectionHelpers.setStaticField(CameraActivity.class, "currentCameraId", 0);
    }

    /** Opens the camera screen and fires the surface callbacks as the device would. */
    private static CameraActivity openCamera() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        SurfaceView preview = activity.findViewById(R.id.camerapreview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The activity registered these callbacks during setup and the fake holder only stores
        // them, so they are called here in order.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Format 0 and a 320x470 surface; idle then runs whatever the callbacks posted to the main
        // looper.
        holder.emitSurfaceChanged(0, 320, 470);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Camera camera() {
        // Read by reflection from the activity's static field; the busy-camera test expects null
        // there when no camera could be opened.
        return ReflectionHelpers.getStaticField(CameraActivity.class, "camera");
    }

    private static Camera.Parameters defaultCameraParameters() {
        // Tests change the returned object after this release and expect the activity's camera to
        // report the change, as with the max-zoom of 30 below.
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        camera.release();
        return parameters;
    }

    /**
     * Polls in real time, idling the main looper between sleeps; after 10000 ms with no toast it
     * gives null, which fails the caller's equality check.
     */
    private static String waitForToast() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static int tint(CameraActivity activity) {
        // The tint is the alpha, 0 to 255, of the preview's ColorDrawable background.
        return ((ColorDrawable) activity.findViewById(R.id.camerapreview).getBackground()).getAlpha();
    }

    @Test
    public void opensPreviewWithZoomBrightnessAndTint() {
        Camera.Parameters parameters = defaultCameraParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "30");
        // The 150 written as system screen brightness is expected to become the brightness
        // slider's starting progress.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 150);

        CameraActivity activity = openCamera();

        assertTrue(shadowOf(camera()).isPreviewing());
        SeekBar zoom = activity.findViewById(R.id.zoom_seekbar);
        assertEquals(30, zoom.getMax());
        assertTrue(zoom.isShown());
        assertEquals(150, ((SeekBar) activity.findViewById(R.id.sbBrightness)).getProgress());
        assertEquals(100, tint(activity));

        zoom.setProgress(12);
        assertEquals(12, camera().getParameters().getZoom());
        // zoomTo clamps: -4 gives 0 and 45 gives the max-zoom of 30.
        activity.zoomTo(-4, false);
        assertEquals(0, camera().getParameters().getZoom());
        activity.zoomTo(45, false);
        assertEquals(30, camera().getParameters().getZoom());
    }

    @Test
    public void hidesZoomWithoutZoomSupport() {
        defaultCameraParameters().set("zoom-supported", "false");

        CameraActivity activity = openCamera();

        assertFalse(activity.findViewById(R.id.zoom_seekbar).isShown());
    }

    @Test
    public void brightnessSliderSetsWindowBrightnessWithAFloor() {
        CameraActivity activity = openCamera();
        SeekBar brightness = activity.findViewById(R.id.sbBrightness);

        // Progress maps to progress / 255: 128 gives about 0.502, while 5 is raised to the floor
        // of 20, giving about 0.078.
        brightness.setProgress(128);
        assertEquals(128 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
        brightness.setProgress(5);
        assertEquals(20 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
    }

    @Test
    public void greenSliderTouchSetsTint() {
        CameraActivity activity = openCamera();
        VerticalSeekBar green = activity.findViewById(R.id.sbGreen);
        int height = green.getHeight();
        assertTrue(height > 0);

        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; the
        // expected values fit progress = 220 × (1 − y / height), so y = 0 gives 220 and y = height
        // / 4 gives 165.
        green.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
        assertEquals(220, green.getProgress());
        assertEquals(220, tint(activity));
        green.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, height / 4f, 0));
        assertEquals(165, green.getProgress());
        assertEquals(165, tint(activity));
        green.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, height, 0));
        assertEquals(0, tint(activity));
    }

    @Test
    public void flashTogglesTorchOrSaysItIsMissing() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraActivity activity = openCamera();

        activity.findViewById(R.id.flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        activity.findViewById(R.id.flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());

        // Turned off only after the screen has opened, so the third click expects the feature to
        // be read at click time.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        activity.findViewById(R.id.flash).performClick();
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("Does Not Support Flash Light"));
    }

    @Test
    public void turnSwitchesCameraOrSaysThereIsOnlyOne() {
        // With camera info for id 0 alone there is one camera, and turn is expected to show a
        // dialog instead of switching.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CameraActivity single = openCamera();
        single.findViewById(R.id.turn).performClick();
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("Only one Camera"));

        // Adding id 1 makes two cameras; each tap must flip the last opened id (0 to 1, then 1 to
        // 0), restart the preview and enable flash only on camera 0.
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        CameraActivity activity = openCamera();
        for (int tap = 0; tap < 2; tap++) {
            int before = ShadowCamera.getLastOpenedCameraId();
            activity.findViewById(R.id.turn).performClick();
            int now = ShadowCamera.getLastOpenedCameraId();
            assertEquals(1 - before, now);
            assertTrue(shadowOf(camera()).isPreviewing());
            assertEquals(now == 0, activity.findViewById(R.id.flash).isEnabled());
        }
    }

    @Test
    @Config(shadows = JpegCamera.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void captureSavesAJpegAndSaysSo() throws Exception {
        // NATIVE graphics mode makes Bitmap compress and decode real, which the size and pixel
        // checks below depend on.
        CameraActivity activity = openCamera();

        activity.findViewById(R.id.capture).performClick();
        // A second tap before the JPEG arrives finds the preview stopped and takes nothing.
        activity.findViewById(R.id.capture).performClick();
        JpegCamera.deliver();

        assertEquals("Photo Saved Successfully!", waitForToast());
        assertTrue(shadowOf(camera()).isPreviewing());
        // The preview's tint is back at the slider's alpha once the photo is saved.
        assertEquals(100, tint(activity));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Night Vision Camera").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        try (FileInputStream in = new FileInputStream(saved[0])) {
            // 0xFF 0xD8 is the JPEG start-of-image marker.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        // The dark photo, cropped to the screen, lies under the green preview at alpha 100 + 15.
        View preview = activity.findViewById(R.id.camerapreview);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(preview.getWidth(), picture.getWidth());
        assertEquals(preview.getHeight(), picture.getHeight());
        int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        // Grey is 0x44 = 68 per channel; green at alpha 115 gives 68 + 187 × 115 / 255 = 152, red
        // keeps 68 × 140 / 255 = 37, and 6 allows for JPEG loss.
        assertEquals(0x44 + (0xFF - 0x44) * 115 / 255, Color.green(pixel), 6);
        assertEquals(0x44 * 140 / 255, Color.red(pixel), 6);
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void captureThatCannotBeWrittenSaysNotSaved() throws Exception {
        // A plain file where the photo folder should be, so the photo cannot be written.
        new File(Environment.getExternalStorageDirectory(), "Night Vision Camera").createNewFile();
        CameraActivity activity = openCamera();

        activity.findViewById(R.id.capture).performClick();
        JpegCamera.deliver();

        assertEquals("Photo not Saved!", waitForToast());
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void cameraThatCannotBeOpenedLeavesTheScreenUsable() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        CameraActivity activity = openCamera();

        // Every click and surfaceDestroyed(null) run with no camera open; the test passes only if
        // none of them throws and the static camera stays null.
        activity.findViewById(R.id.flash).performClick();
        activity.findViewById(R.id.capture).performClick();
        activity.findViewById(R.id.turn).performClick();
        activity.surfaceDestroyed(null);
        assertEquals(null, camera());
    }
}

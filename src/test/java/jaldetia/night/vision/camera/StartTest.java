/*
 * Robolectric tests of the path from app start to the camera screen. The first test resolves the
 * launcher activity from the manifest through the package manager, with both permissions granted,
 * and expects Start to open CameraActivity. The second grants only the camera permission and
 * answers the permission request by hand. openedCamera drains the activity's queue of started
 * intents, so each call sees only the starts since the previous call.
 */
package jaldetia.night.vision.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Starts the app as Android would: the manifest's launcher activity, then a tap on Start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartOpensTheCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Class.forName and asSubclass turn the launcher's class name into a class that
        // buildActivity accepts, and fail if it is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

        main.findViewById(R.id.btnStart).performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        // Prints which activity the manifest named as launcher; nothing is asserted on it.
        System.out.println("Launcher " + main.getClass().getSimpleName() + " opened " + started.getComponent().getShortClassName());
    }

    /** Start asks for the missing permission alone; the answer decides whether the camera opens. */
    @Test
    public void startAsksForMissingPermissionsAndFollowsTheAnswer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.btnStart).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // CAMERA is already granted, so only WRITE_EXTERNAL_STORAGE is expected in the request.
        assertArrayEquals(asked, request.requestedPermissions);
        assertFalse(openedCamera(main));

        // A denial must neither open the camera nor finish the start screen; the same request code
        // answered with a grant then opens it.
        main.onRequestPermissionsResult(request.requestCode, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(openedCamera(main));
        assertFalse(main.isFinishing());

        main.onRequestPermissionsResult(request.requestCode, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(openedCamera(main));
    }

    private static boolean openedCamera(Activity activity) {
        // getNextStartedActivity removes each intent it returns, so the loop ends at null after
        // checking every start.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(CameraActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }
}

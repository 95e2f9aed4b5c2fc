/*
 * Robolectric tests of the app listing screen and of the camera screen's back button that leads to
 * it. serve writes a JSON array to a temp file and starts a CatalogServer on it, and open sets the
 * activity's MAIN_URL to that server before setup, so the value is in place when onCreate runs.
 * waitFor polls a condition while running the main looper's queued work. The server field is
 * shared so that @After can stop whichever server a test started.
 */
package jaldetia.night.vision.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import catalog.CatalogServer;
import jaldetia.night.vision.camera.CameraActivity;
import jaldetia.night.vision.camera.R;

/** The "more apps" listing, served by the catalog stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class AdViewActivityTest {

    private CatalogServer server;

    @After
    public void stopServer() {
        // Null in the tests that never call serve.
        if (server != null) {
            server.stop();
        }
    }

    private String serve(String entries) throws Exception {
        File listing = File.createTempFile("listing", ".json");
        Files.write(listing.toPath(), entries.getBytes(StandardCharsets.UTF_8));
        server = new CatalogServer(listing);
        return server.url();
    }

    private static AdViewActivity open(String url) {
        ActivityController<AdViewActivity> controller = Robolectric.buildActivity(AdViewActivity.class);
        controller.get().MAIN_URL = url;
        return controller.setup().get();
    }

    /**
     * Sleeps in real time and idles the main looper in between, so work posted to it from other
     * threads runs; after 20000 ms it returns silently and the caller's own assertions report the
     * failure.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void backOnCameraOpensListingOnlyWithANetwork() {
        CameraActivity online = Robolectric.buildActivity(CameraActivity.class).setup().get();
        online.onBackPressed();
        assertEquals(AdViewActivity.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());
        assertTrue(online.isFinishing());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the back press must finish the camera screen without starting the
        // listing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CameraActivity offline = Robolectric.buildActivity(CameraActivity.class).setup().get();
        offline.onBackPressed();
        assertNull(shadowOf(offline).getNextStartedActivity());
        assertTrue(offline.isFinishing());
    }

    @Test
    public void listingShowsEachAppAndATapOpensItsStorePage() throws Exception {
        String url = serve("[{\"app_id\":\"1\",\"name\":\"Star Map\",\"desc\":\"d\",\"link\":\"com.example.stars\",\"image\":\"http://127.0.0.1:9/a.png\"},"
                + "{\"app_id\":\"2\",\"name\":\"Tide Clock\",\"desc\":\"d\",\"link\":\"com.example.tides\",\"image\":\"http://127.0.0.1:9/b.png\"}]");
        AdViewActivity activity = open(url);
        ListView list = activity.findViewById(R.id.lstplaystorelist);
        // The count stays 0 until the listing arrives, so waiting for a positive count waits for
        // the load.
        waitFor(() -> list.getAdapter().getCount() > 0);

        // The request's link parameter is expected to carry the camera app's package name.
        assertEquals("jaldetia.night.vision.camera", server.lastLink);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        String[] names = {"Star Map", "Tide Clock"};
        for (int i = 0; i < names.length; i++) {
            android.view.View row = adapter.getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.txtname)).getText().toString());
            // Every row expects this fixed text, not the entry's desc value d.
            assertEquals("Get it on Google Play", ((TextView) row.findViewById(R.id.txtdescription)).getText().toString());
        }

        adapter.getView(1, null, list).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.example.tides", store.getData().getQueryParameter("id"));
    }

    @Test
    public void emptyListingClosesTheScreen() throws Exception {
        AdViewActivity activity = open(serve("[]"));
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableCatalogLeavesTheScreenOpenAndEmpty() throws Exception {
        // Stopping the server before the screen opens leaves the URL refusing connections; the
        // screen is expected to log a line starting with throwable, stay open and keep an empty
        // list.
        String url = serve("[]");
        server.stop();
        AdViewActivity activity = open(url);
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("throwable ")));

        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("throwable ")));
        assertFalse(activity.isFinishing());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lstplaystorelist)).getAdapter().getCount());
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() throws Exception {
        AdViewActivity activity = open(serve("[{\"name\":\"Star Map\",\"link\":\"com.example.stars\"}]"));

        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // 2100 ms passes the two-second window, so the next press counts as a first press again
        // and shows a second toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        // This press falls within two seconds of the previous one, so the screen finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

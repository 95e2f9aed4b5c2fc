/*
 * Stateless static helpers: isNetworkAvailable is true only when an active network exists and
 * reports itself connected, and OpenPlayStore starts a view intent on a market details URI.
 */
package jaldetia.night.vision.adview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * Opens the store page of the app whose package name is link.
     */
    public static void OpenPlayStore(Activity activity, String link) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + link)));
    }
}

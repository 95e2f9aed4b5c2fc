/*
 * Shows a list of app listings fetched from a remote catalogue for this package, and needs two
 * back presses within two seconds to leave. onCreate sets up the list and adapter and starts an
 * asynchronous GET. The handler's onSuccess parses the JSON body into PlayStoreResponse, appends
 * its entries to playstorelist and hands the whole list to the adapter, or closes the screen when
 * the response lists nothing.
 */
package jaldetia.night.vision.adview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import jaldetia.night.vision.camera.R;

public class AdViewActivity extends Activity {

    /**
     * Set by the first back press and cleared by a delayed task two seconds later.
     */
    boolean doubleBackToExitPressedOnce = false;
    private ArrayList<PlayStoreResponse.PlayStore> playstorelist = new ArrayList<PlayStoreResponse.PlayStore>();
    String MAIN_URL = "http://catalog.example/api/index.php/listing/getList";
    private ListView lstplaystorelist;
    private PlayStoreAdapter playStoreAdapter;
    public LinearLayout nativeAdContainer;
    ViewGroup header;

    private void GetPlayStoreList()
    {
        RequestParams params = new RequestParams();
        // The server gets this app's package name under the key link.
        params.put("link",getApplicationContext().getPackageName());

        AsyncHttpClient client = new AsyncHttpClient();
        // A request that takes longer than 5000 ms ends in onFailure.
        client.setTimeout(5000);
        client.get(MAIN_URL,params, new GetPlayStoreListHandler());
    }


    @Override
    public void onBackPressed() {
        // A press inside the two-second window exits; otherwise the flag is set, a toast prompts,
        // and the reset below is scheduled.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        } else {
            this.doubleBackToExitPressedOnce = true;

            Toast.makeText(this, "Please click BACK again to exit",
                    Toast.LENGTH_SHORT).show();


        }

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addviewactivity);

        playstorelist = new ArrayList<PlayStoreResponse.PlayStore>();

        playStoreAdapter = new PlayStoreAdapter(AdViewActivity.this);
        lstplaystorelist = findViewById(R.id.lstplaystorelist);
        getLayoutInflater();

        lstplaystorelist.setAdapter(playStoreAdapter);


        GetPlayStoreList();

        // The request above is asynchronous, so the list is still empty here and the screen starts
        // blank until onSuccess fills it.
        playStoreAdapter.addAll(playstorelist);
    }

    public class GetPlayStoreListHandler extends AsyncHttpResponseHandler
    {
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            // Failures are only logged, and the list stays as it was.
            Log.e("","throwable "+error.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            try
            {
                String respones = new String(responseBody,"UTF-8");

                Log.e("respones", "response " + respones);

                // An empty body is ignored without closing the screen.
                if(respones.length()>0) {
                    PlayStoreResponse playStoreResponse = new Gson()
                            .fromJson(respones, PlayStoreResponse.class);

                    if(playStoreResponse.playstorelist.size()>0) {
                        // playstorelist accumulates across responses, and the adapter's addAll
                        // replaces its contents, so the adapter shows everything received so far.
                        playstorelist.addAll(playStoreResponse.playstorelist);
                        playStoreAdapter.addAll(playstorelist);
                    }else
                    {
                        // A response whose list is empty closes the activity.
                        finish();
                    }
                }

            }catch (Exception e)
            {
                // Malformed JSON or a null list lands here and is only printed.
                e.printStackTrace();
            }
        }
    }
}

/*
 * Start screen that loads a banner and an interstitial when it is created. Tapping btnStart opens
 * CameraActivity only once camera and write-storage permissions are granted. When any permission
 * is missing, they are requested with code 1, and onRequestPermissionsResult opens the camera only
 * if every requested permission was granted. In both paths the interstitial is shown after the
 * camera starts, but only if it has loaded.
 */
package jaldetia.night.vision.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Assigned only in loadInterstitial, which onCreate calls.
     */
    private InterstitialAd interstitialAd;
	
	// Creating Checkup of Permissions 
		private boolean checkAndRequestPermissions() 
		{
			//Checking for Permissions 
			int permissionCamera = ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA);

			int permissionWriteStorage = ContextCompat
					.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);

			// If permissions are not approved then Permission request dialog
			// should be
			// shown
			
			List<String> missingPermissions = new ArrayList<String>();
			// Only the permissions still missing are collected, so an already granted one is never
			// asked for again.
			if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED)
				missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permissionCamera != PackageManager.PERMISSION_GRANTED)
				missingPermissions.add(Manifest.permission.CAMERA);
			
			// Returns false right after asking; the user's answer arrives later in
			// onRequestPermissionsResult under request code 1.
			if (!missingPermissions.isEmpty()) {
				ActivityCompat.requestPermissions(this,
						missingPermissions.toArray(new String[missingPermissions.size()]),
						1);
				return false;
			}
			return true;
		}

	
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        });
        return interstitialAd;
    }
 
    private void loadInterstitial() {
        interstitialAd = createInterstitialAd();
        
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice("")
                .build();
        interstitialAd.loadAd(adRequest);
    }
 
    private void showInterstitial() {
        // Show the ad if it's ready.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
        	interstitialAd.show();
        }
    }

    private void loadBanner() {
    	AdView adView = this.findViewById(R.id.adView);
	    // Request for Ads
    	
		AdRequest adRequest = new AdRequest.Builder()
		            .addTestDevice("")
		            .build();
    	
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		

		case R.id.btnStart:

			// When this returns false nothing starts here; the camera waits for the permission
			// result.
			if (checkAndRequestPermissions()) {
				startActivity(new Intent(MainActivity.this,
						CameraActivity.class));
				showInterstitial();
			}

		// The btnStart case falls through to here, which only breaks.
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        loadInterstitial();

		loadBanner();


		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 1, the one checkAndRequestPermissions uses, is handled.
		switch (requestCode) 
		{
		case 1: 
			// If request is cancelled, the result arrays are empty.
			// Only the permissions still missing were requested, so check every result.
			boolean granted = grantResults.length > 0;
			// For example, results [GRANTED, DENIED] set granted to false and the camera is not
			// opened. An empty array, from a cancelled request, is false from the start.
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED)
					granted = false;
			}
			
				if (granted)
				{
					
						startActivity(new Intent(MainActivity.this,
								CameraActivity.class));
                    showInterstitial();
				}
			

			
			break;
		}
	}

	
}

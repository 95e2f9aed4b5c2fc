/*
 * Grid gallery of the jpg files under "Night Vision Camera" on external storage, with thumbnails
 * loaded by Glide. Tapping a cell opens FullImageActivity at that grid position and then shows the
 * interstitial if it has loaded. onCreate builds the lists, scans the folder and sets the adapter.
 * onResume, which runs after onCreate and again on each return, replaces both lists, rescans and
 * installs a new adapter, so files deleted in the full view disappear. ThumbnailAdapter reads the
 * imagePaths field on every call, so it always sees the list currently assigned.
 */
package jaldetia.night.vision.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NightGalleryActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * onCreate sets this to the public Pictures folder; onResume replaces it with the folder it
	 * then scans.
	 */
	File directory;
	/**
	 * loadImages fills both lists in pairs, so a file's name and path share one index.
	 */
	List<String> imagePaths,imageNames;
	GridView gridView;
	TextView galleryLabel;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
    private InterstitialAd interstitialAd;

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

	
	
	
	/**
	 * ThumbnailAdapter to display image in gallery fills imagePaths to
	 * gridView (to make thumbnails)
	 * */
	private class ThumbnailAdapter extends BaseAdapter {
		/**
		 * Used to create new ImageViews when there is no recycled view to reuse.
		 */
		private Context ctx;

		public ThumbnailAdapter(Context context) {
			ctx = context;
		}

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a path.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/*
		 * Making imageView for each thumbnail on the fly
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// A recycled convertView is reused as is. Only a new view gets the MATRIX scale type,
			// 3px padding and wrap_content size.
			if (convertView == null) {
				imageView = new ImageView(ctx);
				imageView.setScaleType(ImageView.ScaleType.MATRIX);
				
				
				
				imageView.setPadding(3, 3, 3, 3);
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			} else {
				imageView = (ImageView) convertView;
			}
			// Get display width and height
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// Get width and height based on grid
			int width = displaymetrics.widthPixels / 3;
			int height = displaymetrics.heightPixels /4;
			// Glide loads each thumbnail at 100x100 with fitCenter, and a reused view simply
			// receives the new request.
			Glide.with(NightGalleryActivity.this)
                    .load(imagePaths.get(position))
                    .fitCenter()
                    .override(100, 100)
                    .into(imageView);
			return imageView;
		}
	}

	
	/**
	 * Scans a folder and its subfolders for jpg files and fills
	 * imageNames and imagePaths
	 * 
	 * @param f
	 */
	private void loadImages(File f) {
		Log.e("tag", f.toString());		
		File[] files = f.listFiles();
		
		if (files != null) {
			// Goes from last to first, recursing into subfolders in place, the same order
			// FullImageActivity uses. Files whose name does not end in exactly ".jpg" are skipped.
			for (int i = files.length - 1; i >= 0; i--) {
				if (files[i].isDirectory()) {
					loadImages(files[i]);

				} else {
					if (files[i].getName().endsWith(".jpg")) {
						imageNames.add(files[i].getName());
						imagePaths.add(files[i].getAbsolutePath());
						Log.e("tag", "my image files are loaded");
					}
				}
			}
		}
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
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		//set up the main activity
		setContentView(R.layout.activity_load_gallery);
		//load ads
		
	        
	        loadInterstitial();
			
			loadBanner();

		// Both lists must exist before loadImages appends to them.
		imagePaths = new ArrayList<String>();
		
		imageNames = new ArrayList<String>();
		
		galleryLabel = findViewById(R.id.textView_gallery);
		
		prefs=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		prefsEditor=prefs.edit();
		
		
		
		// Tapping the gallery label closes this screen.
		galleryLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
				
			}
		});
		
		directory = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		loadImages(new File(Environment.getExternalStorageDirectory(),
				"Night Vision Camera"));
		
		
		
		
		gridView = findViewById(R.id.gridview);
		// The adapter keeps no copy of the list; it reads the outer imagePaths on each call.
		gridView.setAdapter(new ThumbnailAdapter(this));
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(NightGalleryActivity.this, FullImageActivity.class);
		// The grid position is the index in imagePaths. FullImageActivity scans the same folder in
		// the same order and opens its pager at this index.
		i.putExtra("imagePosition", position);
		startActivity(i);
		 showInterstitial();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is the same folder onCreate scanned.
		directory = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/Night Vision Camera");
		// Fresh lists before rescanning keep each resume from appending every path and name again.
		imagePaths = new ArrayList<String>();
		imageNames = new ArrayList<String>();
		loadImages(directory);
		// A new adapter makes the grid redraw from the rescanned list.
		gridView.setAdapter(new ThumbnailAdapter(this));
		gridView.setOnItemClickListener(this);
		
		
	}

}

/*
 * Shows the jpg files found under "Night Vision Camera" on external storage in a swipeable pager
 * and lets the user delete or share the page on screen. onCreate fills imagePaths with a recursive
 * scan and hands that same list to ImagePagerAdapter, so a pager index is also an index into
 * imagePaths. The pager opens at the "imagePosition" extra. Share decodes the current file, puts
 * it in that page's image view, and then saveAndShare writes a JPEG copy under DCIM and offers it
 * through a chooser. Delete removes the file and closes the activity.
 */
package jaldetia.night.vision.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FullImageActivity extends Activity {

	/**
	 * The pager index read on each button tap. It is used both as the index into imagePaths and as
	 * the tag that finds the page's view.
	 */
	int currentPosition;
	/**
	 * Stays 0 when the intent carries no extras, so the pager then opens on the first image.
	 */
	int startPosition;
	List<String> imagePaths;
	ImageView fullImageView;
	String savedPath,deletedPath,sharePath;
	/**
	 * Set by the share handler just before saveAndShare runs, and saveAndShare reads it to build
	 * the copy.
	 */
	Bitmap currentBitmap;
	Button shareButton;
	Button deleteButton;
	private ViewPager pager;
	private ImagePagerAdapter adapter;

	// Scans a folder and its subfolders for jpg files
	private void collectJpegFiles(File dir) {

		File listFile[] = dir.listFiles();
		if (listFile != null) {
			// Walks the entries from last to first, expanding subfolders in place, which is the
			// same traversal NightGalleryActivity.loadImages uses to number its grid. When
			// listFiles returns null, for example for a missing folder, nothing is added.
			for (int i = listFile.length - 1; i >= 0; i--) {
				if (listFile[i].isDirectory()) {
					collectJpegFiles(listFile[i]);
				} else {
					// The suffix test is case-sensitive, so ".JPG" and ".jpeg" files are skipped.
					if (listFile[i].getName().endsWith(".jpg"))
						imagePaths.add(listFile[i].getAbsolutePath());

				}
			}
		}
	}
	
	private void loadAd()
	{
		AdView adView = this.findViewById(R.id.adView);
		    // Request for Ads
		AdRequest adRequest = new AdRequest.Builder()
		            .addTestDevice("")
		            .build();
		    // Load ads into Banner Ads
		adView.loadAd(adRequest);
	}

	/**
	 * Needs fullImageView and currentBitmap to be set first, which the share click handler does
	 * before calling it.
	 */
	public void saveAndShare() {
		fullImageView.setDrawingCacheEnabled(true);
		fullImageView.getDrawingCache();
		File sd = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File dest = new File(sd, "/SpyCam1");

		// When the folder is missing and cannot be created, nothing is written or shared.
		if (!dest.exists() && !dest.mkdirs()) {

			Log.d("", "Can't create directory to save image.");
			dest.mkdir();

		}

		else {

			// For example, at time 123456789 the path is ".../SpyCam1/Picture_123456789.jpg".
			savedPath = dest.getPath() + File.separator + "Picture_"
					+ System.currentTimeMillis() + ".jpg";

			try {

				FileOutputStream out = new FileOutputStream(new File(savedPath));
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// The identity Matrix over the full width and height copies the whole bitmap,
				// which is then written as JPEG at quality 85.
				Bitmap bit = Bitmap.createBitmap(currentBitmap, 0, 0,
						currentBitmap.getWidth(), currentBitmap.getHeight(),
						new Matrix(), true);
				bit.compress(Bitmap.CompressFormat.JPEG, 85, out);

				out.close();
				fullImageView.setDrawingCacheEnabled(false);
			}

			catch (Exception e) {

				// Nothing is shared when the copy could not be written.
				e.printStackTrace();
				return;
			}

			Uri uriToImage = Uri.fromFile(new File(savedPath));

			Intent shareIntent = new Intent();

			shareIntent.setAction(Intent.ACTION_SEND);

			shareIntent.setType("image/*");

			shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);

			// The chooser lets the user pick which app receives the image.
			startActivity(Intent.createChooser(shareIntent,

			"Complete action using"));

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_view);
		//load ad
		loadAd();
		shareButton = findViewById(R.id.button_share_image);
		deleteButton = findViewById(R.id.button_delete);

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The index matches imagePaths because the adapter was built from that same list.
				currentPosition = pager.getCurrentItem();
				deletedPath = imagePaths.get(currentPosition);
				File deletedFile = new File(deletedPath);
				// The delete result is not checked. The gallery's onResume rescans the folder
				// after finish, so the removed file drops out of its grid.
				deletedFile.delete();
				finish();

			}

		});

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				currentPosition = pager.getCurrentItem();
				sharePath = imagePaths.get(currentPosition);
				// instantiateItem tags each page with its boxed position, so this lookup finds the
				// page now on screen.
				fullImageView = pager.findViewWithTag(currentPosition).findViewById(R.id.imageview_picture);
				currentBitmap = BitmapFactory
						.decodeFile(sharePath);
				fullImageView.setImageBitmap(currentBitmap);
				saveAndShare();

			}

		});

		// The list must exist before the scan appends to it and before the adapter is given it.
		imagePaths = new ArrayList<String>();
		collectJpegFiles(new File(Environment.getExternalStorageDirectory().getPath()
				+ "/Night Vision Camera"));

		pager = findViewById(R.id.pager);
		adapter = new ImagePagerAdapter(FullImageActivity.this, imagePaths);
		pager.setAdapter(adapter);

		// displaying selected image first
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			 startPosition = extras.getInt("imagePosition");
		}
		pager.setCurrentItem(startPosition);
		
		
	}

}

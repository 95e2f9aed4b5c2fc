package jaldetia.night.vision.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * This class is used by FullImageActivity. An instance of this ImagePagerAdapter sets up each image view
 * for each corresponding photo for viewing and swiping.
 *
 */
public class ImagePagerAdapter extends PagerAdapter {

    private Activity activity;
	private List<String> imagePaths;
	private LayoutInflater inflater;
	
	
	/**
	 * This method simply sets the activity and imagePaths within this class. It is the
	 * constructor of this class.
	 * 
	 * @param activity
	 * @param images
	 */
	public ImagePagerAdapter(Activity activity, List<String> images) {
		this.activity = activity;
		// Keeps the caller's list itself. getCount therefore follows whatever FullImageActivity
		// adds to it before setAdapter.
		this.imagePaths = images;
		
	}

	/* 
	 * Returns the number of imagePaths.
	 */
	@Override
	public int getCount() {
		return imagePaths.size();
	}

	
	/**
	 * This method handles making the view and laying each image onto each image view.
	 */
	@Override
	
	public Object instantiateItem(ViewGroup container, int position) {
		// The inflater is fetched again on every call. Each page gets its own inflated layout.
		inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.activity_detail_image, container,
				false);
		
		ImageView imgDisplay = viewLayout
				.findViewById(R.id.imageview_picture);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		 Glide.with(activity)
         .load(imagePaths.get(position))
         .fitCenter().into(imgDisplay);
		// The position tags the page, so FullImageActivity can find the one on screen.
		viewLayout.setTag(position);
		container.addView(viewLayout);

		return viewLayout;
	}

	/**
	 * Takes away the page that instantiateItem added.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check is enough because instantiateItem returns the page view itself as the
		// key.
		return view == object;
	}

	
    
}

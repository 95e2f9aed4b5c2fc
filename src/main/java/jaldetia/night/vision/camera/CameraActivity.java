/*
 * Runs a green-tinted camera preview with seek bars for zoom, tint strength and window brightness,
 * buttons to switch cameras, toggle the torch, capture and open the gallery, and an interstitial
 * ad that shows, once loaded, after captures and gallery opens. The surface callbacks open the
 * camera into the static camera field, start the preview and size the zoom bar; surfaceDestroyed
 * releases the camera and resets the static mode and camera id. A capture goes from onClick
 * through takePicture to pictureCallback, which crops the JPEG to the screen size and calls
 * saveCapturedImage. A background thread blends and writes the image, then posts 1 or 0 to
 * saveHandler for the result toast.
 */
package jaldetia.night.vision.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jaldetia.night.vision.adview.AdViewActivity;
import jaldetia.night.vision.adview.Utils;

public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener
{

	/**
	 * Static, so it outlives a single activity instance; null while no camera is open, which
	 * onClick checks before touching it.
	 */
	private static Camera camera = null;
	private SurfaceView cameraPreview;
	private SurfaceHolder surfaceHolder;
	private ImageView flashButton;
	private ImageView captureButton;
	private ImageView turnButton;
	private ImageView listButton;
	private SeekBar zoomSeekBar;
	/**
	 * 1 makes surfaceCreated open currentCameraId and 0 the default camera; switchCamera sets it
	 * and surfaceDestroyed resets it to 0.
	 */
	private static int dualCameraMode = 0;
	private int captureCount = 0;
	private boolean hasFlash;
	private InterstitialAd interstitialAd;
	private Bitmap capturedPhoto;
	private int systemBrightness;
	private VerticalSeekBar brightnessSeekBar, greenSeekBar;
	private Bitmap previewBitmap;
	int brightnessValue;
	private int screenHeight;
	private int screenWidth;

	/**
	 * Scales source so it just covers targetWidth by targetHeight, then cuts out the centre.
	 * Example: 4000x3000 into width 1080 and height 1920 gives scale min(3.70, 1.5625) = 1.5625, a
	 * 2560x1920 bitmap and a crop from x 740, y 0. Height comes before width in the parameters.
	 * Any exception, such as a null source, returns null.
	 */
	public static Bitmap cropBitmap(Bitmap source, int targetHeight, int targetWidth) {

		try {

			int width = source.getWidth();
			int height = source.getHeight();

			float scaleD = Math.min((float)width / (float)targetWidth, (float)height / (float)targetHeight);

			float newWidth = width * (1 / scaleD);
			float newHeight = height * (1 / scaleD);

			source = Bitmap.createScaledBitmap(source, (int) newWidth, (int) newHeight, true);

			int paddingX = (int)((newWidth - targetWidth) / 2.0f);
			int paddingY = (int)((newHeight - targetHeight) / 2.0f);

			return Bitmap.createBitmap(source, paddingX, paddingY, targetWidth, targetHeight);
		}catch (Exception e)
		{
			return null;
		}

	}

	/**
	 * The result takes bmp2's size; bmp1 is drawn opaque from the top-left and bmp2 over it at
	 * alpha 0 to 255, so any part of bmp1 beyond bmp2's size is cut off.
	 */
	public static Bitmap overlayBitmap(Bitmap bmp1, Bitmap bmp2, int alpha) {
	    Bitmap bmOverlay = Bitmap.createBitmap(bmp2.getWidth(), bmp2.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bmOverlay);
	    canvas.drawBitmap(bmp1, 0, 0, null);

	    Paint paint = new Paint();
	    paint.setAlpha(alpha);

	    canvas.drawBitmap(bmp2, 0, 0, paint);

	    return bmOverlay;
	}

	/**
	 * Changes only this window's brightness, mapping 0 to 255 onto 0.0 to 1.0; 128 gives about
	 * 0.50.
	 */
	private void setScreenBrightness(double brightnesValue)
	{
	    WindowManager.LayoutParams layout = getWindow().getAttributes();
	    layout.screenBrightness = (float) brightnesValue / 255;
	    getWindow().setAttributes(layout);
	    
	}

	/**
	 * Created as a field on the main thread, so messages from the save thread are handled there,
	 * where toasts and views may be touched.
	 */
	Handler saveHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// what 0 means the photo was not saved; any other value reports success.
			if (msg.what == 0)
			{
				Toast.makeText(CameraActivity.this, "Photo not Saved!", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(CameraActivity.this, "Photo Saved Successfully!", Toast.LENGTH_SHORT).show();
			}
			// Reapplies the zoom bar's value; zoomTo does nothing if it already equals
			// currentZoom.
			zoomTo(zoomSeekBar.getProgress(), false);
			// Takes the tint back from the opaque green that saveCapturedImage set for the capture.
			cameraPreview.setBackgroundColor(Color.argb(greenSeekBar.getProgress(), 0, 255, 0));
		}

	};

	/**
	 * Needs findViews first. Stores the screen size used to crop captures and registers this
	 * activity for the surface callbacks that open the camera.
	 */
	private void setupPreview()
	{
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		surfaceHolder = cameraPreview.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// The range 0 to 255 matches the system brightness setting, so its current value can seed
		// the bar directly.
		brightnessSeekBar.setMax(255);
		brightnessSeekBar.setKeyProgressIncrement(1);
		

	    try {
	        // Throws when the setting is absent; the bar then keeps its default progress.
	        systemBrightness = Settings.System.getInt(
	                getContentResolver(),
	                Settings.System.SCREEN_BRIGHTNESS
	            );
	        brightnessValue = systemBrightness;
	        brightnessSeekBar.setProgress(brightnessValue);
	    } catch (Exception e) {
	        Log.d("TAG", "Cannot access system brightness");
	        e.printStackTrace();
	    }
	    
	    
	    // Tint alpha runs from 0 to 220 and starts at 100, matching the colour set just below.
	    greenSeekBar.setMax(220);
	    greenSeekBar.setProgress(100);
	    cameraPreview.setBackgroundColor(Color.argb(100, 0, 255, 0));
	}

	/**
	 * Must run before setupPreview and setupListeners, which use these fields.
	 */
	private void findViews()
	{
		cameraPreview = findViewById(R.id.camerapreview);
		flashButton = findViewById(R.id.flash);
		captureButton = findViewById(R.id.capture);
		turnButton = findViewById(R.id.turn);
		zoomSeekBar = findViewById(R.id.zoom_seekbar);
		brightnessSeekBar = findViewById(R.id.sbBrightness);
		greenSeekBar = findViewById(R.id.sbGreen);
		listButton = findViewById(R.id.list);
	}

	private void setupListeners()
	{
		flashButton.setOnClickListener(this);
		captureButton.setOnClickListener(this);
		turnButton.setOnClickListener(this);
		listButton.setOnClickListener(this);

		zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Passes false so zoomTo does not set the bar again from inside the bar's own
				// listener.
				zoomTo(progress, false);
			}
		});
		
		brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						
					}
		
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}
		
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						
						// Low values clamp to 20, so this bar never takes the window below 20/255,
						// about 0.08, and the screen does not go fully dark.
						if (progress <= 20) {
							setScreenBrightness(20);
						} else {
							setScreenBrightness(progress);
						}
					}
				});
		
		greenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						
						
					}
		
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}
		
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						
						// The bar value is the alpha of the pure green drawn over the preview.
						cameraPreview.setBackgroundColor(Color.argb(progress, 0, 255, 0));
						
					}
				});

	}

	private InterstitialAd createInterstitialAd()
	{
		InterstitialAd interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener()
		{

			@Override
			public void onAdLoaded()
			{

			}

			@Override
			public void onAdFailedToLoad(int errorcode)
			{

			}

			@Override
			public void onAdClosed()
			{

			}
		});

		return interstitialAd;
	}

	private void loadInterstitialAd()
	{
		interstitialAd = createInterstitialAd();
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("").build();
		interstitialAd.loadAd(adRequest);
	}

	private void showInterstitialAd()
	{
		// Shows only when an ad exists and has loaded; otherwise nothing happens.
		if (interstitialAd != null && interstitialAd.isLoaded())
		{
			interstitialAd.show();
		}
	}

	/**
	 * Views are looked up before setupPreview and setupListeners use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));
		loadInterstitialAd();
		findViews();
		setupPreview();

		setupListeners();
	}

	/**
	 * Stops a running preview before rebinding it to the resized surface. Sets the zoom bar's
	 * range from the camera and restores currentZoom; any listener call this triggers is a no-op,
	 * because the value equals currentZoom.
	 */
	@SuppressWarnings("deprecation")
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{

		if (previewRunning)
		{
			camera.stopPreview();
			previewRunning = false;
		}

		if (camera != null)
		{
			Camera.Parameters p = camera.getParameters();
			try
			{
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
				previewRunning = true;

				if (p.isZoomSupported())
				{
					maxZoom = p.getMaxZoom();
					zoomSeekBar.setMax(maxZoom);
					zoomSeekBar.setProgress(currentZoom);
					zoomSeekBar.setVisibility(View.VISIBLE);
				}else
				{
					zoomSeekBar.setVisibility(View.GONE);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Opens the camera and sets its orientation: portrait gets a 90-degree preview and JPEG
	 * rotation, landscape none. previewRunning stays false here and is set by surfaceChanged.
	 */
	@SuppressWarnings("deprecation")
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			if (dualCameraMode == 1)
			{
				camera = Camera.open(currentCameraId);
			}
			else
			{
				camera = Camera.open();
			}
		}
		catch (Exception e)
		{
			// The camera could not be opened (another app may hold it): the screen stays without one.
			if (camera != null)
			{
				camera.release();
				camera = null;
			}
			return;
		}
		try
		{
			Camera.Parameters parameters = camera.getParameters();
			if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
			{
				parameters.set("orientation", "portrait");
				camera.setDisplayOrientation(90);
				parameters.setRotation(90);
			}
			else
			{
				parameters.set("orientation", "landscape");
				camera.setDisplayOrientation(0);
				parameters.setRotation(0);
			}

			camera.setParameters(parameters);
			camera.setPreviewDisplay(surfaceHolder);
		}
		catch (IOException e)
		{
			camera.release();
			camera = null;
			return;
		}
		camera.startPreview();
	}

	/**
	 * Resets the mode, the camera id, the flash button, the zoom and the preview flag so the next
	 * surfaceCreated opens the default camera at no zoom and surfaceChanged does not stop a released
	 * one.
	 */
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (camera != null)
		{
			camera.stopPreview();
			camera.release();
		}
		camera = null;
		dualCameraMode = 0;
		currentCameraId = 0;
		flashButton.setEnabled(true);
		currentZoom = 0;
		previewRunning = false;
	}
	
	// /////////////// Switch Camera from front to back
	private static int currentCameraId = 0;
	/**
	 * Torch state as last set by the flash button.
	 */
	private boolean flashOn = false;

	/**
	 * Toggles between camera ids 0 and 1, releasing the open camera first because a camera can
	 * have only one client at a time. Needs SDK above 9 and at least two cameras; otherwise only a
	 * dialog appears. The flash button stays disabled while id 1 is open.
	 */
	public void switchCamera()
	{
		if (Build.VERSION.SDK_INT > 9)
		{
			int numberOfCameras = Camera.getNumberOfCameras();
			if (numberOfCameras >= 2)
			{
				dualCameraMode = 1;
				camera.stopPreview();
				camera.release();
				switch (currentCameraId)
				{
				case 0: // Currently Back Camera
					camera = Camera.open(1);
					flashButton.setEnabled(false);
					camera.setDisplayOrientation(90);
					currentCameraId = 1; // Change to Front Camera Now
					break;
				case 1: // Currently Front Camera
					camera = Camera.open(0);
					flashButton.setEnabled(true);
					camera.setDisplayOrientation(90);
					currentCameraId = 0;
					break;
				}
				// The newly opened camera starts at no zoom.
				currentZoom = 0;
				zoomSeekBar.setProgress(0);
				try
				{
					camera.setPreviewDisplay(surfaceHolder);
					camera.setPreviewCallback(null);
					camera.startPreview();
				}
				catch (IOException e)
				{
					// After a failed rebind the camera is null, so onClick then ignores every
					// button except the gallery.
					camera.release();
					camera = null;
				}

			}
			else // Device Having only one Camera
			{
				dualCameraMode = 0;
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("Error");
				alertDialog.setMessage("Sorry, This Device Having Only one Camera");
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).show();
			}
		}
		else
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Error");
			alertDialog.setMessage("Sorry, This Device Does Not Support Dual Camera Feature");
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{

				public void onClick(DialogInterface dialog, int which)
				{
				}
			}).show();
		}
	}

	/**
	 * Builds a path in a folder under the external storage root, named IMG_ plus the local date
	 * and time to the second; the file itself is not created here. Two captures in the same second
	 * get the same name.
	 */
	@SuppressLint("SimpleDateFormat")
	private static File createImageFile()
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = formatter.format(new Date());
		File file = new File(Environment.getExternalStorageDirectory(), "Night Vision Camera");
		String fileName = "IMG_" + timeStamp + ".jpg";

		if (!file.exists())
		{
			if (!file.mkdirs())
			{
				Log.d("Night Vision Camera", "failed to create directory");
				// Returns null when the folder cannot be created, and the save then reports failure.
				return null;
			}
		}
		file = new File(file.getPath() + File.separator + fileName);
		return file;
	}

	/**
	 * Stays 0 until surfaceChanged reads it from the camera, so before then zoomTo clamps every
	 * value to 0.
	 */
	private int maxZoom = 0;
	/**
	 * Set when surfaceChanged or pictureCallback starts the preview; cleared by a capture and by
	 * surfaceDestroyed.
	 */
	private boolean previewRunning = false;
	private int currentZoom = 0;

	/**
	 * Clamps value into 0..maxZoom (45 with maxZoom 30 becomes 30), then applies it only if it
	 * differs from currentZoom and a camera is open. currentZoom changes only after setParameters
	 * succeeds. With changeInSeekBar true the bar is set to maxZoom minus the zoom, so 30 and 10
	 * give 20; every call in this class passes false.
	 */
	public void zoomTo(int value, boolean changeInSeekBar)
	{
		Log.d("TAG", "ZoomTo(): " + value);

		if (value < 0)
		{
			value = 0;
		}
		if (value > maxZoom)
		{
			value = maxZoom;
		}

		if (value != currentZoom && camera != null)
		{
			Camera.Parameters p = camera.getParameters();
			if (p.isZoomSupported())
			{
				Log.d("TAG", "zoom was: " + p.getZoom());
				p.setZoom(value);
				try
				{
					camera.setParameters(p);
					currentZoom = value;
					if (changeInSeekBar)
					{
						zoomSeekBar.setProgress(maxZoom - currentZoom);
					}
				}
				catch (RuntimeException e)
				{
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Opens the listing screen only when a network is available, then finishes this activity
	 * either way.
	 */
	@Override
	public void onBackPressed() {
		
		if(Utils.isNetworkAvailable(CameraActivity.this))
		{
			Intent intent = new Intent(getApplicationContext(),
					AdViewActivity.class);
			startActivity(intent);
		}
		finish();
	}
	
	public void onClick(View v)
	{
		// Without an open camera (opening it failed), only the gallery button acts.
		if (camera == null && v.getId() != R.id.list)
		{
			return;
		}
		switch (v.getId())
		{
		case R.id.turn:
			switchCamera();
			break;

		case R.id.capture:
			
			// Asynchronous; saving happens in pictureCallback once the JPEG is ready. takePicture stops
			// the preview and fails while it is stopped, so a tap before pictureCallback restarts it
			// takes nothing.
			if (!previewRunning)
			{
				break;
			}
			previewRunning = false;
			camera.takePicture(null, null, pictureCallback);
			captureCount++;
			showInterstitialAd();
			break;

		case R.id.flash:

			// Flash support is checked on every tap; without it only a dialog appears.
			hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
			if (hasFlash)
			{
				Camera.Parameters p = camera.getParameters();
				{
					if (flashOn)
					{
						p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						camera.setParameters(p);
						camera.stopPreview();
						camera.startPreview();
						flashOn = false;
					}
					else
					{
						p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						camera.setParameters(p);
						camera.startPreview();
						flashOn = true;
					}
				}
			}
			else
			{
				AlertDialog alert = new AlertDialog.Builder(CameraActivity.this).create();
				alert.setTitle("Error");
				alert.setMessage("Sorry, This Device Does Not Support Flash Light!");

				alert.setButton("Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				alert.show();
			}
			break;

		case R.id.list:
			Intent intent = new Intent(CameraActivity.this, NightGalleryActivity.class);
			startActivity(intent);
			showInterstitialAd();
			break;

		}
	}

	/**
	 * Paints the preview opaque green and snapshots the view's drawing cache, which holds the
	 * view's own drawing, here that green background. A background thread draws capturedPhoto
	 * under this layer at alpha green bar plus 15 (15 to 235) and writes a JPEG at quality 90. It
	 * posts 1 to saveHandler on success and 0 on any failure: no snapshot, no folder, a stream
	 * error or any other exception, such as a null capturedPhoto.
	 */
	public void saveCapturedImage()
	{
		cameraPreview.setBackgroundColor(Color.GREEN);
		cameraPreview.setDrawingCacheEnabled(true);
		cameraPreview.buildDrawingCache();
		cameraPreview.refreshDrawableState();

		new Thread()
		{
			public void run()
			{
				try
				{

					previewBitmap = cameraPreview.getDrawingCache();

					if (previewBitmap != null)
					{

						File imageFile = createImageFile();

						if (imageFile != null)
						{
							Bitmap newBitmap = overlayBitmap(capturedPhoto, previewBitmap, greenSeekBar.getProgress() + 15);

							FileOutputStream outStream = null;

							// Removes a file left by another capture in the same second, so the
							// later capture replaces it.
							if (imageFile.exists())
							{
								imageFile.delete();
							}
							try
							{
								outStream = new FileOutputStream(imageFile);
								newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
								outStream.flush();
								outStream.close();

							}
							catch (FileNotFoundException e)
							{
								saveHandler.sendEmptyMessage(0);
								return;
							}
							catch (IOException e)
							{
								saveHandler.sendEmptyMessage(0);
								return;
							}

							saveHandler.sendEmptyMessage(1);
						}
						else
						{
							saveHandler.sendEmptyMessage(0);
						}

					}
					else
					{
						saveHandler.sendEmptyMessage(0);
					}
				}
				catch (Exception ex)
				{
					saveHandler.sendEmptyMessage(0);
				}
			}

		}.start();
	}

	/**
	 * Runs once the JPEG is ready: decodes it, crops it to the screen size (height first) and
	 * starts the save. It then restarts the preview that takePicture stopped and sets
	 * previewRunning so captures work again. A failed decode or crop leaves capturedPhoto null,
	 * and the save reports failure.
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback()
	{
		public void onPictureTaken(byte[] data, Camera camera)
		{
			capturedPhoto = BitmapFactory.decodeByteArray(data, 0, data.length);

			capturedPhoto = CameraActivity.cropBitmap(capturedPhoto, screenHeight, screenWidth);

			saveCapturedImage();
			camera.startPreview();
			previewRunning = true;
		}
	};
}

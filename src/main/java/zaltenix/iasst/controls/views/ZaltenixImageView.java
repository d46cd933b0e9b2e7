/*
 * Wraps an ImageView that loads pictures through Universal Image Loader, one loader shared by
 * every instance and set up by the first one built. SetSrc turns a source string into a loader
 * URI: web URLs as given, absolute paths as file URIs, .jpg or .png names as assets under Modules
 * if that file exists and Images otherwise, empty or "undefined" as a placeholder. It then
 * displays the image on the UI thread with a fade-in or rounded displayer and applies the stored
 * scale type. Static helpers save a remote image to a folder and decode bitmaps from Base64 or a
 * file; CloneView rebuilds a copy from the stored source.
 */
package zaltenix.iasst.controls.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import zaltenix.iasst.controls.R;
import zaltenix.iasst.controls.common.ZaltenixFile;
import zaltenix.iasst.controls.common.ZaltenixThread;
import zaltenix.iasst.controls.interfaces.IZaltenixBaseView;
import zaltenix.iasst.device.BaseRunnable;

@SuppressLint("DefaultLocale")
public class ZaltenixImageView extends LinearLayout implements IZaltenixBaseView {

	protected ImageView imageview;
	/**
	 * Shared by all instances and set up only by the first Init.
	 */
	public static ImageLoader imageLoader;
	/**
	 * Read when SetSrc runs, so set it before calling SetSrc.
	 */
	public boolean isround = false;
	/**
	 * Null means SetSrc uses CENTER_CROP.
	 */
	ScaleType scaleType = null;

	public ZaltenixImageView(Context context) {
		super(context);
		Init(context);
	}

	public ZaltenixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	private void Init(Context context) {
		LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(lp);

		imageview = new ImageView(context);
		LayoutParams fp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(imageview, fp);
		setGravity(Gravity.CENTER);

		// Later instances keep this setup: 3 loading threads, newest request first (LIFO), a 2 MB
		// weak memory cache, 5 s connect and 30 s read timeouts.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPoolSize(3)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new WeakMemoryCache())
					.memoryCacheSize(2 * 1024 * 1024)
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
					.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)).writeDebugLogs().build();

			imageLoader.init(config);

		}

	}

	/**
	 * ScaleType.valueOf throws IllegalArgumentException for a name that is not a ScaleType
	 * constant. The type is kept so later SetSrc calls apply it again.
	 */
	public void SetScalcType(final String type) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageview.setScaleType(ImageView.ScaleType.valueOf(type));
				scaleType = ScaleType.valueOf(type);
			}
		});
	}

	public static void SaveImage(final String url) {
		// fetched in the background and kept in the public folder under the url's file name
		new ZaltenixThread(new BaseRunnable() {
			@Override
			public void run() {
				try {
					String name = ZaltenixFile.FormatImageName(url);
					// The folder is created first so saveFile has somewhere to write; an
					// IOException is only printed.
					new File(ZaltenixFile.GetSystemPath()).mkdirs();
					InputStream is = new URL(url).openStream();
					ZaltenixFile.saveFile(is, name, ZaltenixFile.GetSystemPath() + name, ZaltenixFile.GetSystemPath());
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Source string as given to SetSrc, before mapping; CloneView loads it again.
	 */
	String url = "";

	public void SetSrc(String url) {
		SetSrc(url, true);
	}

	public void SetSrc(String url, boolean showLoading) {

		this.url = url;

		BitmapDisplayer bd = new FadeInBitmapDisplayer(300);
		if (isround) {
			// A rounded displayer with radius 50 takes the place of the fade-in.
			bd = new RoundedBitmapDisplayer(50);
		}

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.nopic)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnLoading(R.drawable.nopic).showImageOnFail(R.drawable.nopic).resetViewBeforeLoading(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).displayer(bd).build();

		if (url.contains("http://") == false && url.contains("https://") == false) {
			if (url.startsWith("/")) {
				url = Scheme.FILE.wrap(url);
			} else if (url.toLowerCase().contains(".jpg") || url.toLowerCase().contains(".png")) {
				try {
					// The asset is opened only to test that it exists; open throws if it is
					// missing, which picks Images.
					InputStream is = getResources().getAssets().open("Modules/" + url);
					if (is != null) {
						is.close();
						url = "assets://Modules/" + url;
					} else {
						url = "assets://Images/" + url;
					}
				} catch (IOException e) {
					url = "assets://Images/" + url;
				}
			}
		}

		// Empty and "undefined" skip the mapping above, as they hold no .jpg or .png, so they
		// reach this check.
		if (url.equals("") || url.equals("undefined")) {
			url = "assets://Images/news_nopic.png";
		}

		final String url2 = url;

		final ZaltenixImageView view = this;

		((Activity) this.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageLoader.displayImage(url2, view.imageview, options, null, new ImageLoadingProgressListener() {

					@Override
					public void onProgressUpdate(String imageUri, View imageView, int current, int total) {
						// Logs only finished downloads of http URIs.
						if (current == total && imageUri.contains("http:")) {
							Log.i("ImageLoaderProgress", "onProgressUpdate " + total + " " + imageUri);
						}
					}
				});

				// The scale type is set again after each load, with CENTER_CROP when none was
				// chosen.
				if (view.scaleType != null) {
					view.imageview.setScaleType(scaleType);
				} else {
					view.imageview.setScaleType(ScaleType.CENTER_CROP);
				}
			}
		});
	}

	/**
	 * Returns null when the input does not decode. Base64.decode throws IllegalArgumentException
	 * on bad input, which is swallowed, and decodeByteArray returns null for bytes it cannot
	 * decode.
	 */
	public Bitmap GetBase64String(String base64String) {
		Bitmap bitmap = null;

		try {
			byte[] data = Base64.decode(base64String, Base64.DEFAULT);

			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {

		} catch (OutOfMemoryError e) {
			Log.e("js:", "GetBase64String OutOfMemoryError");
			System.gc();
			return bitmap;
		}
		return bitmap;
	}

	/**
	 * Uses available() as the file size in KB to choose inSampleSize: 100 KB or less gives 1, 250
	 * KB gives 2 plus 1 for the remainder = 3, 5000 KB gives 50, which is capped to 30. Returns
	 * null after an OutOfMemoryError or IOException.
	 */
	public static Bitmap GetLocalBitmapCore(FileInputStream fis) {
		try {

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;

			// sample size grows with the file size in KB, capped at 30
			int s = fis.available() / 1024;
			int sampleSize = 1;
			if (s <= 100) {
				sampleSize = 1;
			} else {
				sampleSize = s / 100;
				if ((s % 100) > 0)
					sampleSize++;
			}

			if (sampleSize > 30)
				sampleSize = 30;
			options.inSampleSize = sampleSize;
			Log.i("js:", "GetLoacalBitmapCore size " + sampleSize);
			Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
			fis.close();
			return bitmap;
		} catch (OutOfMemoryError e) {
			Log.e("js:", "GetLoacalBitmapCore OutOfMemoryError");
			System.gc();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public View CloneView() {
		// The copy takes the base view properties, roundness and source, and loads its image on
		// its own.
		ZaltenixImageView view = new ZaltenixImageView(this.getContext());
		ZaltenixBaseView.Clone(view, this);
		view.isround = isround;
		view.SetSrc(url);
		return view;
	}
}

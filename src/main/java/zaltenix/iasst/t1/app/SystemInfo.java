/*
 * Holds app-wide static state shared by the screens: the host activity and context, screen size in
 * pixels, a shared image loader with default display options, and a ViewFlipper used as a stack of
 * screens. Init(url, token) configures the HTTP layer. Init(activity, context, viewFlipper) must
 * run before the navigation, unit-conversion, colour and location helpers, because they all read
 * the fields it sets. ShowNext pushes a screen onto the flipper. The ShowPrevious overloads step
 * back and leave removal of the top child to RemoveView, which waits 300 ms and then removes it
 * through a handler; isShowPrevious blocks further back requests until then.
 */
package zaltenix.iasst.t1.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.Timer;
import java.util.TimerTask;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.device.interfaces.ILocationListenner;
import zaltenix.iasst.device.location.Loaction;
import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.database.HttpDatabase;
import zaltenix.iasst.t1.database.T1HttpDatabase;
import zaltenix.iasst.t1.view.IT1BackView;

public class SystemInfo {
	public static Activity activity;
	public static Context context;
	public static int width;
	public static int height;
	public static ViewFlipper viewFlipper;
	public static LayoutInflater inflater;
	public static ImageLoader imageLoader;
	/**
	 * Set when a back transition starts and cleared by the RemoveView timer task, so back requests
	 * made during the 300 ms removal delay are ignored.
	 */
	public static boolean isShowPrevious;
	/**
	 * Number of screens pushed past the first; ShowNext adds one and ShowPrevious subtracts the
	 * number of screens popped.
	 */
	public static int index;
	public static DisplayImageOptions displayImageOptions =
	        new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.nopic).showImageOnFail(R.drawable.nopic)
	                                         .resetViewBeforeLoading(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
	                                         .considerExifParams(true).build();

	/**
	 * The server address and token are stored before HttpDatabase.Init runs, so that
	 * initialisation sees the new values.
	 */
	public static void Init(String url, String token) {
		T1HttpDatabase.serverUrl = url;
		T1HttpDatabase.token = token;
		HttpDatabase.Init();
	}

	public static void Init(Activity activity, Context context, ViewFlipper viewFlipper) {
		SystemInfo.activity = activity;
		SystemInfo.context = context;
		SystemInfo.viewFlipper = viewFlipper;
		inflater = LayoutInflater.from(context);
		// Create global configuration and initialize ImageLoader with this config
		imageLoader = ImageLoader.getInstance();
		// Three low-priority loader threads, LIFO order so the newest request loads first, a weak
		// 2 MB memory cache, and 5 s connect and 30 s read timeouts.
		ImageLoaderConfiguration config =
		        new ImageLoaderConfiguration.Builder(context).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
		                                                     .denyCacheImageMultipleSizesInMemory().memoryCache(new WeakMemoryCache()).memoryCacheSize(2 * 1024 * 1024) // 内存缓存大小
		                                                     .tasksProcessingOrder(QueueProcessingType.LIFO).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
		                                                     .writeDebugLogs()
		                                                     .build();
		imageLoader.init(config);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	public static void ShowNext(IT1BackView t1View) {
		View view = t1View.GetMainView();
		// The tag links the view back to its controller so that ShowPrevious() can ask it to
		// handle back itself.
		view.setTag(t1View);
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.left_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.left_out));
		viewFlipper.addView(t1View.GetMainView());
		viewFlipper.showNext();
		index++;
	}

	public static void ShowPrevious(int i) {
		if (isShowPrevious)
			return;
		isShowPrevious = true;
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.right_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.right_out));
		// With 5 children and i = 2, child 2 is shown, then two delayed RemoveView calls each drop
		// the last child, leaving children 0 to 2 with the displayed one on top.
		viewFlipper.setDisplayedChild(viewFlipper.getChildCount() - i - 1);
		for (int j = 0; j < i; j++) {
			RemoveView();
		}
		index = index - i;
	}

	public static void ShowPrevious() {
		if (isShowPrevious)
			return;
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.right_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.right_out));
		View view = viewFlipper.getCurrentView();
		if (view.getTag() != null && view.getTag() instanceof IT1BackView) {
			IT1BackView t1View = (IT1BackView) view.getTag();
			// A true result means the screen handled back itself, so nothing is popped and
			// isShowPrevious stays false.
			if (t1View.ShowBack()) {
				return;
			}
		}
		isShowPrevious = true;
		viewFlipper.showPrevious();
		// The child is removed after the delay, so the outgoing view is still attached while its
		// animation plays.
		RemoveView();
		index--;
	}

	public static void RemoveView() {
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The timer thread must not touch views, so it posts message 1 to the handler,
				// which removes the view. Every call creates a new Timer.
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
				isShowPrevious = false;
			}
		};
		timer.schedule(task, 300);
	}

	final static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Always removes the last child, which is the one ShowNext appended, not
					// necessarily the one being displayed.
					viewFlipper.removeViewAt(viewFlipper.getChildCount() - 1);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest integer: 11 dp at density 1.5 gives
		// 16.5 + 0.5 = 17 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// 25 px at density 1.5 gives 16.67 + 0.5, truncated to 17 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int getColor(int color) {
		return context.getResources().getColor(color);
	}

	public static void GetLocation(final BaseRunnable run) {
		// The listener is registered before GetLocation starts the request. Latitude and longitude
		// are dropped, and only the address reaches the caller, as run.data on the UI thread.
		Loaction.Init(activity, new ILocationListenner() {

			@Override
			public void RunJs(String latitude, String longitude, final String address) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Log.i("js", "#GetGPSInfo RunJs");
						run.data = address;
						run.run();
					}
				});
			}
		});
		Loaction.GetLocation();

	}

	public static void StopLocation() {
		Loaction.Stop();
	}
}

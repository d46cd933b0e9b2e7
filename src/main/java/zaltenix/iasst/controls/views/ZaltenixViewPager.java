/*
 * Shows a list of image paths or URLs as swipeable pages, one ZaltenixMatrixImageView per entry,
 * loaded through the shared Universal Image Loader instance. init resolves each entry to a
 * loadable URI and builds the view list before it installs the page listener and the adapter that
 * read that list. The page listener reports the swipe direction to callback and tracks the current
 * page in mCurrentItem. While a child image signals a drag through startDrag and stopDrag,
 * interception is off, so the gesture reaches the image instead of turning the page. The context
 * must be an Activity, because work is posted with runOnUiThread.
 */
package zaltenix.iasst.controls.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.controls.R;
import zaltenix.iasst.controls.interfaces.IZaltenixImageViewMove;

public class ZaltenixViewPager extends ViewPager implements ZaltenixMatrixImageView.OnMovingListener
{

	private Context mContext = null;

	private ZaltenixViewPager self = this;
	private boolean mChildIsBeingDragged = false; // 允许父类拦截的标记
	/**
	 * Last selected page; onPageSelected reads it as the page being left before it overwrites it.
	 */
	private int mCurrentItem = 0;
	
	public IZaltenixImageViewMove callback = null;
	
	public ZaltenixViewPager(Context context)
	{
		super(context);
		mContext = context;
		initImageLoader();
	}

    public class MyOnPageChangeListener implements OnPageChangeListener
    {       
        @Override
        public void onPageSelected(int position) 
        {       
        	if(callback != null)
        	{
        		// 1: moved forward, 2: moved back
        		callback.Move(position > mCurrentItem ? 1 : 2);
        	}
        	
            // Yields null when the remembered index is past the end of the list, e.g. index 2
            // after the list shrank to two views, so the reset is skipped.
            ZaltenixMatrixImageView imgView = mCurrentItem < viewList.size() ? viewList.get(mCurrentItem) : null;

            if(imgView != null)
            {               
                imgView.resetSize();
            }
            
            mCurrentItem = position;
        }               
        @Override
        public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
            //Nothing to do
        }               
        @Override
        public void onPageScrollStateChanged(int state) {
           //Nothing to do 
        }       
    }
	
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private void initImageLoader()
	{
		mImageLoader = ImageLoader.getInstance();

		// Configures the process-wide singleton: three low-priority threads, one cached size per
		// image, a weak memory cache capped at 2 MB, newest requests first, and 5 s connect and 30
		// s read timeouts.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).threadPoolSize(3) // 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache()) // 弱引用缓存
				.memoryCacheSize(2 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(mContext, 5 * 1000, 30 * 1000)).writeDebugLogs().build();
		mImageLoader.init(config);

		BitmapDisplayer fadeInBitmapDisplayer = new FadeInBitmapDisplayer(300);
		// Uses one placeholder for loading, an empty URI and failure; images are cached on disk,
		// subsampled as RGB_565 with EXIF orientation applied, and fade in over 300 ms.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.nopic)
				.showImageOnLoading(R.drawable.nopic)
				.showImageOnFail(R.drawable.nopic).resetViewBeforeLoading(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).displayer(fadeInBitmapDisplayer)
				.build();
	}

	private List<ZaltenixMatrixImageView> viewList;
	public void init(List<String> urlList)
	{
		// viewList must exist before the adapter is set, since getCount and instantiateItem read
		// it.
		loadImage(urlList);
		
		self.setOnPageChangeListener(new MyOnPageChangeListener());  

		final ViewPagerAdapter vPagerAdapter = new ViewPagerAdapter();
		((Activity) mContext).runOnUiThread(new Runnable()
		{
			public void run()
			{
				self.setAdapter(vPagerAdapter);
			}
		});
	}

	public void SetShowIndex(int index)
	{
		setCurrentItem(index);
		// Set directly so that the next onPageSelected computes the direction from this index.
		mCurrentItem = index;
	}
	
	private void loadImage(List<String> urlList)
	{
		viewList = new ArrayList<ZaltenixMatrixImageView>();

		for (String img : urlList)
		{
			final String url = handleUrl(img);

			final ZaltenixMatrixImageView imageView = new ZaltenixMatrixImageView(mContext);
			imageView.setOnMovingListener(self);
			viewList.add(imageView);

			((Activity) mContext).runOnUiThread(new Runnable()
			{
				public void run()
				{
					mImageLoader.displayImage(url, imageView, mOptions);
				}
			});
		}
	}

	private String handleUrl(String url)
	{
		if (!url.contains("http://") && !url.contains("https://"))
		{
			if (url.startsWith("/"))
			{
				url = ImageDownloader.Scheme.FILE.wrap(url);
			} else if (url.toLowerCase().contains(".jpg") || url.toLowerCase().contains(".png"))
			{
				try
				{
					// Opening only checks that the asset exists; a missing asset throws
					// IOException, which selects the Images folder.
					InputStream is = getResources().getAssets().open("Modules/" + url);
					if (is != null)
					{
						is.close();
						url = "assets://Modules/" + url;
					}
					else
						url = "assets://Images/" + url;
				} catch (IOException e)
				{
					url = "assets://Images/" + url;
				}
			}
		}

		if (url.equals("") || url.equals("undefined"))
		{
			url = "assets://Images/news_nopic.png";
		}
		return url;
	}

	/**
	 * Each view is its own page key; getItemPosition returns POSITION_NONE for views no longer in
	 * viewList, so the pager drops them.
	 */
	public class ViewPagerAdapter extends PagerAdapter
	{
		// 获取当前窗体界面数
		@Override
		public int getCount()
		{
			return viewList.size();
		}

		// 断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		// 是从ViewGroup中移出当前View
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}

		// 这个方法用来实例化页卡
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(viewList.get(position));

			return viewList.get(position);
		}

		@Override
		public int getItemPosition(Object object)
		{
			int index = viewList.indexOf(object);

			if (index == -1)
				index = POSITION_NONE;

			return index;
		}

		public void removeView(ViewPager pager, int index)
	    {
	        // Detaching and reattaching the adapter forces the pager to rebuild its pages from the
	        // shortened list.
	        pager.setAdapter(null);
	        viewList.remove(index);
	        pager.setAdapter(this);
	    }
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (mChildIsBeingDragged == true)
		{
			return false;
		}
		
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void startDrag()
	{
		mChildIsBeingDragged = true;
	}

	@Override
	public void stopDrag()
	{
		mChildIsBeingDragged = false;		
	}
	
	/**
	 * Returns the page now shown: the same index, or one less if the last page was removed, e.g.
	 * removing index 2 of three shows page 1; removing the only page returns -1.
	 */
	public int RemoveImage(int index)
	{
		ViewPagerAdapter adapter = (ViewPagerAdapter)getAdapter();
		
		adapter.removeView(self, index);
		
		if(index == adapter.getCount())
			--index;

		setCurrentItem(index);
		
		return index;
	}
}

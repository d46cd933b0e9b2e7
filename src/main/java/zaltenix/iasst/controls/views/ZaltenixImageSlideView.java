/*
 * Shows downloaded images as pages of a horizontal paging scroll view, with a page indicator that
 * follows the scroll. Init inflates the layout, links page changes to the indicator and puts one
 * horizontal row inside the scroll view. AddImages sets the indicator count, downloads all images
 * on a background thread, then on the UI thread adds one image view per slot, each as large as the
 * scroll view. The context must be an Activity for that last step.
 */
package zaltenix.iasst.controls.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import zaltenix.iasst.controls.R;
import zaltenix.iasst.controls.interfaces.IZaltenixScrollPageView;

public class ZaltenixImageSlideView extends LinearLayout {
	private LayoutInflater mInflater;
	private LinearLayout imagesview;
	private String[] urls;
	private Bitmap[] img;
	private ZaltenixPageIndexView pIndexView;
	private ZaltenixScrollPageView scrollView;

	public ZaltenixImageSlideView(Context context) {
		super(context);
		Init();
	}

	public void Init() {
		mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		RelativeLayout mainview = (RelativeLayout) mInflater.inflate(
				R.layout.teculimageslide, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(mainview, lp);

		pIndexView = (ZaltenixPageIndexView) mainview
				.findViewById(R.id.ZaltenixPageIndex);

		scrollView = (ZaltenixScrollPageView) mainview
				.findViewById(R.id.ZaltenixScroll);
		// The scroll view reports each new page index and the indicator moves to it.
		scrollView.setOnScrollListener(new IZaltenixScrollPageView() {

			@Override
			public void onScroll(int pageIndex) {
				pIndexView.SetIndex(pageIndex);
			}
		});

		imagesview = new LinearLayout(getContext());
		imagesview.setOrientation(HORIZONTAL);

		// The row is the scroll view's content; each page is one image in it.
		scrollView.addView(imagesview);
	}

	/**
	 * Runs on the caller's thread and touches the indicator directly. Nothing here clears the row,
	 * so a second call adds its pages after the first set.
	 */
	public void AddImages(final String[] urlStrings) {

		urls = urlStrings.clone();
		img = new Bitmap[urls.length];
		pIndexView.SetCount(urls.length);
		final ZaltenixImageSlideView view = this;
		GetLocalOrNetBitmap(urls, new Runnable() {
			@Override
			public void run() {
				((Activity) view.getContext())
						.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Size is read once when the downloads end, e.g. a 720x400 scroll
								// view gives every image 720x400, one per page.
								int w = scrollView.getWidth();
								int h = scrollView.getHeight();

								// Null slots from failed downloads still get an empty image view,
								// so the page count matches the indicator count.
								for (int i = 0; i < img.length; i++) {
									ImageView imageView = new ImageView(
											view.getContext());
									imageView.setImageBitmap(img[i]);
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
											w, h);
									imagesview.addView(imageView, lp);
								}
							}
						});
			}
		});

	}

	/**
	 * Same download loop as the flipper view: r runs from finally on the background thread, after
	 * all URLs or after the first IOException.
	 */
	public void GetLocalOrNetBitmap(final String[] urls, final Runnable r) {
		// this set's own array: a set added meanwhile has a new one
		final Bitmap[] images = img;
		Thread th = new Thread() {
			@Override
			public void run() {
				BufferedInputStream in = null;
				BufferedOutputStream out = null;
				try {
					for (int i = 0; i < urls.length; i++) {
						URL url = new URL(urls[i]);
						in = new BufferedInputStream(url.openStream(), 2048);
						final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
						out = new BufferedOutputStream(dataStream, 2048);
						copy(in, out);
						out.flush();

						byte[] data = dataStream.toByteArray();
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length);
						images[i] = bitmap;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (r != null) {
						r.run();
					}
				}
			}
		};
		th.start();
	}

	/**
	 * Copies in 2048-byte chunks until end of stream without closing either stream.
	 */
	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] b = new byte[2048];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}
}

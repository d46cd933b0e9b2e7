/*
 * Shows one downloaded image at a time from a set of URLs and pages through the set with fling
 * gestures on a scalable image view. AddImages replaces the URL and bitmap arrays on the UI
 * thread, resets the position to 0 and starts a background download that shows image 0 when it
 * ends. onSizeChanged rebuilds the child view at the new size, wires the fling and zoom listeners
 * to it and shows the current image again. SetScaleImageView sizes that child to the bitmap's
 * proportions and centres it. Display work is posted with runOnUiThread, so the context must be an
 * Activity.
 */
package zaltenix.iasst.controls.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ZaltenixImageFlipperView extends FrameLayout {
	private Context context;
	/**
	 * Position in img of the shown image; flings keep it between 0 and img.length - 1.
	 */
	private int index = 0;
	private String[] urls;
	/**
	 * Filled in from the download thread; a slot stays null until its image is decoded, and for
	 * good if its download failed.
	 */
	private Bitmap[] img;
	private ZaltenixScaleImageView touchView;
	/**
	 * Size from the last onSizeChanged, and 0 before the first layout.
	 */
	private int imgDisplayW, imgDisplayH;
	private int imgW, imgH;
	ZaltenixScaleImageView.FlingListenner flistenner;
	ZaltenixScaleImageView.ZoomListenner zlistenner;
	private ZaltenixImageFlipperView self = this;

	public ZaltenixImageFlipperView(Context context) {
		super(context);

		this.context = context;
		Init();
	}

	public void Init() {

		// Zoom events are taken but ignored.
		zlistenner = new ZaltenixScaleImageView.ZoomListenner() {
			@Override
			public void doZoom(int w, int h) {
			}
		};

		flistenner = new ZaltenixScaleImageView.FlingListenner() {
			@Override
			public void doFling(int direction) {
				// LEFT moves to the next image, RIGHT to the previous one
				if (direction == ZaltenixScaleImageView.LEFT) {
					// At the last image the index does not move but the image is shown again, e.g.
					// with 3 images at index 2, LEFT keeps index 2.
					if (index < img.length - 1) {
						index++;
					}
					Log.i("js", "to right, index=" + index);
					SetScaleImageView(index);
				} else if (direction == ZaltenixScaleImageView.RIGHT) {
					if (index > 0) {
						index--;
					}
					Log.i("js", "to left, index=" + index);
					SetScaleImageView(index);

				}
			}
		};

	}

	/**
	 * Downloads the URLs in order on a new thread and writes each bitmap into the array captured
	 * above. r runs from finally on that same thread, after all images or after the first
	 * IOException, which leaves the later slots null. Any view work in r must be posted to the UI
	 * thread.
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
						in.close();

						// decodeByteArray returns null for bytes it cannot decode, so such a slot
						// stays empty.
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
	 * Copies in 2048-byte chunks until end of stream; closing the streams is left to the caller.
	 */
	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] b = new byte[2048];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		imgDisplayW = w;
		imgDisplayH = h;

		// one image view, made for the new size, showing the current image
		if (touchView != null)
			removeView(touchView);
		// The image view takes its size when it is built, so a size change needs a new one.
		touchView = new ZaltenixScaleImageView(context, imgDisplayW, imgDisplayH);

		touchView.setZlistenner(zlistenner);
		touchView.setFlingListenner(flistenner);

		addView(touchView);
		// Before AddImages img is null and nothing is shown.
		SetScaleImageView(index);
	}

	public ZaltenixScaleImageView getView() {
		return touchView;
	}

	public void show() {
		touchView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		touchView.setVisibility(View.GONE);
	}

	/**
	 * Posted to the UI thread, so the download thread can call it. The parameter hides the index
	 * field; callers pass that field or 0.
	 */
	public void SetScaleImageView(final int index) {

		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (img == null || img.length == 0)
					return;
				
				// Only reached before any size change; this view gets the current display size and
				// no fling or zoom listeners.
				if (touchView == null) {
					touchView = new ZaltenixScaleImageView(context, imgDisplayW,imgDisplayH);
					self.addView(touchView);
				} else {
					touchView.clearAnimation();
					touchView.setImageBitmap(null);	
				}
				
				// A null slot (not yet downloaded, or failed) leaves the view cleared.
				Bitmap bitmap = img[index];
				if (bitmap == null)
					return;
				imgW = bitmap.getWidth();
				imgH = bitmap.getHeight();

				touchView.setImageBitmap(bitmap);

				int layout_w = imgDisplayW;
				int layout_h = imgDisplayH;

				// Wide or square images fill the display width, e.g. 1080 wide and a 2000x1000
				// bitmap give height (int)(1000 * 0.54) = 540. Tall images keep the display
				// height, and width scales by (display height - 460) / image height, e.g. 1920 and
				// a 1000x2000 bitmap give 730.
				if (imgW >= imgH) {
					if (layout_w == imgDisplayW) {
						layout_h = (int) (imgH * ((float) imgDisplayW / imgW));
					}
				} else {
					if (layout_h == imgDisplayH) {
						layout_w = (int) (imgW * ((float) (imgDisplayH - 460) / imgH));
					}
				}

				LayoutParams flLayoutParams = new FrameLayout.LayoutParams(
						layout_w, layout_h);
				flLayoutParams.gravity = Gravity.CENTER;
				touchView.setLayoutParams(flLayoutParams);

			}
		});

	}

	/**
	 * Replaces the whole set; image 0 shows only after the download thread finishes or stops.
	 */
	public void AddImages(final String[] urlStrings) {

		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				urls = urlStrings.clone();
				img = new Bitmap[urls.length];
				index = 0;
				GetLocalOrNetBitmap(urls, new Runnable() {

					@Override
					public void run() {
						SetScaleImageView(0);
					}
				});

			}
		});

	}
}

/*
 * Builds a horizontally scrolling row of thumbnail tiles, each inflated from a layout holding a
 * ZaltenixImageView that loads its URL. Tapping a tile reports its position to one callback. The
 * Layouts list mirrors the row's children in order, so a tile's number is its list position, and
 * RemoveImage renumbers all listeners after a removal. Adding and removing tiles is posted to the
 * UI thread, but RemoveAllImages runs on the caller's thread.
 */
package zaltenix.iasst.controls.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.controls.R;
import zaltenix.iasst.controls.interfaces.IZaltenixImagesViewClick;

public class ZaltenixImageTabView extends LinearLayout {
	private LayoutInflater mInflater;
	/**
	 * Tiles in display order; a tile's position here is the index its click reports.
	 */
	private List<LinearLayout> Layouts;
	/**
	 * May be null, and clicks are then ignored.
	 */
	private IZaltenixImagesViewClick callback = null;
	private LinearLayout imagesview = null;

	public ZaltenixImageTabView(Context context) {
		super(context);
		Init();
	}

	public ZaltenixImageTabView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Init();
	}

	public void Init() {

		HorizontalScrollView scrollview = new HorizontalScrollView(getContext());

		imagesview = new LinearLayout(getContext());
		imagesview.setOrientation(HORIZONTAL);

		scrollview.addView(imagesview);
		scrollview.setHorizontalScrollBarEnabled(false);
		LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(scrollview, lp);

		Layouts = new ArrayList<LinearLayout>();

		mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Builds one tile 90 px wide with a 20 px right margin. The image and its layout both get a
	 * listener, so a tap on either reports the same index.
	 */
	private void AddImageCore(final String url, final int index) {

		LinearLayout layout = (LinearLayout) mInflater.inflate(
				R.layout.teculimagelayout, null);

		ZaltenixImageView view = (ZaltenixImageView) layout
				.findViewById(R.id.ZaltenixImageLayoutImage);
		view.SetSrc(url);
		view.SetScalcType("CENTER_CROP");
		SetClick(view, index, callback);
		Layouts.add(layout);
		SetClick(layout, index, callback);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(90,
				LayoutParams.MATCH_PARENT);
		lp.setMargins(0, 0, 20, 0);
		imagesview.addView(layout, lp);
	}

	/**
	 * Replaces any earlier listener on the view, which is how RemoveImage renumbers tiles.
	 */
	private void SetClick(View layout, final int index,
			final IZaltenixImagesViewClick callback) {
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// the callback set last, also when it was set after this image came
				if (ZaltenixImageTabView.this.callback != null) {
					ZaltenixImageTabView.this.callback.Click(index);
				}
			}
		});
	}

	public void SetImageClick(IZaltenixImagesViewClick callback) {
		this.callback = callback;
	}

	public void AddImage(final String url) {
		((Activity) getContext()).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The index is the list size when the post runs, so tiles are numbered 0, 1, 2 in
				// the order the posts run.
				AddImageCore(url, Layouts.size());

			}
		});

	}

	public void RemoveImage(final int index) {
		final ZaltenixImageTabView view = this;
		((Activity) getContext()).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// List.get throws for an index outside 0..size-1.
				LinearLayout layout = Layouts.get(index);
				if (layout != null) {
					imagesview.removeView(layout);

					Layouts.remove(layout);

					// re-bind click listeners so indexes follow the new positions
					for (int i = 0; i < Layouts.size(); i++) {
						View v = Layouts.get(i);
						SetClick(v, i, view.callback);
						ZaltenixImageView img = (ZaltenixImageView) v
								.findViewById(R.id.ZaltenixImageLayoutImage);
						SetClick(img, i, view.callback);
					}
				}

			}
		});

	}

	/**
	 * Not posted, so call it on the UI thread; the next AddImage starts again at 0.
	 */
	public void RemoveAllImages() {
		Layouts.clear();
		imagesview.removeAllViews();
	}
}

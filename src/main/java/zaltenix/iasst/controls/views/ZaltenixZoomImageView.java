/*
 * Hosts a full-size ZaltenixViewPager centered in this layout and forwards the image list, start
 * page, move callback and removals to it.
 */
package zaltenix.iasst.controls.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.List;

import zaltenix.iasst.controls.interfaces.IZaltenixImageViewMove;

@SuppressLint("DefaultLocale")
public class ZaltenixZoomImageView extends LinearLayout
{
	protected ZaltenixViewPager vPager;

	public ZaltenixZoomImageView(Context context)
	{
		super(context);
		Init(context);
	}

	public ZaltenixZoomImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init(context);
	}

	private void Init(Context context)
	{
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		vPager = new ZaltenixViewPager(context);
		this.addView(vPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.setGravity(Gravity.CENTER);
	}

	public void SetSrcs(List<String> urls) 
	{
		// Call this before RemoveImage, which needs the adapter this sets up.
		vPager.init(urls);
	}

	public void SetShowIndex(int pos)
	{
		vPager.SetShowIndex(pos);
	}
	
	public void SetMoveEvent(IZaltenixImageViewMove callback)
	{
		// Receives 1 for a forward move and 2 for a backward move on each page selection.
		vPager.callback = callback;
	}
	
	public int RemoveImage(int index)
	{
		return vPager.RemoveImage(index);
	}
}

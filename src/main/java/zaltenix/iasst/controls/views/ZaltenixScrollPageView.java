/*
 * Turns a horizontal scroll view into a pager whose pages are the visible children of its single
 * child layout. Each layout pass records every page's left offset. When the finger lifts, the
 * horizontal drag distance picks the previous, next or current page, and the view smooth-scrolls
 * to that offset. Page changes caused by a swipe are reported to the registered listener with the
 * new index.
 */
package zaltenix.iasst.controls.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

import zaltenix.iasst.controls.interfaces.IZaltenixScrollPageView;

public class ZaltenixScrollPageView extends HorizontalScrollView {

	private int width = 0;
	private int subChildCount = 0;
	private ViewGroup firstChild = null;

	private float downX = 0;

	private float upX = 0;

	private int currentPage = 0;

	/**
	 * Left x offsets of the laid-out pages in child order, so the list index is the page number.
	 */
	private ArrayList<Integer> pointList=new ArrayList<Integer>();
	
	private IZaltenixScrollPageView onScrollListener;
	public ZaltenixScrollPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ZaltenixScrollPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ZaltenixScrollPageView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setHorizontalScrollBarEnabled(false);
	}

	/**
	 * Rebuilds the page offsets from the first child's children, skipping zero-width ones. It then
	 * clamps currentPage to a valid index, or to 0 when there are no pages.
	 */
	public void receiveChildInfo() {
		firstChild = (ViewGroup) this.getChildAt(0);
		if(firstChild!=null){
			pointList.clear();
			subChildCount = firstChild.getChildCount();
			for (int i = 0; i < subChildCount; i++) {
				if (firstChild.getChildAt(i).getWidth() > 0) {
					pointList.add(firstChild.getChildAt(i).getLeft());
				}
			}
			// 页数变少时，当前页不超过最后一页
			if (currentPage >= pointList.size())
				currentPage = Math.max(pointList.size() - 1, 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Kept for the swipe threshold in onTouchEvent.
		width = r - l;
		receiveChildInfo();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean flag = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// There is no break here, so control falls through to default and the base class still
			// receives the down event.
			downX = ev.getX();
		}
		default:
			flag = super.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_UP:
			// 若action_UP事件发生时，当前屏幕大部分内容已经超过当前页的1/4,屏幕需要滚向 // 临近的页。
		{	Log.i("js", "#up");
			upX = ev.getX();
			Log.i("js", "#upX="+upX+",downX="+downX+",width="+width);
			// The threshold is an integer quarter of the view width: with a width of 1080, a drag
			// over 270 px changes page. A rightward drag (upX > downX) means the previous page.
			if (Math.abs(upX - downX) > (width / 4)) {
				if ((upX - downX) > 0) {
					smoothScrollToPrePage();
				}
				else {
					smoothScrollToNextPage();
				}
			} else {
				// 当前屏幕内容尚未超过当前页面的1/4，部升到临近页，而是回到当前页。
				smoothScrollToCurrent();
			}
		}
			break;
		// Cancel only resets the start point and is not passed to the base class.
		case MotionEvent.ACTION_CANCEL:
		{						
			Log.i("js", "#cancel");
			downX=ev.getX();
		}
			break;
		}
		return flag;
	}

	private void smoothScrollToCurrent() {
		// pages not laid out yet (no width) have no position
		if (currentPage < pointList.size())
			smoothScrollTo(pointList.get(currentPage),0);
	}
	
	private void smoothScrollToNextPage() {		
		if (currentPage < pointList.size() -1) { // 标示了当前page尚不是最后一页，可以向下滚。
			// 因为page index从0开始，因此“page num -1”是最后一页
			currentPage += 1;
			smoothScrollTo(pointList.get(currentPage),0);
			if(onScrollListener!=null){
				onScrollListener.onScroll(currentPage);
			}
		}
	}

	private void smoothScrollToPrePage() {
		if (currentPage > 0) {
			currentPage -= 1;
			smoothScrollTo(pointList.get(currentPage),0);
			if(onScrollListener!=null){
				onScrollListener.onScroll(currentPage);
			}
		}
	}
	
	
	/**
	 * 设置事件监听
	 * @param onScrollListener
	 */
	public void setOnScrollListener(IZaltenixScrollPageView onScrollListener) {
		this.onScrollListener = onScrollListener;
	}
	
}

/*
 * Drives the picture pager and zoom view with synthetic touch events on an Activity built by
 * Robolectric. Scale reads a page's horizontal zoom from its image matrix, Touch sends
 * single-pointer events and Pinch spreads two fingers to three times their distance. One test
 * checks that a zoomed picture reports drag start and stop to its listener, and the other that
 * paging back resets the zoom of the page left.
 */
package zaltenix.iasst.controls.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The pages' gestures, which no JS page can drive
@RunWith(RobolectricTestRunner.class)
public class ZaltenixViewPagerTest {
	/**
	 * A set-up Activity for each test instance; each test sets its own content view.
	 */
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	static float Scale(View page) {
		float[] m = new float[9];
		((ZaltenixMatrixImageView) page).getImageMatrix().getValues(m);
		// For a uniform zoom the x scale equals the zoom factor, for example 1 before any pinch
		// and about 3 after one.
		return m[Matrix.MSCALE_X];
	}

	static void Touch(View v, int action, float x, float y) {
		// Down and event times are 0 and meta state is 0; only the action and position vary.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	// two fingers around (cx, cy) spread from 100 px to 300 px apart
	static void Pinch(View v, float cx, float cy) {
		// The first pointer keeps the default id 0; the second gets id 1.
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		p[1].id = 1;
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		c[0].x = cx - 50; c[0].y = cy; c[1].x = cx + 50; c[1].y = cy;
		// Puts pointer index 1 into the action, so the POINTER_DOWN and POINTER_UP events name the
		// second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		Touch(v, MotionEvent.ACTION_DOWN, c[0].x, cy);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | second, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
		// The fingers go from 100 px apart to 300 px apart, a ratio of 3, which is why the tests
		// expect more than twice the starting scale.
		c[0].x = cx - 150; c[1].x = cx + 150;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP | second, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
		Touch(v, MotionEvent.ACTION_UP, c[0].x, cy);
	}

	@Test
	public void zoomedPictureKeepsTheDragUntilItsEdge() {
		ZaltenixViewPager pager = new ZaltenixViewPager(activity);
		activity.setContentView(pager);
		pager.init(Arrays.asList("a.png"));
		// Lets the page lay out so its width and height are known before the gestures.
		shadowOf(Looper.getMainLooper()).idle();
		View page = pager.getChildAt(0);
		final List<String> calls = new ArrayList<String>();
		((ZaltenixMatrixImageView) page).setOnMovingListener(new ZaltenixMatrixImageView.OnMovingListener() {
			public void startDrag() { calls.add("start"); }
			public void stopDrag() { calls.add("stop"); }
		});
		float base = Scale(page), cx = page.getWidth() / 2f, cy = page.getHeight() / 2f;
		Pinch(page, cx, cy);
		assertTrue(Scale(page) > base * 2);
		// The pinch itself reports one start and then one stop.
		assertEquals(Arrays.asList("start", "stop"), calls);
		Touch(page, MotionEvent.ACTION_DOWN, cx, cy);
		// A 20 px drag on the zoomed picture stays inside it, so start is reported last.
		Touch(page, MotionEvent.ACTION_MOVE, cx + 20, cy);
		assertEquals("start", calls.get(calls.size() - 1));
		// Moving 2000 px and then 2100 px runs past the picture's edge, so the drag is handed back
		// and stop is reported last.
		Touch(page, MotionEvent.ACTION_MOVE, cx + 2000, cy);
		Touch(page, MotionEvent.ACTION_MOVE, cx + 2100, cy);
		assertEquals("stop", calls.get(calls.size() - 1));
	}

	@Test
	public void pagingBackResetsThePageLeft() {
		ZaltenixZoomImageView zoom = new ZaltenixZoomImageView(activity);
		activity.setContentView(zoom);
		zoom.SetSrcs(Arrays.asList("a.png", "b.png", "c.png"));
		zoom.SetShowIndex(2);
		// One second of idle time lets the move to index 2 settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View shown = null;
		// Child order need not follow the page index, so the shown page is the child whose left
		// edge equals the pager's scroll.
		for (int i = 0; i < zoom.vPager.getChildCount(); i++)
			if (zoom.vPager.getChildAt(i).getLeft() == zoom.vPager.getScrollX())
				shown = zoom.vPager.getChildAt(i);
		float base = Scale(shown);
		Pinch(shown, shown.getWidth() / 2f, shown.getHeight() / 2f);
		assertTrue(Scale(shown) > base * 2);
		// Paging back to index 1 must reset the page just left to its starting scale.
		zoom.SetShowIndex(1);
		assertEquals(base, Scale(shown), 0.001f);
	}
}

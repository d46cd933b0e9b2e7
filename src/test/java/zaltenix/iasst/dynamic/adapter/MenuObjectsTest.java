/*
 * Drives the page bridge objects for a paged icon grid, an action sheet and a translate animation
 * the way page script calls them, then checks the views and the JavaScript the page was asked to
 * run. Each test builds its view through df, lets the main looper run with Ran, and compares Ran's
 * answer with the RunTask URL that Task builds. Ran also points the web view at a blank page after
 * reading it, so each call only sees JS asked for since the previous one.
 */
package zaltenix.iasst.dynamic.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import java.util.ArrayList;

import org.junit.Test;

import zaltenix.desktop.android.activity.AppHost;
import zaltenix.iasst.controls.views.ZaltenixActionSheet;

public class MenuObjectsTest extends PageTest {

	/**
	 * Returns the first view findViewsWithText reports for text, or null when it reports none; the
	 * tests use null to check that a label has gone.
	 */
	static View Find(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	@Test
	public void gridPagePagesItsIconsAndATapRunsTheIconsTask() {
		ZaltenixGridPageView gpo = Bridge("ZaltenixGridPageView");
		// two columns, one row: two icons a page
		df.CreateGridPageView("g_apps_1", "undefined", "undefined", "320", "200", "2", "1", "undefined", "undefined",
				"undefined");
		ViewGroup grid = View("g_apps_1");
		String icon = AppHost.server.base + "/images/a.png";
		gpo.AddIcon(icon, "Mail", "mail", "g_apps_1");
		gpo.AddIcon(icon, "Chat", "chat", "g_apps_1");
		gpo.AddIcon(icon, "Docs", "docs", "g_apps_1");
		// Flushes layout and drops any JS from building the grid, so the next Ran sees only the
		// tap's task.
		Ran();
		// Child 0 of the grid holds the paged strip at index 0 and the dot group at index 1. Three
		// icons at two a page round up to two pages, so there are two dots.
		RadioGroup dots = (RadioGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(1);
		assertEquals(2, dots.getChildCount());
		// A down and an up at the same point with no move between them is a tap. It goes to the
		// cell that holds the Docs label.
		View docs = (View) Find(grid, "Docs").getParent();
		docs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		docs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(Task("docs", null), Ran());

		// on the second page the icons go: a swipe back finds no page to go to
		ViewGroup pages = (ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
		// Dragging from x 200 through 100 to 10 is a leftward swipe, which moves the strip onto
		// the second page before the icons are removed.
		ImageObjectsTest.Touch(pages, MotionEvent.ACTION_DOWN, 200);
		ImageObjectsTest.Touch(pages, MotionEvent.ACTION_MOVE, 100);
		ImageObjectsTest.Touch(pages, MotionEvent.ACTION_UP, 10);
		gpo.RemoveAllIcons("g_apps_1");
		Ran();
		assertEquals(null, Find(grid, "Docs"));
		// With every icon removed, no pages remain and so no dots remain either.
		assertEquals(0, dots.getChildCount());
		ImageObjectsTest.Touch(pages, MotionEvent.ACTION_DOWN, 10);
		ImageObjectsTest.Touch(pages, MotionEvent.ACTION_MOVE, 100);
		ImageObjectsTest.Touch(pages, MotionEvent.ACTION_UP, 200);
		assertEquals(0, pages.getScrollX());
	}

	@Test
	public void actionSheetAnswersTheTappedIndex() throws Exception {
		ZaltenixActionSheet sheet = df.CreateActionSheet("g_sheet_1", "undefined", "Confirm", "Cancel", "Photo,Album");
		// The adapter's bridge is named in full because the view class with the same simple name
		// is imported.
		zaltenix.iasst.dynamic.adapter.ZaltenixActionSheet aso = Bridge("ZaltenixActionSheet");
		aso.ShowPopup("picked", "g_sheet_1");
		Ran();
		assertTrue(sheet.popup.isShowing());
		// confirm, the others, cancel
		Find(sheet, "Album").performClick();
		// The indexes run Confirm 0, Photo 1, Album 2, so Album answers 2 and Cancel answers 3. A
		// tap also dismisses the popup.
		assertEquals(Task("picked", "2"), Ran());
		assertFalse(sheet.popup.isShowing());
		aso.ShowPopup("picked", "g_sheet_1");
		Find(sheet, "Cancel").performClick();
		assertEquals(Task("picked", "3"), Ran());

		AppHost.FromPage(() -> {
			aso.RemoveAllButtons("g_sheet_1");
			aso.AddPopupButton("Again", "false", "g_sheet_1");
			aso.AddPopupButton("Close", "true", "g_sheet_1");
			aso.ShowPopup("again", "g_sheet_1");
		});
		Ran();
		// After RemoveAllButtons only the two added buttons remain, so Album is gone and Close,
		// the second, answers 1.
		assertEquals(null, Find(sheet, "Album"));
		Find(sheet, "Close").performClick();
		assertEquals(Task("again", "1"), Ran());
	}

	@Test
	public void transAnimationSlidesTheViewToItsPlace() {
		df.CreateBaseView("g_box_1", "undefined", "undefined", false, "");
		View box = View("g_box_1");
		// Lays the box out before the animation starts, so its x begins at 0.
		Ran();
		((ZaltenixAnimation) Bridge("ZaltenixAnimation")).StartTransAnimation(100, 0, 40, 0, 300, "g_box_1");
		// set back by fX while it slides, then left at x
		float dp = box.getResources().getDisplayMetrics().density;
		// Before the looper runs, x is 0 less fX, which is 40 dp in pixels (for example -80 at
		// density 2). The 1 px delta absorbs the float product.
		assertEquals(-40 * dp, box.getX(), 1);
		assertTrue(box.getAnimation() != null);
		Ran();
		// Once the looper has run, the animation is cleared and x is 100 dp rounded to whole
		// pixels (150 at density 1.5), so no delta is allowed.
		assertEquals(Math.round(100 * dp), box.getX(), 0);
		assertEquals(null, box.getAnimation());
	}
}

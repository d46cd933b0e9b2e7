/*
 * Checks the page's DynamicBaseView bridge, which sets up views that the DynamicForm bridge made
 * on the Login page. Before each test the bridge is taken from the page's WebView, and form builds
 * a relative box holding a text view, a row holding an edit, a date field and a check box, a web
 * column view, and a list with one cell. Each test then calls setters with string arguments, as
 * page script passes them, and reads back the view properties or the Element.RunTask callback the
 * bridge sends to the page. AppHost.Await(() -> true) follows the calls so that their effect is in
 * place before the checks.
 */
package zaltenix.iasst.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import zaltenix.desktop.android.activity.AppHost;
import zaltenix.iasst.controls.views.*;
import zaltenix.iasst.device.location.ZaltenixMapMainView;
import zaltenix.iasst.dynamic.adapter.DynamicBaseView;
import zaltenix.iasst.dynamic.adapter.LocalDatabase;

/** The page's DynamicBaseView bridge sets up the views its DynamicForm bridge made. */
public class DynamicBaseViewTest extends LoginPage {
	DynamicBaseView base;

	@Before
	public void start() throws Exception {
		base = (DynamicBaseView) shadowOf(AppHost.WebView(page)).getJavascriptInterface("DynamicBaseView");
		form.CreateRelativeView("Login_box_1", "undefined", "undefined", false, "");
		form.CreateTextView("Hi", "Login_text_1", "Login_box_1", "undefined", false, 14, "");
		form.CreateRow("", "Login_row_1", "undefined", "undefined", false, "");
		form.CreateEditView("", "Login_edit_1", "Login_row_1", "undefined", false, "", "");
		form.CreateEditDateView("", "Login_date_1", "Login_row_1", "undefined", false, "", "");
		form.CreateCheckBox("", "Login_keep_1", "Login_row_1", "undefined", false, "", "", "");
		form.CreateWebColumnView("Login_news_1", "undefined", "undefined", false, "");
		form.CreateListView("Login_list_1", "undefined", "undefined", false, "", "0", "");
		form.CreateListViewCell("Login_cell_1", "Login_list_1", "40", "");
		AppHost.Await(() -> true);
	}

	int Dip(float dp) {
		// Converts with the bridge's own dip2px on Html.activity, so the expected sizes follow the
		// test device's density.
		return DynamicBaseView.dip2px(Html.activity, dp);
	}

	@Test
	public void sizeWeightAlignmentPositionPaddingAndGetSize() {
		// Height comes first: "40", "100" gives a height of Dip(40) and a width of Dip(100).
		base.SetSize("40", "100", "Login_text_1");
		// The alignment rule is passed as its RelativeLayout constant written as a string.
		base.SetAlignments(new String[] { "" + RelativeLayout.CENTER_IN_PARENT }, "Login_text_1");
		AppHost.Await(() -> true);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) V("Login_text_1").getLayoutParams();
		assertEquals(Dip(40), p.height);
		assertEquals(Dip(100), p.width);
		assertEquals(RelativeLayout.TRUE, p.getRules()[RelativeLayout.CENTER_IN_PARENT]);
		base.GetSize("t1", "Login_text_1");
		// GetSize answers the page through task t1 with the width and height in pixels.
		assertEquals("javascript:Element.RunTask('t1', [{width:" + Dip(100) + ",height:" + Dip(40) + "}]);", Url());
		// 1 and below are layout constants for the height, below 0 for the width
		base.SetHeight("-1", "Login_edit_1");
		base.SetWidth("-2", "Login_edit_1");
		base.SetWeight("2", "Login_date_1");
		// X and Y are in dp: "10" becomes Dip(10).
		base.SetX("10", "Login_date_1");
		base.SetY("5", "Login_date_1");
		// Padding runs left, top, right, bottom in raw pixels, so left is 1 and bottom is 4 with
		// no density scaling.
		base.SetPadding("1", "2", "3", "4", "Login_date_1");
		base.SetAutoSize("Login_list_1");
		AppHost.Await(() -> true);
		View edit = V("Login_edit_1"), date = V("Login_date_1");
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, edit.getLayoutParams().height);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, edit.getLayoutParams().width);
		// The weight lands on LinearLayout params because the date field sits in the row.
		assertEquals(2f, ((LinearLayout.LayoutParams) date.getLayoutParams()).weight, 0);
		assertEquals(Dip(10), date.getX(), 0);
		assertEquals(Dip(5), date.getY(), 0);
		assertEquals(4, date.getPaddingBottom());
		assertEquals(1, date.getPaddingLeft());
		assertTrue(((ZaltenixListView) V("Login_list_1")).isAutoSize);
	}

	@Test
	public void fontsPlaceholderMaxLengthColoursAndBackground() throws Exception {
		// The size is in sp, so the text size is 20 times the scaled density.
		base.SetFontSize("20", "Login_text_1");
		base.SetFontColor("#ff0000", "Login_text_1");
		// Alignment "2" gives right horizontal gravity.
		base.SetFontAlignment("2", "Login_text_1");
		base.SetPlaceholder("Name", "Login_edit_1");
		base.SetMaxLength("3", "Login_edit_1");
		base.SetColor(new String[] { "#00ff00" }, "Login_row_1");
		// Four numbers are red, green, blue and alpha: 255, 0, 0, 128 gives argb(128, 255, 0, 0).
		base.SetColor(new String[] { "255", "0", "0", "128" }, "Login_box_1");
		// On a list, the click colour becomes the list's selector.
		base.SetClickColor(new String[] { "#0000ff" }, "Login_list_1");
		base.SetBackground("drawable@nopic", "Login_date_1");
		AppHost.Await(() -> true);
		TextView text = (TextView) V("Login_text_1"), edit = (TextView) V("Login_edit_1");
		assertEquals(20 * Html.activity.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
		assertEquals(Color.RED, text.getCurrentTextColor());
		assertEquals(Gravity.RIGHT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals("Name", edit.getHint().toString());
		edit.setText("abcdef");
		// A maximum length of 3 cuts "abcdef" to "abc".
		assertEquals("abc", edit.getText().toString());
		assertEquals(Color.GREEN, ((ColorDrawable) V("Login_row_1").getBackground()).getColor());
		assertEquals(Color.argb(128, 255, 0, 0), ((ColorDrawable) V("Login_box_1").getBackground()).getColor());
		assertEquals(Color.BLUE, ((ColorDrawable) ((ZaltenixListView) V("Login_list_1")).listView.getSelector()).getColor());
		// as the page calls it, from the WebView's JavaBridge thread, on a view laid out
		assertTrue(AppHost.Await(() -> !Html.viewFlipper.getRootView().isLayoutRequested()));
		AppHost.FromPage(() -> base.SetClickColor(new String[] { "#0000ff" }, "Login_text_1"));
		// On a text view, the click colour becomes a state list background.
		assertTrue(V("Login_text_1").getBackground() instanceof StateListDrawable);
		// "drawable@nopic" loads a drawable resource as the background bitmap.
		assertTrue(V("Login_date_1").getBackground() instanceof BitmapDrawable);

		// the user's font size, for a text from HTML and for a web view
		LocalDatabase.SetItem("users", "1001", "currentuid", "");
		// User 1001 is made current and their font size setting is "0"; the text view is then
		// expected to use the BigFont dimension and the web view the LARGER text size.
		LocalDatabase.SetItem("1001", "0", "fontsize", "");
		base.SetUserFontSize("Login_text_1");
		zaltenix.iasst.dynamic.adapter.ZaltenixTextView tv = (zaltenix.iasst.dynamic.adapter.ZaltenixTextView) shadowOf(
				AppHost.WebView(page)).getJavascriptInterface("ZaltenixTextView");
		// The text bridge sets HTML content; the text shows "Big" without tags and keeps the
		// user's big font.
		tv.SetInnerHtml("<b>Big</b>", "Login_text_1");
		float big = Html.activity.getResources().getDimension(zaltenix.desktop.android.R.dimen.BigFont);
		assertTrue(AppHost.Await(() -> text.getTextSize() == big && text.getText().toString().equals("Big")));
		form.CreateWebView("Login_web_1", "undefined", "", "undefined", false, 0, "");
		AppHost.Await(() -> true);
		base.SetUserFontSize("Login_web_1");
		assertEquals(WebSettings.TextSize.LARGER, ((ZaltenixWebView) V("Login_web_1")).getSettings().getTextSize());
	}

	@Test
	public void showHideFocusEnableAndThePopupDropsDownUnderItsAnchor() {
		// The popup is anchored to Login_text_1; DynamicFormTest reads a y offset of 5 from the
		// same last argument.
		form.CreatePopupView("Login_menu_1", "undefined", "undefined", false, "Login_text_1", "0", "5");
		form.CreateTextView("Help", "Login_help_1", "Login_menu_1", "undefined", false, 14, "");
		base.Hide("Login_text_1");
		AppHost.Await(() -> true);
		assertEquals(View.GONE, V("Login_text_1").getVisibility());
		base.Show("Login_text_1");
		// Show on a popup view opens its popup under the anchor.
		base.Show("Login_menu_1");
		AppHost.Await(() -> true);
		assertEquals(View.VISIBLE, V("Login_text_1").getVisibility());
		ZaltenixPopupView menu = (ZaltenixPopupView) V("Login_menu_1");
		assertTrue(menu.popup.isShowing());
		assertSame(V("Login_text_1"), menu.anchor);
		base.Hide("Login_menu_1");
		AppHost.Await(() -> true);
		assertFalse(menu.popup.isShowing());

		// Enabled state is passed as the string "true" or "false".
		base.SetEnable("false", "Login_edit_1");
		AppHost.Await(() -> true);
		assertFalse(V("Login_edit_1").isEnabled());
		base.SetEnable("true", "Login_edit_1");
		AppHost.Await(() -> true);
		assertTrue(V("Login_edit_1").isEnabled());
		// focus on a date opens its picker at the value set
		base.SetDateFormat("yyyy-MM-dd", "Login_date_1");
		base.SetValue("2021-03-04", "Login_date_1");
		base.SetFocus("Login_date_1");
		AppHost.Await(() -> true);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		assertEquals(2021, picker.getDatePicker().getYear());
		// DatePicker months count from zero, so March is 2.
		assertEquals(2, picker.getDatePicker().getMonth());
		// Accepting the picker writes the date back in the set format.
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		AppHost.Await(() -> true);
		assertEquals("2021-03-04", ((TextView) V("Login_date_1")).getText().toString());
	}

	@Test
	public void valuesForEachKindOfViewIndexAndSelectedTab() {
		form.SetTitleBar("", "Login_bar_1", "undefined");
		form.CreatePageIndexView("Login_dots_1", "undefined", "undefined", false);
		AppHost.Await(() -> true);
		// SetValue acts by view kind: "true" checks a check box, text fills edits, text views and
		// the title, a number sets the count of dots, and HTML fills a web column.
		base.SetValue("true", "Login_keep_1");
		base.SetValue("zhangsan", "Login_edit_1");
		base.SetValue("Hello", "Login_text_1");
		base.SetValue("Mail", "Login_bar_1");
		base.SetValue("3", "Login_dots_1");
		base.SetValue("<p>news</p>", "Login_news_1");
		AppHost.Await(() -> true);
		assertTrue(((CheckBox) V("Login_keep_1")).isChecked());
		assertEquals("zhangsan", ((TextView) V("Login_edit_1")).getText().toString());
		assertEquals("Hello", ((TextView) V("Login_text_1")).getText().toString());
		assertEquals("Mail", ((ZaltenixTitleBar) V("Login_bar_1")).titleView.getText().toString());
		assertEquals(1, ((ViewGroup) V("Login_news_1")).getChildCount());
		ViewGroup dots = (ViewGroup) V("Login_dots_1");
		assertEquals(3, dots.getChildCount());
		// Each dot gets a positive fixed width and height.
		assertTrue(dots.getChildAt(0).getLayoutParams().width > 0 && dots.getChildAt(0).getLayoutParams().height > 0);
		// Checking the third dot must uncheck the first.
		base.SetIndex(2, "Login_dots_1");
		AppHost.Await(() -> true);
		assertFalse(((RadioButton) dots.getChildAt(0)).isChecked());
		assertTrue(((RadioButton) dots.getChildAt(2)).isChecked());
		// fewer dots than the one checked, then the second checked
		base.SetValue("2", "Login_dots_1");
		base.SetIndex(1, "Login_dots_1");
		AppHost.Await(() -> true);
		assertFalse(((RadioButton) dots.getChildAt(0)).isChecked());
		assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());

		// tabs added before the tab view's first layout share the screen-wide first page
		form.CreateTabView("Login_tab_1", "undefined", "undefined", false, "");
		base.AddTabButton("Mail", "t1", "Login_tab_1");
		base.AddTabButton("News", "t2", "Login_tab_1");
		// Selecting index 1 runs the second tab's task, t2.
		base.SetSelected(1, "Login_tab_1");
		assertEquals("javascript:Element.RunTask('t2');", Url());
		ArrayList<View> found = new ArrayList<View>();
		V("Login_tab_1").findViewsWithText(found, "Mail", View.FIND_VIEWS_WITH_TEXT);
		// The button's grandparent is the tabs' first page, which must be as wide as the tab view.
		assertEquals(V("Login_tab_1").getWidth(), ((View) found.get(0).getParent().getParent()).getWidth());
		assertTrue(found.get(0).getWidth() > 0);
		// Clicking the Mail tab runs its task, t1.
		found.get(0).performClick();
		assertEquals("javascript:Element.RunTask('t1');", Url());
	}

	MotionEvent Event(int action, long t, float x) {
		// Down time is 0 and y stays at 100, so only x and the event time change.
		return MotionEvent.obtain(0, t, action, x, 100, 0);
	}

	@Test
	public void clickTouchGesturesAndPageChanges() {
		base.SetClick("t1", "Login_text_1");
		V("Login_text_1").performClick();
		assertEquals("javascript:Element.RunTask('t1');", Url());

		base.SetOnTouchEvent("t2", "Login_box_1");
		View box = V("Login_box_1");
		// Each row gives the x of down, two moves and up: a swipe left, a swipe right, and a tap
		// with no moves.
		float[][] moves = { { 300, 200, 100, 20 }, { 20, 100, 200, 300 }, { 50, 50, 50, 50 } };
		// Expected answers: 300 to 20 gives 1, 20 to 300 gives 2, and a tap that stays at 50 gives
		// 10.
		String[] answers = { "1", "2", "10" };
		for (int i = 0; i < moves.length; i++) {
			// Steps are 10 ms apart, so each gesture ends within 30 ms.
			long t = SystemClock.uptimeMillis();
			box.dispatchTouchEvent(Event(MotionEvent.ACTION_DOWN, t, moves[i][0]));
			if (i < 2) {
				box.dispatchTouchEvent(Event(MotionEvent.ACTION_MOVE, t + 10, moves[i][1]));
				box.dispatchTouchEvent(Event(MotionEvent.ACTION_MOVE, t + 20, moves[i][2]));
			}
			box.dispatchTouchEvent(Event(MotionEvent.ACTION_UP, t + 30, moves[i][3]));
			assertEquals("javascript:Element.RunTask('t2', [" + answers[i] + "]);", Url());
		}

		base.SetPageChanged("t3", "Login_news_1");
		base.SetValue("<p>news</p>", "Login_news_1");
		AppHost.Await(() -> true);
		ZaltenixWebColumnView news = (ZaltenixWebColumnView) V("Login_news_1");
		// A page change reports the new page index first among its task arguments.
		news.PageChanged(1);
		assertTrue(Url(), Url().startsWith("javascript:Element.RunTask('t3', [1,"));
	}

	@Test
	public void loadUrlAnswersTheMainPageAndTheMapStartsAtItsPlace() throws Exception {
		form.CreateWebView("Login_web_1", "undefined", "", "undefined", false, 1, "");
		form.CreateMapView("Login_map_1", "undefined", "undefined", "");
		AppHost.Await(() -> true);
		ZaltenixWebView web = (ZaltenixWebView) V("Login_web_1");
		// LoadUrl loads the address into the web view and runs t1 once the page finishes; the test
		// calls onPageFinished itself.
		base.LoadUrl("http://127.0.0.1/help.htm", "t1", "Login_web_1");
		AppHost.Await(() -> true);
		assertEquals("http://127.0.0.1/help.htm", shadowOf(web).getLastLoadedUrl());
		web.getWebViewClient().onPageFinished(web, "http://127.0.0.1/help.htm");
		assertEquals("javascript:Element.RunTask('t1');", Url());

		// Longitude comes first: 116.4 and 39.9 become longitude 116.4 and latitude 39.9.
		base.Start("116.4", "39.9", "Login_map_1");
		AppHost.Await(() -> true);
		ZaltenixMapMainView map = (ZaltenixMapMainView) V("Login_map_1");
		com.baidu.mapapi.map.MapView view = (com.baidu.mapapi.map.MapView) map.getChildAt(0);
		assertEquals(39.9, view.getMap().myLocationData.latitude, 0.001);
		assertEquals(116.4, view.getMap().myLocationData.longitude, 0.001);
		assertTrue(view.getMap().myLocationEnabled);
		// Stop is called from the page's thread and turns location off.
		AppHost.FromPage(() -> base.Stop("Login_map_1"));
		assertFalse(view.getMap().myLocationEnabled);
		base.Start("116.5", "39.9", "Login_map_1");
		AppHost.Await(() -> true);
		// Starting again reuses the map view, so there is still one child, and it moves to the new
		// longitude.
		assertEquals(1, map.getChildCount());
		assertTrue(view.getMap().myLocationEnabled);
		assertEquals(116.5, view.getMap().myLocationData.longitude, 0.001);
	}
}

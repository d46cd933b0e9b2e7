/*
 * Checks that the page's DynamicForm bridge builds native views, as Login.htm's script would call
 * it. Each create call takes an id whose middle part becomes the view's tag, a parent id
 * ("undefined" for the page's content view) and a task id the bridge runs through Element.RunTask.
 * Once the number of children announced through AddChildCount has been made, the page's script
 * runs, and the content view shows only after RunPrevCallback. Other tests cover the title bar and
 * its back item, list and grid templates, image, popup, sheet and map views, and the T1 bridge
 * added to embedded web views.
 */
package zaltenix.iasst.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;

import zaltenix.desktop.android.activity.AppHost;
import zaltenix.iasst.controls.views.*;
import zaltenix.iasst.device.location.ZaltenixMapMainView;
import zaltenix.iasst.dynamic.adapter.DynamicBaseView;
import zaltenix.iasst.dynamic.adapter.T1Bridge;

/** The page's DynamicForm bridge builds native views, as Login.htm's script would call it. */
public class DynamicFormTest extends LoginPage {
	@Test
	public void viewsGoIntoTheirParentTaggedAndThePageScriptRunsWhenAllAreMade() {
		// Announces 15 children; the image view made last is the fifteenth, and it triggers the
		// page script.
		for (int i = 0; i < 15; i++)
			form.AddChildCount();
		form.CreateTextView("Name", "Login_name_1", "undefined", "t1", false, 14, "");
		assertEquals("Name", ((ZaltenixTextView) V("Login_name_1")).getText().toString());
		// The tag is the id's middle part: "Login_name_1" gives "name".
		assertEquals("name", V("Login_name_1").getTag());
		assertSame(page.dynamicView.contentView, V("Login_name_1").getParent());
		assertEquals("javascript:Element.RunTask('t1');", Url());
		form.CreateRow("", "Login_row_1", "undefined", "t2", false, "");
		form.CreateColumn("", "Login_col_1", "Login_row_1", "t3", false, "");
		form.CreateBaseView("Login_base_1", "Login_col_1", "t4", false, "");
		form.CreateScrollView("Login_scroll_1", "Login_base_1", "t5", false, "");
		// The parent id "Login_row_" has no number, yet the assertion below expects it to find
		// Login_row_1.
		form.CreateRelativeView("Login_rel_1", "Login_row_", "t6", false, "");
		assertTrue(V("Login_col_1").getParent() instanceof ZaltenixRowView);
		assertTrue(V("Login_base_1").getParent() instanceof ZaltenixColumnView);
		assertTrue(V("Login_scroll_1").getParent() instanceof ZaltenixBaseView);
		assertTrue(V("Login_scroll_1") instanceof ZaltenixScrollView);
		assertSame(V("Login_row_1"), V("Login_rel_1").getParent());
		form.CreateButton("OK", "Login_ok_1", "Login_rel_1", "t7", false, "undefined", "", "");
		form.CreateEditView("zhangsan", "Login_user_1", "Login_rel_1", "t7", false, "", "");
		form.CreateEditBox("a\nb", "Login_memo_1", "Login_rel_1", "t7", false, "", "");
		form.CreateEditDateView("2020-01-02", "Login_date_1", "Login_rel_1", "t7", false, "", "");
		form.CreateCheckBox("", "Login_keep_1", "Login_rel_1", "t7", false, "", "", "");
		form.CreateTabView("Login_tab_1", "undefined", "t7", false, "");
		form.CreateLoadingView("Login_wait_1", "undefined", "t7", "");
		form.CreateWebColumnView("Login_news_1", "undefined", "t7", false, "");
		assertEquals("OK", ((Button) V("Login_ok_1")).getText().toString());
		assertEquals("zhangsan", ((ZaltenixEditText) V("Login_user_1")).getText().toString());
		assertFalse(((TextView) V("Login_memo_1")).isSingleLine());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, ((TextView) V("Login_memo_1")).getInputType());
		assertEquals("2020-01-02", ((ZaltenixDateTextView) V("Login_date_1")).getText().toString());
		assertTrue(V("Login_keep_1") instanceof ZaltenixCheckBox && V("Login_tab_1") instanceof ZaltenixTabView);
		assertTrue(V("Login_wait_1") instanceof ZaltenixLoadingView && V("Login_news_1") instanceof ZaltenixWebColumnView);
		// The button, both edits, the date field and the check box go into the relative view; the
		// tab, loading and news views go into the page.
		assertEquals(5, ((ViewGroup) V("Login_rel_1")).getChildCount());
		assertEquals("javascript:Element.RunTask('t7');", Url());
		// the last child: the page's script and its callback run
		form.CreateImageView("a.png", "Login_logo_1", "undefined", "undefined", false, 0, 0, "undefined", "0", "");
		// The content stays hidden until the previous callback runs.
		assertTrue(page.dynamicView.contentView.getVisibility() != View.VISIBLE);
		assertTrue(Url(), Url().contains("try{iAsst.RunScript('iasstscript');}") && Url().contains("DynamicForm.RunPrevCallback();"));
		form.RunPrevCallback();
		AppHost.Await(() -> true);
		assertEquals(View.VISIBLE, page.dynamicView.contentView.getVisibility());

		// RemoveAllElements empties the container but keeps the container itself.
		form.RemoveAllElements("Login_rel_1");
		AppHost.Await(() -> true);
		assertEquals(0, ((ViewGroup) V("Login_rel_1")).getChildCount());
	}

	@Test
	public void titleBarTakesItsItemsAndItsBackItemGoesBack() {
		// Runs the pending callback so the login page is shown before Index.htm is loaded.
		form.RunPrevCallback();
		form.LoadForm("Index.htm", "Index", "undefined", true);
		assertTrue(AppHost.Await(() -> AppHost.Shown("Index.htm")));
		page = AppHost.Shown();
		// The new page has its own WebView, so its form bridge is fetched again.
		form = (DynamicForm) shadowOf(AppHost.WebView(page)).getJavascriptInterface("DynamicForm");
		form.SetTitleBar("Mail", "Index_bar_1", "undefined");
		// An item with "1" becomes the bar's visible left button.
		form.CreateTitleBarItem("", "add.png", "Index_add_1", "Index_bar_1", "1", "");
		form.CreateBackItem("Index_back_1", "Index_bar_1");
		AppHost.Await(() -> true);
		ZaltenixTitleBar bar = (ZaltenixTitleBar) V("Index_bar_1");
		assertSame(page.dynamicView.contentView, bar.getParent());
		assertEquals("Mail", bar.titleView.getText().toString());
		assertSame(bar.leftButton, V("Index_add_1"));
		assertEquals(View.VISIBLE, bar.leftButton.getVisibility());
		// The back item is placed first in the left button's container.
		assertSame(V("Index_back_1"), ((ViewGroup) bar.leftButton.getParent()).getChildAt(0));

		// Going back removes Index.htm, which leaves one page and shows Login.htm.
		V("Index_back_1").performClick();
		assertTrue(AppHost.Await(() -> Html.viewFlipper.getChildCount() == 1));
		assertTrue(AppHost.Shown("Login.htm"));
	}

	@Test
	public void listAndGridTakeTheirRowTemplate() {
		// "1" turns on the list's letter index.
		form.CreateListView("Login_users_1", "undefined", "t1", false, "", "1", "");
		// The cell becomes the adapter's row template with a height of 40 dp.
		form.CreateListViewCell("Login_row_1", "Login_users_1", "40", "");
		form.CreateTextView("", "Login_uname_1", "Login_row_1", "undefined", false, 14, "");
		form.CreateGridView("Login_apps_1", "undefined", "t1", false, "", "");
		form.CreateListViewCell("Login_app_1", "Login_apps_1", "-2", "");
		AppHost.Await(() -> true);
		ZaltenixListView list = (ZaltenixListView) V("Login_users_1");
		ZaltenixGridView grid = (ZaltenixGridView) V("Login_apps_1");
		assertTrue(list.showLetterView);
		assertSame(V("Login_row_1"), list.adapter.cell);
		assertSame(V("Login_app_1"), grid.adapter.cell);
		// The grid keeps the "-2" row height as given.
		assertEquals(-2, grid.adapter.cell.rowHeight);
		// a row is the template's clone, its tagged children bound by name
		list.AddData(new String[] { "uname" }, new String[] { "Zhang" }, false);
		View row = list.adapter.getView(0, null, list.listView);
		assertEquals(DynamicBaseView.dip2px(page.dynamicView.getContext(), 40), row.getLayoutParams().height);
		assertEquals("Zhang", ((TextView) row.findViewWithTag("uname")).getText().toString());
	}

	@Test
	public void imageViewsPopupSheetWebMapAndPagingViews() {
		// "1" makes the image round.
		form.CreateImageView("logo.png", "Login_logo_1", "undefined", "t1", false, 0, 0, "undefined", "1", "");
		form.CreateZoomImageView("a.png", "Login_zoom_1", "undefined", "t1", false, 0, 0, "undefined", "0", "");
		form.CreateImagesView("a.png", "Login_imgs_1", "undefined", "t1", false, "");
		form.CreateImageTabView("Login_tabs_1", "undefined", "t1", false, "");
		form.CreateImageFlipperView("Login_flip_1", "undefined", "t1", false, "");
		form.CreateImageSlideView("Login_slide_1", "undefined", "t1", false, "");
		form.CreatePageIndexView("Login_dots_1", "undefined", "t1", false);
		form.CreateGridPageView("Login_icons_1", "undefined", "t1", "undefined", "200", "4", "2", "40", "12", "undefined");
		form.CreateMapView("Login_map_1", "undefined", "t1", "");
		form.CreatePopupView("Login_menu_1", "undefined", "t1", false, "Login_logo_1", "0", "5");
		form.CreateTextView("Help", "Login_help_1", "Login_menu_1", "t1", false, 14, "");
		// The action sheet is returned to the caller and is also found under its id.
		ZaltenixActionSheet sheet = form.CreateActionSheet("Login_sheet_1", "undefined", "", "Cancel", "Camera,Album");
		AppHost.Await(() -> true);
		assertTrue(((ZaltenixImageView) V("Login_logo_1")).isround);
		assertEquals(1, ((ViewGroup) V("Login_imgs_1")).getChildCount());
		// Kinds and ids are in the same order; each view must be a direct child of the page tagged
		// with its id part.
		Class<?>[] kinds = { ZaltenixZoomImageView.class, ZaltenixImageTabView.class, ZaltenixImageFlipperView.class,
				ZaltenixImageSlideView.class, ZaltenixPageIndexView.class, ZaltenixGridPageView.class, ZaltenixMapMainView.class };
		String[] ids = { "zoom", "tabs", "flip", "slide", "dots", "icons", "map" };
		for (int i = 0; i < ids.length; i++) {
			View v = V("Login_" + ids[i] + "_1");
			assertTrue(ids[i], kinds[i].isInstance(v) && v.getParent() == page.dynamicView.contentView);
			assertEquals(ids[i], v.getTag());
		}
		// a popup is no child of the page; its children are made in it
		ZaltenixPopupView menu = (ZaltenixPopupView) V("Login_menu_1");
		// The popup has no parent; it keeps its anchor id and a y offset of 5.
		assertEquals(null, menu.getParent());
		assertEquals("Login_logo_1", menu.parendID);
		assertEquals(5, menu.yoff);
		assertSame(menu, V("Login_help_1").getParent());
		assertSame(sheet, V("Login_sheet_1"));
	}

	@Test
	public void embeddedWebViewGetsTheT1Bridge() {
		LocalDatabase_Set("1001", "T1Data", "{\"url\":\"u\",\"hostUrl\":\"http://t1.host/\"}");
		form.CreateWebView("Login_t1_1", "undefined", "", "t1", false, 1, "");
		AppHost.Await(() -> true);
		ZaltenixWebView web = (ZaltenixWebView) V("Login_t1_1");
		assertSame(page.dynamicView.contentView, web.getParent());
		assertTrue(shadowOf(web).getJavascriptInterface("T1Bridge") instanceof T1Bridge);
		// The web view first runs the T1 bridge script and then sets T1.HostUrl from the stored
		// hostUrl.
		assertEquals("javascript:" + Html.T1BridgeJS + "T1.HostUrl='http://t1.host/';", shadowOf(web).getLastLoadedUrl());
		assertEquals("javascript:Element.RunTask('t1');", Url());
	}

	/**
	 * Stores uid as the current user in "users", then writes the value under key for that user.
	 */
	static void LocalDatabase_Set(String uid, String key, String value) {
		zaltenix.iasst.dynamic.adapter.LocalDatabase.SetItem("users", uid, "currentuid", "");
		zaltenix.iasst.dynamic.adapter.LocalDatabase.SetItem(uid, value, key, "");
	}
}

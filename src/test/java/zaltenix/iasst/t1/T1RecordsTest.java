/*
 * Robolectric tests that drive the T1 screens of the SaleOrder app from end to end against the app
 * server that AppHost runs in process, using T1Base's helpers to tap, type and read views. Each
 * test starts from the page with RunT1App or RunT1AppFromCreate, acts on the views, then waits
 * with AppHost.Await for the asynchronous HTTP work. It then checks row texts, toasts and the
 * server's own record list. That list begins with 12 records, newest first: the list shows 10, a
 * second page adds 2, and a created record goes in at index 0.
 */
package zaltenix.iasst.t1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.core.ImageLoader;

import zaltenix.desktop.android.activity.AppHost;
import zaltenix.iasst.t1.adapter.T1ListViewAdapter;
import zaltenix.iasst.t1.controller.T1Controller;
import zaltenix.iasst.t1.database.T1HttpDatabase;
import zaltenix.iasst.t1.view.T1CreateCellView;
import zaltenix.iasst.t1.view.T1CreateView;
import zaltenix.iasst.t1.view.T1EditView;
import zaltenix.iasst.t1.view.T1EntryEditView;
import zaltenix.iasst.t1.view.T1EntryView;
import zaltenix.iasst.t1.view.T1ListView;
import zaltenix.iasst.t1.view.T1ListViewCell;
import zaltenix.iasst.t1.view.T1SearchListView;
import zaltenix.stubs.AppServer;

/** T1 records from the start: a page configures T1 with the stand-in's URL and a token it issued, then runs the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.Place.class)
public class T1RecordsTest extends T1Base {
	/**
	 * App name used to start the list, to look up the server's records and to open rows in
	 * Open(int).
	 */
	static final String APP = "SaleOrder";
	/**
	 * The list object the server holds for APP, so the tests see each post or deletion in it and
	 * can change the server's data, as records.remove does.
	 */
	List<JSONObject> records;

	@Before
	public void start() throws Exception {
		// The address the AppHost.Place shadow reports for a position; the location cell shows
		// exactly this string.
		AppHost.Place.address = "上海市浦东新区世纪大道1号";
		Application app = RuntimeEnvironment.getApplication();
		// A GPS fix set as the last known location, so a form with a location cell gets a position
		// and therefore an address.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.5);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		records = AppHost.server.t1.records.get(APP);
	}

	// the app's list from a server gone shows the error view; its retry, the server back, lists the first page
	void ErrorViewRetries(AppServer gone) {
		// Points T1 at a server that no longer listens, so loading the list fails and the error
		// view appears.
		page.SetT1Config(gone.base, token);
		page.RunT1App(APP, "销售订单");
		assertTrue(AppHost.Await(() -> View(R.id.listViewErrorView).getVisibility() == View.VISIBLE));
		// The config goes back to the live server before the retry tap, so the retry's request
		// succeeds.
		page.SetT1Config(AppHost.server.base, token);
		Tap(R.id.listViewErrorText);
		// 10 rows is one page; the server holds 12.
		assertTrue(AppHost.Await(() -> Rows().getCount() == 10));
	}

	@Test
	public void appListShowsPagesAndItsErrorViewRetries() throws Exception {
		// A server started and then stopped gives a base URL where nothing answers.
		AppServer gone = new AppServer(0);
		gone.Stop();
		ErrorViewRetries(gone);
		assertEquals("销售订单", ((TextView) View(R.id.listViewTitle)).getText().toString());
		// Row 0 is the newest record, SO-012; the row shows title, content and bottom texts joined
		// by "|".
		assertEquals("SO-012 华东机电|区域：华东|金额：1200.00", Text(Row(0)));
		assertEquals(View.VISIBLE, Row(0).imageView.getVisibility());
		// The thumbnail URL carries the token and the image id; row 1's record has no image, so
		// its image view is gone.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(Row(0).imageView)
				.startsWith(AppHost.server.base + "/api/getThumbnail?token=" + token + "&id=img-12_"));
		assertEquals(View.GONE, Row(1).imageView.getVisibility());
		// scrolling to the end loads the next page, the last
		ListView list = ((T1ListView) Top()).listView;
		// Reports first visible 0, 12 visible, 12 in total and then the idle scroll state (0),
		// which is how the list sees its end reached.
		shadowOf(list).getOnScrollListener().onScroll(list, 0, 12, 12);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
		// The second page holds the 2 remaining records, making 12.
		assertTrue(AppHost.Await(() -> Rows().getCount() == 12));
		// The last row is the oldest record, SO-001.
		assertEquals("SO-001 珠江物流|区域：华南|金额：100.00", Text(Row(11)));
		// the template kept, only the list fails: the retry lists it
		ErrorViewRetries(gone);
	}

	@Test
	public void addButtonOpensTheFormWhoseDoneChecksCellsAndPostsTheRecord() throws Exception {
		page.RunT1App(APP, "销售订单");
		assertTrue(AppHost.Await(() -> Rows().getCount() == 10));
		T1ListView list = (T1ListView) Top();
		Tap(R.id.listViewAddButton);
		assertTrue(Top() instanceof T1CreateView);
		assertTrue(AppHost.Await(() -> View(R.id.createViewLoadingView).getVisibility() == View.GONE));
		// a tab and a page per template page, a cell per field
		assertEquals(View.VISIBLE, View(R.id.createViewFirstTab).getVisibility());
		// Two template pages give two child pages in the flipper.
		assertEquals(2, ((ViewGroup) View(R.id.createViewFirstTabVF)).getChildCount());
		assertEquals("录入备注", Content("备注").getHint().toString());
		// a required field left empty is refused with its message; a number outside min/max is refused as typed
		Type("客户", "新客户");
		// Done with 单号 still empty is refused before anything is posted.
		Tap(R.id.createViewDoneButton);
		assertEquals("请输入单号", ShadowToast.getTextOfLatestToast());
		// The keys 0, 5, 0 and 0 arrive one at a time and leave "50", because the cell's filters
		// drop keys that would make an out-of-range number.
		Type("数量", "0500");
		assertEquals("50", Content("数量").getText().toString());
		Type("单号", "SO-100");
		Tap(R.id.createViewDoneButton);
		// 13 records means 12 plus the new one.
		assertTrue(AppHost.Await(() -> records.size() == 13));
		// The new record is at index 0. Each field is posted as an object with value and text.
		JSONObject r = records.get(0);
		assertEquals("SO-100|新客户|50", r.getJSONObject("BillNo").getString("text") + "|" + r.getJSONObject("Customer").getString("text")
				+ "|" + r.getJSONObject("Qty").getString("value"));
		// the list shows it; the form is ready for the next one
		assertTrue(AppHost.Await(() -> Content("单号").getText().length() == 0 && Rows(list).getCount() == 10
				&& Text(Row(list, 0)).startsWith("SO-100 新客户|")));
		// created, but the next form's data doesn't come: done posts again (the record is there)
		Type("单号", "SO-104");
		// A second record, SO-104, is filled in for the retry case.
		Type("客户", "新客户");
		Tap(R.id.createViewDoneButton);
		// The URL is switched only after the tap, so the post reaches the live server but the new
		// form's data request fails.
		AppServer gone = new AppServer(0);
		gone.Stop();
		T1HttpDatabase.serverUrl = gone.base;
		assertTrue(AppHost.Await(() -> "获取创建数据失败".equals(ShadowToast.getTextOfLatestToast())));
		// With the URL restored, the second Done posts the same bill number again, and the server
		// refuses it as existing.
		T1HttpDatabase.serverUrl = AppHost.server.base;
		Tap(R.id.createViewDoneButton);
		assertTrue(AppHost.Await(() -> "单据已存在".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void formCellsTakeTheInputOfEachType() throws Exception {
		// An address with a '#' checks that the string reaches the posted JSON unchanged.
		AppHost.Place.address = "上海市浦东新区世纪大道1号3#楼";
		page.RunT1AppFromCreate(APP, "新增销售订单");
		// The address comes asynchronously with the create data, so the wait also checks that the
		// cell has text.
		assertTrue(AppHost.Await(() -> View(R.id.createViewLoadingView).getVisibility() == View.GONE && Content("送货地址").length() > 0));
		// the location memo: the stand-in's address comes with the create object, a tap locates again
		assertEquals(AppHost.Place.address, Content("送货地址").getText().toString());
		AppHost.Place.address = "北京市海淀区中关村大街1号";
		// The tap locates again at once: the new address is already shown on the next line.
		Cell("送货地址").performClick();
		assertEquals(AppHost.Place.address, Content("送货地址").getText().toString());
		Type("单号", "SO-101");
		Type("客户", "新客户");
		// The third decimal is refused as it is typed, so "12.345" posts as "12.34".
		Type("金额", "12.345");
		Type("备注", "第一行\n第二行");
		// drop-down and check pick from a popup of their items
		Pick("区域", 1);
		Pick("加急", 0);
		// a period is checked as yyyyMM when the cell loses focus
		EditText period = (EditText) Content("账期");
		period.requestFocus();
		// 201513 has month 13, so the check on losing focus shows the format toast.
		Type("账期", "201513");
		period.clearFocus();
		assertEquals("账期 录入格式不正确", ShadowToast.getTextOfLatestToast());
		period.requestFocus();
		Type("账期", "201503");
		period.clearFocus();
		// date, then time
		Cell("交货时间").performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 4 is May and the posted date is 2024-05-20.
		date.updateDate(2024, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the date's callback, which opens the time dialog read on the next line.
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Tap(R.id.createViewDoneButton);
		assertTrue(AppHost.Await(() -> records.size() == 13));
		JSONObject r = records.get(0);
		String posted = "";
		for (String name : new String[] { "BillNo", "Customer", "Amount", "Remark", "Region", "Urgent", "Period", "DeliverTime", "Address" })
			posted += r.getString(name) + "\n";
		assertEquals("{\"value\":\"SO-101\",\"text\":\"SO-101\"}\n{\"value\":\"新客户\",\"text\":\"新客户\"}\n"
				+ "{\"value\":\"12.34\",\"text\":\"12.34\"}\n{\"value\":\"第一行\\n第二行\",\"text\":\"第一行\\n第二行\"}\n"
				+ "{\"value\":\"north\",\"text\":\"华北\"}\n{\"value\":\"Y\",\"text\":\"Y\"}\n{\"value\":\"201503\",\"text\":\"201503\"}\n"
				+ "{\"value\":\"2024-05-20 09:30\",\"text\":\"2024-05-20 09:30\",\"date\":\"2024-05-20\",\"time\":\"09:30\"}\n"
				+ "{\"value\":\"" + AppHost.Place.address + "\",\"text\":\"" + AppHost.Place.address + "\"}\n", posted);
	}

	@Test
	public void numberCellsCheckTheNumberAnEditMakes() throws Exception {
		page.RunT1AppFromCreate(APP, "新增销售订单");
		assertTrue(AppHost.Await(() -> View(R.id.createViewLoadingView).getVisibility() == View.GONE));
		// a digit typed over a selection, or before the point of a full fraction
		Type("数量", "50");
		Editable qty = ((EditText) Content("数量")).getText();
		// "50" with its first digit replaced gives "90", which is within range.
		qty.replace(0, 1, "9");
		Type("金额", "12.34");
		Editable amount = ((EditText) Content("金额")).getText();
		// "12.34" already has two decimals, but a digit before the point is still accepted:
		// "112.34".
		amount.insert(0, "1");
		assertEquals("90|112.34", qty + "|" + amount);
		// a min of 10 is typed from its first digit; done refuses a number below it
		((T1CreateCellView) T1Controller.current.cellViews.get("Qty")).field.min = 10;
		qty.clear();
		// "1" is accepted although it is below 10, since every number of 10 or more starts with a
		// smaller digit; only Done checks the minimum.
		Type("数量", "1");
		Type("单号", "SO-104");
		Type("客户", "新客户");
		Tap(R.id.createViewDoneButton);
		assertEquals("数量 录入值超出范围", ShadowToast.getTextOfLatestToast());
		// "5" is appended to "1", so the posted quantity is 15.
		Type("数量", "5");
		Tap(R.id.createViewDoneButton);
		assertTrue(AppHost.Await(() -> records.size() == 13));
		assertEquals("15", records.get(0).getJSONObject("Qty").getString("value"));
	}

	@Test
	public void entriesAddedEditedAndDeletedGoWithTheRecord() throws Exception {
		// no position: the form comes without an address
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		// With no GPS fix and no network fix set, the form has no position and no address.
		page.RunT1AppFromCreate(APP, "新增销售订单");
		assertTrue(AppHost.Await(() -> View(R.id.createViewLoadingView).getVisibility() == View.GONE));
		// Entries are listed newest first, so 水泵, added second, is row 0; its bottom text is
		// empty.
		AddEntry("电机", "2");
		AddEntry("水泵", "4");
		ListView entries = (ListView) View(R.id.createViewSecondTabViewListView);
		T1ListViewAdapter rows = (T1ListViewAdapter) entries.getAdapter();
		assertEquals("水泵|数量：4|", Text((T1ListViewCell) rows.getView(0, null, entries)));
		// a tap edits the row in place
		entries.performItemClick(null, 0, 0);
		assertTrue(Top() instanceof T1EntryEditView);
		Content("数量").setText("");
		Type("数量", "6");
		Tap(R.id.createViewDoneButton);
		// Settle waits until the edit screen is removed and the form is on top again.
		Settle();
		assertEquals("水泵|数量：6|", Text((T1ListViewCell) rows.getView(0, null, entries)));
		// its delete icon takes the other off
		((T1ListViewCell) rows.getView(1, null, entries)).deleteView.performClick();
		assertEquals(1, rows.getCount());
		Type("单号", "SO-102");
		Type("客户", "新客户");
		Tap(R.id.createViewDoneButton);
		assertTrue(AppHost.Await(() -> records.size() == 13));
		// Items' value is an object keyed by entry; one key is left.
		JSONObject items = records.get(0).getJSONObject("Items").getJSONObject("value");
		assertEquals(1, items.length());
		JSONObject row = items.getJSONObject(items.keys().next());
		// 水泵 keeps row number 2, the one it got when added, after the first entry is deleted.
		assertEquals("水泵|6|2", row.getJSONObject("Product").getString("text") + "|" + row.getJSONObject("EQty").getString("value") + "|"
				+ row.getJSONObject("RowNum").getString("value"));
	}

	@Test
	public void aRowShowsTheRecordReadOnlyWithEditOnlyForUsersWhoMayUpdate() throws Exception {
		// an entry row without its EntryId is listed all the same
		records.get(0).getJSONObject("Items").getJSONObject("value").getJSONObject("e-12-1").remove("EntryId");
		// Opens SO-012, whose entry e-12-1 now has no EntryId; both entries must still be listed.
		Open(0);
		assertEquals("查看单据", ((TextView) View(R.id.createViewTitle)).getText().toString());
		assertEquals("SO-012", Content("单号").getText().toString());
		// Cells on the display are not EditTexts, so they cannot be typed into.
		assertTrue(!(Content("客户") instanceof EditText));
		ListView entries = (ListView) View(R.id.createViewSecondTabViewListView);
		assertEquals(2, entries.getAdapter().getCount());
		assertEquals("电机|数量：2|", Text((T1ListViewCell) entries.getAdapter().getView(0, null, entries)));
		assertEquals(View.VISIBLE, View(R.id.createViewDoneButton).getVisibility());
		// For zhangsan, who may update, the done button reads 编辑 and opens the edit form.
		assertEquals("编辑", ((TextView) View(R.id.createViewDoneButtonText)).getText().toString());
		// lisi may create but not update
		Tap(R.id.createViewBackButtonView);
		Settle();
		// lisi's login takes a number, which zhangsan's leaves empty.
		page.SetT1Config(AppHost.server.base, Login("lisi", "abc123", "860000000000001"));
		Open(0);
		assertEquals("SO-012", Content("单号").getText().toString());
		assertEquals(View.GONE, View(R.id.createViewDoneButton).getVisibility());
	}

	@Test
	public void editUpdatesTheRecordAndGoesBackPastTheDisplay() throws Exception {
		Open(0);
		// On the display, done opens the edit form instead of posting.
		Tap(R.id.createViewDoneButton);
		assertTrue(Top() instanceof T1EditView);
		assertTrue(AppHost.Await(() -> View(R.id.createViewLoadingView).getVisibility() == View.GONE));
		assertEquals("华东机电", Content("客户").getText().toString());
		// Going back from the edit form skips the display and lands on the list.
		Tap(R.id.createViewBackButtonView);
		Settle();
		assertTrue(Top() instanceof T1ListView);
		Open(0);
		Tap(R.id.createViewDoneButton);
		assertTrue(AppHost.Await(() -> View(R.id.createViewLoadingView).getVisibility() == View.GONE));
		Content("客户").setText("");
		Type("客户", "华东机电集团");
		Tap(R.id.createViewDoneButton);
		// A successful update also returns to the list, past the display.
		assertTrue(AppHost.Await(() -> Top() instanceof T1ListView));
		Settle();
		assertEquals("SO-012 华东机电集团|区域：华东|金额：1200.00", Text(Row(0)));
		// the record's entry rows went as updated ones and stay
		assertEquals("华东机电集团", records.get(0).getJSONObject("Customer").getString("text"));
		// Both entry rows are still on the record after the update.
		assertEquals(2, records.get(0).getJSONObject("Items").getJSONObject("value").length());
	}

	@Test
	public void chosenRowsAreDeleted() throws Exception {
		page.RunT1App(APP, "销售订单");
		assertTrue(AppHost.Await(() -> Rows().getCount() == 10));
		// Rows 0 and 2 are SO-012 and SO-010.
		Row(0).chooseView.performClick();
		Row(2).chooseView.performClick();
		Tap(R.id.listViewDeleteButton);
		// The page of 10 drops to 8, and the server keeps 10 of its 12 records.
		assertTrue(AppHost.Await(() -> Rows().getCount() == 8));
		assertEquals("SO-011 北方钢铁|区域：华北|金额：1100.00", Text(Row(0)));
		assertEquals("SO-009 华东电子|区域：华东|金额：900.00", Text(Row(1)));
		assertEquals(10, records.size());
		// Ids are lower case without leading zeros, so SO-011 is so-11.
		assertEquals("so-11", records.get(0).getJSONObject("Id").getString("value"));
		assertEquals("so-9", records.get(1).getJSONObject("Id").getString("value"));
		// lisi may update purchase orders, not delete them
		page.SetT1Config(AppHost.server.base, Login("lisi", "abc123", "860000000000001"));
		page.RunT1App("Purchase", "采购订单");
		// The add button becoming visible shows that lisi's rights have been applied; delete stays
		// hidden.
		assertTrue(AppHost.Await(() -> View(R.id.listViewAddButton).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, View(R.id.listViewDeleteButton).getVisibility());
	}

	@Test
	public void searchListsRecordsMatchingTheTextOrTheFilterGroups() throws Exception {
		page.RunT1App(APP, "销售订单");
		assertTrue(AppHost.Await(() -> Rows().getCount() == 10));
		Tap(R.id.listViewSearchButton);
		assertTrue(Top() instanceof T1SearchListView);
		((EditText) View(R.id.listViewSearchText)).setText("钢");
		// Advancing the main looper's clock by two seconds lets the delayed search run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(AppHost.Await(() -> Rows().getCount() == 2));
		assertEquals("SO-011 北方钢铁|SO-007 华南钢材", Rows(0, 1));
		// another text lists its records from the first
		((EditText) View(R.id.listViewSearchText)).setText("北方");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(AppHost.Await(() -> Rows().getCount() == 2));
		assertEquals("SO-011 北方钢铁|SO-005 北方重工", Rows(0, 1));
		Tap(R.id.listViewCancelButton);
		Settle();
		Tap(R.id.listViewSearchButton);
		ViewGroup region = (ViewGroup) View(R.id.searchItemRadioGroup);
		assertEquals("全部", ((TextView) region.getChildAt(0)).getText().toString());
		// Child 0 is 全部 (all); child 3 selects the region of the four records listed below.
		region.getChildAt(3).performClick();
		Tap(R.id.listViewFindButton);
		assertTrue(AppHost.Await(() -> Rows().getCount() == 4));
		assertEquals("SO-010 南方五金|SO-007 华南钢材|SO-004 岭南食品|SO-001 珠江物流", Rows(0, 3));
	}

	@Test
	public void theServersRefusalsAreShown() throws Exception {
		// the record went meanwhile: its lock check fails, it can't be edited
		Open(1);
		// Index 1 is so-11, the record just opened, so the server no longer has it.
		records.remove(1);
		Tap(R.id.createViewDoneButton);
		assertTrue(AppHost.Await(() -> "单据不存在：so-11".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, View(R.id.createViewDoneButton).getVisibility());
		// the login ran out: the record isn't created, the form keeps its input
		page.RunT1AppFromCreate(APP, "新增销售订单");
		assertTrue(AppHost.Await(() -> View(R.id.createViewLoadingView).getVisibility() == View.GONE));
		Type("单号", "SO-103");
		Type("客户", "新客户");
		// Clearing the server's tokens makes the next request's token invalid.
		AppHost.server.tokens.clear();
		Tap(R.id.createViewDoneButton);
		assertTrue(AppHost.Await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast())));
		// Still 11: 12 less the removed record, with nothing created.
		assertEquals(11, records.size());
		assertEquals("SO-103", Content("单号").getText().toString());
	}

	// the heads of the list's rows from to
	static String Rows(int from, int to) {
		// Titles of rows from to to, both ends included, joined by "|".
		String heads = "";
		for (int i = from; i <= to; i++)
			heads += (i > from ? "|" : "") + Row(i).titleView.getText();
		return heads;
	}

	void Open(int i) {
		// Opens row i of the SaleOrder list, starting the list first only if no list is on top.
		Open(APP, "销售订单", i);
	}

	// adds an entry row to the form on top
	static void AddEntry(String product, String quantity) {
		// The entry form opens over the create form; Settle after Done waits until it is removed.
		Tap(R.id.createViewSecondTabViewAddButton);
		assertTrue(Top() instanceof T1EntryView);
		Type("产品", product);
		Type("数量", quantity);
		Tap(R.id.createViewDoneButton);
		Settle();
	}
}

/*
 * Drives the Purchase app's T1 screens the way a user would: typing, tapping, choosing rows,
 * dialogs, lookups, scans, photos and downloads. Each result is checked both on screen and in the
 * records the test server keeps in `AppHost.server.t1`. The helpers here add finding popup buttons
 * by text, waiting for titled dialogs and toasts, reading popup rows, and picking phone pictures;
 * they build on T1Base's Type, Cell, Content, Tap, Top and Settle. Some tests change a server
 * record before opening a screen, so the screen loads the changed data.
 */
package zaltenix.iasst.t1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import zaltenix.desktop.android.activity.AppHost;
import zaltenix.desktop.android.activity.MainActivity;
import zaltenix.iasst.dynamic.device.ZaltenixDeviceTest;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.controller.T1DownloadController;
import zaltenix.iasst.t1.view.T1BillDialogView;
import zaltenix.iasst.t1.view.T1CreateView;
import zaltenix.iasst.t1.view.T1DisplayView;
import zaltenix.iasst.t1.view.T1EditView;
import zaltenix.iasst.t1.view.T1ListDialogView;
import zaltenix.iasst.t1.view.T1ListView;
import zaltenix.iasst.t1.view.T1ListViewCell;
import zaltenix.iasst.t1.view.T1PopupView;
import zaltenix.iasst.t1.view.T1PreviewView;

/** T1 actions from the start: events, dialogs, approval, links, lookups, images, files and rich text of the Purchase app. */
@RunWith(RobolectricTestRunner.class)
public class T1ActionsTest extends T1Base {
	static final String APP = "Purchase", TITLE = "采购订单";

	List<JSONObject> Records() {
		return AppHost.server.t1.records.get(APP);
	}

	String Field(int record, String name) {
		// Reads the "text" of a field object in the record at that index.
		return Records().get(record).optJSONObject(name).optString("text");
	}

	// the create form of the app, loaded
	void Create() {
		page.RunT1AppFromCreate(APP, "新增" + TITLE);
		// Loading is finished once the create view's loading view is GONE.
		assertTrue(AppHost.Await(() -> View(R.id.createViewLoadingView).getVisibility() == View.GONE));
	}

	// the app's list, loaded, its rows chosen
	void List(int... rows) {
		page.RunT1App(APP, TITLE);
		// The seeded Purchase list has three rows. The chosen rows are clicked only after all
		// three have loaded.
		assertTrue(AppHost.Await(() -> Rows().getCount() == 3));
		for (int i : rows)
			Row(i).chooseView.performClick();
	}

	// taps the screen's "more" button and the button named title in the popup it shows
	static void More(String title) {
		// A list and a create screen have different "more" buttons. The popup is the last window
		// added, so Named searches only that window.
		Tap(Top() instanceof T1ListView ? R.id.listViewMoreButton : R.id.createViewMoreButton);
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(SystemInfo.activity.getWindowManager())).getViews();
		assertTrue(Named(windows.get(windows.size() - 1), title).performClick());
	}

	// the view showing text under v
	static View Named(View v, String text) {
		// Depth-first search that returns the first view whose text equals `text`, or null when
		// none does.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = Named(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	// the content view of the cell titled title (an image's)
	static View Image(String title) {
		return ((ViewGroup) Cell(title).findViewById(R.id.createViewFirstTabViewCellContentView)).getChildAt(0);
	}

	// the thumbnails of the multi-image cell titled title
	static ViewGroup Thumbs(String title) {
		// Goes three levels down through first children to reach the container whose children are
		// the thumbnails.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) Image(title)).getChildAt(0)).getChildAt(0);
	}

	// the image view shows a picture width wide
	static boolean Shows(ImageView v, int width) {
		// Passes only once a bitmap of that width is set, not before loading or while a
		// placeholder is showing.
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == width;
	}

	// the user picks a picture of the phone's, named name, for the cell titled title
	static void Pick(Activity activity, String title, String name) throws Exception {
		// Clicking the cell starts a picker for result. The test answers it with the file's URI,
		// as the system picker would.
		File picked = ZaltenixDeviceTest.Picture(new File(Environment.getExternalStorageDirectory(), name));
		Cell(title).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
	}

	// the cell titled title is on top and shows text
	static boolean Shows(String title, String text) {
		// Requiring the cell on the current flipper view keeps a hidden screen's cell with the
		// same title from matching.
		return Find(SystemInfo.viewFlipper.getCurrentView(), title) != null && Content(title).getText().toString().equals(text);
	}

	// the dialog titled title, once shown
	static AlertDialog Dialog(String title) {
		// The array lets the waiting lambda hand the dialog back. If several shown dialogs share
		// the title, the last one wins.
		AlertDialog[] found = new AlertDialog[1];
		assertTrue(AppHost.Await(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
					found[0] = (AlertDialog) d;
			return found[0] != null;
		}));
		return found[0];
	}

	// the rows of the popup on top, by their heads
	static String Popup() {
		ListView list = (ListView) View(R.id.popupViewListView);
		String heads = "";
		// Footer views are left out so only data rows are read. Their titles are joined with "|".
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			heads += (i > 0 ? "|" : "") + Row(list, i).titleView.getText();
		return heads;
	}

	static T1ListViewCell Row(ListView list, int i) {
		// A null convertView makes the adapter build a fresh cell for row i.
		return (T1ListViewCell) list.getAdapter().getView(i, null, list);
	}

	static void Retype(String title, String text) {
		// Emptying the content first leaves only the new text in the field.
		Content(title).setText("");
		Type(title, text);
	}

	static boolean Toast(String text) {
		return AppHost.Await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void changeEventPostsTheFormAndWritesBackWhatTheServerSets() {
		Create();
		// Quantity gets focus and then loses it, which triggers the change event. The server
		// writes back 12.5 × 4 = 50.00 as the amount, and the content loading view must be hidden
		// again.
		Type("单价", "12.5");
		EditText qty = (EditText) Content("数量");
		qty.requestFocus();
		Type("数量", "4");
		qty.clearFocus();
		assertTrue(AppHost.Await(() -> Shows("金额", "50.00")));
		assertEquals(View.GONE, View(R.id.createViewContentLoadingView).getVisibility());
	}

	@Test
	public void formMoreButtonsRunABillEventAndABillDialogWhoseActionUpdatesTheForm() {
		Create();
		Type("单号", "PO-100");
		Type("单价", "12.5");
		Type("数量", "4");
		// This bill event builds the summary from number, quantity and price: "PO-100 4×12.5".
		More("填写摘要");
		assertTrue(AppHost.Await(() -> Shows("摘要", "PO-100 4×12.5")));
		More("改价");
		assertTrue(Top() instanceof T1BillDialogView);
		assertTrue(AppHost.Await(() -> Shows("新单价", "12.5")));
		// The price dialog is titled "改价" and shows the current 12.5 as the old price.
		assertEquals("改价|12.5", ((TextView) View(R.id.createViewTitle)).getText() + "|" + Content("原单价").getText());
		Retype("新单价", "11");
		Type("原因", "批量");
		// Confirming closes the dialog and writes both the new price 11 and the summary "改价：批量"
		// back into the create form.
		More("确定");
		assertTrue(AppHost.Await(() -> Top().getClass() == T1CreateView.class && Shows("单价", "11")));
		assertEquals("改价：批量", Content("摘要").getText().toString());
	}

	@Test
	public void listApprovesAndUnapprovesTheChosenRows() throws Exception {
		// Gives the third record an Id containing '#' before the list loads.
		Records().get(2).put("Id", new JSONObject().put("value", "po#1").put("text", "po#1"));
		List();
		More("审核");
		// Approving with no row chosen and following up with two rows chosen each stop at a toast.
		// Neither reaches the server.
		assertEquals("请选择进行处理的数据", ShadowToast.getTextOfLatestToast());
		Row(0).chooseView.performClick();
		Row(2).chooseView.performClick();
		More("跟进");
		assertEquals("请选择一条数据进行处理", ShadowToast.getTextOfLatestToast());
		More("审核");
		assertTrue(AppHost.Await(() -> Field(0, "Status").equals("已审核") && Field(2, "Status").equals("已审核")));
		// one already approved: none is
		More("审核");
		assertTrue(Toast("PO-003已审核"));
		Row(0).chooseView.performClick();
		// Clicking row 0 again unchooses it, so only row 2 is unapproved and record 0 stays
		// approved.
		More("反审核");
		assertTrue(AppHost.Await(() -> Field(2, "Status").equals("未审核")));
		assertEquals("已审核", Field(0, "Status"));
	}

	@Test
	public void listEventDialogOpensTheBillOrAnotherAppsList() throws Exception {
		Records().get(0).put("Id", new JSONObject().put("value", "po#3").put("text", "po#3"));
		List(0);
		More("跟进");
		// The dialog's message and positive label come from the event. Its neutral button opens
		// the chosen row's bill.
		AlertDialog dialog = Dialog("跟进");
		assertEquals("PO-003 待李经理确认交期", shadowOf(dialog).getMessage().toString());
		assertEquals("打开销售订单", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(AppHost.Await(() -> Top() instanceof T1DisplayView && Shows("单号", "PO-003")));
		Tap(R.id.createViewBackButtonView);
		Settle();
		More("销售订单");
		Dialog("销售订单").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The other app's list has 10 rows, headed "SO-012 华东机电".
		assertTrue(AppHost.Await(() -> Top() instanceof T1ListView && Rows().getCount() == 10));
		assertEquals("销售订单", ((TextView) View(R.id.listViewTitle)).getText().toString());
		assertEquals("SO-012 华东机电", Row(0).titleView.getText().toString());
	}

	@Test
	public void listDialogUpdatesItsSourceAndClosesChangingTheRows() throws Exception {
		// Only rows 0 and 1 are chosen, so the third record keeps its buyer 孙七.
		List(0, 1);
		More("分配采购员");
		assertTrue(Top() instanceof T1ListDialogView);
		assertTrue(AppHost.Await(() -> Shows("采购员", "赵六")));
		Retype("采购员", "钱七");
		More("默认说明");
		// "默认说明" fills the note from the buyer just typed, 钱七.
		assertTrue(AppHost.Await(() -> Shows("说明", "由钱七跟进")));
		More("确定");
		assertTrue(AppHost.Await(() -> Top() instanceof T1ListView));
		assertTrue(Toast("已分配给钱七"));
		assertEquals("钱七|钱七|孙七", Field(0, "Buyer") + "|" + Field(1, "Buyer") + "|" + Field(2, "Buyer"));
	}

	@Test
	public void linkFieldOpensItsDialogOrRunsItsAction() throws Exception {
		// Opens the display of the first row, whose link fields are tested here.
		Open(APP, TITLE, 0);
		Content("合同").performClick();
		assertTrue(Top() instanceof T1BillDialogView);
		assertTrue(AppHost.Await(() -> Shows("合同号", "HT-001")));
		Type("签收人", "孙八");
		More("签收");
		assertTrue(AppHost.Await(() -> Top() instanceof T1DisplayView));
		assertTrue(Toast("合同HT-001已由孙八签收"));
		assertEquals("孙八", Field(0, "Signer"));
		// This link runs an action instead of opening a dialog: a toast, and the server sets Track
		// to "已催办".
		Content("跟踪").performClick();
		assertTrue(Toast("已通知李经理"));
		assertEquals("已催办", Field(0, "Track"));
	}

	@Test
	public void lookupListsTheRegionsSuppliersByTypedKeysAndFillsTheLookupMap() {
		Create();
		// The supplier lookup lists only the chosen region's suppliers. The search key "华东"
		// narrows them to two, and position 1 is 华东轴承厂. Choosing it fills the contact 钱经理 as well.
		Pick("区域", 0);
		Cell("供应商").performClick();
		assertTrue(Top() instanceof T1PopupView);
		assertTrue(AppHost.Await(() -> View(R.id.popupViewLoadingView).getVisibility() == View.GONE));
		assertEquals("华东机械厂|东方五金|华东轴承厂", Popup());
		((EditText) View(R.id.popupViewSearchText)).setText("华东");
		Tap(R.id.popupViewSearchButton);
		assertTrue(AppHost.Await(() -> Popup().equals("华东机械厂|华东轴承厂")));
		((ListView) View(R.id.popupViewListView)).performItemClick(null, 1, 1);
		Settle();
		assertEquals("华东轴承厂|钱经理", Content("供应商").getText() + "|" + Content("联系人").getText());
	}

	@Test
	public void multiLookupChoosesRowsAndItsCheckListUnticksThem() throws Exception {
		Create();
		Type("单号", "PO-101");
		Cell("辅料").performClick();
		assertTrue(AppHost.Await(() -> Popup().equals("螺栓|轴承|齿轮")));
		ListView rows = (ListView) View(R.id.popupViewListView);
		// Positions 0 and 2 are ticked, giving "螺栓,齿轮".
		for (int i : new int[] { 0, 2 })
			rows.performItemClick(null, i, i);
		Tap(R.id.popupViewDoneButton);
		Settle();
		assertEquals("螺栓,齿轮", Content("辅料").getText().toString());
		// again: the chosen ones, ticked
		Cell("辅料").performClick();
		// Reopened, the lookup shows only the chosen rows, and clicking position 0 unticks 螺栓.
		assertEquals("螺栓|齿轮", Popup());
		((ListView) View(R.id.popupViewListView)).performItemClick(null, 0, 0);
		Tap(R.id.popupViewDoneButton);
		Settle();
		assertEquals("齿轮", Content("辅料").getText().toString());
		Tap(R.id.createViewDoneButton);
		assertTrue(AppHost.Await(() -> Records().size() == 4));
		// The saved field keeps each chosen item as value, text and `internal: false`.
		assertEquals("[{\"value\":\"齿轮\",\"text\":\"齿轮\",\"internal\":false}]", Records().get(0).getJSONObject("Materials").getString("items"));
	}

	@Test
	public void lookupTakesTheRowOfAScannedQRCode() throws Exception {
		Create();
		View qr = Cell("物料").findViewById(R.id.createViewFirstTabViewCellImageMainView);
		// The QR button gets its listener only after loading, so the test waits for it before
		// clicking.
		assertTrue(AppHost.Await(qr::hasOnClickListeners));
		qr.performClick();
		// The scanned code makes the lookup choose the row shown as 轴承.
		ZaltenixDeviceTest.ShowQRCode(ZaltenixDeviceTest.Scanner(SystemInfo.activity), "WLBMαP00002");
		assertTrue(AppHost.Await(() -> Shows("物料", "轴承")));
	}

	@Test
	public void imageFieldsTakeOrPickPhotosShowThemAndPostThem() throws Exception {
		MainActivity activity = (MainActivity) SystemInfo.activity;
		Create();
		Type("单号", "PO-102");
		ZaltenixDeviceTest.CameraApp(activity);
		Cell("照片").performClick();
		ZaltenixDeviceTest.Shoot(activity);
		ImageView photo = (ImageView) Image("照片");
		// Waits until the taken photo shows as a 40-pixel-wide bitmap.
		assertTrue(AppHost.Await(() -> Shows(photo, 40)));
		photo.performClick();
		assertTrue(Top() instanceof T1PreviewView);
		Tap(R.id.previewViewBackButton);
		Settle();
		// two picked, one taken off in its preview
		for (String name : new String[] { "p1.jpg", "p2.jpg" })
			Pick(activity, "现场照片", name);
		AppHost.Await(() -> true);
		ViewGroup thumbs = Thumbs("现场照片");
		assertEquals(2, thumbs.getChildCount());
		thumbs.getChildAt(0).performClick();
		Tap(R.id.previewViewDeleteButton);
		AppHost.Await(() -> true);
		assertEquals(1, thumbs.getChildCount());
		Tap(R.id.previewViewBackButton);
		Settle();
		// a bill event reads the form before done does
		More("填写摘要");
		assertTrue(AppHost.Await(() -> Content("摘要").length() > 0));
		Tap(R.id.createViewDoneButton);
		assertTrue(AppHost.Await(() -> Records().size() == 4));
		JSONObject r = Records().get(0), one = r.getJSONObject("Photo"), many = r.getJSONObject("Photos");
		String photoId = one.getString("value");
		assertEquals(photoId, one.getString("text"));
		// "/9j/" is how the Base64 of a JPEG's leading bytes FF D8 FF begins, so imageStr holds
		// JPEG data.
		assertTrue(one.getString("imageStr").startsWith("/9j/"));
		assertEquals(1, many.getJSONArray("items").length());
		assertEquals("p2.jpg", many.getJSONArray("items").getJSONObject(0).getString("text"));
		assertTrue(many.getJSONArray("yunItems").getJSONObject(0).getString("imageStr").startsWith("/9j/"));
		// Only the newly added picture's id is listed in addIdSet.
		assertEquals(many.getJSONArray("items").getJSONObject(0).getString("value"), many.getJSONArray("addIdSet").getString(0));
		assertEquals(1, many.getJSONArray("addIdSet").length());

		// the list shows it unapproved; its display loads the photos the server keeps, by id, and it is edited
		Tap(R.id.createViewBackButtonView);
		Settle();
		page.RunT1App(APP, TITLE);
		assertTrue(AppHost.Await(() -> Rows().getCount() == 4));
		// The new record heads the list as unapproved.
		assertEquals("PO-102 |金额：0|未审核", Text(Row(0)));
		// the phone's pictures gone, what shows comes from the server
		try (Stream<Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
			files.filter(f -> f.toString().endsWith(".jpg")).forEach(f -> f.toFile().delete());
		}
		Open(APP, TITLE, 0);
		ImageView shown = (ImageView) Image("照片");
		assertTrue(AppHost.Await(() -> Shows(shown, 40)));
		// edited, a photo picked more, and shown again
		Tap(R.id.createViewDoneButton);
		assertTrue(AppHost.Await(() -> Top() instanceof T1EditView && View(R.id.createViewLoadingView).getVisibility() == View.GONE));
		Pick(activity, "现场照片", "p3.jpg");
		Tap(R.id.createViewDoneButton);
		assertTrue(AppHost.Await(() -> Top() instanceof T1ListView && Records().get(0).optJSONObject("Photos").optJSONArray("items").length() == 2));
		assertEquals(photoId, Records().get(0).getJSONObject("Photo").getString("value"));
		Settle();
		Open(APP, TITLE, 0);
		assertTrue(AppHost.Await(() -> Thumbs("现场照片").getChildCount() == 2));
	}

	@Test
	public void displayShowsTheServersThumbnailsAndPreviewsWithoutDelete() throws Exception {
		// the paths kept with the photos, by id, are what shows (a.png's for b.png)
		String a = AppHost.server.base + "/api/getThumbnail?token=" + token + "&id=img-1";
		// Both URL maps send img-2 to img-1's thumbnail, so what shows is the 4-pixel-wide picture
		// fetched from that path.
		Records().get(0).getJSONObject("Photos").put("imageUrls", new JSONObject().put("img-2", a)).put("thumbUrls", new JSONObject().put("img-2", a));
		Open(APP, TITLE, 0);
		ImageView photo = (ImageView) Image("照片");
		assertTrue(AppHost.Await(() -> Shows(photo, 4)));
		ImageView thumb = (ImageView) ((ViewGroup) ((ViewGroup) Thumbs("现场照片").getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertTrue(AppHost.Await(() -> Shows(thumb, 4)));
		photo.performClick();
		assertTrue(Top() instanceof T1PreviewView);
		// The display's preview hides the delete button.
		assertEquals(View.GONE, View(R.id.previewViewDeleteButton).getVisibility());
	}

	/** Robolectric's DownloadManager can't answer a download's media type (its cursor lacks the column): the request's. */
	@Implements(DownloadManager.class)
	public static class MediaType extends ShadowDownloadManager {
		@Implementation
		protected String getMimeTypeForDownloadedFile(long id) {
			// Returns the mime type the request was made with, or null if it had none.
			CharSequence type = ((ShadowDownloadManager.ShadowRequest) Shadow.extract(getRequest(id))).getMimeType();
			return type == null ? null : type.toString();
		}
	}

	@Test
	@Config(shadows = { ZaltenixDeviceTest.LegacyStorage.class, MediaType.class })
	public void fileFieldDownloadsTheChosenFileAndOpensIt() {
		Open(APP, TITLE, 0);
		Cell("附件").performClick();
		assertEquals("图纸.png|现场.png", Popup());
		((ListView) View(R.id.popupViewListView)).performItemClick(null, 0, 0);
		Tap(R.id.popupViewDoneButton);
		Settle();
		DownloadManager dm = SystemInfo.activity.getSystemService(DownloadManager.class);
		assertEquals(1, T1DownloadController.files.size());
		long id = T1DownloadController.files.keySet().iterator().next();
		DownloadManager.Request request = shadowOf(dm).getRequest(id);
		// The request goes to getImage for file-2, with the login token.
		assertEquals(Uri.parse(AppHost.server.base + "/api/getImage?token=" + token + "&id=file-2"), shadowOf(request).getUri());
		// Marking the request successful and broadcasting completion produces the toast and the
		// ACTION_VIEW intent for the downloaded file's URI.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		SystemInfo.activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		assertTrue(Toast("现场.png 下载完成"));
		Intent view = shadowOf(SystemInfo.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " " + dm.getUriForDownloadedFile(id), view.getAction() + " " + view.getData());
		// again, with no app that opens it
		shadowOf(SystemInfo.activity.getApplication()).checkActivities(true);
		Cell("附件").performClick();
		Tap(R.id.popupViewDoneButton);
		Settle();
		// Reads the first id left in the files map, and the name stored for it, for the second
		// download.
		long again = T1DownloadController.files.keySet().iterator().next();
		String name = T1DownloadController.files.get(again);
		shadowOf(shadowOf(dm).getRequest(again)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		SystemInfo.activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, again));
		assertTrue(Toast(name + " 没有可以打开它的程序"));
	}

	@Test
	public void richTextShowsTheServersHtml() {
		Open(APP, TITLE, 0);
		assertTrue(AppHost.Await(() -> Content("说明").getText().toString().trim().equals("交货前电话联系")));
		Spanned html = (Spanned) Content("说明").getText();
		// Exactly one StyleSpan shows the server's HTML styling survived into the text.
		assertEquals(1, html.getSpans(0, html.length(), StyleSpan.class).length);
	}
}

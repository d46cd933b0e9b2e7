/*
 * Tests the T1Bridge object that a T1 web view, created on a page loaded over Index, exposes. The
 * tests cover how its calls reach the main page's script, the T1 view's own script, the per-user
 * local store and device features such as GPS, QR scanning and photos. Setup starts the host with
 * stored credentials and current uid 1001, loads T1.htm, creates the web view on it and takes the
 * bridge registered there. Main and T1 let pending main-looper work run, then read the last URL
 * their web view was asked to load.
 */
package zaltenix.iasst.dynamic.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zaltenix.iasst.dynamic.device.ZaltenixDeviceTest.Js;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zaltenix.desktop.android.activity.AppHost;
import zaltenix.desktop.android.activity.MainActivity;
import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.dynamic.Html;
import zaltenix.iasst.dynamic.PageControlTest;
import zaltenix.iasst.dynamic.adapter.LocalDatabase;
import zaltenix.iasst.dynamic.adapter.T1Bridge;

/** The page object T1Bridge of a T1 web view that a page of the Index app embeds. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.Place.class)
public class T1BridgeTest {
	MainActivity activity;
	DynamicForm main, page;
	WebView t1;
	T1Bridge bridge;

	@Before
	public void start() throws Exception {
		AppHost.StartServer();
		// Start takes store, key and value in groups of three. The current uid 1001 is the user
		// whose data SetLocalData writes, as the read under "1001" shows.
		activity = AppHost.Start("users", "username", "zhangsan", "users", "password", "123456", "users", "LoginInfo",
				ZaltenixDeviceTest.INFO, "users", "currentuid", "1001");
		main = AppHost.Shown();
		DynamicForm index = (DynamicForm) Js(main, "DynamicForm");
		index.RunPrevCallback();
		index.LoadForm("T1.htm", "Apps", "undefined", true);
		// The load finishes later, so the test waits until T1.htm is the page shown before taking
		// it as page.
		assertTrue(AppHost.Await(() -> AppHost.Shown("T1.htm")));
		page = AppHost.Shown();
		((DynamicForm) Js(page, "DynamicForm")).CreateWebView("t1_web_1", "undefined", "", "undefined", false, 14, "");
		t1 = page.GetWebView();
		// Calls on this object take the place of the T1 page's script calling its bridge.
		bridge = (T1Bridge) shadowOf(t1).getJavascriptInterface("T1Bridge");
	}

	@After
	public void stop() {
		AppHost.server.Stop();
	}

	String Main() {
		// A condition that already holds means Await only runs the work that is pending.
		AppHost.Await(() -> true);
		return AppHost.Url(main);
	}

	String T1() {
		AppHost.Await(() -> true);
		// Answers meant for the T1 page go to its own web view, not to the main page, so they are
		// read from that view's shadow.
		return shadowOf(t1).getLastLoadedUrl();
	}

	@Test
	public void handsResultsToTheMainPageAndGoesBack() {
		// Each call here must turn into exactly one call on the main page's script, with its
		// string arguments single-quoted in order.
		bridge.SetT1Token("tk", "zhangsan");
		assertEquals("javascript:T1TasksCtler.SetToken('tk', 'zhangsan');", Main());
		bridge.ShowScan();
		assertEquals("javascript:IndexView.ShowScan();", Main());
		bridge.FinishRegister("lisi");
		assertEquals("javascript:LoginView.LoadBack('lisi');", Main());
		bridge.FinishForgetPassword();
		assertEquals("javascript:LoginView.LoadBack();", Main());
		assertEquals(View.VISIBLE, page.dynamicView.loadingView.getVisibility());
		bridge.HideLoading();
		assertEquals(View.GONE, page.dynamicView.loadingView.getVisibility());

		// Dispose passes its argument unquoted, as a JS literal. It must then close the T1 page,
		// leaving one child in the flipper with Index.htm shown.
		bridge.Dispose("{ID:5}");
		assertEquals("javascript:T1TasksCtler.SetCurrent({ID:5});", Main());
		assertTrue(AppHost.Await(() -> Html.viewFlipper.getChildCount() == 1));
		assertTrue(AppHost.Shown("Index.htm"));
	}

	@Test
	@Config(shadows = PageControlTest.Loads.class)
	public void localDataOfTheUserOrTheErrorTask() throws Exception {
		bridge.SetLocalData("draft", "{\"Title\":\"报销\"}");
		// The value is stored under the current uid 1001, and an absent item reads back as the
		// default "".
		assertEquals("{\"Title\":\"报销\"}", LocalDatabase.GetItem("1001", "draft", ""));
		AppHost.FromPage(() -> bridge.GetLocalData("draft", "st", "et"));
		// A stored key answers the success task with the JSON as its array argument; an unknown
		// key answers the error task with no argument.
		assertEquals("javascript:Element.RunTask('st', [{\"Title\":\"报销\"}]);", T1());
		AppHost.FromPage(() -> bridge.GetLocalData("none", "st", "et"));
		assertEquals("javascript:Element.RunTask('et');", T1());

		bridge.Back();
		assertTrue(AppHost.Await(() -> Html.viewFlipper.getChildCount() == 1));
		assertTrue(AppHost.Shown("Index.htm"));
	}

	static List<Button> Buttons(View v, List<Button> found) {
		// Collects Button views depth first, in child order, into found and returns that same
		// list. A Button's own children are not searched.
		if (v instanceof Button)
			found.add((Button) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				Buttons(((ViewGroup) v).getChildAt(i), found);
		return found;
	}

	@Test
	public void deviceCallsAnswerTheT1Page() throws Exception {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(39.9);
		l.setLongitude(116.4);
		ZaltenixDeviceTest.Position(activity, l, "北京市东城区");
		bridge.GetGPSInfo();
		// Longitude comes before latitude, both single-quoted, with the address as a double-quoted
		// JSON string.
		assertEquals("javascript:T1.GetGPSInfoCB('116.4','39.9',\"北京市东城区\");", T1());

		bridge.GetQRCode();
		// The scanner screen that GetQRCode started decodes a frame showing the text, and the
		// result reaches the T1 page.
		ZaltenixDeviceTest.ShowQRCode(ZaltenixDeviceTest.Scanner(activity), "T1-0001");
		assertEquals("javascript:T1.QRCodeCB(\"T1-0001\");", T1());

		ZaltenixDeviceTest.CameraApp(activity);
		bridge.DeviceTakePhoto(1);
		ZaltenixDeviceTest.Shoot(activity);
		ZaltenixDeviceTest.Photo(T1(), "javascript:T1.TakePhotoCB(", ");");
		bridge.DevicePickPhoto(2);
		// A cancelled pick answers the photo callback with null.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("javascript:T1.TakePhotoCB(null);", T1());

		// take or pick, from an action sheet on the main page
		bridge.TakePhoto(2);
		// TakePhoto shows its action sheet on the main page, not the T1 page. The sheet has three
		// buttons, and the second (index 1) must start a gallery pick.
		AppHost.Await(() -> true);
		List<Button> sheet = Buttons(main.GetView("t1actionsheet"), new ArrayList<Button>());
		assertEquals(3, sheet.size());
		sheet.get(1).performClick();
		// The picture must exist before the pick result is delivered, so the answer can carry its
		// JPEG.
		File picked = ZaltenixDeviceTest.Picture(new File(Environment.getExternalStorageDirectory(), "picked.jpg"));
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ZaltenixDeviceTest.Photo(T1(), "javascript:T1.TakePhotoCB(", ");");
	}
}

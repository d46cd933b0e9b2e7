package zaltenix.desktop.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.dynamic.Html;
import zaltenix.iasst.dynamic.adapter.LocalDatabase;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Asset folder the pages load from; an expected URL is this plus the page name.
	 */
	static final String PAGES = "file:///android_asset/Modules/Index/Htmls/";
	/**
	 * Two triples: users/username = zhangsan and users/password = 123456.
	 */
	static final String[] ZHANGSAN = { "users", "username", "zhangsan", "users", "password", "123456" };

	@Before
	public void server() throws Exception {
		AppHost.StartServer();
	}

	@After
	public void stop() {
		AppHost.server.Stop();
	}

	@Test
	public void firstStartWithNoUserShowsLogin() {
		AppHost.Start();
		// With no username stored, Login is the only page.
		assertTrue(AppHost.Shown("Login.htm"));
		assertEquals(PAGES + "Login.htm", AppHost.Url(AppHost.Shown()));
		assertEquals(1, Html.viewFlipper.getChildCount());

		// a user name the page cleared (through the bridge: an empty text, not the literal), a login cached
		AppHost.Start("users", "username", new String(""), "users", "LoginInfo", "{\"success\":true,\"data\":{\"UID\":\"1001\"}}");
		assertTrue(AppHost.Shown("Login.htm"));
	}

	@Test
	public void storedUserLogsInOnline() {
		AppHost.Start(ZHANGSAN);
		assertTrue(AppHost.Await(() -> AppHost.Shown("Index.htm")));
		assertEquals(PAGES + "Index.htm", AppHost.Url(AppHost.Shown()));
		// The online login stores uid 1001 as currentuid, and stores the server's answer, with a
		// token and the name 张三, as LoginInfo.
		assertEquals("1001", LocalDatabase.GetItem("users", "currentuid", ""));
		String info = LocalDatabase.GetItem("users", "LoginInfo", "");
		assertTrue(info, info.startsWith("{\"success\":true,\"token\":") && info.contains("\"Name\":\"张三\""));
		// the page is given the login info
		assertTrue(shadowOf(AppHost.Shown().offLineWebView).getLastLoadedUrl().startsWith("javascript:LoginInfo=" + info + ";"));
	}

	@Test
	public void wrongPasswordToastsAndShowsLogin() {
		AppHost.Start("users", "username", "zhangsan", "users", "password", "654321");
		assertTrue(AppHost.Await(() -> "登陆失败".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(AppHost.Shown("Login.htm"));
		// GetItem returns its default "" here, so no currentuid was stored.
		assertEquals("", LocalDatabase.GetItem("users", "currentuid", ""));
	}

	@Test
	public void anAccountBoundToAnotherDeviceIsRefusedAtEachStart() {
		String bound = "对不起，您的账号已绑定其他设备号，请申请解除绑定后才能登陆";
		// The server refuses lisi as bound to another device.
		AppHost.Start("users", "username", "lisi", "users", "password", "abc123");
		assertTrue(AppHost.Await(() -> bound.equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(AppHost.Shown("Login.htm"));
		// the refusal it keeps is no login to start offline with
		AppHost.Start();
		// The second start stores nothing new; a toast count of 2 shows the refusal appeared again
		// rather than being the first toast still.
		assertTrue(AppHost.Await(() -> ShadowToast.shownToastCount() == 2 && bound.equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(AppHost.Shown("Login.htm"));
	}

	@Test
	public void cachedLoginStartsOfflineOnIndexOrSimpleIndex() {
		String info = "{\"success\":true,\"token\":\"t1\",\"data\":{\"UID\":\"1001\",\"Name\":\"张三\"}}";
		AppHost.Start("users", "username", "zhangsan", "users", "password", "123456", "users", "LoginInfo", info);
		// A cached LoginInfo shows Index without waiting for the server, and the start marks
		// itself offline.
		assertTrue(AppHost.Shown("Index.htm"));
		assertEquals("{offline:1}", LocalDatabase.GetItem("users", "OfflineLogin", ""));

		// Adds IndexStyle = simple in table 1001, the uid of the cached login, which switches the
		// start page to SimpleIndex.
		AppHost.Start("1001", "IndexStyle", "simple");
		assertTrue(AppHost.Shown("SimpleIndex.htm"));
		assertEquals(PAGES + "SimpleIndex.htm", AppHost.Url(AppHost.Shown()));
	}

	@Test
	public void unreachableServerToastsWeakNetworkAndShowsLogin() {
		// Stopping the server first makes the login request fail, which gives the weak-network
		// toast.
		AppHost.server.Stop();
		AppHost.Start(ZHANGSAN);
		assertTrue(AppHost.Await(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(AppHost.Shown("Login.htm"));
	}

	@Test
	public void loadFormStacksAPageAndBackReturns() {
		MainActivity activity = AppHost.Start();
		DynamicForm login = AppHost.Shown();
		// as Login.htm's script does once its views are built and the login succeeded
		DynamicForm bridge = (DynamicForm) shadowOf(AppHost.WebView(login)).getJavascriptInterface("DynamicForm");
		bridge.RunPrevCallback();
		bridge.LoadForm("Index.htm", "Index", "undefined", true);
		assertTrue(AppHost.Await(() -> AppHost.Shown("Index.htm")));
		// LoadForm adds a page to the flipper rather than replacing Login, so there are two
		// children.
		assertEquals(2, Html.viewFlipper.getChildCount());

		activity.onBackPressed();
		// Back removes the added page and tells Login it is the current view again.
		assertTrue(AppHost.Await(() -> Html.viewFlipper.getChildCount() == 1));
		assertTrue(AppHost.Shown("Login.htm"));
		assertEquals("javascript:iAsst.CurrentView = 'Login.htm';", AppHost.Url(login));
	}
}

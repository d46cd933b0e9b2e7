/*
 * Robolectric tests of how pages are driven through the DynamicForm script bridge, once the app
 * has started with a saved login and shows its main page. Each test calls bridge methods as a
 * page's script would. It then checks the URLs loaded into web views, which pages are shown and
 * what their views show. The Loads shadow is turned on only by the tests that name it. It records
 * every loaded URL and fails a load made off the main looper. The last test covers the Log and
 * ErrorsCtler bridges of the main page.
 */
package zaltenix.iasst.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import zaltenix.desktop.android.activity.AppHost;
import zaltenix.iasst.dynamic.adapter.ErrorsCtler;

/** Page control through the DynamicForm bridge of the main page (Index, after an offline start), and its messages. */
@RunWith(RobolectricTestRunner.class)
public class PageControlTest {
	/**
	 * index is the main page's form; form is the object its web view exposes to script under the
	 * name DynamicForm.
	 */
	DynamicForm index, form;

	@Before
	public void start() throws Exception {
		AppHost.StartServer();
		String info = "{\"success\":true,\"token\":\"t1\",\"data\":{\"UID\":\"1001\",\"Name\":\"张三\"}}";
		// Values come in threes (a group, a key, a value), giving the app a stored user name,
		// password and login info before it starts.
		AppHost.Start("users", "username", "zhangsan", "users", "password", "123456", "users", "LoginInfo", info);
		index = AppHost.Shown();
		form = Bridge(index);
		// The page shown after start must be the one Html keeps as its main form, which later
		// checks compare against.
		assertSame(Html.mainDynamicForm, index);
		form.RunPrevCallback();
	}

	@After
	public void stop() {
		AppHost.server.Stop();
	}

	/**
	 * Fetches the object registered on a page's web view under the name DynamicForm, so a test can
	 * call it as that page's script would.
	 */
	static DynamicForm Bridge(DynamicForm page) {
		return (DynamicForm) shadowOf(AppHost.WebView(page)).getJavascriptInterface("DynamicForm");
	}

	static String Url(DynamicForm page) {
		// AppHost.Await with a condition that holds at once runs before each read, as the tests do
		// before reading state that posted work sets.
		AppHost.Await(() -> true);
		return AppHost.Url(page);
	}

	/** Android's WebView for this app (target 22): refuses a load off the UI thread; keeps each URL it loads. */
	@Implements(WebView.class)
	public static class Loads extends ShadowWebView {
		/**
		 * Static, so it is shared by every test that turns this shadow on; the tests that count
		 * loads clear it first.
		 */
		public static List<String> urls = new ArrayList<String>();

		@Implementation
		protected void loadUrl(String url) {
			// Comparing the current looper with the main one tells whether the call came from the
			// UI thread. A load from any other thread fails the test here and is never recorded.
			if (Looper.myLooper() != Looper.getMainLooper())
				throw new RuntimeException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'");
			urls.add(url);
			// Still hands the load to ShadowWebView, so getLastLoadedUrl and the like keep working
			// alongside the list.
			super.loadUrl(url);
		}
	}

	/** The page logs in with this password, as Login.htm does. */
	void Password(String password) {
		((LoginInfo) shadowOf(AppHost.WebView(index)).getJavascriptInterface("ZaltenixLoginInfo")).SetLoginInfo(LoginInfo.LoginInfo, password);
	}

	@Test
	public void loadModuleRunsTheModulesScriptsInTheMainPage() {
		// Module Base with task t1 must reach the main page as a single javascript URL: the
		// module's script, then the task.
		form.LoadModule("Base", "t1");
		String js = "javascript:" + Html.GetModuleJS("Base") + "Element.RunTask('t1');";
		// Shows the module text is real script, so the equality below checks something.
		assertTrue(js.contains("var Element"));
		assertTrue(AppHost.Await(() -> js.equals(AppHost.Url(index))));
		// a module loaded at start; its name comes from the page as a string of its own
		assertTrue(AppHost.Await(() -> Html.NewsModuleString != null));
		// Overwriting the loaded text after it arrives makes the expected URL exact:
		// "News.Init();" followed by the task t2.
		Html.NewsModuleString = "News.Init();";
		// A string equal in content but not the same object, so the module must be matched by
		// content.
		form.LoadModule(new String("News"), "t2");
		assertTrue(AppHost.Await(() -> "javascript:News.Init();Element.RunTask('t2');".equals(AppHost.Url(index))));
	}

	@Test
	@Config(shadows = Loads.class)
	public void aPageGetsTheLoginAndItsScriptsOnceItHasLoaded() {
		assertTrue(AppHost.Await(() -> Html.BaseModuleString != null));
		Html.BaseModuleString = null; // as while its loader thread is still reading it
		// Sets the password through the page's ZaltenixLoginInfo bridge; the apostrophe must come
		// through inside the generated script.
		Password("it's");
		form.LoadForm("Mail.htm", "Mail", "t1", true);
		assertTrue(AppHost.Await(() -> AppHost.Shown("Mail.htm")));
		WebView web = AppHost.WebView(AppHost.Shown());
		Loads.urls.clear();
		// Clears the recorded URLs, then calls the page's finished hook by hand, as the web view
		// would, so only the loads it causes are counted.
		web.getWebViewClient().onPageFinished(web, null);
		// Exactly three loads are expected. The first sets the login info with the password, and
		// the third is Base's module script followed by the load callback. This holds even though
		// BaseModuleString was set to null above.
		assertEquals(3, Loads.urls.size());
		assertTrue(Loads.urls.get(0), Loads.urls.get(0).startsWith("javascript:LoginInfo=" + LoginInfo.LoginInfo + ";")
				&& Loads.urls.get(0).contains("LoginInfo.data.Password=\"it's\";"));
		assertTrue(Loads.urls.get(2).startsWith("javascript:" + Html.GetModuleJS("Base") + "try{iAsst.LoadCallback();"));
	}

	@Test
	@Config(shadows = Loads.class)
	public void loadHtmlShowsAT1PageWhoseScriptsRunThroughIt() {
		Password("it's");
		// Hands HTML text rather than a file, under the name T1Mail with task t5; the page's
		// content is loaded with loadDataWithBaseURL.
		form.LoadHtml("<html><body>mail</body></html>", "T1Mail", "t5", true);
		assertTrue(AppHost.Await(() -> AppHost.Shown("T1Mail")));
		DynamicForm t1 = AppHost.Shown(), bridge = Bridge(t1);
		WebView web = AppHost.WebView(t1);
		// T1Html keeps the open T1 page; the final check shows it is cleared again by LoadBack.
		assertSame(t1, T1Html.currentDynamicForm);
		assertEquals("<html><body>mail</body></html>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		// The loading view stays up until the page calls HideLoading below.
		assertEquals(View.VISIBLE, t1.dynamicView.T1LoadingView.getVisibility());
		Loads.urls.clear();
		web.getWebViewClient().onPageFinished(web, null);
		// the page's globals are set in the page loaded
		assertTrue(Loads.urls.get(0), Loads.urls.get(0).startsWith("javascript:LoginInfo=") && Loads.urls.get(0).contains("LoginInfo.data.Password=\"it's\";"));
		// Unlike the Mail.htm load, the callback here also sets iAsst.CurrentView to the page's
		// name.
		assertTrue(Url(t1).startsWith("javascript:" + Html.BaseModuleString + "try{iAsst.LoadCallback();iAsst.CurrentView='T1Mail';}"));
		// when its views are made the page's script goes through RunInMainWebView, which ends with the callback
		bridge.AddChildCount();
		bridge.CreateTextView("Inbox", "T1Mail_title_1", "undefined", "undefined", false, 14, "");
		assertTrue(Url(t1).contains("try{DynamicForm.RunInMainWebView(iAsst.GetScript());}"));
		// For a T1 page the script runs in its own web view, Url(t1), with the task t5 given to
		// LoadHtml appended.
		bridge.RunInMainWebView("Mail.Init();");
		assertEquals("javascript:Mail.Init();Element.RunTask('t5');", Url(t1));
		bridge.HideLoading();
		AppHost.Await(() -> true);
		assertEquals(View.GONE, t1.dynamicView.T1LoadingView.getVisibility());
		assertEquals(View.VISIBLE, t1.dynamicView.contentView.getVisibility());

		// An empty name goes back one page, leaving only the main page in the flipper.
		bridge.LoadBack(0, "");
		assertTrue(AppHost.Await(() -> Html.viewFlipper.getChildCount() == 1));
		assertTrue(AppHost.Shown("Index.htm"));
		assertNull(T1Html.currentDynamicForm);
	}

	@Test
	public void initAndOfflineHtmlRunTheirScriptsInTheOfflineWebView() {
		WebView offline = index.offLineWebView;
		// Each script type is loaded in turn into the main page's offline web view.
		String[] types = { "iasstscriptinit", "iasstscriptoffline" };
		for (String type : types) {
			String html = "<html><script type='" + type + "'>Save();</script></html>";
			// The "init" type goes through InitHtml and the "offline" type through OffLineHtml;
			// both load the HTML as data.
			if (type.endsWith("init"))
				form.InitHtml(html);
			else
				form.OffLineHtml(html);
			assertEquals(html, shadowOf(offline).getLastLoadDataWithBaseURL().data);
			offline.getWebViewClient().onPageFinished(offline, null);
			// On finish, the URL sets the login info and SystemInfo.IsHtml and carries the module
			// script. It ends by running only that type's scripts, logging any error under the
			// type's name.
			String js = shadowOf(offline).getLastLoadedUrl();
			assertTrue(js, js.contains("LoginInfo=" + LoginInfo.LoginInfo + ";") && js.contains("SystemInfo.IsHtml=true;"));
			assertTrue(js, js.contains("var Element") && js.endsWith("try{iAsst.RunScript('" + type + "');}catch(e){Log.Show('LoadCallback error " + type + " '+e);}"));
		}
	}

	@Test
	public void runInMainViewAndLoadBackToANamedPage() {
		form.LoadForm("Mail.htm", "Mail", "t1", true);
		assertTrue(AppHost.Await(() -> AppHost.Shown("Mail.htm")));
		DynamicForm mail = Bridge(AppHost.Shown());
		// The Mail page's RunPrevCallback runs task t1, given in its LoadForm, in the main page.
		mail.RunPrevCallback();
		assertEquals("javascript:Element.RunTask('t1');", Url(index));
		mail.LoadForm("Read.htm", "Mail", "t2", true);
		assertTrue(AppHost.Await(() -> AppHost.Shown("Read.htm")));
		DynamicForm read = Bridge(AppHost.Shown());
		// RunInMainView runs the script in the main page as it is, with no task appended.
		read.RunInMainView("Mail.Refresh();");
		assertEquals("javascript:Mail.Refresh();", Url(index));

		// LoadBack with a page name returns past both Read and Mail to Index. Index is then the
		// current form again and the only one registered.
		read.LoadBack(0, "Index.htm");
		assertTrue(AppHost.Await(() -> Html.viewFlipper.getChildCount() == 1));
		assertTrue(AppHost.Shown("Index.htm"));
		assertSame(index, Html.currentDynamicForm);
		assertEquals(1, Html.DynamicForms.size());
	}

	@Test
	public void logAndTheMessageBannerThatHidesAgain() {
		WebView web = AppHost.WebView(index);
		zaltenix.iasst.dynamic.adapter.Log log = (zaltenix.iasst.dynamic.adapter.Log) shadowOf(web).getJavascriptInterface("Log");
		ErrorsCtler errors = (ErrorsCtler) shadowOf(web).getJavascriptInterface("ErrorsCtler");
		ShadowLog.clear();
		// Show logs at INFO and ShowError at ERROR, both under the tag "js", in call order.
		log.Show("page ready");
		log.ShowError("no data");
		assertEquals(Log.INFO, ShadowLog.getLogsForTag("js").get(0).type);
		assertEquals("page ready", ShadowLog.getLogsForTag("js").get(0).msg);
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag("js").get(1).type);
		assertEquals("no data", ShadowLog.getLogsForTag("js").get(1).msg);

		DynamicView view = index.dynamicView;
		// An empty alert leaves the banner hidden.
		errors.ShowAlert("");
		AppHost.Await(() -> true);
		assertEquals(View.GONE, view.messageView.getVisibility());
		errors.ShowAlert("Saved");
		AppHost.Await(() -> true);
		assertEquals(View.VISIBLE, view.messageView.getVisibility());
		assertEquals("Saved", view.messageLabel.getText().toString());
		// The banner hides again by itself; Await is true only once it has.
		assertTrue(AppHost.Await(() -> view.messageView.getVisibility() == View.GONE));
	}
}

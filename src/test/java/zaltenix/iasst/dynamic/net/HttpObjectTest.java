/*
 * Tests the page-facing Http object end to end against the host's test server. Each test logs a
 * user in, waits for Index.htm, takes the Http interface bound to that page's WebView, and sends
 * GETs and POSTs with a callback script template. The asserted `javascript:` URLs show that `{0}`
 * in the template is replaced by the response body, or by empty text when the request fails.
 */
package zaltenix.iasst.dynamic.net;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zaltenix.desktop.android.activity.AppHost;
import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.dynamic.adapter.LocalDatabase;

@RunWith(RobolectricTestRunner.class)
public class HttpObjectTest {
	/**
	 * The test server starts before each test and stops after it, so the login in Start and every
	 * Http call below have a server to reach.
	 */
	@Before
	public void server() throws Exception {
		AppHost.StartServer();
	}

	@After
	public void stop() {
		AppHost.server.Stop();
	}

	@Test
	public void getAndPostRunThePageCallbackWithTheAnswerOrTheFailure() throws Exception {
		// The items come in threes, matching LocalDatabase's table, key and value. A stored user
		// name and password let the app log in and move on to Index.htm.
		AppHost.Start("users", "username", "zhangsan", "users", "password", "123456");
		assertTrue(AppHost.Await(() -> AppHost.Shown("Index.htm")));
		DynamicForm page = AppHost.Shown();
		Http http = (Http) shadowOf(AppHost.WebView(page)).getJavascriptInterface("Http");
		// The token is read from the login info the app stored after logging in. The server's
		// answers below depend on it.
		String token = new JSONObject(LocalDatabase.GetItem("users", "LoginInfo", "")).getString("token");

		// The `%20` in lastFlag is an encoded space. The server's JSON replaces `{0}` verbatim, so
		// the page receives `Tasks({...});` as a `javascript:` URL.
		http.Get(AppHost.server.base + "/apiWF/GetAllMessage?token=" + token + "&lastFlag=2026-12-1%2012:00:00", "Tasks({0});");
		assertTrue(AppHost.AwaitJS(page, "javascript:Tasks({\"success\":true,\"data\":[{\"ID\":\"2\",\"Title\":\"请假单待审批\","
				+ "\"CreateDate\":\"2026-12-02 14:00:00\"}],\"lastFlag\":\"2026-12-2 14:00:00\"});"));
		http.Get(AppHost.server.base + "/nothing", "Failed({0});");
		// a 404 with no body: the failure answers its empty text
		assertTrue(AppHost.AwaitJS(page, "javascript:Failed();"));
		// The form-encoded body carries the token. The same request with a stale token, two lines
		// down, gets the not-logged-in error, so the outcome depends on the token alone.
		http.Post(AppHost.server.base + "/apps/api/action/save/json", "token=" + token + "&Days=2", "Saved({0});");
		assertTrue(AppHost.AwaitJS(page, "javascript:Saved({\"success\":true,\"data\":{\"ID\":1}});"));
		http.Post(AppHost.server.base + "/apps/api/action/save/json", "token=old&Days=2", "Saved({0});");
		assertTrue(AppHost.AwaitJS(page, "javascript:Saved({\"success\":false,\"error\":\"未登录\"});"));
	}
}

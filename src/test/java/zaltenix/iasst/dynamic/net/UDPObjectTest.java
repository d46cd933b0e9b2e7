/*
 * Tests the page's UDP object against AppHost's test UDP server. SendData takes a request code and
 * JSON, and the reply comes back as `BaseDatabase.RunCallBack(JSON.parse("..."), callback)`. Code
 * 11 logs in and starts the static `UDP.BackgroundWaiting` thread, which polls for messages and
 * hands them to `UDPDatabase.Waiting`. When the app is in the background, polled messages are
 * acknowledged, notified and stored instead. The seed sets the current uid to 1001 and gives 1001
 * a Persons list naming 1002 as 李四; the notification uses that name.
 */
package zaltenix.iasst.dynamic.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zaltenix.desktop.android.activity.AppHost;
import zaltenix.iasst.device.BaseThread;
import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.dynamic.LocalData;

@RunWith(RobolectricTestRunner.class)
public class UDPObjectTest {
	/**
	 * The login request is shared by both tests and carries an empty tmpid.
	 */
	static final String LOGIN = "{\"name\":\"zhangsan\",\"psw\":\"123456\",\"tmpid\":\"\"}";
	DynamicForm page;
	UDP udp;

	@Before
	public void start() throws Exception {
		AppHost.StartServer();
		AppHost.Start("users", "currentuid", "1001", "1001", "Persons", "[{\"UID\":\"1002\",\"RealName\":\"李四\"}]");
		AppHost.Service();
		page = AppHost.Shown();
		udp = (UDP) shadowOf(AppHost.WebView(page)).getJavascriptInterface("UDP");
	}

	@After
	public void stop() {
		// Logout ends the polling thread before the server it polls is stopped.
		page.Logout();
		AppHost.server.Stop();
	}

	@Test
	public void repliesComeBackToThePageAndALoginPollsTheMessagesForItUntilLogout() throws Exception {
		// Code 7 is unsupported, and its error still reaches callback "other". The reply is
		// embedded as a JS string literal inside `JSON.parse`, which is why its quotes appear as
		// `\\\"` here.
		udp.SendData(7, "{}", "other", false, "");
		assertTrue(AppHost.AwaitJS(page, "javascript:BaseDatabase.RunCallBack(JSON.parse(\"{\\\"success\\\":false,\\\"error\\\":\\\"不支持的请求 7\\\"}\"),\"other\");"));

		// The message is queued before login, so the first poll after login returns it.
		AppHost.udp.Message("zhangsan", "1002", "你好");
		udp.SendData(11, LOGIN, "login", false, "");
		assertTrue(AppHost.AwaitJS(page, "javascript:BaseDatabase.RunCallBack(JSON.parse(\"{\\\"success\\\":true,\\\"token\\\":\\\""));
		assertTrue(AppHost.AwaitJS(page, "javascript:UDPDatabase.Waiting(JSON.parse(\"{\\\"data\\\":{\\\"stamp\\\":\\\""));
		assertTrue(AppHost.Url(page).endsWith("\\\"from\\\":\\\"1002\\\",\\\"content\\\":\\\"你好\\\"}]}}\"),10);"));

		// The thread is held before Logout because it is static and ends once Logout runs. The
		// join waits up to 5 seconds for it to finish.
		BaseThread poll = UDP.BackgroundWaiting;
		assertTrue(poll.isAlive());
		page.Logout();
		poll.join(5000);
		assertFalse(poll.isAlive());
	}

	@Test
	public void inTheBackgroundPolledMessagesAreAcknowledgedAndNotified() throws Exception {
		// With the app in the background, the polled message must go to a notification and to
		// stored notifications.
		AppHost.Front(false);
		AppHost.udp.Message("zhangsan", "1002", "在吗");
		udp.SendData(11, LOGIN, "login", false, "");
		// A waiting count of 0 on the server means the polled message was acknowledged.
		assertTrue(AppHost.Await(() -> AppHost.udp.Waiting("zhangsan") == 0));
		// The notification names the sender as 李四, taken from the seeded Persons list for uid
		// 1002.
		assertTrue(AppHost.Await(() -> AppHost.Notifications().contains("会话: 李四 : 在吗") && LocalData.GetNotification().length() > 0));
		JSONObject stored = new JSONArray(LocalData.GetNotification()).getJSONObject(0);
		assertEquals("chat", stored.getString("type"));
		assertEquals("李四 : 在吗", stored.getString("content"));
	}
}

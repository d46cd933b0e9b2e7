/*
 * Robolectric tests of the background service's two jobs: posting stored offline tasks and polling
 * T1 messages. Before each test the local server starts, AppHost logs in as zhangsan, waits for
 * Index.htm and reads the login token; after each test the shown page logs out and the server
 * stops. The offline test swaps Http.webViewHandler for a recording wrapper and restores it in a
 * finally block, so later tests get the original handler back. The polling test keeps the newest
 * BackgroundWaiting thread to check that logout ends it.
 */
package zaltenix.desktop.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zaltenix.desktop.android.activity.AppHost;
import zaltenix.iasst.device.BaseThread;
import zaltenix.iasst.dynamic.LocalData;
import zaltenix.iasst.dynamic.adapter.LocalDatabase;
import zaltenix.iasst.dynamic.net.Http;

@RunWith(RobolectricTestRunner.class)
public class ZaltenixServiceTest {
	String token;

	@Before
	public void start() throws Exception {
		AppHost.StartServer();
		AppHost.Start("users", "username", "zhangsan", "users", "password", "123456");
		assertTrue(AppHost.Await(() -> AppHost.Shown("Index.htm")));
		// The token comes from the LoginInfo item saved under "users" at login, so requests built
		// with it are accepted while the literal "old" token is not.
		token = new JSONObject(LocalDatabase.GetItem("users", "LoginInfo", "")).getString("token");
	}

	@After
	public void stop() {
		AppHost.Shown().Logout();
		AppHost.server.Stop();
	}

	@Test
	public void inTheBackgroundOfflineTasksArePostedAndTheirPagesScriptsRun() throws Exception {
		String save = "{\"Url\":\"" + AppHost.server.base + "/apps/api/action/save/json\",\"Args\":\"token=";
		String page = "\"OffLine\":{\"HtmlName\":\"Leave\",\"Name\":\"Apply\"}}";
		// Three tasks: a post with the real token and Days=2, a post with token "old" and Days=3,
		// both carrying the Leave/Apply page, and a third that holds only that page and no Url.
		String tasks = "[" + save + token + "&Days=2\"," + page + "," + save + "old&Days=3\"," + page + ",{" + page + "]";
		LocalDatabase.SetItem("1001", tasks, "OffLineTasks", "");
		// The page's offline script is stored escaped; the recorded run below expects it with real
		// quotes and a CR LF line break.
		LocalDatabase.SetItem("1001", "<html><script type=\\\"iasstscriptoffline\\\">Http.Post(url,\\\"a\\\");\\r\\nDone();</script></html>",
				"T1Html_Leave_Apply", "");
		List<String> ran = new ArrayList<String>();
		Handler app = Http.webViewHandler;
		// Records each message's text before passing it on, so the script both runs and can be
		// checked.
		Http.webViewHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				ran.add(msg.obj.toString());
				app.handleMessage(msg);
			}
		};
		try {
			// with the app in front the service stops itself and leaves the tasks
			ZaltenixService front = AppHost.Service();
			// The app starts in front, so the service must stop itself without touching the task
			// list.
			assertTrue(AppHost.Await(() -> shadowOf(front).isStoppedBySelf()));
			assertEquals(tasks, LocalData.GetOffLineTasks());

			// In the background, a second service start works through the tasks.
			AppHost.Front(false);
			AppHost.Service();
			// Waits until one task carries an error and at least one script has run.
			assertTrue(AppHost.Await(() -> LocalData.GetOffLineTasks().contains("Error") && !ran.isEmpty()));
			// the failed post stays with its error, and the page's task stays
			JSONArray left = new JSONArray(LocalData.GetOffLineTasks());
			assertEquals(2, left.length());
			// The two remaining tasks may come back in either order, so the failed post is found
			// by its Url.
			int failed = left.getJSONObject(0).has("Url") ? 0 : 1;
			assertEquals("token=old&Days=3", left.getJSONObject(failed).getString("Args"));
			// The failed post keeps its Args and gains the server's error text under OffLine.
			assertEquals("未登录", left.getJSONObject(failed).getJSONObject("OffLine").getString("Error"));
			assertFalse(left.getJSONObject(1 - failed).has("Url"));
			// The page script ran exactly once.
			assertEquals(List.of("Http.Post(url,\"a\");\r\nDone();"), ran);
			// The server saw one post from zhangsan, the Days=2 one; the "old" token post was
			// refused.
			assertEquals(List.of(Map.of("Days", "2")), AppHost.server.posts.get("zhangsan"));
		} finally {
			Http.webViewHandler = app;
		}
	}

	@Test
	public void inTheBackgroundT1MessagesArePolledAndNotifiedUntilLogout() throws Exception {
		String url = AppHost.server.base + "/apiWF/GetAllMessage?token=" + token;
		// T1Data gives the poll URL, carrying the token, and the host the service polls.
		LocalDatabase.SetItem("1001", "{\"url\":\"" + url + "\",\"hostUrl\":\"" + AppHost.server.base + "\"}", "T1Data", "");
		AppHost.Front(false);
		AppHost.Service();
		// each answer stores its flag last
		assertTrue(AppHost.Await(() -> LocalData.GetT1TaskLastFlag().length() > 0 && LocalData.GetT1MessageCountLastFlag().length() > 0));
		// One notification for the task answer and one for the message count.
		assertEquals(2, AppHost.Notifications().size());
		assertTrue(AppHost.Notifications().stream().anyMatch(n -> n.endsWith(": 请假单待审批")));
		String stored = LocalData.GetNotification();
		assertTrue(stored, stored.contains("\"type\":\"t1task\"") && stored.contains("\"type\":\"t1message\""));
		// Both stored flags hold the lf value the server answered with.
		assertEquals("{\"lf\":\"2026-12-2 14:00:00\"}", LocalData.GetT1TaskLastFlag());
		assertEquals("{\"lf\":\"2026-12-2 14:00:00\"}", LocalData.GetT1MessageCountLastFlag());

		// The newest waiting thread is the poll loop; logout must end it within five seconds and
		// empty the list.
		BaseThread loop = Http.BackgroundWaiting.get(Http.BackgroundWaiting.size() - 1);
		AppHost.Shown().Logout();
		loop.join(5000);
		assertFalse(loop.isAlive());
		assertTrue(Http.BackgroundWaiting.isEmpty());
	}
}

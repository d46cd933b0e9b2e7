/*
 * Exercises the page's TCP object and ZaltenixDevice against AppHost's test TCP server. It covers
 * connecting, JSON requests, image uploads, chunked file upload and download with progress, and
 * background listening that acknowledges, stores, forwards and notifies pushed messages. Results
 * reach the page as `Element.RunTask(id, [args])` URLs, which AwaitJS waits for and Url reads
 * back. Refusal is simulated by pointing the static `TCP.HostPort` at `AppHost.Refusing()`. After
 * that, connects and sends fail and the error task runs instead.
 */
package zaltenix.iasst.dynamic.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;

import zaltenix.desktop.android.activity.AppHost;
import zaltenix.desktop.android.activity.MainActivity;
import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.dynamic.LocalData;
import zaltenix.iasst.dynamic.adapter.LocalDatabase;
import zaltenix.iasst.dynamic.device.ZaltenixDevice;

@RunWith(RobolectricTestRunner.class)
public class TCPObjectTest {
	/**
	 * Open sets both fields, so every test calls Open (directly or through Listen) before using
	 * them.
	 */
	MainActivity activity;
	DynamicForm main;

	@Before
	public void server() throws Exception {
		AppHost.StartServer();
	}

	@After
	public void stop() {
		AppHost.server.Stop();
	}

	<T> T Open(String name, String... items) {
		activity = AppHost.Start(items);
		main = AppHost.Shown();
		return (T) shadowOf(AppHost.WebView(main)).getJavascriptInterface(name);
	}

	/**
	 * Writes the bytes to a file in the activity's cache directory, so Open must have run first.
	 */
	File Bytes(String name, byte[] bytes) throws Exception {
		File f = new File(activity.getCacheDir(), name);
		Files.write(f.toPath(), bytes);
		return f;
	}

	@Test
	public void connectRunsTheTaskOrWhenRefusedTheErrorTask() throws Exception {
		TCP tcp = Open("TCP");
		tcp.Connect("up", "down");
		assertTrue(AppHost.AwaitJS(main, "javascript:Element.RunTask('up');"));
		// HostPort is static. From here on, every connection in this test goes to the refusing
		// address, which is why the second connect runs its error task 'down2'.
		zaltenix.iasst.device.net.TCP.HostPort = AppHost.Refusing();
		tcp.Connect("up2", "down2");
		assertTrue(AppHost.AwaitJS(main, "javascript:Element.RunTask('down2');"));
	}

	// the reply as the page's script gets it: the string literal in Element.RunTask('id', [literal]);
	static String Reply(String js) throws Exception {
		// `"', ["` is four characters, so parsing starts at the reply's opening quote. nextValue
		// reads just that one JSON string and stops before the closing bracket. For example,
		// `Element.RunTask('got', ["{\"a\":1}"]);` yields `{"a":1}`.
		return (String) new JSONTokener(js.substring(js.indexOf("', [") + 4)).nextValue();
	}

	@Test
	public void sendDataHandsTheReplyToThePageOrWhenRefusedRunsTheErrorTask() throws Exception {
		TCP tcp = Open("TCP");
		// The apostrophe and double quotes in the content check that the reply survives both the
		// JSON string and the single-quoted task id intact.
		AppHost.tcp.AddCircleMessage("c1", "1002", "李四", "It's \"明天开会\"");
		String query = "{\"token\":\"t\",\"api\":\"/info/circlemsg/api/query\",\"data\":{\"CircleID\":\"c1\",\"Start\":-1}}";
		tcp.SendData(query, "got", "lost");
		assertTrue(AppHost.AwaitJS(main, "Element.RunTask('got', ["));
		// Reaches the first message through the reply's `data.data` array.
		JSONObject got = new JSONObject(Reply(AppHost.Url(main))).getJSONObject("data").getJSONArray("data").getJSONObject(0);
		assertEquals("1002|李四|It's \"明天开会\"", got.getString("UID") + "|" + got.getString("NickName") + "|" + got.getString("Content"));
		tcp.SendData("{\"token\":\"t\",\"api\":\"/info/none\"}", "got2", "lost2");
		assertTrue(AppHost.AwaitJS(main, "Element.RunTask('got2', ["));
		// An unknown api still reaches the success task 'got2'. The failure lives only inside the
		// server's JSON.
		assertEquals("{\"success\":false,\"error\":\"unknown api /info/none\"}", Reply(AppHost.Url(main)));
		zaltenix.iasst.device.net.TCP.HostPort = AppHost.Refusing();
		tcp.SendData(query, "got3", "lost3");
		assertTrue(AppHost.AwaitJS(main, "javascript:Element.RunTask('lost3');"));
	}

	@Test
	public void sendImageAnswersFileIdNameAndSizeAndRefusesOverOneMegabyte() throws Exception {
		TCP tcp = Open("TCP");
		String json = "{\"token\":\"t\",\"api\":\"/info/msg/image\"}";
		File big = Bytes("big.jpg", new byte[1024 * 1024 + 1]);
		tcp.SendImage(json, big.getPath(), "big", "bigerr");
		assertTrue(AppHost.AwaitJS(main, "javascript:Element.RunTask('bigerr');"));
		tcp.SendImage(json, Bytes("small.jpg", new byte[2048]).getPath(), "small", "smallerr");
		assertTrue(AppHost.AwaitJS(main, "javascript:Element.RunTask('small', [\""));
		// The regex captures the ID as digits and uses `\1` to require the name to be that same ID
		// plus ".jpg". The size follows in single quotes as '2048'.
		assertTrue(AppHost.Url(main), AppHost.Url(main).matches(".*\\[\"(\\d+)\",\"\\1\\.jpg\",'2048'\\]\\);"));
		assertTrue(AppHost.tcp.files.values().stream().noneMatch(b -> b.length == big.length()));
		// an empty picture: the server refuses it
		tcp.SendImage(json, Bytes("empty.jpg", new byte[0]).getPath(), "empty", "emptyerr");
		assertTrue(AppHost.AwaitJS(main, "javascript:Element.RunTask('emptyerr');"));
	}

	@Test
	public void aChosenFileGoesUpInChunksWithProgressAndComesBackIntoTheReceiveFolder() throws Exception {
		ZaltenixDevice device = Open("ZaltenixDevice");
		// Seed 1 makes the 300000 bytes the same on every run. The final array comparison checks
		// them byte for byte.
		byte[] bytes = new byte[300000];
		new Random(1).nextBytes(bytes);
		File file = Bytes("up.bin", bytes);
		// Registers 'p' as the task that receives the progress callbacks asserted below.
		device.UpdateProgress("p");
		device.UploadInfo("t", "*/*", "info");
		// UploadInfo starts a chooser for result. The test answers it twice: first with an item
		// that yields no path, then with the real file.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		// an item whose data column is empty has no file to send: passed over
		Uri item = Uri.parse("content://com.android.providers.downloads.documents/document/7");
		// This cursor returns null for every column, so the first result gives no path and
		// produces no info task.
		shadowOf(activity.getContentResolver()).setCursor(item, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public String getString(int column) { return null; }
			public void close() { }
		});
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(item));
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertTrue(AppHost.AwaitJS(main, "Element.RunTask('info', [" + JSONObject.quote(file.getPath()) + ",\"up.bin\",'300000','"));
		// Splitting on apostrophes leaves the ID, Stamp and MD5 at indexes 5, 7 and 9. This holds
		// because the cache path contains no apostrophe.
		String[] info = AppHost.Url(main).split("'"); // ..., ID, ",", Stamp, ",", MD5, "]);"
		// a name with an apostrophe reaches the page as it is
		File named = Bytes("it's.bin", new byte[10]);
		device.UploadInfo("t", "*/*", "info2");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(named)));
		assertTrue(AppHost.AwaitJS(main, "Element.RunTask('info2', [" + JSONObject.quote(named.getPath()) + ",\"it's.bin\",'10','"));

		// Upload takes the ID, Stamp and MD5 from UploadInfo's answer, plus the total size of
		// 300000.
		device.UploadData("t", file.getPath(), info[5], info[7], info[9], 300000, "up");
		assertTrue(AppHost.AwaitJS(main, "Element.RunTask('p', ['0','20']);"));
		assertTrue(AppHost.AwaitJS(main, "Element.RunTask('p', ['1','0']);"));
		assertTrue(AppHost.AwaitJS(main, "javascript:Element.RunTask('up');"));
		// Downloads by the upload's ID into "down.bin" under GetFileSavePath. The last assertion
		// compares that file with the original bytes.
		device.GetData(info[5], "down.bin", 300000, "t", "down");
		assertTrue(AppHost.AwaitJS(main, "Element.RunTask('p', ['0','50']);"));
		assertTrue(AppHost.AwaitJS(main, "javascript:Element.RunTask('down');"));
		assertArrayEquals(bytes, Files.readAllBytes(new File(device.GetFileSavePath(), "down.bin").toPath()));
	}

	// logs in, starts the service as Android does and listens from the page in the background; the login token
	String Listen() throws Exception {
		// The items seed a stored user name and password, so the app logs in and moves on to
		// Index.htm.
		Open("TCP", "users", "username", "zhangsan", "users", "password", "123456");
		assertTrue(AppHost.Await(() -> AppHost.Shown("Index.htm")));
		main = AppHost.Shown();
		String token = new JSONObject(LocalDatabase.GetItem("users", "LoginInfo", "")).getString("token");
		// The service starts as Android would start it, and `Front(false)` puts the app in the
		// background. Login then starts listening, and the wait holds until the server counts
		// exactly one listener for this token.
		AppHost.Service();
		AppHost.Front(false);
		main.Login("zhangsan");
		assertTrue(AppHost.Await(() -> AppHost.tcp.Listening(token) == 1));
		return token;
	}

	@Test
	public void pushedMessagesAreAcknowledgedStoredHandedToThePageAndNotified() throws Exception {
		String token = Listen();
		// The pushed message is stored as a TCPReceiveData entry with the text nested four levels
		// deep. The page is told through `NotificationsCtler.GetData()`.
		AppHost.tcp.Message(token, "审批已通过");
		assertTrue(AppHost.AwaitJS(main, "javascript:NotificationsCtler.GetData();"));
		JSONObject stored = new JSONArray(LocalData.GetNotification()).getJSONObject(0);
		assertEquals("TCPReceiveData", stored.getString("type"));
		assertEquals("审批已通过", stored.getJSONObject("data").getJSONArray("data").getJSONObject(0).getJSONObject("data")
				.getJSONArray("data").getJSONObject(0).getString("content"));
		assertTrue(AppHost.Await(() -> AppHost.Notifications().contains(": 审批已通过")));

		// A new circle message reaches the page through `ChatsCtler.UpdateCircleView`, the
		// circle's local history and a notification headed by the sender's nickname.
		AppHost.tcp.AddCircleMessage("c2", "1002", "李四", "明天开会");
		assertTrue(AppHost.AwaitJS(main, "javascript:ChatsCtler.UpdateCircleView(\"c2\",[{\"ID\":"));
		assertTrue(AppHost.Url(main).contains("\"NickName\":\"李四\",\"Content\":\"明天开会\""));
		assertTrue(LocalData.GetCircleChatData("c2").contains("\"content\":\"明天开会\""));
		assertTrue(AppHost.Await(() -> AppHost.Notifications().contains("李四: 明天开会")));

		// news with nothing new, then a new message: the history gets each message once
		AppHost.tcp.Send(token, "{\"data\":[{\"type\":100,\"data\":[{\"IndexID\":\"c2\"}]}]}");
		assertTrue(AppHost.AwaitJS(main, "javascript:ChatsCtler.UpdateCircleView(\"c2\",[]);"));
		AppHost.tcp.AddCircleMessage("c2", "1002", "李四", "后天开会");
		assertTrue(AppHost.Await(() -> LocalData.GetCircleChatData("c2").contains("后天开会")));
		assertEquals(2, new JSONArray(LocalData.GetCircleChatData("c2")).length());

		// messages longer than one read come whole, pushed and in a query's reply
		String text = "长".repeat(4000);
		AppHost.tcp.AddCircleMessage("c3", "1002", "李四", text);
		assertTrue(AppHost.Await(() -> LocalData.GetCircleChatData("c3").contains(text)));
		AppHost.tcp.Message(token, text);
		assertTrue(AppHost.Await(() -> LocalData.GetNotification().contains(text)));
		// each notification opens with its own message
		for (Notification n : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications())
			assertTrue(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("json").contains(n.extras.getString(Notification.EXTRA_TEXT)));
	}

	@Test
	public void errcode101AndLogoutStopListening() throws Exception {
		String token = Listen();
		// errcode 101 clears the static isReceiveData flag. A message sent after that finds no
		// listener, and nothing is stored.
		AppHost.tcp.Send(token, "{\"errcode\": [101],\"error\":\"token expired\"}");
		assertTrue(AppHost.Await(() -> !zaltenix.iasst.device.net.TCP.isReceiveData));
		AppHost.tcp.Message(token, "停止后");
		assertTrue(AppHost.Await(() -> AppHost.tcp.Listening(token) == 0));
		assertEquals("", LocalData.GetNotification());

		// listening again, the message not acknowledged comes; after Logout none does
		main.Login("zhangsan");
		assertTrue(AppHost.Await(() -> LocalData.GetNotification().contains("停止后")));
		main.Logout();
		AppHost.tcp.Message(token, "退出后");
		assertTrue(AppHost.Await(() -> AppHost.tcp.Listening(token) == 0));
		assertFalse(LocalData.GetNotification().contains("退出后"));
	}
}

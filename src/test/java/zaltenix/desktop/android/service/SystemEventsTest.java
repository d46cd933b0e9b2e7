package zaltenix.desktop.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import zaltenix.desktop.android.activity.AppHost;
import zaltenix.desktop.android.activity.MainActivity;
import zaltenix.desktop.android.update.Config;
import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.dynamic.SystemInfo;
import zaltenix.iasst.dynamic.adapter.LocalDatabase;
import zaltenix.iasst.dynamic.device.ZaltenixDevice;

/** What the system sends the app: alarms, boot, network changes, and the update's download. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
	/**
	 * Cached login answer for uid 1001, so a start with USER goes to Index offline without the
	 * server.
	 */
	static final String INFO = "{\"success\":true,\"token\":\"t1\",\"data\":{\"UID\":\"1001\",\"Name\":\"张三\"}}";
	/**
	 * Four (table, key, value) triples, currentuid included, so the app starts as the logged-in
	 * user 1001.
	 */
	static final String[] USER = { "users", "username", "zhangsan", "users", "password", "123456", "users", "LoginInfo", INFO,
			"users", "currentuid", "1001" };
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		AppHost.StartServer();
	}

	@After
	public void stop() {
		AppHost.server.Stop();
	}

	/** The activity on top of the device's task list. */
	void OnTop(String pkg, String cls) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, cls);
		// Replaces the whole task list with this single entry.
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(task));
	}

	@Test
	public void alarmShowsInThePageOrNotifies() throws Exception {
		AppHost.Start(USER);
		DynamicForm index = AppHost.Shown();
		// Adds reminder r1, "开会", with 10 as its advance, as the page's device object would. The
		// scheduled alarm's PendingIntent is then fired by hand, once for each case, without
		// waiting for its time.
		new ZaltenixDevice().AddRemind("2030-01-02 09:30:00", 10, "r1", "开会", "", 7, "added", "failed");
		PendingIntent alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation;
		// With the app on top, the reminder goes to the shown page as a
		// RemindDetailView.ShowDetail call.
		OnTop(app.getPackageName(), MainActivity.class.getName());
		alarm.send();
		AppHost.Await(() -> true);
		assertEquals("javascript:RemindDetailView.ShowDetail({\"ID\":\"r1\",\"date\":\"2030-01-02 09:30:00\",\"title\":\"开会\",\"advance\":10});",
				AppHost.Url(index));

		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// With the launcher on top, a notification is shown instead.
		OnTop("com.android.launcher", "com.android.launcher.Launcher");
		// SetItem takes (table, value, key): this stores SettingNotification = sound on, vibrate
		// off, in table 1001.
		LocalDatabase.SetItem("1001", "{\"sound\":1,\"vibrate\":0}", "SettingNotification", "");
		alarm.send();
		AppHost.Await(() -> true);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("提醒", shadowOf(n).getContentTitle());
		assertEquals("开会", shadowOf(n).getContentText());
		// Masking to the two flags shows sound on and vibrate off, as set.
		assertEquals(Notification.DEFAULT_SOUND, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		String history = LocalDatabase.GetItem("1001", "Notification", "");
		// The notification is also kept in the history at 1001/Notification.
		assertTrue(history, history.startsWith("[{\"id\":\"r1\",\"title\":\"\",\"content\":\"开会\",\"type\":\"remind\""));

		// With sound and vibrate both off, the third alarm adds no notification, so the count
		// stays 1.
		LocalDatabase.SetItem("1001", "{\"sound\":0,\"vibrate\":0}", "SettingNotification", "");
		alarm.send();
		AppHost.Await(() -> true);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void bootStartsTheServiceForALoggedInUser() {
		// No activity is started in this test, so LocalDatabase gets its context directly.
		LocalDatabase.context = app;
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		// With no currentuid stored, boot starts nothing.
		assertNull(shadowOf(app).getNextStartedService());

		// Stores currentuid = 1001 in table users.
		LocalDatabase.SetItem("users", "1001", "currentuid", "");
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedService takes the intent off Robolectric's queue, so the next check sees
		// only what the third boot starts.
		assertEquals(ZaltenixService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// With sound and vibrate both off for that user, boot starts no service.
		LocalDatabase.SetItem("1001", "{\"sound\":0,\"vibrate\":0}", "SettingNotification", "");
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void networkChangeTellsThePages() {
		AppHost.Start();
		DynamicForm login = AppHost.Shown();
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		app.sendBroadcast(change);
		// With the server up, the page receives NetworkChanged(1).
		assertTrue(AppHost.Url(login), AppHost.Await(() -> AppHost.Url(login).equals("javascript:iAsst.Event.NetworkChanged(1);")));

		AppHost.server.Stop();
		app.sendBroadcast(change);
		// After the server stops, the same broadcast gives 0.
		assertTrue(AppHost.Await(() -> AppHost.Url(login).equals("javascript:iAsst.Event.NetworkChanged(0);")));

		AppHost.Start();
		DynamicForm again = AppHost.Shown();
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// A new start with both network types cleared; the server is still stopped, and the page
		// again receives 0.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		app.sendBroadcast(change);
		assertTrue(AppHost.Await(() -> AppHost.Url(again).equals("javascript:iAsst.Event.NetworkChanged(0);")));
	}

	/** Starts the app as a user of the given channel (0 Release, 1 Developer) and waits for the version file. */
	MainActivity StartAs(String isTestUser) throws Exception {
		// Writes the channel as the only entry of the app settings file before the start, so the
		// update check reads it.
		try (FileOutputStream out = new FileOutputStream(Config.GetAppSettingFilePath())) {
			out.write(("[{\"IsTestUser\":\"" + isTestUser + "\"}]").getBytes());
		}
		// Cleared so the wait below sees this start's result, not an earlier one.
		SystemInfo.UpdateRemark = "";
		SystemInfo.HasUpdate = false;
		MainActivity activity = AppHost.Start();
		assertTrue(AppHost.Await(() -> !SystemInfo.UpdateRemark.isEmpty()));
		// The sleep and another looper run let results posted after the remark was set arrive
		// before the caller checks them.
		Thread.sleep(100);
		AppHost.Await(() -> true);
		return activity;
	}

	@Test
	public void updateOffersANewerVersionDownloadsAndInstallsIt() throws Exception {
		// Sets the installed versionCode to 2 in Robolectric's package info before both starts.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		StartAs("0");
		// On the Release channel, no update dialog appears and no update is flagged.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(SystemInfo.HasUpdate);

		MainActivity activity = StartAs("1");
		assertEquals("测试版", SystemInfo.UpdateRemark);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(dialog).getTitle());
		assertEquals("当前版本:1.02, 发现新的版本:1.2 beta, 是否更新?", shadowOf(dialog).getMessage());
		assertTrue(SystemInfo.HasUpdate);

		// Accepting queues one download and stores its id under users/apkid.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.Await(() -> true);
		DownloadManager dm = app.getSystemService(DownloadManager.class);
		assertEquals(1, shadowOf(dm).getRequestCount());
		long id = Long.parseLong(LocalDatabase.GetItem("users", "apkid", ""));
		assertEquals(Uri.parse(AppHost.server.base + "/update/Android/Developer/Zaltenix.Android.Phone.Beta.apk"),
				shadowOf(shadowOf(dm).getRequest(id)).getUri());
		// another download completing first leaves the update's to it
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
		// The update's own id starts the installer: an ACTION_VIEW of the downloaded APK file with
		// the package-archive type.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		AppHost.Await(() -> true);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(new java.io.File(Config.GetFilesPath())), install.getData());
		assertTrue(Config.GetFilesPath().endsWith("/Zaltenix/Zaltenix.Android.Phone.Beta.apk"));
	}
}

package zaltenix.desktop.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import zaltenix.desktop.android.service.ZaltenixService;
import zaltenix.iasst.device.net.Http;
import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.dynamic.Html;
import zaltenix.iasst.dynamic.LoginInfo;
import zaltenix.iasst.dynamic.adapter.LocalDatabase;
import zaltenix.stubs.AppServer;
import zaltenix.stubs.TCPServer;
import zaltenix.stubs.UDPServer;

/**
 * Plays Android's part for tests and AppStart: starts the stand-in app server, points the app's host settings at it,
 * builds MainActivity under Robolectric and runs its main looper.
 */
public class AppHost {
	public static AppServer server;
	public static TCPServer tcp;
	public static UDPServer udp;

	public static void StartServer() throws IOException {
		// Port 0 lets the system pick a free port. Each start gets a fresh app server.
		server = new AppServer(0);
		// the message servers run once for every start in this JVM
		if (tcp == null) {
			tcp = new TCPServer(0);
			udp = new UDPServer(0);
		}
	}

	/** Stores the (table, key, value) items as the app would have, then starts MainActivity. */
	public static MainActivity Start(String... items) {
		// Set before Start because onCreate reads these host settings.
		Http.HostName = server.base;
		zaltenix.iasst.device.net.TCP.HostName = "127.0.0.1";
		zaltenix.iasst.dynamic.net.UDP.HostName = zaltenix.iasst.device.net.UDP.HostName = "127.0.0.1";
		zaltenix.iasst.device.net.TCP.HostPort = tcp.port;
		zaltenix.iasst.device.net.UDP.HostPort = udp.port;
		// The app checks the running tasks to decide whether it is in front.
		Front(true);
		// the app's statics outlive an earlier start in this JVM
		Html.DynamicForms = new ArrayList<DynamicForm>();
		Html.waitingHtmls.clear();
		Html.currentDynamicForm = Html.mainDynamicForm = null;
		LoginInfo.LoginInfo = LoginInfo.Password = LoginInfo.UserName = null;
		zaltenix.iasst.dynamic.net.TCP.isBackground = false;
		zaltenix.iasst.dynamic.T1Html.currentDynamicForm = null;
		zaltenix.iasst.dynamic.device.CameraView.dynamicForm = null;
		zaltenix.iasst.t1.app.SystemInfo.index = 0;
		zaltenix.iasst.t1.app.SystemInfo.isShowPrevious = false;
		// Set here because SetItem runs before MainActivity's onCreate sets it.
		LocalDatabase.context = RuntimeEnvironment.getApplication();
		// Items come in (table, key, value) triples, and SetItem takes table, value, key. For
		// example, ("users", "username", "x") becomes SetItem("users", "x", "username", ""). One
		// or two leftover items are ignored.
		for (int i = 0; i + 2 < items.length; i += 3)
			LocalDatabase.SetItem(items[i], items[i + 2], items[i + 1], "");
		// setup drives the activity through create, start and resume.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** A port nothing listens on: a connection to it is refused. */
	public static int Refusing() throws IOException {
		// The socket closes on return, so nothing listens on the port afterwards.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Runs the main looper until done holds (answers come from other threads), at most 5 s. */
	public static boolean Await(BooleanSupplier done) {
		// 500 rounds of 10 ms is about 5 s. Returns false on timeout, so callers assert the
		// result.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Runs r on a JavaBridge thread, as a page's script calls the bridge objects, then lets the main looper run. */
	public static void FromPage(Runnable r) throws Exception {
		HandlerThread bridge = new HandlerThread("JavaBridge");
		bridge.start();
		FutureTask<Void> call = new FutureTask<Void>(r, null);
		new Handler(bridge.getLooper()).post(call);
		// A failure in r is rethrown wrapped in ExecutionException; a call that never finishes
		// raises TimeoutException.
		call.get(5, TimeUnit.SECONDS);
		bridge.quit();
		// Runs whatever the bridge call posted to the main looper.
		Await(() -> true);
	}

	/** The page the flipper shows. */
	public static DynamicForm Shown() {
		// Matched by view identity; null when the current view belongs to no DynamicForm.
		for (DynamicForm form : Html.DynamicForms)
			if (form.dynamicView == Html.viewFlipper.getCurrentView())
				return form;
		return null;
	}

	public static boolean Shown(String page) {
		return Shown() != null && Shown().htmlName.equals(page);
	}

	public static WebView WebView(DynamicForm form) {
		try {
			// Read by reflection; renaming the private field breaks this.
			Field f = DynamicForm.class.getDeclaredField("webView");
			f.setAccessible(true);
			return (WebView) f.get(form);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The URL (or javascript:) last loaded into the page's WebView. */
	public static String Url(DynamicForm form) {
		return shadowOf(WebView(form)).getLastLoadedUrl();
	}

	/** What the screen holds: the flipper's pages with their WebView's URL, the latest toast and dialog. */
	public static String Screen() {
		StringBuilder b = new StringBuilder();
		ViewFlipper flipper = Html.viewFlipper;
		for (int i = 0; i < flipper.getChildCount(); i++) {
			View v = flipper.getChildAt(i);
			// "*" marks the current page. Pages are numbered from 1.
			b.append(v == flipper.getCurrentView() ? "* page " : "  page ").append(i + 1).append(": ");
			DynamicForm page = null;
			for (DynamicForm form : Html.DynamicForms)
				if (form.dynamicView == v)
					page = form;
			// A view that is not a form's page shows its class name.
			b.append(page == null ? v.getClass().getName() : page.htmlName + "  " + Url(page)).append('\n');
		}
		if (ShadowToast.getTextOfLatestToast() != null)
			b.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog is not listed.
		if (dialog != null && dialog.isShowing())
			b.append("  dialog: ").append(shadowOf(dialog).getTitle()).append(" - ").append(shadowOf(dialog).getMessage())
					.append('\n');
		return b.toString();
	}

	/** Android's list of running tasks: MainActivity on top when the app is in front, else the launcher. */
	public static void Front(boolean inFront) {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = inFront ? new ComponentName("zaltenix.desktop.android", MainActivity.class.getName())
				: new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		Application app = RuntimeEnvironment.getApplication();
		// Replaces the whole task list with this one task.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
	}

	/** Creates ZaltenixService, as Android does for MainActivity's startService. */
	public static ZaltenixService Service() {
		// Each call builds a new instance and runs only onCreate.
		return Robolectric.buildService(ZaltenixService.class).create().get();
	}

	/** "title: text" of each notification shown. */
	public static List<String> Notifications() {
		List<String> shown = new ArrayList<String>();
		Application app = RuntimeEnvironment.getApplication();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			shown.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		return shown;
	}

	/** Runs the main looper a task at a time until the page was given JS containing text, at most 5 s. */
	public static boolean AwaitJS(DynamicForm form, String text) {
		// Steps one task at a time because Url gives only the last load; a script overwritten by a
		// later task would otherwise be missed.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 500; i++) {
			while (true) {
				String url = Url(form);
				if (url != null && url.contains(text))
					return true;
				// Once the looper is idle, sleeps so other threads can post more work.
				if (looper.isIdle())
					break;
				looper.runOneTask();
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** The Geocoder names Place.address for every position (Robolectric's own answers only an instance a test holds). */
	@Implements(Geocoder.class)
	public static class Place {
		/**
		 * Static so a test can set it before the app creates its own Geocoder.
		 */
		public static String address;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAddressLine(0, address);
			return List.of(a);
		}
	}
}

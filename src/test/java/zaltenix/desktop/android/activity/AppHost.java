package zaltenix.desktop.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zaltenix.iasst.device.net.Http;
import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.dynamic.Html;
import zaltenix.iasst.dynamic.LoginInfo;
import zaltenix.iasst.dynamic.adapter.LocalDatabase;
import zaltenix.stubs.AppServer;

/**
 * Plays Android's part for tests and AppStart: starts the stand-in app server, points the app's host settings at it,
 * builds MainActivity under Robolectric and runs its main looper.
 */
public class AppHost {
	public static AppServer server;

	public static void StartServer() throws IOException {
		server = new AppServer(0);
	}

	/** Stores the (table, key, value) items as the app would have, then starts MainActivity. */
	public static MainActivity Start(String... items) {
		Http.HostName = server.base;
		zaltenix.iasst.device.net.TCP.HostName = "127.0.0.1";
		zaltenix.iasst.dynamic.net.UDP.HostName = zaltenix.iasst.device.net.UDP.HostName = "127.0.0.1";
		// the app's statics outlive an earlier start in this JVM
		Html.DynamicForms = new ArrayList<DynamicForm>();
		Html.waitingHtmls.clear();
		Html.currentDynamicForm = Html.mainDynamicForm = null;
		LoginInfo.LoginInfo = LoginInfo.Password = LoginInfo.UserName = null;
		LocalDatabase.context = RuntimeEnvironment.getApplication();
		for (int i = 0; i + 2 < items.length; i += 3)
			LocalDatabase.SetItem(items[i], items[i + 2], items[i + 1], "");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper until done holds (answers come from other threads), at most 5 s. */
	public static boolean Await(BooleanSupplier done) {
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

	/** The page the flipper shows. */
	public static DynamicForm Shown() {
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
			b.append(v == flipper.getCurrentView() ? "* page " : "  page ").append(i + 1).append(": ");
			DynamicForm page = null;
			for (DynamicForm form : Html.DynamicForms)
				if (form.dynamicView == v)
					page = form;
			b.append(page == null ? v.getClass().getName() : page.htmlName + "  " + Url(page)).append('\n');
		}
		if (ShadowToast.getTextOfLatestToast() != null)
			b.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			b.append("  dialog: ").append(shadowOf(dialog).getTitle()).append(" - ").append(shadowOf(dialog).getMessage())
					.append('\n');
		return b.toString();
	}
}

package zaltenix.iasst.dynamic.adapter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zaltenix.desktop.android.activity.AppHost;
import zaltenix.iasst.dynamic.DynamicForm;

/** Starts MainActivity on its first page and hands out that page's bridge objects, as its JS has them. */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTest {
	/**
	 * Both fields hold the form on show. df is the same form as its script's DynamicForm bridge
	 * sees it.
	 */
	DynamicForm form, df;

	@Before
	public void start() throws Exception {
		// The server starts before the activity. Tests build their URLs from AppHost.server.base.
		AppHost.StartServer();
		AppHost.Start();
		form = AppHost.Shown();
		df = Bridge("DynamicForm");
		df.HideLoading();
	}

	@After
	public void stop() {
		AppHost.server.Stop();
	}

	@SuppressWarnings("unchecked")
	<T> T Bridge(String name) {
		return (T) shadowOf(AppHost.WebView(form)).getJavascriptInterface(name);
	}

	@SuppressWarnings("unchecked")
	<T extends View> T View(String id) {
		return (T) form.views.get(id);
	}

	/** Lets the main looper run (layout, posted work); answers the JS the page was last asked to run since, or "". */
	String Ran() {
		// 50 ms is enough for layout and work posted without delay. Longer delays are not run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		String js = AppHost.Url(form);
		// Blanking the web view keeps the next call from answering the same script again.
		AppHost.WebView(form).loadUrl("about:blank");
		// A page load that is not a script counts as nothing run.
		return js.startsWith("javascript:") ? js : "";
	}

	/** Runs the main looper until done holds (answers come from other threads), at most 20 s. */
	static boolean Await(BooleanSupplier done) {
		// AppHost.Await is tried four times in all before giving up.
		for (int i = 0; i < 3; i++)
			if (AppHost.Await(done))
				return true;
		return AppHost.Await(done);
	}

	static String Task(String id, String param) {
		// Builds the script that runs a task. Task("docs", null) gives
		// "javascript:Element.RunTask('docs');" and Task("picked", "2") gives
		// "javascript:Element.RunTask('picked', [2]);".
		return "javascript:Element.RunTask('" + id + "'" + (param == null ? "" : ", [" + param + "]") + ");";
	}
}

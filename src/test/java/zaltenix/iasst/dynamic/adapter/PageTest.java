package zaltenix.iasst.dynamic.adapter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zaltenix.desktop.android.activity.AppHost;
import zaltenix.iasst.dynamic.DynamicForm;

/** Starts MainActivity on its first page and hands out that page's bridge objects, as its JS has them. */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTest {
	DynamicForm form, df;

	@Before
	public void start() throws Exception {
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

	/** Lets the main looper run (layout, posted work) and answers the JS the page was last asked to run. */
	String Ran() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return AppHost.Url(form);
	}

	static String Task(String id, String param) {
		return "javascript:Element.RunTask('" + id + "'" + (param == null ? "" : ", [" + param + "]") + ");";
	}
}

/*
 * Base for Robolectric tests that start the stub server and the app with nothing stored. It keeps
 * the first page shown and its DynamicForm bridge for subclasses, and stops the server after each
 * test.
 */
package zaltenix.iasst.dynamic;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zaltenix.desktop.android.activity.AppHost;

/** A first start on Login.htm, with the page's DynamicForm bridge as its script has it. */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginPage {
	DynamicForm page, form;

	@Before
	public void startOnLogin() throws Exception {
		AppHost.StartServer();
		AppHost.Start();
		page = AppHost.Shown();
		form = (DynamicForm) shadowOf(AppHost.WebView(page)).getJavascriptInterface("DynamicForm");
	}

	@After
	public void stop() {
		AppHost.server.Stop();
	}

	View V(String id) {
		// Looks up a view the page made by the id it was created with.
		return page.views.get(id);
	}

	String Url() {
		AppHost.Await(() -> true);
		return AppHost.Url(page);
	}
}

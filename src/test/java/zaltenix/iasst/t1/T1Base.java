package zaltenix.iasst.t1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import zaltenix.desktop.android.activity.AppHost;
import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.t1.adapter.T1ListViewAdapter;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.database.HttpDatabase;
import zaltenix.iasst.t1.view.T1DisplayView;
import zaltenix.iasst.t1.view.T1ListView;
import zaltenix.iasst.t1.view.T1ListViewCell;

/** What the tests of T1 share: the app started with the stand-in server, its page configured T1 with zhangsan's token; the screens' views. */
public abstract class T1Base {
	DynamicForm page;
	String token;

	/**
	 * The server starts first: Login posts to it, and SetT1Config needs the token that Login
	 * returns.
	 */
	@Before
	public void startApp() throws Exception {
		AppHost.StartServer();
		AppHost.Start();
		// The page is whatever the shown screen's web view has registered as "DynamicForm"; the
		// cast fails if that is another type.
		page = (DynamicForm) shadowOf(AppHost.WebView(AppHost.Shown())).getJavascriptInterface("DynamicForm");
		token = Login("zhangsan", "123456", "");
		page.SetT1Config(AppHost.server.base, token);
	}

	@After
	public void stop() {
		// a request the test didn't wait for is answered before the server stops, not failed into the next test
		AppHost.Await(() -> ((ThreadPoolExecutor) HttpDatabase.httpClient.getThreadPool()).getActiveCount() == 0);
		AppHost.server.Stop();
		// a screen going back is removed 300 ms later, by a timer: not from the next test's screens
		AppHost.Await(() -> !SystemInfo.isShowPrevious);
		// Runs what the main looper still holds, so no posted task reaches the next test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// opens the app's list (its first page has rows) and taps its row i, the record shows
	void Open(String app, String title, int i) {
		// A list already on top is reused as it is, and then app and title are not used.
		if (!(Top() instanceof T1ListView)) {
			page.RunT1App(app, title);
			assertTrue(AppHost.Await(() -> Rows().getCount() > 0));
		}
		((T1ListView) Top()).listView.performItemClick(Row(i), i, i);
		assertTrue(Top() instanceof T1DisplayView);
		assertTrue(AppHost.Await(() -> View(R.id.createViewLoadingView).getVisibility() == View.GONE));
	}

	// a token the app server's login issued
	static String Login(String name, String password, String number) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server.base + "/apps/api/action/login/json").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("type=1&name=" + name + "&psw=" + password + "&number=" + number).getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			// A reply without "token" throws JSONException, and an error status throws from
			// getInputStream; either one fails the test's setup.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("token");
		}
	}

	// the T1 screen on top, and a view of it
	static Object Top() {
		// Each screen's tag is its T1 object, and the casts in these helpers depend on that.
		return SystemInfo.viewFlipper.getCurrentView().getTag();
	}

	static View View(int id) {
		return SystemInfo.viewFlipper.getCurrentView().findViewById(id);
	}

	static void Tap(int id) {
		assertTrue(View(id).performClick());
	}

	// waits until the screen left by Back is gone
	static void Settle() {
		// The flipper must hold exactly the screens up to index; with index 1 that is 2 children,
		// so nothing that was left is still attached.
		assertTrue(AppHost.Await(() -> !SystemInfo.isShowPrevious && SystemInfo.viewFlipper.getChildCount() == SystemInfo.index + 1));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the rows of the list (on top), none before it has loaded
	static T1ListViewAdapter Rows() {
		return Rows((T1ListView) Top());
	}

	static T1ListViewAdapter Rows(T1ListView list) {
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.listView.getAdapter();
		// Before loading there is no adapter. An empty one gives count 0, so an Await on the count
		// keeps polling instead of throwing.
		return rows == null ? new T1ListViewAdapter() : (T1ListViewAdapter) rows.getWrappedAdapter();
	}

	static T1ListViewCell Row(int i) {
		return Row((T1ListView) Top(), i);
	}

	static T1ListViewCell Row(T1ListView list, int i) {
		// With a null convertView each call makes a new cell from the adapter's data.
		return (T1ListViewCell) Rows(list).getView(i, null, list.listView);
	}

	static String Text(T1ListViewCell row) {
		// An empty part still keeps its separator, as in "水泵|数量：4|".
		return row.titleView.getText() + "|" + row.contentView.getText() + "|" + row.bottomView.getText();
	}

	// the cell titled title on the screen on top (its tap opens a picker), and its content view
	static View Cell(String title) {
		View head = Find(SystemInfo.viewFlipper.getCurrentView(), title);
		// An unknown title gives null from Find, and this throws NullPointerException.
		return (View) head.getParent();
	}

	static View Find(View v, String title) {
		// Only the cell's head view with exactly this text matches; the search is depth first, and
		// the first match wins.
		if (v.getId() == R.id.createViewFirstTabViewCellTextView && ((TextView) v).getText().toString().equals(title))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = Find(((ViewGroup) v).getChildAt(i), title);
			if (found != null)
				return found;
		}
		return null;
	}

	static TextView Content(String title) {
		return (TextView) ((ViewGroup) Cell(title).findViewById(R.id.createViewFirstTabViewCellContentView)).getChildAt(0);
	}

	// taps the cell and the popup's item
	static void Pick(String title, int item) {
		Cell(title).performClick();
		((ListView) View(R.id.popupViewListView)).performItemClick(null, item, item);
		Settle();
	}

	// types into the cell's EditText a key at a time, as its filters see it
	static void Type(String title, String text) {
		EditText edit = (EditText) Content(title);
		// One character per append, so each input filter checks a single-key edit.
		for (char c : text.toCharArray())
			edit.append(String.valueOf(c));
	}
}

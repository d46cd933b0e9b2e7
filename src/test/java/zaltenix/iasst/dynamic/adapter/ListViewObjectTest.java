package zaltenix.iasst.dynamic.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.annotation.Config;

import zaltenix.desktop.android.activity.AppHost;
import zaltenix.iasst.controls.R;
import zaltenix.iasst.controls.views.ZaltenixBaseListView;

public class ListViewObjectTest extends PageTest {
	/**
	 * The "note:visible" column sets the note's visibility rather than its text, where "1" shows
	 * it and "0" hides it.
	 */
	static final String[] NAMES = { "name", "done", "note:visible", "Letter" };
	static final String ID = "v_list_1";
	ZaltenixListView lvo;
	ZaltenixBaseListView<?> lv;
	AbsListView list;
	int header;

	// the list and its row template as a page builds them: a name, a check box, a note shown by "note:visible", an icon
	void Build(boolean grid, int rows) {
		lvo = Bridge("ZaltenixListView");
		if (grid)
			df.CreateGridView(ID, "undefined", "undefined", false, "", "");
		else
			df.CreateListView(ID, "undefined", "undefined", false, "", "1", "");
		df.CreateListViewCell("v_cell_1", ID, "30", "");
		df.CreateTextView("", "v_name_1", "v_cell_1", "undefined", false, 14, "");
		df.CreateCheckBox("", "v_done_1", "v_cell_1", "undefined", false, "", "", "");
		df.CreateTextView("!", "v_note_1", "v_cell_1", "undefined", false, 14, "");
		df.CreateImageView("", "v_pic_1", "v_cell_1", "undefined", false, 0, 0, "undefined", "0", "");
		lv = View(ID);
		list = lv.listView;
		header = grid ? 0 : 1;
		// A on the first row, B on the third, C on the sixth, W on the 31st
		for (int i = 0; i < rows; i++)
			lvo.AddData(NAMES, Row("n" + i, "false", "1", i == 0 ? "A" : i == 2 ? "B" : i == 5 ? "C" : i == 30 ? "W" : ""),
					false, ID);
		Ran();
	}

	static String[] Row(String... values) {
		return values;
	}

	View Row(int index) {
		// Valid only for a row that is laid out: the child index is the data index plus header
		// minus the first visible position.
		return list.getChildAt(index + header - list.getFirstVisiblePosition());
	}

	<T extends View> T Cell(int index, String tag) {
		return Row(index).findViewWithTag(tag);
	}

	String Name(int index) {
		return ((TextView) Cell(index, "name")).getText().toString();
	}

	void Touch(View v, int action, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
	}

	// the user's scroll to the end of the list comes to rest
	String ScrollToEnd() {
		list.setSelection(list.getCount() - 1);
		Ran();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		return Ran();
	}

	@Test
	public void rowsShowTheirDataByTagAndTheLetterBarScrolls() throws Exception {
		Build(false, 40);
		lvo.Binding("", "undefined", ID);
		Ran();
		list.setSelection(10);
		Ran();
		// the finger on the side bar, then moved along it, scrolls to the first row of each letter it passes
		View bar = lv.findViewById(R.id.tecullistviewletterview);
		assertEquals(View.VISIBLE, bar.getVisibility());
		String[] letters = { "A", "C", "B", "W" };
		int[] rows = { 0, 5, 2, 30 };
		for (int i = 0; i < letters.length; i++) {
			// The middle of the letter's slot, with the bar in 26 equal slots. For C that is 2.5 *
			// height / 26.
			float y = (letters[i].charAt(0) - 'A' + 0.5f) * bar.getHeight() / 26;
			Touch(bar, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, y);
			Ran();
			// W is not checked here, since the list cannot bring its row to the top.
			if (i < 3)
				assertEquals(letters[i], rows[i] == 0 ? 0 : rows[i] + header, list.getFirstVisiblePosition());
		}
		Touch(bar, MotionEvent.ACTION_UP, 0);
		// W's row was not drawn before: the list's end, with it, shows
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		assertEquals("W", ((TextView) ((ViewGroup) Row(30)).getChildAt(0).findViewById(R.id.letteritemname)).getText().toString());
		list.setSelection(5 + header);
		Ran();
		TextView letter = ((ViewGroup) Row(5)).getChildAt(0).findViewById(R.id.letteritemname);
		assertEquals("C", letter.getText().toString());
		// Row 6 has no letter, so its letter heading is hidden, while row 5 shows C.
		assertEquals(View.GONE, ((ViewGroup) Row(6)).getChildAt(0).getVisibility());

		lvo.ClearData(true, ID);
		Ran();
		assertEquals(0, lv.adapter.getCount());
		assertEquals(View.VISIBLE, lv.loadingView.getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		// one script, called on the page's JavaBridge thread
		AppHost.FromPage(() -> {
			lvo.AddData(NAMES, Row("Bob", "true", "1", "B"), false, ID);
			// True puts Anna first. The steps leave Anna (done false, note 0) and Bobby (done
			// true, note 1).
			lvo.AddData(NAMES, Row("Anna", "true", "0", "A"), true, ID);
			lvo.AddDataByIndex(NAMES, Row("Amy", "true", "0", ""), 1, ID);
			lvo.UpdateData(2, new String[] { "name" }, new String[] { "Bobby" }, ID);
			lvo.UpdateOneData(0, "done", "false", ID);
			lvo.RemoveData(1, ID);
			lvo.Binding("", "undefined", ID);
		});
		Ran();
		assertEquals(View.VISIBLE, list.getVisibility());
		// The 2 rows and the header.
		assertEquals(2 + header, list.getChildCount());
		assertEquals("Anna", Name(0));
		assertEquals("Bobby", Name(1));
		assertFalse(((CheckBox) Cell(0, "done")).isChecked());
		assertTrue(((CheckBox) Cell(1, "done")).isChecked());
		assertEquals(View.GONE, Cell(0, "note").getVisibility());
		assertEquals(View.VISIBLE, Cell(1, "note").getVisibility());

		// rows of other letters in their place: the bar finds W on the row it is on now
		lvo.ClearData(false, ID);
		for (int i = 0; i < 40; i++)
			lvo.AddData(NAMES, Row("m" + i, "false", "1", i == 10 ? "W" : ""), false, ID);
		lvo.Binding("", "undefined", ID);
		Ran();
		Touch(bar, MotionEvent.ACTION_DOWN, ('W' - 'A' + 0.5f) * bar.getHeight() / 26);
		Touch(bar, MotionEvent.ACTION_UP, 0);
		Ran();
		assertEquals(10 + header, list.getFirstVisiblePosition());
	}

	@Test
	public void rowHooksClicksAndLook() {
		Build(false, 40);
		lvo.SetGetView("made", ID);
		lvo.SetItemClick("click", ID);
		lvo.SetItemNoLine(ID);
		lvo.Binding("", "undefined", ID);
		// each row made is handed to the page with its tagged children, under new ids the page then uses
		Matcher m = Pattern.compile("CreateDynamicElement\\(\\[\\{name:'name',id:'(name-?\\d+)'},.*\\]\\), (\\d+)\\]\\);$")
				.matcher(Ran());
		assertTrue(m.find());
		// It must be the same view, not an equal one.
		assertTrue(form.views.get(m.group(1)) == Cell(Integer.parseInt(m.group(2)), "name"));
		// the page sizes that row's name: the template's keeps its size
		((DynamicBaseView) Bridge("DynamicBaseView")).SetHeight("50", m.group(1));
		Ran();
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, View("v_name_1").getLayoutParams().height);

		// The list position counts the header, but the task gets the data index.
		list.performItemClick(Row(3), 3 + header, list.getAdapter().getItemId(3 + header));
		assertEquals(Task("click", "3"), Ran());
		assertEquals(0, ((ListView) list).getDividerHeight());

		lvo.SelectLastItem(ID);
		Ran();
		// The last row's position, counting the header.
		assertEquals(40 - 1 + header, list.getLastVisiblePosition());
		lvo.ShowLoading(ID);
		Ran();
		assertEquals(View.VISIBLE, lv.loadingView.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void rowsKeepTheTextSizesOfTheCell() {
		Build(false, 0);
		df.CreateButton("go", "v_go_1", "v_cell_1", "undefined", false, "undefined", "", "");
		df.CreateEditView("1", "v_qty_1", "v_cell_1", "undefined", false, "", "");
		lvo.AddData(NAMES, Row("n0", "false", "1", ""), false, ID);
		lvo.Binding("", "undefined", ID);
		Ran();
		for (String tag : new String[] { "name", "done", "go", "qty" })
			assertEquals(tag, ((TextView) View("v_" + tag + "_1")).getTextSize(), ((TextView) Cell(0, tag)).getTextSize(), 0);
	}

	@Test
	public void pullDownRefreshesAndTheEndLoadsMore() {
		Build(false, 40);
		lvo.SetDropDownRefresh("refresh", ID);
		lvo.AddMoreButton("more", ID);
		lvo.Binding("", "undefined", ID);
		Ran();
		// pulled down past the header and let go
		Touch(list, MotionEvent.ACTION_DOWN, 10);
		Touch(list, MotionEvent.ACTION_MOVE, 100);
		Touch(list, MotionEvent.ACTION_MOVE, 1000);
		Touch(list, MotionEvent.ACTION_UP, 1000);
		assertEquals(Task("refresh", null), Ran());
		// while the refresh runs, the end of the list loads nothing
		assertEquals("", ScrollToEnd());
		lvo.DropDownRefreshComplete(ID);
		assertEquals(Task("more", null), ScrollToEnd());
		// then nothing more until the page has bound the rows it loaded
		assertEquals("", ScrollToEnd());
		lvo.AddData(NAMES, Row("n40", "false", "1", ""), false, ID);
		lvo.Binding("", "undefined", ID);
		assertEquals(Task("more", null), ScrollToEnd());
		lvo.HideMoreButton(ID);
		lvo.Binding("", "undefined", ID);
		// Once the button is hidden and the rows are bound, there is no footer and the end loads
		// nothing.
		assertEquals(0, ((ListView) list).getFooterViewsCount());
		assertEquals("", ScrollToEnd());
	}

	@Test
	public void gridShowsRowsInTwoColumnsClicksAndLoadsMore() {
		Build(true, 30);
		lvo.SetItemClick("click", ID);
		lvo.AddMoreButton("more", ID);
		lvo.Binding("", "undefined", ID);
		Ran();
		assertEquals("n0", Name(0));
		assertEquals("n1", Name(1));
		// Two columns, so rows 0 and 1 share a line.
		assertEquals(Row(0).getTop(), Row(1).getTop());
		assertTrue(Row(2).getTop() > Row(0).getTop());
		// The grid has no header, so the position is the data index.
		list.performItemClick(Row(3), 3, list.getAdapter().getItemId(3));
		assertEquals(Task("click", "3"), Ran());
		assertEquals(Task("more", null), ScrollToEnd());
	}
}

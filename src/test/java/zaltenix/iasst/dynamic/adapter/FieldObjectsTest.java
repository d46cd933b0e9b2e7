/*
 * Robolectric tests of the bridges a page uses on the fields it made through DynamicForm. The
 * fields covered are text and edit views, number limits applied on CloseInput, a date picker, a
 * check box, and rich text with a picture and a video picture. A field is created with an id, then
 * configured and read by that id through ZaltenixTextView and DynamicBaseView. Edits and clicks
 * come back to the page as a task call, which Ran returns and Task builds for comparison.
 */
package zaltenix.iasst.dynamic.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.videolan.vlc.gui.video.VideoPlayerActivity;

import zaltenix.desktop.android.activity.AppHost;
import zaltenix.iasst.dynamic.Html;

public class FieldObjectsTest extends PageTest {
	/**
	 * tvo reads and sets values and text options; dbv sets number limits, precision and date
	 * format.
	 */
	ZaltenixTextView tvo;
	DynamicBaseView dbv;

	@Before
	public void bridges() {
		tvo = Bridge("ZaltenixTextView");
		dbv = Bridge("DynamicBaseView");
	}

	@Test
	public void textFieldsReadConfigureAndReportEdits() {
		df.CreateEditView("12", "f_name_1", "undefined", "undefined", false, "", "");
		df.CreateTextView("label", "f_label_1", "undefined", "undefined", false, 14, "");
		EditText edit = View("f_name_1");
		assertEquals("12", tvo.GetValue("f_name_1"));
		assertEquals("label", tvo.GetValue("f_label_1"));
		// An id no view was made with reads as an empty string.
		assertEquals("", tvo.GetValue("f_none_1"));

		tvo.SetValueChanged("changed", "f_name_1");
		edit.setText("it's");
		// Typing fires the "changed" task with the new text as a quoted script string, its
		// apostrophe escaped.
		assertEquals(Task("changed", "'it\\'s'"), Ran());
		tvo.SetInputType("2", "f_name_1");
		assertEquals(2, edit.getInputType());
		tvo.SetPassword("f_name_1");
		assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);
		tvo.SetLines("3", "f_label_1");
		// Ran lets the posted line change run before maxLines is read.
		Ran();
		TextView label = View("f_label_1");
		assertEquals(3, label.getMaxLines());
	}

	@Test
	public void closeInputPutsANumberOutOfRangeBackToItsDefaultAlsoInAListRow() {
		df.CreateEditView("", "f_qty_1", "undefined", "undefined", false, "", "");
		dbv.SetNumber("f_qty_1");
		dbv.SetMin("0", "f_qty_1");
		dbv.SetMax("100", "f_qty_1");
		dbv.SetPrecision("2", "f_qty_1");
		EditText qty = View("f_qty_1");
		// 99.5 lies within 0 to 100 and is kept as typed. 150 and -1 are out of range, 1.234 has
		// more decimals than the precision of 2, and abc is no number. Each of those four ends as
		// 0.00, the default written with 2 decimals.
		String[] typed = { "99.5", "150", "-1", "1.234", "abc" };
		String[] left = { "99.5", "0.00", "0.00", "0.00", "0.00" };
		for (int i = 0; i < typed.length; i++) {
			qty.setText(typed[i]);
			tvo.CloseInput("f_qty_1");
			Ran();
			assertEquals(typed[i], left[i], qty.getText().toString());
		}

		// the same field in the rows of a list: the page configures each row's field under the id it is handed
		ZaltenixListView lvo = Bridge("ZaltenixListView");
		df.CreateListView("f_list_1", "undefined", "undefined", false, "", "0", "");
		df.CreateListViewCell("f_cell_1", "f_list_1", "40", "");
		df.CreateEditView("", "f_count_1", "f_cell_1", "undefined", false, "", "");
		lvo.AddData(new String[] { "count" }, new String[] { "5" }, false, "f_list_1");
		lvo.SetGetView("made", "f_list_1");
		lvo.Binding("", "undefined", "f_list_1");
		// The row's own field id comes from the script run when the row was made: "count" plus a
		// number, which may be negative.
		Matcher m = Pattern.compile("id:'(count-?\\d+)'").matcher(Ran());
		assertTrue(m.find());
		String row = m.group(1);
		assertEquals("5", tvo.GetValue(row));
		dbv.SetNumber(row);
		dbv.SetMax("10", row);
		((EditText) View(row)).setText("50");
		tvo.CloseInput(row);
		Ran();
		// With 50 over the row's max of 10 and no precision set for it, the field goes back to 0
		// without decimals.
		assertEquals("0", tvo.GetValue(row));
	}

	@Test
	public void dateFieldWritesThePickedDate() {
		df.CreateEditDateView("", "f_day_1", "undefined", "undefined", false, "", "");
		dbv.SetDateFormat("yyyy-MM-dd", "f_day_1");
		tvo.SetValueChanged("picked", "f_day_1");
		TextView day = View("f_day_1");
		day.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, so 1 is February; the 29th exists because 2024 is a
		// leap year.
		dialog.updateDate(2024, 1, 29);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Confirming writes the date in the yyyy-MM-dd format set above and reports it to the
		// "picked" task.
		assertEquals(Task("picked", "'2024-02-29'"), Ran());
		assertEquals("2024-02-29", day.getText().toString());
	}

	@Test
	public void checkBoxReportsItsState() {
		df.CreateCheckBox("", "f_done_1", "undefined", "undefined", false, "", "", "");
		((ZaltenixCheckBox) Bridge("ZaltenixCheckBox")).SetCheckBoxChanged("checked", "f_done_1");
		CheckBox done = View("f_done_1");
		done.performClick();
		// Each click flips the state and reports it as true or false.
		assertEquals(Task("checked", "true"), Ran());
		done.performClick();
		assertEquals(Task("checked", "false"), Ran());
	}

	@Test
	public void richTextShowsItsImagesAndAVideoImageOpensThePlayer() {
		String images = AppHost.server.base + "/images/";
		df.CreateTextView("", "f_rich_1", "undefined", "undefined", false, 14, "");
		// The iframe's src holds the video address, then after @ the picture shown for it.
		tvo.SetInnerHtml("<p>a picture <img src=\"" + images + "a.png\"/>\nand a video <iframe src=\"http://video/v.m3u8@"
				+ images + "b.png\"></iframe></p>", "f_rich_1");
		TextView rich = View("f_rich_1");
		assertTrue(Await(() -> rich.getText() instanceof Spanned
				&& ((Spanned) rich.getText()).getSpans(0, rich.length(), ImageSpan.class).length == 2));
		Spanned text = (Spanned) rich.getText();
		ImageSpan[] pictures = text.getSpans(0, text.length(), ImageSpan.class);
		// each picture fetched and scaled to the text's width
		int width = (int) ((rich.getResources().getDisplayMetrics().widthPixels - 40)
				* rich.getResources().getDisplayMetrics().density);
		assertEquals(width, pictures[0].getDrawable().getBounds().width());
		assertEquals(width * 3 / 4, pictures[0].getDrawable().getBounds().height());
		assertEquals(width * 5 / 3, pictures[1].getDrawable().getBounds().height());

		ClickableSpan[] taps = text.getSpans(0, text.length(), ClickableSpan.class);
		// Tapping the plain picture starts nothing. Tapping the video picture starts
		// VideoPlayerActivity with only the video address, the part after @ dropped.
		taps[0].onClick(rich);
		assertNull(shadowOf(Html.activity).getNextStartedActivity());
		taps[1].onClick(rich);
		Intent player = shadowOf(Html.activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("http://video/v.m3u8", player.getDataString());
	}
}

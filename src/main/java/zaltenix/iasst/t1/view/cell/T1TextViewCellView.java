/*
 * Shows a field's value in a TextView that fills its cell. CreateView must run before SetValue,
 * because SetValue reads the stored field type and writes into the inflated TextView. For a
 * "RichText" field with non-empty text, the text is passed to T1HttpDatabase.GetRichText. The
 * success callback then renders the returned data as HTML, and the failure callback only logs a
 * message. Any other value is shown as plain text.
 */
package zaltenix.iasst.t1.view.cell;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.app.T1Log;
import zaltenix.iasst.t1.database.T1HttpDatabase;
import zaltenix.iasst.t1.model.T1FieldModel;
import zaltenix.iasst.t1.model.T1ValueModel;
import zaltenix.iasst.t1.view.IT1CellView;

public class T1TextViewCellView implements IT1CellContentView {

	T1FieldModel field;
	T1ValueModel value;
	TextView textView;

	@Override
	public View CreateView(T1FieldModel fm, IT1CellView cellView) {
		field = fm;
		// The layout is inflated without a parent, so no layout params come from it; the next line
		// sets them to match the parent.
		textView = (TextView) SystemInfo.inflater.inflate(R.layout.textview,
				null);

		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		return textView;
	}

	@Override
	public T1ValueModel GetValue() {
		return value;
	}

	@Override
	public void SetValue(T1ValueModel vm) {
		value = vm;
		// Rich text fields are loaded from the server and rendered as HTML
		if (field.type.equals("RichText") && vm.text.length() > 0) {
			T1HttpDatabase db = new T1HttpDatabase();
			db.GetRichText(vm.text, new BaseRunnable() {

				@Override
				public void run() {
					// The text is set inside the success callback, so the view stays empty until
					// the fetch succeeds.
					CharSequence c = Html.fromHtml(data.toString());
					textView.setText(c);

				}
			}, new BaseRunnable() {

				@Override
				public void run() {
					T1Log.Show("获取RichText内容出错");

				}
			});
		} else {
			textView.setText(vm.text);
		}

	}

	@Override
	public String CheckData() {
		// Always returns null, so this cell reports no validation message.
		return null;
	}

}

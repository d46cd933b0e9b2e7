/*
 * Reuses the edit box built by T1EditTextCellView and turns it into a multi-line memo that wraps
 * text and grows with its content. When no cell is given, the parent's view is returned unchanged.
 */
package zaltenix.iasst.t1.view.cell;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.model.T1FieldModel;
import zaltenix.iasst.t1.view.IT1CellView;

public class T1MemoCellView extends T1EditTextCellView {

	@Override
	public View CreateView(T1FieldModel fm, IT1CellView cellView) {

		// The result is cast to EditText, so the parent must build an EditText here.
		editText = (EditText) super.CreateView(fm, cellView);

		if (cellView == null)
			return editText;
		else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			editText.setSingleLine(false);
			editText.setHorizontallyScrolling(false);
			// WRAP_CONTENT height lets the box grow as lines are added.
			editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));			
			// Adds 15dp of vertical padding, converted to pixels, around the multi-line text.
			editText.setPadding(0, SystemInfo.dip2px(15), 0, SystemInfo.dip2px(15));
			return editText;
		}
	}
}

/*
 * Reuses the check cell's popup but lists the field's own items. After the parent builds the view,
 * it replaces the row list with the item texts and installs a row handler that stores the chosen
 * item's value and text.
 */
package zaltenix.iasst.t1.view.cell;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.model.T1FieldModel;
import zaltenix.iasst.t1.model.T1ItemModel;
import zaltenix.iasst.t1.model.T1ValueModel;
import zaltenix.iasst.t1.view.IT1CellView;

public class T1DropDownCellView extends T1CheckCellView {
	@Override
	public View CreateView(final T1FieldModel fm,final IT1CellView cellView) {
		textView = (TextView) super.CreateView(fm, cellView);
		if (cellView == null)
			return textView;
		itemClickRun = new BaseRunnable()
		{
			@Override
			public void run() {
				// The posted row index maps directly into fm.items because datas is filled in the
				// same order.
				int index = Integer.valueOf(data.toString());
				T1ItemModel item = fm.items.get(index);
				value = new T1ValueModel(item.value, item.text);
				textView.setText(item.text);
				SystemInfo.ShowPrevious();
			}
		};
		datas = new ArrayList<String>();
		for (T1ItemModel item:fm.items)
			datas.add(item.text);
		return textView;
	}
}

/*
 * Read-only bill screen built on the create screen. It sets a viewing title, captions the done
 * button "edit" but hides it, builds display cells and drops the entry add buttons.
 */
package zaltenix.iasst.t1.view;

import android.view.View;
import android.widget.TextView;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.controller.T1Controller;
import zaltenix.iasst.t1.model.T1FieldModel;

public class T1DisplayView extends T1CreateView{
	public void Show(){
		super.Show();
		titleView.setText("查看单据");
		TextView doneButtonText = (TextView) mainView.findViewById(R.id.createViewDoneButtonText);
		doneButtonText.setText("编辑");
		doneButton.setVisibility(View.GONE);
	}
	@Override
	public IT1CellView CreateCellView(T1Controller c, T1FieldModel fm,BaseRunnable changeRun) {
		return new T1DisplayCellView(c,fm,changeRun);
	}
	@Override
	public void ShowEntryAddButton(View v, Runnable clickRun) {}	
}

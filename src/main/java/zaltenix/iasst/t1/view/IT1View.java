/*
 * Contract for building a form screen: show it, add menu actions and tabs, create a cell for each
 * field, toggle loading overlays and wire up the done button.
 */
package zaltenix.iasst.t1.view;

import android.widget.LinearLayout;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.controller.T1Controller;
import zaltenix.iasst.t1.model.T1DetailModel;
import zaltenix.iasst.t1.model.T1FieldModel;

public interface IT1View {
	//主视图
	void Show();
	void AddMoreButton(String name,Runnable run);
	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	void SetContentLoadingViewVisible(int visible);
	void SetLoadingViewVisible(int visible);
	LinearLayout AddFirstTab(String name,int index);
	IT1CellView CreateCellView(T1Controller c,T1FieldModel fm,BaseRunnable changeRun);
	void SetDoneButton(Runnable run);
	void SetDoneButtonLoadingViewVisible(int visible);
	void SetDoneButtonVisible(int visible);
	T1EntryListView AddEntryTab(T1DetailModel dm,int index,Runnable clickRun);
}

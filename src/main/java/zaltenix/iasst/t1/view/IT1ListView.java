/*
 * Contract for a list screen, driven by callers passing Runnable actions for its buttons and
 * views, an Adapter to bind, and an int visibility for the no-result view.
 */
package zaltenix.iasst.t1.view;

import android.widget.Adapter;

import zaltenix.iasst.t1.adapter.T1ListViewAdapter;
import zaltenix.iasst.t1.model.T1Model;

public interface IT1ListView {
	void AddMoreButton(String name,Runnable run);
	void Binding(Runnable runable,Adapter adapter);
	void SetRemoveButtonClick(Runnable run);
	void SetNoResultView(int visibility);
	void ShowErrorView(Runnable run);
	void InitFinish(T1ListViewAdapter adapter,T1Model model);
	void Show(String name,String title,Runnable addRun,Runnable searchRun);	
}

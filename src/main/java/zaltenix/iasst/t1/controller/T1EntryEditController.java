/*
 * Inherits all entry behaviour and only shows T1EntryEditView.
 */
package zaltenix.iasst.t1.controller;

import zaltenix.iasst.t1.view.T1EntryEditView;

//编辑分录控制器
public class T1EntryEditController extends T1EntryController {
	@Override
	public void ShowView() {
		t1View = new T1EntryEditView();
		t1View.Show();
	}
}

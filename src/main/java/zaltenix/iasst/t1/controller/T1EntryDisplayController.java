/*
 * Reuses all of T1EntryController and only swaps in T1EntryDisplayView.
 */
package zaltenix.iasst.t1.controller;

import zaltenix.iasst.t1.view.T1EntryDisplayView;

//查看分录控制器：查看单据中的分录，只读
public class T1EntryDisplayController extends T1EntryController {
	@Override
	public void ShowView() {
		t1View = new T1EntryDisplayView();
		t1View.Show();
	}
}

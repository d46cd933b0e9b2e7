/*
 * Edit screen; back clears isShowPrevious, jumps two screens back and reports the back as handled.
 */
package zaltenix.iasst.t1.view;

import zaltenix.iasst.t1.app.SystemInfo;

public class T1EditView extends T1CreateView{
	@Override
	public void Show() {
		super.Show();
		titleView.setText("编辑单据");
	}
	@Override
	public boolean ShowBack() {
		SystemInfo.isShowPrevious = false;
		SystemInfo.ShowPrevious(2);
		return true;
	}	
}

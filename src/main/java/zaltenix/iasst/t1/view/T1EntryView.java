/*
 * Create screen retitled for creating an entry; otherwise unchanged.
 */
package zaltenix.iasst.t1.view;

public class T1EntryView extends T1CreateView{
	@Override
	public void Show() {
		super.Show();
		titleView.setText("创建分录");
	}
}

/*
 * Reuses the create view for editing, setting its title only after the base Show runs.
 */
package zaltenix.iasst.t1.view;

public class T1EntryEditView extends T1CreateView{
	@Override
	public void Show() {
		super.Show();
		titleView.setText("编辑分录");
	}
}

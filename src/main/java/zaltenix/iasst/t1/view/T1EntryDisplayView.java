/*
 * Entry viewing screen: the display variant with its own title and the done button hidden.
 */
package zaltenix.iasst.t1.view;

import android.view.View;

public class T1EntryDisplayView extends T1DisplayView{
	@Override
	public void Show() {
		super.Show();
		titleView.setText("查看分录");
		doneButton.setVisibility(View.GONE);
	}
}

/*
 * Create screen titled with the constructor's text, which Show applies, and with its done button
 * hidden.
 */
package zaltenix.iasst.t1.view;

import android.view.View;

public class T1ListDialogView extends T1CreateView{
	String title;
	public T1ListDialogView(String title) {
		this.title = title;
	}
	public void Show(){
		super.Show();
		titleView.setText(title);
		doneButton.setVisibility(View.GONE);
	}
}

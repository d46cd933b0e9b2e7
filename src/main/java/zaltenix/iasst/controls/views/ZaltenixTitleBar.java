/*
 * Title bar whose public left, right and back buttons and title view are assigned by outside code;
 * its methods pick or add buttons and queue the visible changes on the Activity's UI thread.
 */
package zaltenix.iasst.controls.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ZaltenixTitleBar extends LinearLayout {

	public Button leftButton;

	public Button rightButton;

	public TextView titleView;

	public Button backButton;

	public ZaltenixTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public Button SetButton(final String src, final String visible) {
		// The first call claims leftButton and tags it, unless a back button exists; every later
		// call, or any call after SetBackButton, returns rightButton.
		Button but = leftButton.getTag() == null && backButton == null ? leftButton
				: rightButton;
		but.setTag("1");

		final Button button = but;
		((Activity) getContext()).runOnUiThread(new Runnable() {
			public void run() {
				// Only the string "0" leaves visibility unchanged; any other value shows the
				// button.
				if (!visible.equals("0"))
					button.setVisibility(View.VISIBLE);
				ZaltenixButton.SetBackgroud(button, src);
			}
		});
		return but;
	}

	public void SetBackButton(final Button back) {
		backButton = back;
		final ZaltenixTitleBar self = this;
		((Activity) getContext()).runOnUiThread(new Runnable() {
			public void run() {
				((ViewGroup) self.leftButton.getParent()).addView(back, 0);
			}
		});
	}

	public void SetTitle(final String title) {
		final ZaltenixTitleBar self = this;
		((Activity) getContext()).runOnUiThread(new Runnable() {
			public void run() {
				self.titleView.setText(title);
			}
		});
	}

}

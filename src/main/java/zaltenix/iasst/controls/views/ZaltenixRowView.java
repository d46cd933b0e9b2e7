/*
 * Vertical row container that fills its parent in both directions and clones itself by making a
 * new row and passing it with this one to ZaltenixBaseView.Clone.
 */
package zaltenix.iasst.controls.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import zaltenix.iasst.controls.interfaces.IZaltenixBaseView;

/**行布局控件*/
public class ZaltenixRowView extends LinearLayout implements IZaltenixBaseView {

	public ZaltenixRowView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		// Set in the constructor, so each clone also starts with these params before Clone runs.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
	}

	@Override
	public View CloneView() {
		ZaltenixRowView v= new ZaltenixRowView(getContext());
		ZaltenixBaseView.Clone(v, this);
		return v;
	}
}

/*
 * Vertical list cell whose CloneView builds a new cell with list-row layout params of rowHeight
 * height and passes it with this cell to ZaltenixBaseView.CloneViews.
 */
package zaltenix.iasst.controls.views;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import zaltenix.iasst.controls.interfaces.IZaltenixBaseView;

/**列表控件没个基础单元*/
public class ZaltenixListViewCell extends LinearLayout implements IZaltenixBaseView {
	public int rowHeight;
	public ZaltenixListViewCell(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}
	@Override
	public View CloneView() {
		ZaltenixListViewCell v = new ZaltenixListViewCell(getContext());
		// Uses this cell's rowHeight; the clone's own rowHeight field is left at zero here.
		v.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,rowHeight)); 
		ZaltenixBaseView.CloneViews(v, this);
		return v;
	}
}

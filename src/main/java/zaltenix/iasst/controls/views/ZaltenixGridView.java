/*
 * Grid form of the base list view, binding a GridView with its no-data and loading views and
 * attaching a grid-specific helper.
 */
package zaltenix.iasst.controls.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import zaltenix.iasst.controls.R;
import zaltenix.iasst.controls.views.extend.ZaltenixGridViewEx;

public class ZaltenixGridView extends ZaltenixBaseListView<GridView> {

	public ZaltenixGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void Init() {
		super.Init();
		// Fixed at two columns, set after the base initialization has run.
		listView.setNumColumns(2);
	}
	
	@Override
	public void GetViews() {
		nodataView = findViewById(R.id.teculgridviewnodataview);
		loadingView = findViewById(R.id.teculgridviewloadingview);
		// The cast requires gridView1 in the layout to be a GridView.
		listView = (GridView)findViewById(R.id.gridView1);
	}

	@Override
	protected void SetListView() {
		zaltenixBaseListViewex = new ZaltenixGridViewEx(this);
	}

}

/*
 * Sets up a list control on top of a base list view, finding the list, no-data, loading and
 * optional letter index views in its layout. When the letter index is on, touching a letter asks
 * the adapter for that letter's position and scrolls the list there. Visibility changes reach the
 * list and, when enabled, the index together. Selecting the last row is posted to the UI thread.
 */
package zaltenix.iasst.controls.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

import zaltenix.iasst.controls.R;
import zaltenix.iasst.controls.views.extend.ZaltenixListViewEx;

/**列表控件*/
public class ZaltenixListView extends ZaltenixBaseListView<ListView>{
	ZaltenixLetterView letterView;
	/**
	 * Must be set before GetViews runs, because the touch listener is attached only there.
	 */
	public boolean showLetterView;
	public ZaltenixListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void GetViews() {
		nodataView = findViewById(R.id.tecullistviewnodataview);
		loadingView = findViewById(R.id.tecullistviewloadingview);
		listView = (ListView)findViewById(R.id.listView1);
		letterView = (ZaltenixLetterView)findViewById(R.id.tecullistviewletterview);
		if(showLetterView==true){
			letterView.setOnTouchingLetterChangedListener(new ZaltenixLetterView.OnTouchingLetterChangedListener() {
				
				@Override
				public void onTouchingLetterChanged(String s) {
					if(adapter!= null){
						// A result of -1 means the adapter has no entry for this letter, so
						// nothing scrolls.
						int position = adapter.GetLetterPosition(s);
						if(position!=-1){
							// Nonzero positions are shifted by one: a letter at adapter position 5
							// selects row 6, while position 0 stays 0.
							listView.setSelection(position==0?0:position+1);
						}
					
					}
				}
			});
		}
		
		listView.setScrollbarFadingEnabled(false);
		// A transparent selector and zero cache color hint keep rows from drawing a colored
		// highlight or background.
		listView.setSelector(new ColorDrawable(Color.alpha(0))); 
		listView.setCacheColorHint(0);
		
	}

	@Override
	public void SetListView(int visible) {
		listView.setVisibility(visible);
		if(showLetterView==true){
			letterView.setVisibility(visible);
		}
		
	}

	@Override
	public int GetHeight() {
		// Returns the divider height between rows, not the height of the list.
		return listView.getDividerHeight();
	}

	@Override
	protected void SetListView() {
		zaltenixBaseListViewex = new ZaltenixListViewEx(this);
	}
	
	@Override
	public void SelectLastItem() {
		// Nothing to select when there is no adapter or it is empty.
		if(adapter==null || adapter.getCount()<1){
			return;
		}
		((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
          	   // Posted through the hosting Activity, so the context must be an Activity; the
          	   // count is read again when the task runs.
          	   listView.setSelection(adapter.getCount()-1);  
            }
        });		
	}
}

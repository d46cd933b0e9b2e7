/*
 * Shows a row of disabled radio buttons as page dots, with one checked to mark the current page;
 * SetCount rebuilds the row and SetIndex moves the mark, both on the UI thread of the hosting
 * Activity.
 */
package zaltenix.iasst.controls.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import zaltenix.iasst.controls.R;

/**页码控件*/
public class ZaltenixPageIndexView  extends RadioGroup {
	/**
	 * Position of the checked dot, reset to 0 whenever the dots are rebuilt.
	 */
	int currentIndex=0;
	private int dotSize=23;
	public ZaltenixPageIndexView(Context context ) {
		super(context);
		setOrientation(HORIZONTAL);
	}
	public ZaltenixPageIndexView(Context context , AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}
	
	/**设置每个点的大小*/
	public void SetDotSize(int size){
		// Applies only to dots added afterwards; existing dots keep their size.
		dotSize = size;
	}
	
	/**设置点的个数*/
	public void SetCount(final int count){
		((Activity) getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				removeAllViews();
				currentIndex=0;
				for(int i=0;i<=count-1;i++){
					AddButton(i==0?true:false);
				} 
			}
		});

	}
	
	/**增加点*/
	public void AddButton(boolean select){
		RadioButton rb = (RadioButton)((Activity) getContext()).getLayoutInflater().inflate(R.layout.teculpageindexradiobutton, null);
		LayoutParams lp = new LayoutParams(dotSize,dotSize);
		lp.setMargins(0, 0, 10, 0);
		addView(rb,lp);
		rb.setChecked(select);
		// Disabled so a tap cannot change the mark; only SetIndex moves it, and index must be
		// below the dot count.
		rb.setEnabled(false);
	}
	
	/**下标选中哪个点*/
	public void SetIndex(final int index){
		((Activity) getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				((RadioButton) getChildAt(currentIndex)).setChecked(false);
				((RadioButton) getChildAt(index)).setChecked(true);
				currentIndex=index;
	              
			}
		});

	}
	

}

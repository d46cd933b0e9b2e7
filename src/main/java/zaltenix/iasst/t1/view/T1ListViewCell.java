/*
 * Builds one list row by inflating the listview_cell layout into this LinearLayout and exposing
 * its image, text, checkbox and delete subviews as public fields for callers to fill in.
 */
package zaltenix.iasst.t1.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.app.SystemInfo;

public class T1ListViewCell extends LinearLayout{
	public ImageView imageView;
	public TextView titleView;
	public TextView contentView;
	public TextView bottomView;
	public ImageView chooseImage;
	public View chooseView;
	public View deleteView;
	
	
	public T1ListViewCell(Context context) {
		super(context);
	}
	/**
	 * Must be called once after construction and before any field is read, since every view field
	 * stays null until here; a second call would add another inflated copy and rebind the fields
	 * to it.
	 */
	public void Init(){
		View view=SystemInfo.inflater.inflate(R.layout.listview_cell, null);
		// The layout is inflated with no parent, so it gets its params here to fill this cell in
		// both directions.
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		this.addView(view);
		
		imageView=(ImageView)view.findViewById(R.id.listViewCellImage);
		titleView=(TextView)view.findViewById(R.id.listViewCellName);
		contentView=(TextView)view.findViewById(R.id.listViewCellRemark);
		bottomView=(TextView)view.findViewById(R.id.listViewCellTime);
		chooseView=view.findViewById(R.id.listViewCellCheckboxView);
		chooseImage=(ImageView)view.findViewById(R.id.listViewCellCheckbox);
		deleteView=view.findViewById(R.id.listViewCellDeleteImage);
		chooseView.setBackgroundResource(R.drawable.textviewselector);
		
	}
}

/*
 * Builds one labelled form cell for a field. It inflates the cell layout, sets the heading from
 * the field title, then picks a content widget by field type and adds it to the cell. Getting and
 * setting the value and validation are delegated to that widget. The widget receives this cell, so
 * it can reach the controller, the image views and the wrapped change callback. A field type that
 * matches no branch gets no widget, so the content area stays empty and GetValue and CheckData
 * return null.
 */
package zaltenix.iasst.t1.view;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.controller.T1Controller;
import zaltenix.iasst.t1.model.T1FieldModel;
import zaltenix.iasst.t1.model.T1ValueModel;
import zaltenix.iasst.t1.view.cell.IT1CellContentView;
import zaltenix.iasst.t1.view.cell.T1CheckCellView;
import zaltenix.iasst.t1.view.cell.T1DateTimeCellView;
import zaltenix.iasst.t1.view.cell.T1DropDownCellView;
import zaltenix.iasst.t1.view.cell.T1EditTextCellView;
import zaltenix.iasst.t1.view.cell.T1ImageCellView;
import zaltenix.iasst.t1.view.cell.T1LocationCellView;
import zaltenix.iasst.t1.view.cell.T1MemoCellView;
import zaltenix.iasst.t1.view.cell.T1MultiImageCellView;
import zaltenix.iasst.t1.view.cell.T1MultiLookupCellView;
import zaltenix.iasst.t1.view.cell.T1NewLookupCellView;
import zaltenix.iasst.t1.view.cell.T1NumberCellView;
import zaltenix.iasst.t1.view.cell.T1PeriodCellView;
import zaltenix.iasst.t1.view.cell.T1TextViewCellView;

public class T1CreateCellView implements IT1CellView{		
	View cellContentView;
	LinearLayout contentView;
	T1Controller controller;
	BaseRunnable changeRun;
	View imageMainView;
	ImageView imageView;
	View cellView;
	TextView headText;
	IT1CellContentView t1CellContentView;
	
	
	@Override
	public View GetCellView() {
		return cellView;
	}
	@Override
	public T1Controller GetController() {
		return controller;
	}
	public T1FieldModel field;
	@Override
	public View GetImageMainView() {
		return imageMainView;
	}
	@Override
	public ImageView GetImageView() {
		return imageView;
	}
	/**
	 * Delegates to the content widget; returns null when no widget was built for the field type.
	 */
	@Override
	public T1ValueModel GetValue() {		
		if(t1CellContentView!=null)
			return t1CellContentView.GetValue();
		return null;		
	}
	@Override
	public BaseRunnable GetChangeRun() {
		return changeRun;
	}
	@Override
	public void SetValue(T1ValueModel vm) {
		if(t1CellContentView!=null){
			t1CellContentView.SetValue(vm);
		}
	}
	/**
	 * Returns the widget's check result, or null when there is no widget.
	 */
	@Override
	public String CheckData() {
		if(t1CellContentView!=null)
			return t1CellContentView.CheckData();
		return null;
	}
	/**
	 * Order matters: cellView and headText are assigned before CreateContentView runs, because it
	 * reads both.
	 */
	public T1CreateCellView(T1Controller c,final T1FieldModel fm,final BaseRunnable cr) {
		controller = c;
		// Wraps the caller's callback so each change is logged with the field name and title; a
		// null callback is allowed and then only logs.
		changeRun = new BaseRunnable(){
			@Override
			public void run() {
				Log.i("js","change run "+fm.name+" "+fm.title);
				if(cr!=null)
					cr.run();
			}			
		};
		cellView = SystemInfo.inflater.inflate(R.layout.createviewfirsttabviewcell, null);
		field = fm;
		contentView = (LinearLayout) cellView.findViewById(R.id.createViewFirstTabViewCellContentView);
		imageMainView = cellView.findViewById(R.id.createViewFirstTabViewCellImageMainView);
		imageView = (ImageView) cellView.findViewById(R.id.createViewFirstTabViewCellImageView);
		headText = (TextView) cellView.findViewById(R.id.createViewFirstTabViewCellTextView);
		headText.setText(fm.title);
		// Null when no branch matched the type; nothing is added in that case.
		cellContentView = CreateContentView(fm);
		if(cellContentView!=null){
			contentView.addView(cellContentView);
		}
	}
		
	@Override
	public View CreateContentView(T1FieldModel fm) {
		View view = null;
		// Required fields reveal the marker from the cell layout; nothing here hides it again.
		if(fm.required){cellView.findViewById(R.id.createViewFirstTabViewCellMust).setVisibility(View.VISIBLE);}		
		// Read-only fields and the File and RichText types render as plain text whatever their
		// type, so for example a read-only Number lands here, not in the number cell.
		if(fm.readOnly||fm.type.equals("File")||fm.type.equals("RichText")){
			//处理非可编辑
			t1CellContentView = new T1TextViewCellView();
			view = t1CellContentView.CreateView(fm, this);		
			// Read-only greys both the value and the heading; the cast needs T1TextViewCellView to
			// return a TextView.
			if(fm.readOnly){
				int color = SystemInfo.getColor(R.color.create_font_readonly);
				((TextView)view).setTextColor(color);
				headText.setTextColor(color);
			}			
		}else if(fm.type.equals("Image")){//Image用客户端自定义的内容
			t1CellContentView = new T1ImageCellView();
			view = t1CellContentView.CreateView(fm, this);			
		}else if(fm.type.equals("MutiImage")){//MutiImage用客户端自定义的内容
			t1CellContentView = new T1MultiImageCellView();
			view = t1CellContentView.CreateView(fm, this);				
		}else if(fm.type.equals("Text")){//Text用客户端自定义的内容
			t1CellContentView = new T1EditTextCellView();
			view = t1CellContentView.CreateView(fm, this);			
		}else if(fm.type.equals("Period")){
			t1CellContentView = new T1PeriodCellView();
			view = t1CellContentView.CreateView(fm, this);
		}else if (fm.type.equals("NewLookup") || fm.type.equals("MeasureUnit")) {
			t1CellContentView = new T1NewLookupCellView();
			view = t1CellContentView.CreateView(fm, this);			
		}else if(fm.type.equals("MutiLookup")){
			t1CellContentView = new T1MultiLookupCellView();
			view = t1CellContentView.CreateView(fm, this);	
		}else if(fm.type.equals("DropDown")){
			t1CellContentView = new T1DropDownCellView();
			view = t1CellContentView.CreateView(fm, this);	
		}else if(fm.type.equals("Check")){
			t1CellContentView = new T1CheckCellView();
			view = t1CellContentView.CreateView(fm, this);	
		}else if(fm.type.equals("DateTime")||fm.type.equals("Date")||fm.type.equals("Time")){
			t1CellContentView = new T1DateTimeCellView();
			view = t1CellContentView.CreateView(fm, this);
		}else if(fm.type.equals("Memo")){
			// Memo fields flagged Geolocation get a location cell instead of a memo cell.
			if(fm.Geolocation){
				t1CellContentView = new T1LocationCellView();
			}else{
				t1CellContentView = new T1MemoCellView();
			}
			view = t1CellContentView.CreateView(fm, this);	
		}else if(fm.type.equals("Integer") || fm.type.equals("Quantity") || fm.type.equals("Number")){
			t1CellContentView = new T1NumberCellView();
			view = t1CellContentView.CreateView(fm, this);	
		}
		return view;
	}
	@Override
	public View GetCellContentView() {
		return cellContentView;
	}
}

/*
 * Read-only variant of the form cell. It keeps the base layout and change wrapping, but renders
 * each field as display content and uses the default heading colour.
 */
package zaltenix.iasst.t1.view;

import android.view.View;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.R;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.controller.T1Controller;
import zaltenix.iasst.t1.model.T1FieldModel;
import zaltenix.iasst.t1.view.cell.T1FileCellView;
import zaltenix.iasst.t1.view.cell.T1ImageCellView;
import zaltenix.iasst.t1.view.cell.T1LinkTextViewCellView;
import zaltenix.iasst.t1.view.cell.T1MultiImageCellView;
import zaltenix.iasst.t1.view.cell.T1TextViewCellView;

public class T1DisplayCellView extends T1CreateCellView{
	public T1DisplayCellView(T1Controller c, T1FieldModel fm,	BaseRunnable cr) {
		super(c, fm, cr);
		// Runs after super built the content, so it overrides whatever heading colour the layout
		// gave.
		headText.setTextColor(SystemInfo.getColor(R.color.create_font_head_default));
	}
	@Override
	public View CreateContentView(T1FieldModel fm) {
		View view = null;
		// The link flag is checked before the type, so a linked Image still shows as link text.
		if(fm.linkEvent){
			t1CellContentView = new T1LinkTextViewCellView();
			view = t1CellContentView.CreateView(fm, this);
		}else if(fm.type.equals("Image")){
			t1CellContentView = new T1ImageCellView();
			// Image cells get a null owner here, so they are built without a reference to this
			// cell.
			view = t1CellContentView.CreateView(fm, null);
		}else if(fm.type.equals("MutiImage")){
			t1CellContentView = new T1MultiImageCellView();
			view = t1CellContentView.CreateView(fm, null);
		}else if(fm.type.equals("File")){
			t1CellContentView = new T1FileCellView();
			view = t1CellContentView.CreateView(fm, this);
		}else{
			t1CellContentView = new T1TextViewCellView();
			view = t1CellContentView.CreateView(fm, this);
		}
		return view;
	}
}

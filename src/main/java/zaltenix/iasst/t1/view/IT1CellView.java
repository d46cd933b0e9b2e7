/*
 * Contract for one form field cell: it exposes its root, content and image views, gets and sets
 * the field value, validates input, and builds its content for a field.
 */
package zaltenix.iasst.t1.view;

import android.view.View;
import android.widget.ImageView;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.controller.T1Controller;
import zaltenix.iasst.t1.model.T1FieldModel;
import zaltenix.iasst.t1.model.T1ValueModel;

public interface IT1CellView {	
	View GetCellContentView();
	View GetImageMainView();
	ImageView GetImageView();
	T1ValueModel GetValue();
	void SetValue(T1ValueModel vm);	
	BaseRunnable GetChangeRun();
	String CheckData();
	View GetCellView();
	T1Controller GetController();
	View CreateContentView(T1FieldModel fm);
}

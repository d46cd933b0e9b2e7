/*
 * Defines how one form cell's content is built from a field model, filled with and read back as a
 * value, and checked before it is used.
 */
package zaltenix.iasst.t1.view.cell;

import android.view.View;

import zaltenix.iasst.t1.model.T1FieldModel;
import zaltenix.iasst.t1.model.T1ValueModel;
import zaltenix.iasst.t1.view.IT1CellView;

public interface IT1CellContentView {
	String CheckData();
	T1ValueModel GetValue();
	void SetValue(T1ValueModel value);
	View CreateView(T1FieldModel field, IT1CellView cellView);
}

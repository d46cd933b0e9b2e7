/*
 * Screen contract: supplies its root view and reacts to a back request.
 */
package zaltenix.iasst.t1.view;

import android.view.View;

public interface IT1BackView {
	boolean ShowBack();
	View GetMainView();
}

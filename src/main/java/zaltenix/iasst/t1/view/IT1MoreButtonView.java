/*
 * Contract for adding named overflow-menu actions, with a permission check for each button.
 */
package zaltenix.iasst.t1.view;

import zaltenix.iasst.t1.model.T1ButtonModel;

public interface IT1MoreButtonView {
	boolean GetButtonBasePermission(T1ButtonModel bm);
	void AddMoreButton(String bn,Runnable click);
}

/*
 * Plain LinearLayout subclass that adds only a constructor taking a Context.
 */
package zaltenix.iasst.controls.views;

import android.content.Context;
import android.widget.LinearLayout;

public class ZaltenixLinearLayout extends LinearLayout {

	public ZaltenixLinearLayout(Context context) {
		super(context);
		
	}
}

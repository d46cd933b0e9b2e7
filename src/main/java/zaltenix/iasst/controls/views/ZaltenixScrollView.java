/*
 * A ScrollView that fills its parent and never scrolls by itself to bring a child rectangle into
 * view.
 */
package zaltenix.iasst.controls.views;

import android.content.Context;
import android.graphics.Rect;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ZaltenixScrollView extends ScrollView{
	 public ZaltenixScrollView(Context context) {
		 super(context);
		 setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	 }
	 
	 @Override
	 protected int computeScrollDeltaToGetChildRectOnScreen(
	 		Rect rect) {
	 	// A zero delta cancels the scroll ScrollView would make toward a newly focused child.
	 	return 0;
	 }
}

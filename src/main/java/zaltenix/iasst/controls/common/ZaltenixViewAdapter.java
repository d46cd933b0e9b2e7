/*
 * Sets a view's background drawable across Android versions, using the older setter below Jelly
 * Bean, where setBackground is unavailable.
 */
package zaltenix.iasst.controls.common;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class ZaltenixViewAdapter {
    @SuppressWarnings("deprecation")
	public static void SetBackGround(View v, Drawable draw) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            v.setBackgroundDrawable(draw);
        else
            v.setBackground(draw);
    }
}

/*
 * Touch hook; ZaltenixBaseListView treats a true return as consumed and skips its delegate.
 */
package zaltenix.iasst.controls.interfaces;

import android.view.MotionEvent;
import android.view.View;

public interface IZaltenixListViewTouchCallBack {
    public boolean onTouchEvent(View v, MotionEvent event);
}

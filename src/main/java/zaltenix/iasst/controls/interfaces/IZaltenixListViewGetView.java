/*
 * Callback handed a row View and its int position; returns nothing.
 */
package zaltenix.iasst.controls.interfaces;

import android.view.View;

public interface IZaltenixListViewGetView {
    public void GetView(View view,int position);
}

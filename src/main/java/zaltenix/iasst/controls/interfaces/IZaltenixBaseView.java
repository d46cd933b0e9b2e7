/*
 * Contract for views that build a new View through CloneView, as ZaltenixColumnView does.
 */
package zaltenix.iasst.controls.interfaces;

import android.view.View;

public  interface IZaltenixBaseView{

    public View CloneView() ;

}

/*
 * Horizontal LinearLayout that fills its parent and clones itself by building a fresh instance
 * with the same context and handing it, together with this view, to ZaltenixBaseView.Clone.
 */
package zaltenix.iasst.controls.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import zaltenix.iasst.controls.interfaces.IZaltenixBaseView;

public class ZaltenixColumnView extends LinearLayout implements IZaltenixBaseView {
    public ZaltenixColumnView(Context context)
    {
        super(context);
        this.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        setLayoutParams(params);
    }
    public View CloneView()
    {
        ZaltenixColumnView v=new ZaltenixColumnView(this.getContext());
        ZaltenixBaseView.Clone(v,this);
        return v;
    }

}

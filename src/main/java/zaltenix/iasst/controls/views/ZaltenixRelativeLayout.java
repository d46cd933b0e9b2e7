/*
 * RelativeLayout subclass whose CloneView creates a fresh instance on the same context and passes
 * it, together with this one, to ZaltenixBaseView.Clone.
 */
package zaltenix.iasst.controls.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import zaltenix.iasst.controls.interfaces.IZaltenixBaseView;

public class ZaltenixRelativeLayout extends RelativeLayout implements IZaltenixBaseView {
	   
	    public ZaltenixRelativeLayout(Context context) {
	        super(context);
	    }

		@Override
		public View CloneView() {
			ZaltenixRelativeLayout v = new ZaltenixRelativeLayout(getContext());
			ZaltenixBaseView.Clone(v, this);
			return v;
		}
	}

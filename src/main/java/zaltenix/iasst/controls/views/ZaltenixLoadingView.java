/*
 * Progress indicator whose CloneView builds a new instance on the same context and hands it with
 * this one to ZaltenixBaseView.Clone.
 */
package zaltenix.iasst.controls.views;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import zaltenix.iasst.controls.interfaces.IZaltenixBaseView;

/**加载控件*/
public class ZaltenixLoadingView extends ProgressBar implements IZaltenixBaseView {

	public ZaltenixLoadingView(Context context) {
		super(context);
	}

	@Override
	public View CloneView() {
		ZaltenixLoadingView v = new ZaltenixLoadingView(getContext());
		ZaltenixBaseView.Clone(v, this);
		return v;
	}
}

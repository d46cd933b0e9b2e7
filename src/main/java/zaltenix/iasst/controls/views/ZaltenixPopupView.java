/*
 * Panel shown in a PopupWindow that drops down below an anchor view at offsets xoff and yoff. Show
 * and Hide both post their work to the hosting Activity's UI thread, so the context must be an
 * Activity. The window is created on the first Show and reused afterwards.
 */
package zaltenix.iasst.controls.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**弹出panel窗口*/
public class ZaltenixPopupView extends LinearLayout {
	public String parendID;
	public int xoff=0;
	public int yoff=0;
	/**
	 * Must be set before Show, since the drop-down is placed relative to it.
	 */
	public View anchor;
	public PopupWindow popup;
	public ZaltenixPopupView(Context context) {
		super(context);
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	}

	public void Show(){
		final ZaltenixPopupView view = this;
		((Activity) getContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(popup==null){
					// Size is taken from this view's layout params at the first Show only; later
					// changes don't reach the existing window.
					popup = new PopupWindow(view,view.getLayoutParams().width,view.getLayoutParams().height,true);	
					ColorDrawable cd = new ColorDrawable(0x00000000); 
		            // Setting a background, even a transparent one, lets touches outside dismiss
		            // the window.
		            popup.setBackgroundDrawable(cd); 
		            popup.setTouchable(true); 
		            popup.setOutsideTouchable(true); 
				}
				popup.showAsDropDown(anchor, xoff, yoff);
				
			}
		});
		   

	}
	public void Hide(){
		((Activity) getContext()).runOnUiThread(new Runnable() {
		@Override
		public void run() {
			// Does nothing if Show was never called or the window is already closed.
			if(popup!=null && popup.isShowing()){
				popup.dismiss();
			}
		}
	});
	   
	}
}

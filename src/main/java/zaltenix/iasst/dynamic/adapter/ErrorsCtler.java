/*
 * Shows script-supplied alert text as a message on Html.currentDynamicForm via the UI thread;
 * ShowAlert simply forwards to Alert.
 */
package zaltenix.iasst.dynamic.adapter;

import android.webkit.JavascriptInterface;

import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.dynamic.Html;

public class ErrorsCtler {
	
	@JavascriptInterface
	public void ShowAlert(String text){
		Alert(text);
	}
	
	@JavascriptInterface
	public void Alert(String text){
		// Null or empty text shows nothing.
		if(text == null || text.length() == 0)return;
		final DynamicForm df = Html.currentDynamicForm;
		if(df!=null){
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					df.dynamicView.ShowMessage(text);
				}
			});
		}
	}
}

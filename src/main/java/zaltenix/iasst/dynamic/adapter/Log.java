/*
 * Bridges page JavaScript to the Android log under tag "js": Show logs at info level, ShowError at
 * error level, and Show on one fixed string first calls Error, which posts work to the UI thread
 * through Html's static activity.
 */
package zaltenix.iasst.dynamic.adapter;

import android.webkit.JavascriptInterface;

import zaltenix.iasst.dynamic.Html;

public class Log {
	@JavascriptInterface
	public void Show(String js){
		if(js != null && js.equals("\ufffd\ufffd\ufffd\u02f2\ufffd\ufffd\ufffd")){
			Error();
		}
		// Null and empty input both log the same fixed placeholder text instead of the message.
		if(js==null){
			android.util.Log.i("js", "\ufffd\ufffd\u05b5");
		}else if(js.equals("")){
			android.util.Log.i("js", "\ufffd\ufffd\u05b5");
		}else{
			android.util.Log.i("js", js);
		}
	}
	
	public void Error(){
		android.util.Log.i("js", "error");
		// JavascriptInterface methods run off the UI thread, so the change to Html's view state is
		// posted to it.
		Html.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Html.viewFlipper = null;
				Html.viewFlipper.setDisplayedChild(100);
			}
		});
		
	}
	@JavascriptInterface
	public void ShowError(String js){
		if(js.equals("")){
			android.util.Log.e("js", "\ufffd\ufffd\u05b5");
		}else{
			android.util.Log.e("js", js);
		}
	}
	
}

/*
 * Dispatches broadcasts by their type extra. ShowNotification shows a system notification with
 * sound and vibration. The two TCP receive types call the main page's JavaScript when a page
 * exists. TCPStop stops TCP waiting and TCPStart restarts background mode. The checks are separate
 * ifs on distinct values, so at most one runs, and a missing type extra throws.
 */
package zaltenix.desktop.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import zaltenix.desktop.android.activity.MainActivity;

import zaltenix.iasst.dynamic.net.TCP;

public class ZaltenixServiceReceiver extends BroadcastReceiver{
	
	public void onReceive(Context context, Intent intent){
		String type = intent.getStringExtra("type");
		if (type.equals("ShowNotification")) {
			zaltenix.iasst.device.Notification.Show(context,
					MainActivity.class, intent.getStringExtra("title"),
					intent.getStringExtra("content"), true, true);
		}
		if (type.equals("TCPReceiveData")) { //第一类 ping,text,notification
			Log.i("js", "TCPReceiveData");
			String jsparam = "NotificationsCtler.GetData();";
			if (zaltenix.iasst.dynamic.Html.mainDynamicForm != null) {
				zaltenix.iasst.dynamic.Html.mainDynamicForm.RunJS(jsparam);
			}
		}
		if (type.equals("TCPReceiveCircleData")) { //第二类chats
			Log.i("js", "TCPReceiveCircleData");
			// The id is quoted as a JavaScript string, while chars is inserted as is and must
			// already be a valid expression such as JSON; id "a" gives
			// ChatsCtler.UpdateCircleView("a",<chars>);.
			String jsparam = "ChatsCtler.UpdateCircleView("
					+ JSONObject.quote(intent.getStringExtra("id")) + ","
					+ intent.getStringExtra("chars") + ");";
			if (zaltenix.iasst.dynamic.Html.mainDynamicForm != null) {
				zaltenix.iasst.dynamic.Html.mainDynamicForm.RunJS(jsparam);
			}
		}
		if (type.equals("TCPStop")) {
			zaltenix.iasst.dynamic.net.TCP.StopWaiting();
		}
		if (type.equals("TCPStart")) {
			Log.i("js", "TCPStart");
			// The restart happens only when TCP.isBackground is set, which ZaltenixService does in
			// onCreate.
			if (TCP.isBackground) {
				Log.i("js", "TCPStart 111");
				TCP.BeginBackground();
			}
		
		}
	
	}
}

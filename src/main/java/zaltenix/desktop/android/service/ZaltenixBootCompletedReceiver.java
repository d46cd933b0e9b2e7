/*
 * On boot completion, starts ZaltenixService for the current user stored in LocalDatabase, unless
 * no user id is stored or that user's notification settings turn both sound and vibrate off.
 */
package zaltenix.desktop.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理开机启动的BroadcastReceiver，启动TeculService
 */
public class ZaltenixBootCompletedReceiver extends BroadcastReceiver {
	public ZaltenixBootCompletedReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				"android.intent.action.BOOT_COMPLETED")) {
			// Set before the GetItem calls below so they run with this receiver's context.
			zaltenix.iasst.dynamic.adapter.LocalDatabase.context = context;
			String uid = zaltenix.iasst.dynamic.adapter.LocalDatabase.GetItem("users", "currentuid", "");
			if(uid.length()==0){
				return;
			}
			String jsonStr = zaltenix.iasst.dynamic.adapter.LocalDatabase.GetItem(uid, "SettingNotification", "");
			if (jsonStr.length() > 0)
			{
				try {
					JSONObject json = new JSONObject(jsonStr);
					// A missing key or bad JSON lands in the catch, so the service still starts.
					if (json.getInt("sound") == 0 && json.getInt("vibrate") == 0) {
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Intent service = new Intent(context, ZaltenixService.class);
			context.startService(service);
		}
	}
}

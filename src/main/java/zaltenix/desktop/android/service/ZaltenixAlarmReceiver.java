/*
 * Handles reminder alarm broadcasts. It builds a JSON object of the id, date, title and advance
 * extras. If the app is not in the foreground, it shows a system notification shaped by the
 * current user's notification settings and records it in the app's notification list. Otherwise it
 * passes the object to the page's RemindDetailView.ShowDetail.
 */
package zaltenix.desktop.android.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.desktop.android.activity.MainActivity;
import zaltenix.iasst.device.Notification;
import zaltenix.iasst.dynamic.Html;
import zaltenix.iasst.dynamic.SystemInfo;
import zaltenix.iasst.dynamic.adapter.LocalDatabase;

/**
 * 处理alarm broadcast的BroadcastReceiver Schedule或Remind消息到时，
 * 会发送一个Broadcast，App的中会定义Broadcast的处理Reveiver 如果App还在运行，传值到webView,
 * 否则使用notification
 */
public class ZaltenixAlarmReceiver extends BroadcastReceiver {
	public ZaltenixAlarmReceiver() {
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// The sender must supply title, id and date as CharSequence extras; advance defaults to 0
		// when absent.
		String message = bundle.getCharSequence("title").toString();
		String id = bundle.getCharSequence("id").toString();
		int advance = bundle.getInt("advance");
		String date = bundle.getCharSequence("date").toString();
		JSONObject json = new JSONObject();
		try {
			json.put("ID", id);
			json.put("date", date);
			json.put("title", message);
			json.put("advance", advance);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (!SystemInfo.IsRunningForeground()) {
			boolean sound = true;
			boolean vibrate = true;
			String uid = LocalDatabase.GetItem("users", "currentuid", "");
			// With no currentuid, which Login saves after a successful online login, no
			// notification is shown.
			if(uid.length()==0){
				return;
			}
			String jsonStr = LocalDatabase.GetItem(uid, "SettingNotification", "");
			if (jsonStr.length() > 0) {
				try {
					JSONObject setting = new JSONObject(jsonStr);
					// With both settings 0 nothing is shown; otherwise each setting of 1 turns its
					// effect on and any other value turns it off, so {"sound":1,"vibrate":0} gives
					// sound only. A parse error keeps both on.
					if (setting.getInt("sound") == 0 && setting.getInt("vibrate") == 0) {
						return;
					}
					if (setting.getInt("sound") == 1) {
						sound = true;
					} else {
						sound = false;
					}
					if (setting.getInt("vibrate") == 1) {
						vibrate = true;
					} else {
						vibrate = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			MainActivity.Init(context);
			Notification.Show(context, MainActivity.class, "提醒", message, sound, vibrate);
			zaltenix.iasst.dynamic.Notification.Add(id, "", message, "remind", json);
		} else {
			// json.toString() yields an object literal, so the call becomes
			// RemindDetailView.ShowDetail({"ID":...});.
			String jsparam = "RemindDetailView.ShowDetail(" + json.toString() + ");";
			Html.mainDynamicForm.RunJS(jsparam);
		}

	}
}

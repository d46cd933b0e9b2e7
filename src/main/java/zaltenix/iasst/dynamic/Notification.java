/*
 * Builds a timestamped notification record and appends it to the current user's stored
 * notification list, kept as one JSON array string.
 */
package zaltenix.iasst.dynamic;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.dynamic.adapter.LocalDatabase;

public class Notification {
	/**
	 * 添加消息提醒
	 * @param id 提醒ID
	 * @param title 提醒标题
	 * @param content 提醒内容
	 * @param type 提醒类型
	 * @param data 数据obj
	 */
	@SuppressLint("SimpleDateFormat")
	public static synchronized void Add(String id, String title, String content, String type, JSONObject data){
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("title", title);
			json.put("content", content);
			json.put("type", type);
			// HH gives 24-hour time, so 2 pm is stored as 14.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			json.put("date", sdf.format(new Date()));
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String noStr = LocalData.GetNotification();
		JSONArray noArray = null;
		// With no stored list, a fresh array starts at index 0; otherwise the record goes at index
		// length, e.g. 3 for three existing entries.
		if(noStr == null || noStr.length() == 0){
			try {
				noArray = new JSONArray();
				noArray.put(0, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			try {
				noArray = new JSONArray(noStr);
				noArray.put(noArray.length(), json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The whole array is rewritten, so synchronized stops two concurrent adds from reading the
		// same old list and losing one.
		LocalDatabase.SetItem(LocalData.GetCurrentUID(), noArray.toString(), "Notification", "");
	}
}

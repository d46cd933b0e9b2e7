/*
 * Downloads attachments through the system DownloadManager and opens each finished one. Download
 * enqueues one request per item into the public Downloads folder and records the download id with
 * the file name in the static files map. OnComplete takes a finished id and removes it; if it was
 * one of those, it reports a failure or starts a viewer for the file. Init only publishes this
 * instance in current.
 */
package zaltenix.iasst.t1.controller;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.app.T1Log;
import zaltenix.iasst.t1.database.T1HttpDatabase;

//文件下载控制器：用系统的DownloadManager下载附件，下载完成后提示并用系统程序打开
public class T1DownloadController {
	//接收下载完成广播的控制器
	public static T1DownloadController current;
	//下载中的文件：下载号 -> 文件名
	public static HashMap<Long, String> files = new HashMap<Long, String>();

	public void Init() {
		current = this;
	}

	//items的每项：value为文件Id，text为文件名
	public void Download(JSONArray items) {
		DownloadManager dm = (DownloadManager) SystemInfo.context.getSystemService(Context.DOWNLOAD_SERVICE);
		for (int i = 0; i < items.length(); i++) {
			try {
				JSONObject item = items.getJSONObject(i);
				String name = item.getString("text");
				// The file is requested with the stored token and the item's value as its id.
				String url = T1HttpDatabase.serverUrl + "/api/getImage?token=" + T1HttpDatabase.token + "&id=" + item.getString("value");
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
				request.setTitle(name);
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
				// enqueue returns the download id that OnComplete is later given.
				files.put(dm.enqueue(request), name);
				T1Log.Show("开始下载 " + name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	//下载完成：提示并打开文件；不是这里发起的下载不处理
	public void OnComplete(long id) {
		// remove looks up and forgets in one step, so a repeated completion for the same id does
		// nothing.
		String name = files.remove(id);
		if (name == null)
			return;
		DownloadManager dm = (DownloadManager) SystemInfo.context.getSystemService(Context.DOWNLOAD_SERVICE);
		// A null Uri is treated as a failed download.
		Uri uri = dm.getUriForDownloadedFile(id);
		if (uri == null) {
			T1Log.Show(name + " 下载失败");
			return;
		}
		T1Log.Show(name + " 下载完成");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, dm.getMimeTypeForDownloadedFile(id));
		// The read grant lets the viewer open the content Uri.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			SystemInfo.activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			T1Log.Show(name + " 没有可以打开它的程序");
		}
	}
}

/*
 * Handles DownloadManager broadcasts. When a download completes, its id goes to one of three
 * places: to T1DownloadController while SystemInfo.index is positive; to the app update when it
 * matches the apk id stored in the root "users" store; or else to the current WebView, which runs
 * the JavaScript task recorded for that download. Notification clicks are only logged, and any
 * exception ends the handler with a log line.
 */
package zaltenix.desktop.android.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.dynamic.adapter.LocalDatabase;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.controller.T1DownloadController;

public class DownLoadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("js", "##download act " + intent.getAction());
		try {
			String action = intent.getAction();

			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// 0 is the value used when the broadcast carries no id.
				long downLoadID = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				
				if (SystemInfo.index>0){
					T1DownloadController.current.OnComplete(downLoadID);
					return;
				}
				
				String localidstr = LocalDatabase.GetItemInRoot("apkid", "users"); 
				// For a stored "42" and id 42 the stored id is cleared before updating, so a
				// repeated broadcast for 42 falls to the task branch; a non-numeric stored id
				// throws here and is caught by the outer handler.
				if (localidstr != null && localidstr.length() > 0 && Long.parseLong(localidstr) == downLoadID) {
					LocalDatabase.SetItemInRoot("apkid", "", "users");
					long apkid = !localidstr.isEmpty() ? Long
							.parseLong(localidstr) : 0;
					if (downLoadID == apkid) {
						if (zaltenix.iasst.dynamic.Update.downloadManager != null) {
							zaltenix.desktop.android.update.Update.update();
						}
					}
				} else {
					int state = zaltenix.iasst.dynamic.device.ZaltenixDevice
							.GetFileState(downLoadID);
					String jsonStr = zaltenix.iasst.dynamic.LocalData
							.GetDownloadFileData(downLoadID);
					if (jsonStr != null) {
						if (jsonStr.length() > 0) {
							try {

								JSONObject json = new JSONObject(jsonStr);
								String ctaskID = json.getString("ct");
								String etaskID = json.getString("et");
								// A nonzero file state runs the task under "et" and zero runs the
								// one under "ct"; both keys must exist, since a missing one throws
								// before either runs.
								if (state != 0) {
									WebView currentWebView = zaltenix.iasst.dynamic.DynamicForm
											.GetCurrentWebView();
									if (currentWebView != null) {
										// The task id is placed inside single quotes in the
										// JavaScript call, so the page receives it as a string.
										currentWebView
												.loadUrl("javascript:Element.RunTask('"
														+ etaskID + "');");
									}
								} else {
									WebView currentWebView = zaltenix.iasst.dynamic.DynamicForm
											.GetCurrentWebView();
									if (currentWebView != null) {
										currentWebView
												.loadUrl("javascript:Element.RunTask('"
														+ ctaskID + "');");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
				long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				Log.i("js", "##download act " + completeDownloadId);
			}
		} catch (Exception e) {
			Log.i("js", "##DownLoadReceiver error: " + e.getMessage());
		}
	}
}

/*
 * Queues a download with Android's DownloadManager into the public folder Zaltenix/download under
 * a random UUID file name. It records the continuation and error task IDs under the returned
 * download id in LocalData, then runs the start task in the current page with the path and name.
 * If any step throws, the start task runs with no arguments.
 */
package zaltenix.iasst.dynamic.device;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import java.util.UUID;

import zaltenix.iasst.controls.common.ZaltenixFile;
import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.dynamic.Html;
import zaltenix.iasst.dynamic.LocalData;

public class Download {

	@SuppressLint("NewApi")
	public static void Start(String title, String url, String extend, String staskID, String ctaskID, String etaskID) {
		try {
			DownloadManager downloadManager = (DownloadManager) Html.activity.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri uri = Uri.parse(url);
			DownloadManager.Request req = new DownloadManager.Request(uri);
			req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			req.setVisibleInDownloadsUi(true);
			req.setTitle(title);
			req.setDescription("");
			// This path is only reported to the page; the DownloadManager destination is set
			// separately with setDestinationInExternalPublicDir.
			String filePath = ZaltenixFile.GetSystemPath() + "download";
			// For example, extend "pdf" gives a name such as "<uuid>.pdf".
			String fileName = UUID.randomUUID().toString() + "." + extend;
			filePath += "/" + fileName;
			req.setDestinationInExternalPublicDir("Zaltenix/download", fileName);
			long id = downloadManager.enqueue(req);

			// Stores ct and et as JSON under the id that enqueue returned, so they can be looked
			// up by download id.
			LocalData.SetDownloadFileData(id, "{\"ct\":\"" + ctaskID + "\",\"et\":\"" + etaskID + "\"}");

			// The id is appended to the file name, so "a.pdf" with id 7 is reported as "a.pdf7".
			String js = "{'path':'" + filePath + "','filename':'" + fileName + id + "'}";
			WebView wv = DynamicForm.GetCurrentWebView();
			if (wv != null) {
				wv.loadUrl("javascript:Element.RunTask('"+staskID+"', ["+js+"]);");
			}
			Log.i("", "start " + js);
		} catch (Exception e) {
			// A start task with no arguments tells the page that queuing failed.
			WebView wv = DynamicForm.GetCurrentWebView();
			if (wv != null) {
				wv.loadUrl("javascript:Element.RunTask('"+staskID+"');");
			}
		}
	}

	
}

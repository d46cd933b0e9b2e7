/*
 * Called from page script: starts a system download of the new APK from Config.AppDownPath into
 * the path Config builds. The returned download id is stored as text under "apkid" in the "users"
 * table, so Config's values must be set beforehand.
 */
package zaltenix.iasst.dynamic;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import java.io.File;

import zaltenix.desktop.android.update.Config;
import zaltenix.iasst.dynamic.adapter.LocalDatabase;

/**
 * 页面对象 Update：下载新版本，下载完成后由 DownLoadReceiver 安装
 */
public class Update {
	public static DownloadManager downloadManager;

	@JavascriptInterface
	public static void updateAction() {
		downloadManager = (DownloadManager) Html.activity.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(Config.AppDownPath));
		request.setTitle(Config.UPDATE_SAVENAME);
		request.setDestinationUri(Uri.fromFile(new File(Config.GetFilesPath())));
		long id = downloadManager.enqueue(request);
		LocalDatabase.SetItemInRoot("apkid", String.valueOf(id), "users");
	}
}

/*
 * Exposes device features to page script running in a WebView: camera and gallery, reminders,
 * calls and texts, QR scanning, location, the Wi-Fi MAC, file transfer over a TCP channel,
 * downloads, and opening files in another app. Methods marked @JavascriptInterface can be called
 * from script, and several of them post their work to Html.activity's UI thread. Results go back
 * to script in one of two ways: a named task runs on a dynamic form with arguments written as
 * script literals, or, when no task ID is given, a javascript: URL calls a T1 callback. An upload
 * takes three steps: UploadInfo registers metadata and hands the server's ID, Stamp and MD5 to a
 * task; script then passes these to UploadData, and its success triggers Complete.
 */
package zaltenix.iasst.dynamic.device;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.controls.common.ZaltenixFile;
import zaltenix.iasst.controls.interfaces.IZaltenixActionSheetClickEvent;
import zaltenix.iasst.controls.views.ZaltenixActionSheet;
import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.device.Common;
import zaltenix.iasst.device.Phone;
import zaltenix.iasst.device.Reminder;
import zaltenix.iasst.device.interfaces.IFileUtils;
import zaltenix.iasst.device.interfaces.ILocationListenner;
import zaltenix.iasst.device.interfaces.IQRCode;
import zaltenix.iasst.device.interfaces.IReminderNotification;
import zaltenix.iasst.device.location.Loaction;
import zaltenix.iasst.device.net.TCP;
import zaltenix.iasst.device.zxing.view.CaptureActivity;
import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.dynamic.Html;
import zaltenix.iasst.dynamic.T1Html;

public class ZaltenixDevice {
	/**
	 * 拍照
	 */
	@JavascriptInterface
	public void TakePhoto(final String taskID, final int quality) {
		// The camera work is posted to the UI thread, and an empty script template is passed, so
		// the result goes only to taskID.
		Html.activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				CameraView.TakePhoto(taskID, "", quality);
			}
		});

	}

	/**
	 * 选图
	 */
	@JavascriptInterface
	public void PickPhoto(final String taskID, final int quality) {
		Html.activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				CameraView.PickPhoto(taskID, "", quality);
			}
		});

	}

	/**
	 * 添加提醒
	 */
	@JavascriptInterface
	public void AddRemind(String date, int advance, String id, String title, String remark, int requestcode, final String taskID, final String errTaskID) {
		// A new Reminder is built on every call; the callback runs taskID with the reminder's id
		// quoted in single quotes, for example 'r1'.
		Reminder reminder = new Reminder(Html.activity);
		reminder.AddRemind(date, advance, id, title, remark, requestcode, new IReminderNotification() {

			public void Show(String id) {
				try
				{
					// Both an empty ID and the literal text undefined count as "no task", so
					// script can leave the argument out.
					if(!"".equals(taskID) && !"undefined".equals(taskID)){
						Html.mainDynamicForm.RunTask(taskID, "'"+id+"'");
					}
				}
				catch (Exception e) {
					// If the success task throws, the error task runs with no arguments.
					if(!"".equals(errTaskID) && !"undefined".equals(errTaskID))
						Html.mainDynamicForm.RunTask(errTaskID);
				}
			}

		});

	}

	/**
	 * 修改提醒
	 */
	@JavascriptInterface
	public void EditRemind(String date, int advance, String id, String title, String remark, int requestcode, final String taskID,final String errTaskID) {
		Reminder reminder = new Reminder(Html.activity);

		// This has the same callback contract as AddRemind; only the Reminder operation differs.
		reminder.EditRemind(date, advance, id, title, remark, requestcode, new IReminderNotification() {
			@Override
			public void Show(String id) {
				try
				{
					if(!"".equals(taskID) && !"undefined".equals(taskID))
						Html.mainDynamicForm.RunTask(taskID, "'"+id+"'");
				}
				catch (Exception e) {
					if(!"".equals(errTaskID) && !"undefined".equals(errTaskID))
						Html.mainDynamicForm.RunTask(errTaskID);
				}
			}

		});

	}

	/**
	 * 删除提醒
	 */
	@JavascriptInterface
	public void DeleteRemind(int RequestCode) {
		Reminder reminder = new Reminder(Html.activity);
		reminder.DeleteRemind(RequestCode);
	}

	/**
	 * 打电话
	 * 
	 * @param phoneNumber
	 */
	@JavascriptInterface
	public void Call(String phoneNumber) {
		Phone phone = new Phone(Html.activity);
		phone.Call(phoneNumber);
	}

	/**
	 * 发短信
	 * 
	 * @param phoneNumber
	 */
	@JavascriptInterface
	public void SendSMS(String phoneNumber) {
		Phone phone = new Phone(Html.activity);
		phone.SendSMS(phoneNumber);
	}

	/**
	 * 获取二维码数据
	 */
	@JavascriptInterface
	public void GetQRCode(final String taskID) {
		Html.activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// The context is set before the scanner starts, presumably so that the scanner's
				// code can reach the activity.
				Common.SetContext(Html.activity);
				//打开二维码扫描页面
				Intent intent = new Intent(Html.activity, CaptureActivity.class);
				// The callback sits in a static field that the scanner reads when it finishes, so
				// it must be assigned before startActivity; a later scan replaces it.
				CaptureActivity.callback = new IQRCode() {
					@Override
					public void Run(String result) {
						String s;
						if(taskID != null){
							// A scan of abc becomes the JSON string "abc", with quotes escaped; a
							// null or empty scan becomes the bare literal null.
							s = (result != null && !result.isEmpty()) ? JSONObject.quote(result) : "null";
							// A current T1 form takes priority; the main form runs the task only
							// when no T1 form is active.
							if(T1Html.currentDynamicForm == null)
								Html.mainDynamicForm.RunTask(taskID, s);
							else
								T1Html.currentDynamicForm.RunTask(taskID, s);
						}else{
							// Without a task ID, the result goes to T1.QRCodeCB in the current
							// form's WebView, for example T1.QRCodeCB("abc");.
							s = (result != null && !result.isEmpty()) ?("T1.QRCodeCB("+JSONObject.quote(result)+");") : "T1.QRCodeCB(null);";
							WebView wv = Html.currentDynamicForm.GetWebView();
							if(wv != null)
								wv.loadUrl("javascript:"+s);
						}
					}
				};
				Html.activity.startActivity(intent);
			}
		});
	}
	@JavascriptInterface
	public void GetQRCode() {
		// This overload routes the result to the T1.QRCodeCB callback.
		GetQRCode(null);
	}

	/**
	 * 获取定位数据
	 */
	@JavascriptInterface
	public void GetGPSInfo(final String taskID) {

		// The listener has to be registered with Init before GetLocation starts the lookup,
		// because the location code reports through it.
		Loaction.Init(Html.activity, new ILocationListenner() {
			@Override
			public void RunJs(final String longitude, final String latitude, final String address) {
				// The callback is moved onto the UI thread before it touches forms or WebViews.
				Html.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("js", "#GetGPSInfo RunJs");
						// Coordinates are wrapped in single quotes as they are, while the address
						// goes through JSONObject.quote so that quotes inside it are escaped; a
						// missing value becomes null. For example, 121.4, 31.2 and address X give
						// '121.4','31.2',"X".
						String lat = latitude==null ? "null" : ("'"+latitude+"'"),
								long_ = longitude==null ? "null" : ("'"+longitude+"'"),
								addr = address==null ? "null" : JSONObject.quote(address);
						if(taskID != null){							
							if(T1Html.currentDynamicForm == null)
								Html.mainDynamicForm.RunTask(taskID, long_+","+lat+","+addr);
							else
								T1Html.currentDynamicForm.RunTask(taskID, long_+","+lat+","+addr);
						}else{
							WebView wv = Html.currentDynamicForm.GetWebView();
							if(wv != null){
								String s = "T1.GetGPSInfoCB("+long_+","+lat+","+addr+");";
								wv.loadUrl("javascript:"+s);
							}
						}
					}
				});
			}
		});
		Loaction.GetLocation();
	}

	@JavascriptInterface
	public void T1TakePhoto(final int quality){
		ZaltenixActionSheet actionsheet ;
		// The action sheet is looked up by the id t1actionsheet and created on the first call
		// only, so later calls reuse the same view.
		View v = Html.mainDynamicForm.GetView("t1actionsheet");
		if(v == null)
			actionsheet = Html.mainDynamicForm.CreateActionSheet("t1actionsheet", "", "", "\u0221\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0461\ufffd\ufffd");
		else
			actionsheet = (ZaltenixActionSheet) v;
		if(actionsheet != null)
			actionsheet.Show(new IZaltenixActionSheetClickEvent() {
				@Override
				public void RunClickEvent(int index){
					// The main form is set on CameraView before capture, so the T1.TakePhotoCB
					// template runs there; option 0 takes a photo and any other option picks one
					// from the gallery.
					CameraView.SetDynamicForm(Html.mainDynamicForm);
					if(index == 0)
						CameraView.TakePhoto("", "T1.TakePhotoCB({0});", quality);
					else
						CameraView.PickPhoto("", "T1.TakePhotoCB({0});", quality);
				}
			});
	}
	@JavascriptInterface
	public void DeviceTakePhoto(int quality){
		// This skips the action sheet and goes straight to the camera, with the same form and
		// callback template as T1TakePhoto.
		CameraView.SetDynamicForm(Html.mainDynamicForm);
		CameraView.TakePhoto("", "T1.TakePhotoCB({0});", quality);
	}
	@JavascriptInterface
	public void DevicePickPhoto(int quality){
		// Same as DeviceTakePhoto, except that it opens the gallery picker.
		CameraView.SetDynamicForm(Html.mainDynamicForm);
		CameraView.PickPhoto("", "T1.TakePhotoCB({0});", quality);
	}

	@JavascriptInterface
	public void UpdateProgress(final String taskID){
		// This replaces the shared TCP.mHandler, so only the most recent taskID receives progress
		// messages.
		TCP.mHandler = new Handler() {
		    @SuppressLint("HandlerLeak")
			@Override 
		    public void handleMessage(Message msg) {
		      // Each message runs the task with msg.what and msg.arg1 as two quoted strings, for
		      // example '3','50'.
		      if(!"".equals(taskID) && !"undefined".equals(taskID))
					Html.mainDynamicForm.RunTask(taskID, "'"+msg.what+"','"+msg.arg1+"'");
		    } 
		}; 
		
	}

	/**
	 * 上传文件信息
	 */
	@JavascriptInterface
	public void UploadInfo(final String token, String type,final String taskID){
		// Once the user picks a file, the dialog callback gets its path, MD5 and size.
		FileUtils.ShowFileDialog(type, new IFileUtils(){

			@Override
			public void GetPath(final String path, final String md5, final int size) {
				// The file name is the last path segment: /sdcard/a/b.txt gives b.txt.
				String[] pathParts = path.split("/");
				final String filename = pathParts[pathParts.length-1];
				// The request is built by string concatenation, with the size sent as a string,
				// for example "Length":"1024".
				String data = "{\"token\":\""+token+"\",\"api\":\"/info/msg/uploadinfo\",\"data\":{\"FileName\":\""+filename+"\",\"Md5\":\""+md5+"\",\"Length\":\""+Integer.toString(size)+"\"}}";
				TCP.SendFileData(data, new BaseRunnable(){

					@Override
					public void run() {
						try {
							Log.i("js", "#UploadInfo:"+this.data.toString());
							// this.data holds the server's reply text; the reply must have a
							// boolean success field, or a JSONException is caught and logged.
							JSONObject json = new JSONObject(this.data.toString());
							Boolean success = json.getBoolean("success");
							if(success){
								// The ID, Stamp and MD5 the server returns are what UploadData
								// needs next.
								JSONObject data = json.getJSONObject("data");
								final String id = data.getString("ID");
								final String stamp = data.getString("Stamp");
								final String md5 = data.getString("MD5");
								if(!"".equals(taskID) && !"undefined".equals(taskID))
									Html.mainDynamicForm.RunTask(taskID, JSONObject.quote(path)+","+JSONObject.quote(filename)+",'"+Integer.toString(size)+"','"+id+"','"+stamp+"','" + md5 +"'");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}


				}, new BaseRunnable(){

					@Override
					public void run() {
						Log.i("js", "#hhh");
					}}
				);
			}

		});
	}

	@JavascriptInterface
	public String GetMD5(String path){
		return "";
	}
	/**
	 * 上传数据
	 */
	@JavascriptInterface
	public void UploadData(final String token, String path, final String id, final String stamp, final String md5, final int size, final String taskID){
		// The ID, Stamp and MD5 from UploadInfo's reply identify the file; the file at path is
		// passed to the transfer along with this request.
		String data = "{\"token\":\""+token+"\",\"api\":\"/info/msg/uploaddata\",\"data\":{\"ID\":\""+id+"\",\"Stamp\":\""+stamp+"\",\"MD5\":\""+ md5 +"\"}}";

		try{
			TCP.SendFileData(data, path, new BaseRunnable(){

				@Override
				public void run() {
					try
					{
						Log.i("js", "#Uploaddata:"+this.data.toString());
						JSONObject json = new JSONObject(this.data.toString());
						Boolean success = json.getBoolean("success");
						// Only a successful reply moves on to Complete; a failed reply just ends
						// the chain, and no task runs.
						if(success)
							Complete( token,  id,  size,  md5, taskID);
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}}, new BaseRunnable(){

					@Override
					public void run() {
						Log.i("js", "#kkk");
					}}
					);
		}catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 上传消息完成
	 */
	public void Complete(String token,String id, int len, String md5, final String taskID){
		String data = "{\"token\":\""+token+"\",\"api\":\"/info/msg/complete\",\"data\":{\"ID\":\""+id+"\",\"Length\":\""+Integer.toString(len)+"\",\"MD5\":\"" + md5 + "\"}}";

		TCP.SendFileData(data, new BaseRunnable(){

			@Override
			public void run() {
				try
				{
					Log.i("js", "#complete"+this.data.toString());
					JSONObject json = new JSONObject(this.data.toString());
					Boolean success = json.getBoolean("success");
					// The final task runs with no arguments, and only if the server reports
					// success.
					if(success)
						if(!"".equals(taskID) && !"undefined".equals(taskID))
							Html.mainDynamicForm.RunTask(taskID);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}}, new BaseRunnable(){

				@Override
				public void run() {

				}}
				);
	}
	/**
	 * 下载文件
	 * @param fileid
	 */
	@JavascriptInterface
	public void GetData(final String fileid,final String filename,int filesize, String token, final String taskID){
		// The download always starts at offset 0 and asks for filesize bytes; the save folder and
		// file name are passed to the transfer.
		String data = "{\"token\":\""+token+"\",\"api\":\"/info/msg/getfs_data\",\"data\":{\"ID\":\""+fileid+"\",\"Start\":\"0\",\"Length\":\""+Integer.toString(filesize)+"\"}}";
		TCP.SendFileData(data, "",GetFileSavePath(),filename, new BaseRunnable(){

			@Override
			public void run() {
				try
				{
					Log.i("js", "#GetData"+this.data.toString());
					JSONObject json = new JSONObject(this.data.toString());
					Boolean success = json.getBoolean("success");
					if(success)
						if(!"".equals(taskID) && !"undefined".equals(taskID))
							Html.mainDynamicForm.RunTask(taskID);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}}, new BaseRunnable(){
				@Override
				public void run() {
				}}
		);
	}
	
	/**
	 * 获取文件存放的路径
	 */
	@JavascriptInterface
	public String GetFileSavePath(){//得到文件的存放路径
		// The path is the system path from ZaltenixFile with File_recv/ appended, so it ends in a
		// slash.
		return ZaltenixFile.GetSystemPath() + "File_recv/";
	}
	
	/**
	 * 判断文件是否存在
	 */
	@JavascriptInterface
	public boolean FileIsExisted(String path){
		File file = new File(path);
		// This is true only for an existing regular file; a directory gives false.
		if(file.exists() && file.isFile())
			return true;
		else
			return false;
	}
	
	/**
	 * 打开文件(使用手机自带程序打开)
	 */
	@JavascriptInterface
	public void OpenFile(String path){
		File f = new File(path);
	    Intent intent = new Intent();
	    // FLAG_ACTIVITY_NEW_TASK lets the viewer start as its own task.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.setAction(android.content.Intent.ACTION_VIEW);
	    // The viewer is chosen by MIME type, which comes from the file extension alone.
	    String type = getMIMEType(f);
	    intent.setDataAndType(Uri.fromFile(f), type);
	    Html.activity.startActivity(intent);
	}
	
	/**
	 * 文件类型控制类。根据文件类型获取相应的Intent的属性
	 * @param f
	 * @return
	 */
	private String getMIMEType(File f) {
		String type = "*";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName
				.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		/* 依扩展名的类型决定MimeType */
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		}  else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		if(end.equals("apk")){
		}else{
			type += "/*";
		}
		return type;
	}
	
	/**
	 * 获取wifi上网的mac
	 */
	@JavascriptInterface
	public void GetWifiMac(final String taskID){
		Html.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//获取wifi服务
		        WifiManager wifiManager = (WifiManager) Html.activity.getSystemService(Context.WIFI_SERVICE);
		        //判断wifi是否开启
		        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					
			        String mac = wifiInfo.getMacAddress();
			        String s;
			        if(taskID != null){
			        	// A non-empty MAC is passed in single quotes; a null or empty MAC becomes
			        	// null.
			        	s = (mac!= null && !mac.isEmpty()) ?("'"+mac+"'") : "null";
						if(T1Html.currentDynamicForm == null)
							Html.mainDynamicForm.RunTask(taskID, s);
						else
							T1Html.currentDynamicForm.RunTask(taskID, s);
					}
		        }else{
		        	String s = "null";
		        	if(T1Html.currentDynamicForm == null)
						Html.mainDynamicForm.RunTask(taskID, s);
					else
						T1Html.currentDynamicForm.RunTask(taskID, s);
		        }
			}
		});
	}
	
	
	/**
	 * 手机下载文件
	 * @param url
	 * @param extend
	 * @param staskID
	 * @param ctaskID
	 * @param etaskID
	 */
	@JavascriptInterface
	public void DownloadFile(final String title, final String url, final String extend, final String staskID, final String ctaskID, final String etaskID){
		Html.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This only posts to the UI thread and passes the title, URL, extension and the
				// three task IDs to Download.Start.
				Download.Start(title, url, extend, staskID, ctaskID, etaskID);
			}
		});
	}
	
	/**
	 * 获取手机下载的文件状态
	 * @param id
	 * @param taskID
	 */
	@JavascriptInterface
	public void GetDownloadFileState(final String id,final String path,final String taskID){
		Html.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The state is 0 when path is an existing regular file and -1 otherwise.
				int state = 0;
				File f = new File(path);
				if(!(f.exists() && f.isFile()))
					state = -1;
				WebView wv = DynamicForm.GetCurrentWebView();
				if(wv != null)
					wv.loadUrl("javascript:Element.RunTask('"+taskID+"', ["+state+"]);");
			}
		});
    	
	}
	
	/**
	 * 打开下载文件（使用手机自带程序打开）
	 */
	@JavascriptInterface
	public void OpenDownloadFile(final String path,String id) {
		Html.activity.runOnUiThread(new Runnable() {

			@Override
			@SuppressLint("NewApi") 
			public void run() {
		        //判断文件是否存在
				File f = new File(path);
				// Nothing opens, and nothing is reported back, when the path is missing or is a
				// directory.
				if(f.exists() && f.isFile()){
					//打开文件
				    Intent intent = new Intent();
				    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    intent.setAction(android.content.Intent.ACTION_VIEW);
				    String type = getMIMEType(f);
				    intent.setDataAndType(Uri.fromFile(f), type);
				    Html.activity.startActivity(intent);
				}
			}
		});
    }
	
	/**
	 * @return 下载记录的 reason 为 0 时返回 0，否则返回 -1
	 */
	@SuppressLint("NewApi") 
	public static int GetFileState(long id){
		int state = 0;
		
			DownloadManager downloadManager = (DownloadManager)Html.activity.
	            getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            // The query is filtered to the single download with this id, and only the first row's
            // reason is read.
            query.setFilterById(id);
            Cursor cursor = downloadManager.query(query);
            int reasonIdx = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int reason = cursor.getInt(reasonIdx);
                cursor.close();
                if(reason == 0)
                	return state;
                return -1;
            }
            cursor.close();
            // Reaching this line means no download with that id exists, which also gives -1.
            return -1;
	}
}

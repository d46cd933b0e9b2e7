/*
 * Starts the app on one screen whose ViewFlipper holds the pages. onCreate fills the shared
 * statics (contexts, start classes, screen size, version, flipper) that the Html and T1 page
 * layers read, then starts the background service, tries the automatic login and checks for a new
 * version. Init is static so that the service and receivers can set the same globals when no
 * screen exists. The later callbacks pass camera and file-picker results, the back key and
 * orientation changes on to those page layers.
 */
package zaltenix.desktop.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ViewFlipper;

import zaltenix.desktop.android.R;
import zaltenix.desktop.android.modules.Login;
import zaltenix.desktop.android.service.ZaltenixAlarmReceiver;
import zaltenix.desktop.android.service.ZaltenixService;
import zaltenix.desktop.android.update.Config;
import zaltenix.desktop.android.update.Update;
import zaltenix.iasst.device.Reminder;
import zaltenix.iasst.device.net.Http;
import zaltenix.iasst.dynamic.Html;
import zaltenix.iasst.dynamic.SystemInfo;
import zaltenix.iasst.dynamic.adapter.LocalDatabase;
import zaltenix.iasst.dynamic.device.CameraView;
import zaltenix.iasst.dynamic.device.FileUtils;
import zaltenix.iasst.dynamic.net.TCP;
import zaltenix.iasst.dynamic.net.UDP;

/**
 * 启动界面：ViewFlipper 中依次显示各页面
 */
public class MainActivity extends Activity {
	/**
	 * Last instance created, set in onCreate; nothing here clears it.
	 */
	public static MainActivity Current;
	/**
	 * 嵌入的T1页面的 T1 对象：调用 T1Bridge，并接收设备的回调
	 */
	static final String T1BridgeJS = "window.T1={HostUrl:'',cb:{},"
			+ "GetQRCode:function(f){T1.cb.QRCode=f;T1Bridge.GetQRCode();},QRCodeCB:function(r){if(T1.cb.QRCode)T1.cb.QRCode(r);},"
			+ "TakePhoto:function(q,f){T1.cb.Photo=f;T1Bridge.TakePhoto(q);},TakePhotoCB:function(r){if(T1.cb.Photo)T1.cb.Photo(r);},"
			+ "GetGPSInfo:function(f){T1.cb.GPS=f;T1Bridge.GetGPSInfo();},GetGPSInfoCB:function(lng,lat,addr){if(T1.cb.GPS)T1.cb.GPS(lng,lat,addr);},"
			+ "Back:function(){T1Bridge.Back();},Dispose:function(r){T1Bridge.Dispose(r);}};";

	/**
	 * 服务和接收器在没有界面时也需要的全局设置
	 */
	public static void Init(Context context) {
		// Runs first in onCreate as well, so the contexts and start classes are set before
		// SystemInfo.Init and the page layers are set up.
		SystemInfo.context = context;
		LocalDatabase.context = context;
		TCP.startClass = MainActivity.class;
		UDP.startClass = MainActivity.class;
		Reminder.receiveClass = ZaltenixAlarmReceiver.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ViewFlipper flipper = (ViewFlipper) findViewById(R.id.mainviewflipper);
		Current = this;
		Init(this);
		// Keeps only the size class: a large or extra-large screen gives 1 and a small or normal
		// one gives 0, e.g. SCREENLAYOUT_SIZE_NORMAL (2) gives 0 and LARGE (3) gives 1.
		int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		SystemInfo.Init(size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 1 : 0, this);
		SystemInfo.VersionCode = String.valueOf(Config.getVerCode(this));
		zaltenix.iasst.t1.app.SystemInfo.Init(this, this, flipper);
		Html.Init(flipper, this, "", Http.HostName);
		// The script defines window.T1: each method stores the page's callback in T1.cb and calls
		// the T1Bridge object, and each ...CB method calls the stored callback with the device's
		// answer.
		Html.T1BridgeJS = T1BridgeJS;
		// The service, login and update check come after every static above is set.
		startService(new Intent(this, ZaltenixService.class));
		Login.AutoLogin();
		Update.CheckNewVersion();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both photo request codes go to CameraView whatever the result code, so a cancelled photo
		// reaches it too; a file pick is passed on only with RESULT_OK.
		if (requestCode == CameraView.SELECT_PIC_BY_TACK_PHOTO || requestCode == CameraView.SELECT_PIC_BY_PICK_PHOTO)
			CameraView.DoPhoto(requestCode, resultCode, data);
		else if (requestCode == FileUtils.FILE_SELECT_CODE && resultCode == RESULT_OK)
			FileUtils.GetFilePath(data);
	}

	@Override
	public void onBackPressed() {
		// A positive index means T1 pages are stacked, so back steps through them first; at index
		// 0 the Html page layer handles back.
		if (zaltenix.iasst.t1.app.SystemInfo.index > 0)
			zaltenix.iasst.t1.app.SystemInfo.ShowPrevious();
		else
			Html.ShowBack();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Android calls this in place of recreating the activity only for the changes the activity
		// declares it handles.
		super.onConfigurationChanged(newConfig);
		Html.OrientationChanged();
	}
}

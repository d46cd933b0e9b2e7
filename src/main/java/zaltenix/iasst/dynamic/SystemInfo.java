/*
 * Holds device and app state in static fields shared across the app and turns it into a script
 * literal for the pages. Init must run first with the UI activity: it locks phones to portrait
 * unless IsDebug, then records display size, orientation and screen-size class. GetSystemInfo
 * reads those fields plus IMEI, SDK level, model and network state. GetSystemInfo and
 * IsRunningForeground also need the context field, which Init does not set.
 */
package zaltenix.iasst.dynamic;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.List;

import zaltenix.iasst.dynamic.adapter.LocalDatabase;

/**
 * 设备信息
 */
public class SystemInfo {
	public static int width = 0;
	public static int height = 0;
	/**
	 * Used for the network check in GetSystemInfo and by IsRunningForeground, so it must be
	 * assigned before either is called.
	 */
	public static Context context;
	public static Activity activity;
	public static int IsPad = 0;
	public static int IsHorizonal = 0;
	/**
	 * 是否激活Debug模式，激活后横竖屏不锁定，并使用测试IMEI:000000000000000
	 */
	public static boolean IsDebug = false;
	/**
	 * 是否测试用户
	 */
	public static boolean IsTestUser = false;
	public static int ScreenLayout = 0;
	public static String VersionCode = "";
	public static boolean HasUpdate = false;
	public static String UpdateVersionCode = "";
	public static String UpdateRemark = "";
	public static String AppDownPath = "";
	public static String UPDATE_SERVER = "";
	public static String UPDATE_SAVENAME = "";
	/**
	 * 初始化信息
	 * @param _isPad 是否是平板电脑  1 是  0 否
	 * @param _activity 界面的Activity
	 */
	public static void Init(int _isPad, Activity _activity){
		// Only phones (_isPad 0) are forced to portrait, and only when another orientation is
		// requested; tablets keep whatever orientation they have.
		if(_isPad == 0&&_activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			if(!IsDebug){
				_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		activity = _activity;	
		DisplayMetrics dm = new DisplayMetrics();  
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		width = dm.widthPixels;  
		height = dm.heightPixels;  
		IsPad = _isPad;
		// 1 when the display is wider than it is tall, e.g. 1280 wide and 720 high gives 1; equal
		// sides give 0.
		IsHorizonal = height < width ? 1 : 0;
		ScreenLayout = GetLayout();
	}
	/**
	 * Maps the masked screenLayout size bits to 0..4: small 1, normal 2, large 3, xlarge 4,
	 * undefined 0; a value no test matches also stays 0. At most one test can match, so their
	 * order does not change the result.
	 */
	public static int GetLayout(){
		int m = 0;
		if((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)m=3;
		if((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)m=2;
		if((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)m=1;
		if((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_UNDEFINED)m=0;
		if((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)m=4;
		return m;
	}
	/**
	 * 获取设备信息
	 */
	public static String GetSystemInfo(){
		// Builds a script object literal, not strict JSON: keys are unquoted and strings use
		// single quotes, which is why apostrophes are stripped from the model name; pages assign
		// it to SystemInfo.
		String info = "{";
		info += "Height : " + height; 
		info += ", Width : " + width;
		info += ", IsPad : " + IsPad + ", IsHorizonal : " + IsHorizonal + ", ScreenLayout : " + ScreenLayout + ", Debug : " + IsDebug + ", IsTestUser : " + IsTestUser;
		info += ", IsAndroid : true, DeviceNo : '" + GetIMEINumber() + "', Version : '" + Build.VERSION.SDK_INT + "', Model : '" + Build.MODEL.replace("'", "") + "', VersionCode : '" + VersionCode + "', NetworkState : " + GetNetworkType(context);
		info += ", HasUpdate : " + HasUpdate + ", UpdateVersionCode : '" + UpdateVersionCode + "', UpdateRemark : '" + UpdateRemark + "'}";
		Log.i("js", info);
		return info;
	}
	/**
	 * 取设备的IMEI (国际移动设备身份码)
	 * @return IMEI
	 */
	public static String GetIMEINumber(){
		String imeiNumber = "";
		// Debug mode skips the telephony lookup and uses a fixed test number; either way the
		// number is stored under IMEI in the users table.
		if(IsDebug){
			imeiNumber = "000000000000000";
			LocalDatabase.SetItem("users", imeiNumber, "IMEI", "");
		}else{
			TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
			imeiNumber = tm.getDeviceId();
			LocalDatabase.SetItem("users", imeiNumber, "IMEI", "");
			if(imeiNumber==null||imeiNumber=="")imeiNumber="";
		}
		return imeiNumber;
	}
	/**
	 * 应用程序是否前台运行？
	 * @return true应用程序在前台,false不在前台
	 */
	public static boolean IsRunningForeground () {
		// The app counts as foreground when the top task's top activity class name starts with
		// this package name; if either name is null the result is false.
		String packageName = context.getPackageName();
		String topActivityClassName = getTopActivityName(context);
		return packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName);
	}
	public static String getTopActivityName(Context context){
		String topActivityClassName=null;
		ActivityManager activityManager = (ActivityManager)(context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		// Only the top task is requested, and index 0 of the returned list is read.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1) ;
		if(runningTaskInfos != null){
			ComponentName topActivity=runningTaskInfos.get(0).topActivity;
			topActivityClassName=topActivity.getClassName();
		}
		return topActivityClassName;
	}
	/** 检测当前网络状态 */
	public static int GetNetworkType(Context _context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		// Mobile data is checked before Wi‑Fi, so a device with both connected reports 1; 2 means
		// Wi‑Fi only and 0 neither.
		if (gprs != null && gprs.getState() == NetworkInfo.State.CONNECTED) {
			return 1;
		} else if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED){
			return 2;
		}
		return 0;
	}
}

/*
 * Holds the update settings as mutable static strings and builds local file paths from them.
 * GetDir makes sure a Zaltenix folder exists under external storage, and each path helper appends
 * a file name to it. The version helpers read the running package's own info.
 */
package zaltenix.desktop.android.update;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;

import java.io.File;

/**
 * 升级配置：服务器、新版本文件及本地路径
 */
public class Config {
	public static String UPDATE_SERVER = "";
	public static String UPDATE_APKNAME = "";
	public static String UPDATE_SAVENAME = "";
	public static String AppDownPath = "";

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// -1 means the package info for this app could not be found.
			return -1;
		}
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	// 外部存储下的 Zaltenix 目录
	static String GetDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "Zaltenix");
		dir.mkdirs();
		// The trailing slash lets callers append a bare name, e.g. GetDir() + "AppSetting.json".
		return dir.getPath() + "/";
	}

	/**
	 * 下载的新版本APK文件
	 */
	public static String GetFilesPath() {
		return GetDir() + UPDATE_SAVENAME;
	}

	/**
	 * 设置文件（是否测试用户）
	 */
	public static String GetAppSettingFilePath() {
		return GetDir() + "AppSetting.json";
	}
}

/*
 * Takes login details from page JavaScript, keeps them in static fields shared across the app, and
 * persists the login JSON.
 */
package zaltenix.iasst.dynamic;

import android.webkit.JavascriptInterface;

import zaltenix.iasst.dynamic.adapter.LocalDatabase;

/**
 * 用户登录信息管理类
 */
public class LoginInfo {
	public static String LoginInfo;
	public static String UserName;
	public static String Password;
	/**
	 * 保存登录信息
	 * @param loginInfo 登录信息json string
	 * @param password 密码
	 */
	@JavascriptInterface
	public void SetLoginInfo(String loginInfo, String password){
		LoginInfo = loginInfo;
		// The password is kept only in memory here; the storage write below receives just the
		// login JSON.
		Password = password;
		LocalDatabase.SetItem("users", loginInfo, "LoginInfo", "");
	}	
}

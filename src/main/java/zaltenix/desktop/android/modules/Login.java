/*
 * Decides which page to show at startup from the stored credentials. With no stored user name it
 * loads the login page. With a cached successful login it loads the home page offline. Otherwise
 * it posts the credentials to the server and picks the page from the response. Both network
 * callbacks hand their work to the UI thread through MainActivity.Current before they touch the
 * LoginInfo statics, the "users" store in LocalDatabase or the window. What they cache there is
 * what later calls of this method, and its failure path, accept as a login.
 */
package zaltenix.desktop.android.modules;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.desktop.android.activity.MainActivity;
import zaltenix.iasst.dynamic.SystemInfo;
import zaltenix.iasst.dynamic.adapter.LocalDatabase;

/**
 * 登录类
 */
public class Login {
	/**
	 * 自动登录：无用户名时显示Login.htm，有缓存的登录信息时直接加载首页，否则联网登录
	 */
	public static void AutoLogin() {
		// Both values default to "" when nothing is stored, so a device that never logged in takes
		// the login-page branch.
		final String UserName = zaltenix.iasst.dynamic.adapter.LocalDatabase
				.GetItem("users", "username", "");
		final String PassWord = zaltenix.iasst.dynamic.adapter.LocalDatabase
				.GetItem("users", "password", "");

		if ("".equals(UserName)) {// 如果用户名为空，提示登录
			zaltenix.iasst.dynamic.Html.LoadFromModule("Login.htm", "Index",
					"Index", "", null, false, true);
			MainActivity.Current.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.WHITE));
		} else {// 使用用户名登录
			// The device description is sent as the versions field; a JSON error is only printed,
			// leaving jo with whatever fields were put before it.
			JSONObject jo = new JSONObject();
			try {
				jo.put("Model", android.os.Build.MODEL);
				jo.put("SystemVersion", android.os.Build.VERSION.SDK_INT);
				jo.put("ClientVersion", zaltenix.iasst.dynamic.SystemInfo.VersionCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String version = jo.toString();

			String logininfo = zaltenix.iasst.dynamic.adapter.LocalDatabase.GetItem("users", "LoginInfo", "");
			if (logininfo != null) {
				// This is a substring test, not a parse: the stored text qualifies only if it
				// holds "success":true with no space after the colon.
				if (logininfo.contains("\"success\":true")) {// 只有成功的登录信息可离线登录
					String indexName = "Index.htm";
					try {
						JSONObject jsonObject = new JSONObject(logininfo);
						// The UID inside the data object selects a per-user store whose
						// IndexStyle, if it contains "simple", switches to SimpleIndex.htm; a
						// parse failure keeps Index.htm but the offline login still goes ahead.
						String uid = jsonObject.getJSONObject("data").getString("UID");
						String indexStyle = zaltenix.iasst.dynamic.adapter.LocalDatabase.GetItem(uid, "IndexStyle", "");
						if (indexStyle.contains("simple")){
							indexName = "SimpleIndex.htm";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// SetItem takes the value before the key, as in the LoginInfo write below that
					// GetItem reads back under the same key.
					zaltenix.iasst.dynamic.adapter.LocalDatabase.SetItem("users",
							"{offline:1}", "OfflineLogin", "");
					zaltenix.iasst.dynamic.LoginInfo.Password = PassWord;
					zaltenix.iasst.dynamic.LoginInfo.LoginInfo = logininfo;

					zaltenix.iasst.dynamic.Html.LoadFromModule(indexName,
							"Index", "Index", "", null, true, true);
					MainActivity.Current.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.WHITE));
					// Returning here keeps the online login below from also running after an
					// offline login.
					return;
				}
			}

			// 用户名、密码放在POST内容中，不放在URL上（Http.Post只还原%26、%3D、%20）
			String url = zaltenix.iasst.device.net.Http.HostName
					+ "/apps/api/action/login/json";
			// Only & is escaped, so a password "a&b" is sent as "a%26b" and does not start a new
			// field; the versions value is the raw JSON text built above.
			String args = "type=1&name=" + UserName.replace("&", "%26")
					+ "&psw=" + PassWord.replace("&", "%26") + "&number="
					+ SystemInfo.GetIMEINumber() + "&versions=" + version;
			// The first runnable handles a server response and the second the failure path; each
			// passes its data into the UI-thread runnable so the response is still readable there.
			zaltenix.iasst.device.net.Http.Post(url, args,
					new zaltenix.iasst.device.BaseRunnable() {
						public void run() {
							MainActivity.Current
									.runOnUiThread(new zaltenix.iasst.device.BaseRunnable(
											data) {
										@Override
										public void run() {
											// LoginInfo is reset to "{}" first, so a response
											// holding neither success marker leaves empty login
											// info and shows the login page.
											zaltenix.iasst.dynamic.LoginInfo.LoginInfo = "{}";
											zaltenix.iasst.dynamic.LoginInfo.Password = PassWord;
											String fn = "Login.htm";
											if (data.toString().contains(
													"\"success\":true")) // 登录成功
											{
												try {
													// On success the UID becomes currentuid, which the
													// alarm receiver reads, and the token is broadcast
													// with type TCPStart; a JSON error skips both, but
													// the response is still cached and the home page
													// loaded.
													String uid = new JSONObject(data.toString()).getJSONObject("data").getString("UID");	
													zaltenix.iasst.dynamic.adapter.LocalDatabase.SetItem(
														"users", uid,"currentuid", "");
													String token = new JSONObject(data.toString()).getString("token");	
													Intent zaltenixCustomerIntent = new Intent(
												    "zaltenix.desktop.android.service.TECULSERVICE_CUSTOMER");
												    zaltenixCustomerIntent.putExtra(
												    "type", "TCPStart");
												    zaltenixCustomerIntent.putExtra("token", token);
												    SystemInfo.context.sendBroadcast(zaltenixCustomerIntent);
												} catch (JSONException e) {
													e.printStackTrace();
												}
												// The whole response is cached under LoginInfo,
												// where the offline branch and the failure callback
												// later accept it as a login.
												zaltenix.iasst.dynamic.LoginInfo.LoginInfo = data.toString();
												fn = "Index.htm";
												zaltenix.iasst.dynamic.adapter.LocalDatabase.SetItem(
														"users", zaltenix.iasst.dynamic.LoginInfo.LoginInfo,
														"LoginInfo", "");
											}
											if (data.toString().contains(
													"\"success\":false")) // 登录失败
											{
												zaltenix.iasst.dynamic.LoginInfo.LoginInfo = data.toString();
												// Any failed response containing "2006" also caches
												// the response and the user name and shows its own
												// long toast; other failures show a generic one. The
												// cached text holds "success":false, so the offline
												// check never accepts it.
												if (data.toString().contains(
														"2006")) {
													zaltenix.iasst.dynamic.LoginInfo.LoginInfo = data.toString();
													zaltenix.iasst.dynamic.LoginInfo.Password = PassWord;
													zaltenix.iasst.dynamic.LoginInfo.UserName = UserName;
													zaltenix.iasst.dynamic.adapter.LocalDatabase
															.SetItem("users",
																	zaltenix.iasst.dynamic.LoginInfo.LoginInfo,
																	"LoginInfo",
																	"");
													Toast.makeText(
															MainActivity.Current,
															"对不起，您的账号已绑定其他设备号，请申请解除绑定后才能登陆",
															Toast.LENGTH_LONG)
															.show();
												} else {
													Toast.makeText(
															MainActivity.Current,
															"登陆失败",
															Toast.LENGTH_LONG)
															.show();
												}
											}
											MainActivity.Current
													.getWindow()
													.setBackgroundDrawable(
															new ColorDrawable(
																	Color.WHITE));
											// The home page loads with the flag true and the login
											// page with false, as in the offline branch.
											if (fn.equals("Index.htm")) {
												zaltenix.iasst.dynamic.Html.LoadFromModule(fn, "Index", "Index", "", null, true, true);
											} else {
												zaltenix.iasst.dynamic.Html.LoadFromModule(fn, "Index", "Index", "", null, false, true);
											}
										}
									});
						}
					}, new zaltenix.iasst.device.BaseRunnable() {
						public void run() {
							MainActivity.Current
									.runOnUiThread(new zaltenix.iasst.device.BaseRunnable(
											data) {
										@Override
										public void run() {
											// When the network call fails, a cached successful
											// login still opens the home page; otherwise a toast
											// is shown and the login page loaded.
											String logininfo = LocalDatabase.GetItem("users", "LoginInfo", "");
											if (logininfo != null) {
												if (logininfo.contains("\"success\":true")) {
													zaltenix.iasst.dynamic.LoginInfo.Password = PassWord;
													zaltenix.iasst.dynamic.LoginInfo.LoginInfo = logininfo;

													zaltenix.iasst.dynamic.Html.LoadFromModule("Index.htm",
															"Index", "Index", "",
															null, true, true);
													MainActivity.Current
													.getWindow()
													.setBackgroundDrawable(
															new ColorDrawable(
																	Color.WHITE));
													return;
												}
											}
											Toast.makeText(
													MainActivity.Current,
													"网络不给力", Toast.LENGTH_LONG)
													.show();
											zaltenix.iasst.dynamic.Html
													.LoadFromModule(
															"Login.htm",
															"Index", "Index", "",
															null, false, true);
											MainActivity.Current
													.getWindow()
													.setBackgroundDrawable(
															new ColorDrawable(
																	Color.WHITE));
										}
									});
						}
					});
		}
	}
}

/*
 * Gives page JavaScript a UDP request helper and runs a background polling loop.
 * StartBackgroundWaiting sends a code 11 request with name and password. When a code 11 response
 * reaches SendData, Waiting starts a thread that sends code 10 with that response every five
 * minutes until stopped. Poll results go to the page in the foreground; otherwise they are
 * acknowledged with code 13 and shown as notifications.
 */
package zaltenix.iasst.dynamic.net;

import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.device.BaseThread;
import zaltenix.iasst.device.Notification;
import zaltenix.iasst.device.net.UDPData;
import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.dynamic.LocalData;
import zaltenix.iasst.dynamic.SystemInfo;
import zaltenix.iasst.dynamic.adapter.LocalDatabase;

public class UDP {

	public static String HostName = "192.168.1.13";
	public static int HostPort = 5026;
	public static int HostPort1 = 5036;
	private DynamicForm dynamicForm;
	public static Class startClass;
	/**
	 * Most recent polling thread created by Waiting; StopBackgroundWaiting stops it and clears the
	 * reference.
	 */
	public static BaseThread BackgroundWaiting;

	public UDP() {

	}

	public UDP(DynamicForm df) {
		this.dynamicForm = df;
	}

	public void RunJS(String js) {
		// Does nothing on instances built with the no-argument constructor, such as the one made
		// by StartBackgroundWaiting, so page scripts from that chain are dropped.
		if (this.dynamicForm != null) {
			this.dynamicForm.RunJS(js);
		}
	}

	/**
	 * 启动后台监听项
	 * 
	 * @param user
	 * @param password
	 */
	public static void StartBackgroundWaiting(String user, String password) {
		JSONObject json = new JSONObject();
		try {
			json.put("name", user);
			json.put("psw", password);
			json.put("tmpid", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		UDP udp = new UDP();
		// Empty callback names; the code 11 reply is what starts Waiting.
		udp.SendData(11, json.toString(), "", false, "");
	}

	/**
	 * 停止监听线程
	 */
	public static void StopBackgroundWaiting() {
		if (BackgroundWaiting != null) {
			BackgroundWaiting.Stop();
		}
		BackgroundWaiting = null;
	}

	/**
	 * 循环定时监听，直到停止
	 * 
	 * @param code
	 * @param requestData
	 * @param callbackJS
	 * @param isGZip
	 */
	public void Waiting(final int code, final String requestData, final String callbackJS, final boolean isGZip) {

		BackgroundWaiting = new BaseThread() {
			public void run() {
				while (true) {
					// The stop flag is checked once per cycle, so after Stop the thread may still
					// sleep up to five minutes before it returns.
					if (this.isStop) {
						return;
					}

					zaltenix.iasst.device.net.UDP.SendData(code, requestData, isGZip, new BaseRunnable() {
						public void run() {
							final UDPData udpData = (UDPData) this.data;
							final boolean b[] = LocalData.GetSettingNotification();
							// When both notification settings are off, poll results are ignored,
							// even in the foreground.
							if (b[0] || b[1]) {
								if (SystemInfo.IsRunningForeground()) {
									RunJS("UDPDatabase.Waiting(JSON.parse(" + JSONObject.quote(udpData.Data) + ")," + udpData.Code + ");");
								} else {
									
									try {
										// Acknowledges with code 13, using the token from the poll
										// request and the stamp from the response.
										String token = new JSONObject(requestData).getString("token");
										String stamp = new JSONObject(udpData.Data).getJSONObject("data").getString("stamp");
										
										JSONObject sendJSON = new JSONObject();
										sendJSON.put("token", token);
										sendJSON.put("stamp", stamp);
										
										SendData(13, sendJSON.toString(), "", false, "");
									} catch (JSONException e) {
										e.printStackTrace();
									}

									try {
										JSONObject json = new JSONObject(udpData.Data);
										JSONArray data = json.getJSONObject("data").getJSONArray("data");
										// Uses the last message's content and sender. If the
										// sender's UID is found in the stored persons, the content
										// gets a "RealName : " prefix.
										String content = data.getJSONObject(data.length() - 1).getString("content");
										String id = data.getJSONObject(data.length() - 1).getString("from");

										String personsData = LocalData.GetPersons();
										JSONArray persons = new JSONArray(personsData);
										for (int i = 0; i < persons.length(); i++) {
											JSONObject person = persons.getJSONObject(i);
											if (person.getString("UID").equals(id)) {
												content = person.getString("RealName") + " : " + content;
												break;
											}
										}

										Notification.Show(LocalDatabase.context, startClass, "会话", content, b[0],
												b[1]);

										zaltenix.iasst.dynamic.Notification.Add("", "", content, "chat", json);

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}, new BaseRunnable() {
						public void run() {
						}
					});
					try {
						// 1000*60*5 = 300,000 ms between polls.
						Thread.sleep(1000 * 60 * 5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		};
		BackgroundWaiting.start();
	}

	@JavascriptInterface
	public void SendData(final int code, String data, final String callbackJS, final boolean isGZip,
			final String ecallbakcJS) {
		zaltenix.iasst.device.net.UDP.SendData(code, data, isGZip, new BaseRunnable() {
			public void run() {
				UDPData udpData = (UDPData) this.data;
				RunJS("BaseDatabase.RunCallBack(JSON.parse(" + JSONObject.quote(udpData.Data) + ")," + JSONObject.quote(callbackJS) + ");");

				// The code 11 reply body becomes the request data for code 10 polling, with GZip
				// on.
				if (udpData.Code == 11) {
					Waiting(10, udpData.Data, "{0}", true);
				}
			}
		}, new BaseRunnable() {
			public void run() {

			}
		});
	}

}

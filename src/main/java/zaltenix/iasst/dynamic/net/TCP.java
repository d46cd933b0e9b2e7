/*
 * Bridges page JavaScript to the device-level TCP client, turning its success and error callbacks
 * into Element.RunTask calls in the page. Background listening begins with StartWaiting, which
 * stores the token and calls BeginBackground. BeginBackground sends a disable request on every
 * socket in the shared sockets list and closes them, then starts StartWaitingThread with the saved
 * login token and schedules itself to run again. The listener thread subscribes with an enable
 * request and handles pushed messages: it acknowledges stamped ones, forwards them as broadcasts
 * and notifications, and fetches circle chat history for type 100 entries. The static fields hold
 * state shared by every instance and thread.
 */
package zaltenix.iasst.dynamic.net;

import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.device.BaseThread;
import zaltenix.iasst.device.FileUtils;
import zaltenix.iasst.device.Notification;
import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.dynamic.Html;
import zaltenix.iasst.dynamic.LocalData;
import zaltenix.iasst.dynamic.SystemInfo;
import zaltenix.iasst.dynamic.adapter.LocalDatabase;

public class TCP {

	/**
	 * Sockets created by StartWaitingThread. BeginBackground sends a disable request on each one,
	 * closes it and clears the list before it starts a new listener.
	 */
	public static List<Socket> sockets = new ArrayList<Socket>();
	/**
	 * Listener threads started in the background process; the shown code only ever adds to this
	 * list.
	 */
	public static List<BaseThread> threads = new ArrayList<BaseThread>();
	public static Boolean isRun = false;

	/**
	 * When false, StopWaiting and StartWaitingThread send broadcasts for the background service to
	 * act on. When true, they act on the device-level TCP in this process.
	 */
	public static boolean isBackground;
	/**
	 * Class passed to Notification.Show for every notification shown from here.
	 */
	public static Class startClass;
	public static BaseThread BackgroundWaiting;
	public static List<JSONObject> Circles;

	/**
	 * Session token, set by StartWaiting and StartWaitingThread and written into each request JSON
	 * built here, including the disable requests.
	 */
	public static String token;
	/**
	 * Shared one-shot timer whose task empties the listener's map of handled messages; the
	 * listener replaces it each time a response arrives.
	 */
	public static Timer timer;
	public static TimerTask timerTask;

	private DynamicForm dynamicForm;

	public TCP() {

	}

	/**
	 * Connect, SendData and SendImage reach the page through RunJS, so they need an instance built
	 * with a form.
	 */
	public TCP(DynamicForm df) {
		dynamicForm = df;
	}

	/**
	 * Scripts passed here come from callers that quote page task IDs into Element.RunTask calls.
	 */
	public void RunJS(String js) {
		dynamicForm.RunInMainView(js);
	}

	/**
	 * 建立连接
	 * 
	 * @param taskID
	 *            连接成功
	 * @param eTaskID
	 *            错误事件
	 */
	@JavascriptInterface
	public void Connect(final String taskID, final String eTaskID) {
		// The first runnable is the success path and runs taskID; the second runs eTaskID. Neither
		// passes response data to the page.
		zaltenix.iasst.device.net.TCP.Connect(new BaseRunnable() {
			public void run() {
				RunJS("Element.RunTask('" + taskID + "');");
			}
		}, new BaseRunnable() {
			public void run() {
				RunJS("Element.RunTask('" + eTaskID + "');");
			}
		});
	}

	/**
	 * 停止监听
	 */
	@JavascriptInterface
	public static void StopWaiting() {
		Log.i("js", "StopWaiting");
		// Outside the background process, the listener is stopped by sending a TCPStop broadcast.
		// Inside it, clearing isReceiveData on the device-level TCP ends reception directly.
		if (!isBackground) {
			Intent intent = new Intent("zaltenix.desktop.android.service.TECULSERVICE_BG");
			intent.putExtra("type", "TCPStop");
			SystemInfo.context.sendBroadcast(intent);
		} else {
			zaltenix.iasst.device.net.TCP.isReceiveData = false;
		}
	}

	/**
	 * 非后台进程开始，广播通知后台开始监听
	 */
	public static void BeginWaiting(String token) {
		// Hands the token to whatever receives this action, using a TCPStart broadcast.
		Intent intent = new Intent("zaltenix.desktop.android.service.TECULSERVICE_BG");
		intent.putExtra("type", "TCPStart");
		intent.putExtra("token", token);
		SystemInfo.context.sendBroadcast(intent);
	}

	/**
	 * 发送禁用请求并关闭当前连接
	 */
	public static void CloseCurrentSocket() {
		// Only a connected socket gets the disable request and is closed. The shared reference is
		// set to null whether or not the socket was connected.
		if (zaltenix.iasst.device.net.TCP.socket != null) {
			try {
				if (zaltenix.iasst.device.net.TCP.socket.isConnected()) {
					zaltenix.iasst.device.net.TCP.SendData("{\"token\":\"" + token
							+ "\",\"api\":\"/info/setting/disable\"}", null, null, zaltenix.iasst.device.net.TCP.socket);
					zaltenix.iasst.device.net.TCP.socket.close();
				}
				zaltenix.iasst.device.net.TCP.socket = null;

				Log.i("js", "BeginBackground socket close");
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Restarts background listening: it tears down earlier sockets, starts a new listener from the
	 * saved login token and schedules the next restart.
	 */
	public static void BeginBackground() {
		Log.i("js", "BeginBackground begin");
		if (sockets != null && sockets.size() > 0) {
			// Each old socket receives the disable request before it is closed. Exceptions are
			// caught per socket, so one failure does not stop the loop.
			for (int i = 0; i < sockets.size(); i++) {
				try {
					Log.i("js", "sockets close ");
					zaltenix.iasst.device.net.TCP.SendData("{\"token\":\"" + token
							+ "\",\"api\":\"/info/setting/disable\"}", null, null, sockets.get(i));
					sockets.get(i).close();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.i("js", "sockets size " + sockets.size());
		// Clears the list after the loop, so it holds only the socket added by the
		// StartWaitingThread call below.
		sockets.clear();

		try {
			// Listening starts only when a username is stored and the stored LoginInfo JSON has a
			// token. A missing value or a parse error skips it silently, but the rescheduling
			// below still happens.
			String UserName = LocalDatabase.GetItem("users", "username", "");
			if (UserName != null && UserName.length() > 0) {
				String LoginInfo = LocalDatabase.GetItem("users", "LoginInfo", "");
				if (LoginInfo != null && LoginInfo.length() > 0) {
					JSONObject obj = new JSONObject(LoginInfo);
					if (obj.has("token")) {
						String token = obj.getString("token");
						StartWaitingThread(token);
					}
				}
			}
		} catch (Exception e) {

		}

		// Each call creates one new one-shot Timer, so restarts chain without end: 1000*60*30 =
		// 1,800,000 ms (30 minutes) in debug builds, otherwise 3,600,000 ms (one hour).
		Timer t = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				Log.i("js", "BeginBackground try begin");
				TCP.BeginBackground();
			}
		};

		if (SystemInfo.IsDebug) {
			t.schedule(task, 1000 * 60 * 30);
		} else {
			t.schedule(task, 1000 * 60 * 60);
		}

		Log.i("js", "BeginBackground end");
	}

	/**
	 * 启动后台监听
	 */
	@JavascriptInterface
	public static void StartWaiting(String token) {
		// The token is stored first because BeginBackground's disable requests use TCP.token; the
		// listener then takes its token from LoginInfo.
		TCP.token = token;

		BeginBackground();

	}

	/**
	 * 启动后台监听线程
	 */
	public static void StartWaitingThread(String token) {
		TCP.token = token;

		Log.i("js", "StartWaiting");

		// The thread is always built, but it is only started when isBackground is true; otherwise
		// the token is handed off by broadcast.
		BackgroundWaiting = new BaseThread() {
			
			@Override
			public void run()
			{
				
				// Keys (stamps or random UUIDs) of messages already handled; entries found here
				// are skipped. The map is emptied a minute after the last response, so a repeat
				// delivered within that window is handled once.
				final HashMap<String, JSONObject> olddatalist = new HashMap<String, JSONObject>();

				timer = new Timer();
				timerTask = new TimerTask() {
					public void run() {
						olddatalist.clear();
						if (zaltenix.iasst.device.net.TCP.socket != null) {
							Log.i("js", "datalist.clear " + zaltenix.iasst.device.net.TCP.socket.hashCode());
						} else {
							Log.i("js", "datalist.clear ");
						}
					}
				};
				timer.schedule(timerTask, 1000 * 60);

				// Notification settings are read once when the thread starts; b[0] and b[1] go to
				// Notification.Show unchanged.
				final boolean b[] = LocalData.GetSettingNotification();

				// Registering the socket lets the next BeginBackground disable and close it.
				Socket sk = new Socket();
				TCP.sockets.add(sk);
				
				Log.d("js", "tcp enable");
				// Sends the enable request on sk; the first runnable receives the server response
				// in this.data, and the second only logs.
				zaltenix.iasst.device.net.TCP.ReceiveData("{\"token\":\"" + TCP.token + "\",\"api\":\"/info/setting/enable\"}",
						new BaseRunnable() {
							public void run() {
								// Cancelling and rescheduling restarts the one-minute countdown,
								// so olddatalist is emptied only after a full minute with no
								// responses.
								timer.cancel();
								timer = new Timer();
								timerTask = new TimerTask() {
									public void run() {
										olddatalist.clear();
										if (zaltenix.iasst.device.net.TCP.socket != null) {
											Log.i("js", "datalist.clear " + zaltenix.iasst.device.net.TCP.socket.hashCode());
										} else {
											Log.i("js", "datalist.clear ");
										}
									}
								};
								timer.schedule(timerTask, 1000 * 60);

								HashMap<String, JSONObject> datalist = new HashMap<String, JSONObject>();
								try {
									String response = this.data.toString();
									// Error 101 is found by plain text match, so the response must
									// contain "errcode": [101] with exactly that spacing. It stops
									// listening instead of parsing the response.
									if (response.contains("\"errcode\": [101]")) {
										Log.i("js", "StopWaiting 101 error");

										StopWaiting();
									} else {
										JSONObject json = new JSONObject(response);
										JSONObject d;
										String key;
										if (json.has("data") && json.get("data") instanceof JSONArray) {
											JSONArray data = json.getJSONArray("data");
											for (int i = 0; i < data.length(); i++) {
												d = data.getJSONObject(i);
												int type = d.getInt("type");
												// Types below 100 are keyed by their stamp, so
												// duplicates collapse within one response and across
												// responses; two type 1 entries with stamp "a" leave
												// one entry. Types 100 and above get a random UUID
												// and never count as duplicates.
												if (type < 100) {
													key = d.getJSONObject("data").getString("stamp");
												} else {
													key = UUID.randomUUID().toString();
												}
												datalist.put(key, d);
											}
										}

										Iterator<String> dataiterator = datalist.keySet().iterator();
										String datakey;

										while (dataiterator.hasNext()) {
											datakey = dataiterator.next();
											d = datalist.get(datakey);

											if (!olddatalist.containsKey(datakey)) {
												olddatalist.put(datakey, d);

												int type = d.getInt("type");

												if (type < 100) {
													final JSONObject item = d;
													// Each new stamped message is acknowledged with
													// /info/msg/ackmsg. It is broadcast and notified
													// only when the server's reply has data equal to 1.
													zaltenix.iasst.device.net.TCP.SendData("{\"token\":\"" + TCP.token
															+ "\",\"api\":\"/info/msg/ackmsg\",\"data\":{\"Stamp\":\""
															+ d.getJSONObject("data").getString("stamp") + "\"}}",
															new BaseRunnable() {
																public void run() {
																	try {
																		JSONObject json = new JSONObject(data
																				.toString());
																		if (json.getInt("data") != 1) {
																			Log.i("js", " data != 1");
																		} else {
																			Log.i("js", " data == 1");
																			// Wraps the single item as {"data":[item]}, the same
																			// shape as the pushed response, for the notification
																			// store and the TCPReceiveData broadcast.
																			JSONObject obj = new JSONObject();
																			JSONArray objarr = new JSONArray();
																			obj.put("data", objarr);
																			objarr.put(item);

																			zaltenix.iasst.dynamic.Notification
																					.Add(UUID.randomUUID().toString(), "",
																							"", "TCPReceiveData", obj);
																			Intent intent = new Intent(
																					"zaltenix.desktop.android.service.TECULSERVICE_BG");
																			intent.putExtra("type", "TCPReceiveData");
																			intent.putExtra("data", obj.toString());
																			SystemInfo.context.sendBroadcast(intent);

																			JSONArray data = item.getJSONObject("data")
																					.getJSONArray("data");
																			for (int j = 0; j < data.length(); j++) {
																				JSONObject d = data.getJSONObject(j);
																				int t = d.getInt("type");
																				// Only inner entries of type 3 become a system
																				// notification, with an empty title, and only while
																				// the app is not in the foreground.
																				if (t == 3) {
																					String title = "";
																					if (!SystemInfo
																							.IsRunningForeground()) {
																						Notification
																								.Show(LocalDatabase.context,
																										startClass,
																										title,
																										d.getString("content"),
																										b[0],
																										b[1],
																										d.toString());
																					}
																				}
																			}

																		}

																	} catch (JSONException e) {
																		e.printStackTrace();
																	}
																}
															}, null);
												} else if (type == 100) {
													// Each IndexID names a circle whose chat messages
													// are fetched by RececiveCircleChatData.
													JSONArray data = d.getJSONArray("data");
													for (int j = 0; j < data.length(); j++) {
														JSONObject d1 = data.getJSONObject(j);
														String id = d1.getString("IndexID");
														RececiveCircleChatData(id, TCP.token);
													}
												}

											}
										}
									}
								} catch (JSONException e) {
									// A parse error abandons the rest of this response; keys
									// already put into olddatalist stay there.
									e.printStackTrace();

									Log.i("js", "error on StartWaiting");
								}
							}
						}, new BaseRunnable() {
							public void run() {

								Log.i("js", "retry begin");

							}
						}, sk);
			}
		};
		
		if (!isBackground) {
			BeginWaiting(token);
		} else {
			BackgroundWaiting.start();
			threads.add(BackgroundWaiting);
		}

	}


	/**
	 * Queries a circle's chat messages using the range saved through LocalData.SetChatCircleTime,
	 * appends the results to the stored history, broadcasts them and may show a notification.
	 */
	public static void RececiveCircleChatData(final String id, final String token) {
		String cd = LocalData.GetChatCircleTime(id);
		// Fixed End sent when no range is saved for this circle.
		String end = ",\"End\":1017590951";

		if (cd != null && cd.length() != 0) {
			try {
				JSONObject eobj = new JSONObject(cd);

				// The saved start becomes the next End, and a saved end of -1 leaves End out. For
				// example, a saved {"start":"5.0","end":"9.0"} sends ,"End":5.0, while
				// {"start":"-1","end":"-1"} sends no End.
				end = ",\"End\":" + eobj.getDouble("start");

				if (eobj.getDouble("end") == -1) {
					end = "";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		zaltenix.iasst.device.net.TCP.SendData("{\"token\":\"" + token
				+ "\",\"api\":\"/info/circlemsg/api/query\",\"data\":{\"CircleID\":\""
				+ id
				+ "\",\"Start\":-1"
				+ end
				+ "}}", new BaseRunnable() {
			public void run() {
				try {
					String d = data.toString();
					JSONObject obj = new JSONObject(d);
					double start = obj.getJSONObject("data").getDouble("start");
					double end = obj.getJSONObject("data").getDouble("end");

					// The range is written as strings of doubles, e.g. "12.0". The getDouble calls
					// above read it back in that form.
					LocalData.SetChatCircleTime(id, "{\"start\":\"" + start + "\",\"end\":\"" + end + "\"}");

					String hd = LocalData.GetCircleChatData(id);
					JSONArray resultarr = obj.getJSONObject("data").getJSONArray("data");
					JSONArray hdarr;
					if (hd == null || hd.length() == 0) {
						hdarr = new JSONArray();
					} else {
						hdarr = new JSONArray(hd);
					}
					// Results are appended from the last index to the first, so resultarr[0],
					// which the notification below shows as the latest, ends up at the end of the
					// stored history.
					for (int i = resultarr.length() - 1; i >= 0; i--) {
						JSONObject robj = resultarr.getJSONObject(i);

						JSONObject chat = new JSONObject();
						chat.put("content", robj.getString("Content"));
						chat.put("createdate", robj.getString("CreateDate"));
						chat.put("from", robj.getString("UID"));
						chat.put("id", robj.getString("ID"));
						chat.put("data", robj);
						hdarr.put(chat);
					}
					LocalData.SetCircleChatData(id, hdarr.toString());

					Intent intent = new Intent("zaltenix.desktop.android.service.TECULSERVICE_BG");
					intent.putExtra("type", "TCPReceiveCircleData");
					intent.putExtra("id", id);
					intent.putExtra("chars", resultarr.toString());
					SystemInfo.context.sendBroadcast(intent);

					if (!SystemInfo.IsRunningForeground() && resultarr.length() > 0) {
						JSONObject last = resultarr.getJSONObject(0);
						final boolean b[] = LocalData.GetSettingNotification();
						Notification.Show(LocalDatabase.context, startClass, last.getString("NickName"),
								last.getString("Content"), b[0], b[1], last.toString());
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					// A parse failure here and the error callback both reset the range to -1/-1,
					// so the next query leaves End out.
					LocalData.SetChatCircleTime(id, "{\"start\":\"-1\",\"end\":\"-1\"}");
				}
			}
		}, new BaseRunnable() {
			public void run() {
				LocalData.SetChatCircleTime(id, "{\"start\":\"-1\",\"end\":\"-1\"}");
			}
		});
	}

	/**
	 * 关闭监听线程
	 */
	public static void StopBackgroundWaiting() {
		if (BackgroundWaiting != null) {
			// Stop is asked of the thread, and the reference is then dropped even when it was
			// already null.
			BackgroundWaiting.Stop();
		}
		BackgroundWaiting = null;
	}

	/**
	 * 发送数据
	 */
	@JavascriptInterface
	public void SendData(final String data, final String taskID, final String etaskID) {
		
		// Outside the foreground the call returns at once, and neither task runs.
		if(!SystemInfo.IsRunningForeground())
		{
			return;
		}
		
		// Each request gets its own socket, which is closed in both the success and the error
		// callback.
		final Socket socket = new Socket();
		zaltenix.iasst.device.net.TCP.SendData(data, new BaseRunnable() {
			public void run() {
				Log.e("js", "runinmain length " + this.data.toString().length() + " " + taskID + " " + this.data);

				Log.i("TCP", "runinmain length " + this.data.toString().length() + " " + taskID + " " + this.data.toString());

				 // The response is passed as one JSON-quoted string argument to Element.RunTask,
				 // and any error thrown by the task is caught and logged on the page.
				 RunJS("Log.Show('try run element "+taskID+"');try {Element.RunTask('" + taskID + "', ["+JSONObject.quote(this.data.toString())+"]);}catch(e){Log.Show(e);};Log.Show('end run element "+taskID+"');");
				
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}, new BaseRunnable() {
			public void run() {
				
				RunJS("Element.RunTask('" + etaskID + "');");
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, socket);
	}

	/**
	 * 发送图片
	 */
	@JavascriptInterface
	public void SendImage(String data, final String url, final String taskID, final String etaskID) {
		// The success runnable parses the upload reply; a false success flag or a parse error runs
		// etaskID, just as the error runnable does.
		zaltenix.iasst.device.net.TCP.SendImage(data, url, new BaseRunnable() {
			public void run() {
				try {

					Log.i("js", "#SendImage:" + this.data.toString());
					JSONObject json = new JSONObject(this.data.toString());
					Boolean success = json.getBoolean("success");
					if (success) {
						int size = 0;
						// Size is the byte length of the local file at url, found by reading the
						// whole file. It stays 0 when url is empty or the file does not exist.
						if (!"".equals(url)) {
							File file = new File(url);
							if (file.exists()) {
								byte[] fileBytes = FileUtils.getBytesFromFile(file);
								size = fileBytes.length;
							}
						}
						JSONObject data = json.getJSONObject("data");
						String fileid = data.getString("FileID");
						// Keeps the last path segment of the name; "a/b/c.png" gives "c.png".
						String[] parts = data.getString("FileName").split("/");
						String filename = parts[parts.length - 1];
						// The success task is skipped when taskID is empty or the string
						// "undefined". Otherwise it receives the quoted file ID, the file name and
						// the size as a string.
						if (!"".equals(taskID) && !"undefined".equals(taskID)) {
							Html.mainDynamicForm.RunTask(taskID, JSONObject.quote(fileid) + "," + JSONObject.quote(filename) + ",'" + size + "'");
						}
					} else {
						RunJS("Element.RunTask('" + etaskID + "');");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					RunJS("Element.RunTask('" + etaskID + "');");
				}
			}
		}, new BaseRunnable() {
			public void run() {
				RunJS("Element.RunTask('" + etaskID + "');");
			}
		});
	}

}

/*
 * Connects JavaScript running in WebViews to the device-level Http helper, and runs two background
 * jobs while the app is not in the foreground. AddOffListTasksWaiting schedules a timer that
 * replays stored offline tasks: entries with a Url are posted, and the rest name pages whose
 * offline script block is run in a fresh WebView through webViewHandler. AddGetT1Waiting starts a
 * thread that polls for pending tasks and message counts every five minutes, raises notifications
 * and saves a last-flag cursor after each hit. The static fields are shared by these paths, and
 * AddOffListTasksWaiting must set service before HtmlRunJS can build its WebView.
 */
package zaltenix.iasst.dynamic.net;

import android.app.Service;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.device.BaseThread;
import zaltenix.iasst.device.Notification;
import zaltenix.iasst.dynamic.DynamicForm;
import zaltenix.iasst.dynamic.Html;
import zaltenix.iasst.dynamic.LocalData;
import zaltenix.iasst.dynamic.SystemInfo;
import zaltenix.iasst.dynamic.adapter.LocalDatabase;

public class Http {
	/**
	 * Holds the polling threads started by AddGetT1Waiting so StopBackgroundWaiting can reach
	 * them; the offline timer is not added here.
	 */
	public static List<BaseThread> BackgroundWaiting=new ArrayList<BaseThread>();
	private DynamicForm dynamicForm=null;
	public Http(DynamicForm df){
		dynamicForm=df;
	}
	
	public void RunJS(String js){
		dynamicForm.RunJS(js);
	}
	
	/**
	 * The loop in AddGetT1Waiting tests isStop only at the top of each pass.
	 */
	public static void StopBackgroundWaiting(){
		for (BaseThread bt : BackgroundWaiting)
			bt.Stop();
		BackgroundWaiting.clear();
	}
	
	/**
	 * Rebuilt on every timer pass as "T1Html_<HtmlName>_<Name>" keys; a key already present is not
	 * added twice.
	 */
	public static List<String> HtmlNames=new ArrayList<String>();
	public static Service service;
	public static Timer OffLineTimer;
	/**
	 * Carries offline script text from the timer thread, so the WebView is built on the thread
	 * whose looper this Handler took when the class loaded.
	 */
	public static Handler webViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			HtmlRunJS(msg.obj.toString());
		}
	};
	/**
	 * Builds a throwaway WebView bound to a new DynamicForm. Once the empty page finishes, it
	 * injects SystemInfo, a LoginInfo holding the current UID, the Base module script, then js
	 * inside try/catch, so a script error is shown through Log.Show instead of ending the injected
	 * code.
	 */
	public static void HtmlRunJS(final String js){
        WebView webView=new WebView(Http.service.getApplicationContext());
		webView.getSettings().setJavaScriptEnabled(true);
		DynamicForm df=new DynamicForm(webView);
		Html.AddJavascriptInterface(webView, df);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("js", js);
				String baseJS =Html.GetModuleJS("Base");
				view.loadUrl("javascript:SystemInfo={};"+
						"LoginInfo={data:{UID:\""+LocalData.GetCurrentUID()+"\"}};"+baseJS+
						"try{"+js+"}catch(e){Log.Show(\"runofflinejs \" + e.toString());};");
			}

			@Override
			public void onReceivedError(WebView wv, int errorCode, String description, String failingUrl) {
				Log.d("js", "Load error");
			}
		});

		// Loading an empty document is what fires onPageFinished, where the script actually runs.
		webView.loadData("<html></html>", "", "utf-8");
	}
	//后台离线运行线程
	public static void AddOffListTasksWaiting(Service service){
		Http.service=service;
		// Invoked with run rather than start at the end, so this body runs on the caller's thread;
		// it only creates the Timer, whose task runs on the Timer's own thread.
		BaseThread bt=new BaseThread(){
			
			public void run(){
				    Timer t=OffLineTimer=new Timer();
					TimerTask task = new TimerTask(){
						public void run(){
				    		// Foreground use ends the service and skips this pass.
				    		if (SystemInfo.IsRunningForeground()) {
				    			Log.i("js","exit service111");
				    			service.stopSelf();
				    			return;
							}
				    		HtmlNames.clear();
				    		String tasksString = LocalData.GetOffLineTasks();
				    		// A null or empty stored string, an empty array and unparsable JSON
				    		// each stop the service, so it stays alive only while tasks are
				    		// queued.
				    		if (tasksString!=null&&tasksString.length()!=0) {
				    			try {
									final JSONArray tasks=new JSONArray(tasksString);
									final JSONArray newtasks=new JSONArray();
									if (tasks.length()==0) {
										Log.i("js","exit service");
										service.stopSelf();
										return;
									}
									// Tasks without a Url are offline-code tasks and are kept in
									// newtasks; tasks with a Url are posted.
									for (int i = 0; i < tasks.length(); i++) {
										final JSONObject c=tasks.getJSONObject(i);
										if(c.isNull("Url")){//执行离线代码
											JSONObject j=c.getJSONObject("OffLine");
											String htmlName=j.getString("HtmlName");
											String name=j.getString("Name");
											if(!HtmlNames.contains("T1Html_"+htmlName+"_"+name)){
												HtmlNames.add("T1Html_"+htmlName+"_"+name);
											}											
											newtasks.put(c);
										}
										else{//提交数据
											// Each callback saves the whole shared newtasks under
											// OffLineTasks, so successful posts drop out while
											// failures are re-added. For example, with A offline,
											// B posted successfully and C posted but failing, the
											// stored list ends as A and C once both replies
											// arrive.
											zaltenix.iasst.device.net.Http.Post(c.getString("Url"), c.getString("Args"), new BaseRunnable(){
												public void run(){
													try {
														JSONObject result=new JSONObject(data.toString());
														if (!result.getBoolean("success")) {
															c.getJSONObject("OffLine").put("Error", result.getString("error"));
															newtasks.put(c);
															LocalDatabase.SetItem(LocalData.GetCurrentUID(), newtasks.toString(), "OffLineTasks", "");
														}
														else {
															LocalDatabase.SetItem(LocalData.GetCurrentUID(), newtasks.toString(), "OffLineTasks", "");
														}
													} catch (JSONException e) {
														newtasks.put(c);
														LocalDatabase.SetItem(LocalData.GetCurrentUID(), newtasks.toString(), "OffLineTasks", "");
													}
												}
											}, new BaseRunnable(){
												public void run(){
													newtasks.put(c);
													LocalDatabase.SetItem(LocalData.GetCurrentUID(), newtasks.toString(), "OffLineTasks", "");
												}
											});
										}											
									}

									for (String name:HtmlNames) {
										String html=LocalData.GetHtml(name);
										if (html!=null&&html.length()>0) {
											// The marker holds backslash-escaped quotes because
											// stored HTML keeps quotes as \"; the replace calls
											// below undo those escapes and the \r\n sequences
											// before the script is run.
											int sindex=html.indexOf("<script type=\\\"iasstscriptoffline\\\">", 0);
											int eindex=html.indexOf("</script>", sindex);
											if(sindex>0&&eindex>sindex){
												html=html.substring(sindex+"<script type=\\\"iasstscriptoffline\\\">".length(), eindex);
												Message msg = new Message();
												// 讲线程中需要运行在主线程中的数据通过msg存储
												msg.obj = html.replace("\\r\\n", "\r\n").replace("\\\"", "\"");
												webViewHandler.sendMessage(msg);
											}
										}
									}
								} catch (JSONException e) {
									Log.i("js","exit service333 "+e.getMessage());
									service.stopSelf();
									return;
								}
				    			
				    		}else {
				    			Log.i("js","exit service222");
								service.stopSelf();
								return;
							}

						}
					};
					// First run after 1 second, then every 300 seconds.
					t.schedule(task,1000,300*1000);
			}
		};
		bt.run();
	}
	
	public static void AddGetT1Waiting(){
		BaseThread bt=new BaseThread(){
			
			public void run(){
				while(!this.isStop){
					final boolean b[] = LocalData.GetSettingNotification();
					String t1Data=LocalData.GetT1Data();
					//暂停在运行状态时
					if(!SystemInfo.IsRunningForeground()&&(b[0]||b[1])&&t1Data.length()>0){//获取我们的待办任务
						String lastflag=LocalData.GetT1TaskLastFlag();
						try {
							// The cursor is stored as {"lf":...}; if parsing fails, the raw stored
							// string is used as is.
							lastflag=new JSONObject(lastflag).getString("lf");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						String getallurl="";
						try {
							// Spaces are encoded for the query, so "2000-1-1 11:11:00" is sent as
							// "2000-1-1%2011:11:00".
							getallurl=new JSONObject(t1Data).getString("url")+"&lastFlag="+lastflag.replace(" ", "%20");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						zaltenix.iasst.device.net.Http.Get(getallurl, new BaseRunnable(){
							public void run(){
								if(!SystemInfo.IsRunningForeground()){
									try {
										String lastflag="";
										JSONObject json=new JSONObject(data.toString());
										// Only the first returned item feeds the notification, and
										// the reply's top-level lastFlag becomes the next cursor.
										if(json.getBoolean("success")&&json.getJSONArray("data").length()>0){
											JSONObject firstData=json.getJSONArray("data").getJSONObject(0);
											String content=firstData.getString("Title");
											Notification.Show(LocalDatabase.context,UDP.startClass,"\ufffd\ufffd\ufffd",content,b[0],b[1]);
											zaltenix.iasst.dynamic.Notification.Add("","",content,"t1task",firstData);
											lastflag=json.getString("lastFlag");
											if (lastflag.length()>0) {
												JSONObject lf=new JSONObject();
												lf.put("lf", lastflag);
												LocalDatabase.SetItem(LocalData.GetCurrentUID(), lf.toString(), "T1TaskLastFlag", "");
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}, new BaseRunnable(){
							public void run(){
							}
						});
						
						lastflag=LocalData.GetT1MessageCountLastFlag();
						if (lastflag.length()==0) {
							// Default cursor when none has been stored yet.
							lastflag="{lf:\"2000-1-1 11:11:00\"}";
						}
						try {
							lastflag=new JSONObject(lastflag).getString("lf");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						getallurl="";
						try {
							// The count URL comes from the same configured url, with the message
							// path segment swapped.
							getallurl=new JSONObject(t1Data).getString("url").replace("/apiWF/GetAllMessage", "/api/getLastMessageCount")+"&lastFlag="+lastflag.replace(" ", "%20");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						zaltenix.iasst.device.net.Http.Get(getallurl, new BaseRunnable(){
							public void run(){
								if(!SystemInfo.IsRunningForeground()){
									try {
										String lastflag="";
										JSONObject json=new JSONObject(this.data.toString());
										if(json.getBoolean("success")){
											// Here lastFlag is read from inside data, not from the
											// top level as in the task reply.
											JSONObject data=json.getJSONObject("data");
											if(data.getInt("count")>0){
												String content="\ufffd\ufffd\ufffd\ufffd "+data.getInt("count")+" \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bc";
												Notification.Show(LocalDatabase.context,UDP.startClass,"\ufffd\ufffd\u03e2\ufffd\ufffd\ufffd\ufffd",content,b[0],b[1]);
												zaltenix.iasst.dynamic.Notification.Add("","",content,"t1message",data);
												lastflag=data.getString("lastFlag");
												if (lastflag.length()>0) {
													JSONObject lf=new JSONObject();
													lf.put("lf", lastflag);
													LocalDatabase.SetItem(LocalData.GetCurrentUID(), lf.toString(), "T1TaskGetMessageCountLastFlag", "");
												}
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}, new BaseRunnable(){
							public void run(){
							}
						});
					}
					try {
						Thread.sleep(300*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// Unlike the offline timer, this loop gets its own thread and is registered so it can be
		// stopped.
		bt.start();
		BackgroundWaiting.add(bt);
	}
	
	

	/**
	 * Success and failure both run callbackJS with {0} replaced by the response text, so
	 * "onData({0})" with reply {"a":1} runs onData({"a":1}) through the DynamicForm given to the
	 * constructor.
	 */
	@JavascriptInterface
	public void Get(String url,final String callbackJS){
		zaltenix.iasst.device.net.Http.Get(url, new BaseRunnable(){
			public void run(){
				String js=callbackJS.replace("{0}", data.toString());			
				RunJS(js);
			}
		}, new BaseRunnable(){
			public void run(){
				String js=callbackJS.replace("{0}", data.toString());			
				RunJS(js);
			}
		});
	}
	
	@JavascriptInterface
	public void Post(String url,String data,final String callbackJS){
		zaltenix.iasst.device.net.Http.Post(url, data, new BaseRunnable(){
			public void run(){
				// this.data is the callback's response field, not the data parameter that was
				// posted.
				String js=callbackJS.replace("{0}", this.data.toString());
				RunJS(js);
			}
		}, new BaseRunnable(){
			public void run(){
				String js=callbackJS.replace("{0}", this.data.toString());
				RunJS(js);
			}
		});
	}
	
}

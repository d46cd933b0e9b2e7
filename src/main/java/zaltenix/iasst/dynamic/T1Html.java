/*
 * Drives a stack of script pages shown in Html.viewFlipper. Each load creates a DynamicView and
 * WebView, wraps them in a DynamicForm, appends it to Html.DynamicForms and slides it in, so a
 * form's list index matches its child index in the flipper. After a page finishes loading, login
 * data, device info and the Base module script are injected before the page's own callback runs.
 * Back and ShowBack pop forms off the end of the list and the flipper together, while loads
 * flagged for waiting run one at a time through Html.waitingHtmls, with HtmlFinish starting the
 * next.
 */
package zaltenix.iasst.dynamic;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class T1Html {
	/**
	 * 网页加载完成，从等待网页中移除并加载下一个等待的网页
	 * @param df 已完成的DynamicForm
	 */
	public static void HtmlFinish(DynamicForm df) {
		// The finished form is dropped first. The next queued entry is then taken off the queue
		// and loaded with isAddWaiting false, so it starts at once instead of queuing behind
		// itself; LoadFromLocal builds a new form from its name, folderName and callback data.
		Html.waitingHtmls.remove(df);
		if(Html.waitingHtmls.size()>0){
			DynamicForm wdf = Html.waitingHtmls.get(0);
			Html.waitingHtmls.remove(wdf);
			LoadFromLocal(wdf.htmlName, wdf.folderName, wdf.loadFormCallbackTaskID, wdf.prevDynamicForm, wdf.dynamicView.isShowLoading, false);
		}
	}
	/**
	 * 在所有页面执行js
	 * @param js
	 */
	public static void AllRunJS(String js) {
		for (DynamicForm df : Html.DynamicForms) {
			df.RunJS(js);
		}
	}
	/**
	 * 设置当前正在显示的Html
	 * @param df
	 */
	public static void SetCurrentDynamicForm(DynamicForm df){
		// This class's own field keeps the first form set to it, while Html.currentDynamicForm
		// follows every change. All pages are told the new view name, e.g. Login.htm yields
		// iAsst.CurrentView = 'Login.htm'; in each one.
		if (currentDynamicForm == null) currentDynamicForm = df;
		Html.currentDynamicForm = df;
		AllRunJS("iAsst.CurrentView = '" + df.htmlName + "';");
	}
	public static DynamicForm currentDynamicForm;
	/**
	 * 初始化Html网页
	 * @param html 网页代码
	 */
	public static void InitHtml(String html){
		// Password and user name go through JSONObject.quote so quotes and backslashes in them
		// cannot break the script string.
		final String initJS = "javascript:LoginInfo=" + LoginInfo.LoginInfo + ";SystemInfo=" 
				+ SystemInfo.GetSystemInfo() + ";fileName=''" + ";SystemInfo.HttpHostUrl='" + Html.httpHostUrl
				+ "';SystemInfo.IsHtml=true;if(LoginInfo.data=='')LoginInfo.data={};LoginInfo.data.Password=" 
				+ JSONObject.quote(String.valueOf(LoginInfo.Password)) + ";if(LoginInfo.data.Name==null)LoginInfo.data.Name=" + JSONObject.quote(String.valueOf(LoginInfo.UserName)) + ";";
		Html.mainDynamicForm.offLineWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				String str = Html.GetModuleJS("Base");
				// Runs only after the page has loaded, so the injected globals and Base module
				// exist before the init script starts; errors from it are caught inside the page.
				view.loadUrl("javascript:" + initJS + str + "try{iAsst.RunScript('iasstscriptinit');}catch(e){Log.Show('LoadCallback error iasstscriptinit '+e);}");
			}
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.d("js", "Load error");
			}
		});
		Html.mainDynamicForm.offLineWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
	/**
	 * 初始化OfflineHtml网页
	 * @param html 网页代码
	 */
	public static void OffLineHtml(String html){
		final String initJS = "javascript:LoginInfo=" + LoginInfo.LoginInfo + ";SystemInfo=" 
				+ SystemInfo.GetSystemInfo() + ";fileName=''" + ";SystemInfo.HttpHostUrl='" + Html.httpHostUrl
				+ "';SystemInfo.IsHtml=true;if(LoginInfo.data=='')LoginInfo.data={};LoginInfo.data.Password=" 
				+ JSONObject.quote(String.valueOf(LoginInfo.Password)) + ";if(LoginInfo.data.Name==null)LoginInfo.data.Name=" + JSONObject.quote(String.valueOf(LoginInfo.UserName)) + ";";
		Html.mainDynamicForm.offLineWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				String str = Html.GetModuleJS("Base");
				// Same injection as InitHtml, but it ends by running the offline script instead.
				view.loadUrl("javascript:" + initJS + str + "try{iAsst.RunScript('iasstscriptoffline');}catch(e){Log.Show('LoadCallback error iasstscriptoffline '+e);}");
			}
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.d("js", "Load error");
			}
		});
		Html.mainDynamicForm.offLineWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
	/**
	 * 加载Html
	 * @param html 网页代码
	 * @param htmlName 网页名称
	 * @param loadFormCallbackTaskID 完成回调任务ID
	 */
	public static void LoadHtml(String html, String htmlName, String loadFormCallbackTaskID, boolean isShowLoading) {
		// Loads with no previous form, no loading flag and no queueing, so the page is shown
		// immediately.
		LoadFromLocal(htmlName, html, loadFormCallbackTaskID, null, false, false);
	}
	/**
	 * 加载网页
	 * @param htmlName 网页名称
	 * @param html 网页代码
	 * @param loadFormCallbackTaskID 完成回调任务ID
	 * @param prevDynamicForm 完成回调任务的执行页面DynamicForm
	 * @param isShowLoading 是否显示加载动画界面
	 * @param isAddWaiting 是否将网页加入等待网页
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void LoadFromLocal(final String htmlName, final String html, final String loadFormCallbackTaskID, 
			final DynamicForm prevDynamicForm, boolean isShowLoading, boolean isAddWaiting) {
		if (Html.DynamicForms == null) Html.DynamicForms = new ArrayList<DynamicForm>();
		final DynamicView dynamicView = (DynamicView) Html.activity.getLayoutInflater().inflate(R.layout.teculdynamicview, null);
		dynamicView.Init();
        dynamicView.isShowLoading = isShowLoading;
		dynamicView.ShowT1Loading();
		final WebView dynamicWebView = new WebView(Html.activity);
		dynamicWebView.getSettings().setJavaScriptEnabled(true);
		DynamicForm df = new DynamicForm(Html.activity, dynamicView, dynamicWebView, loadFormCallbackTaskID, prevDynamicForm, htmlName);
		// A queued form waits if another is already queued. The first one stays in the queue while
		// it loads, until HtmlFinish removes it.
		if(isAddWaiting){
			Html.waitingHtmls.add(df);
			if(Html.waitingHtmls.size()>1)return;
		}
		Html.activity.runOnUiThread(new Runnable() {
			public void run() {
				// Opening the login page first clears every earlier view from the flipper.
				if (htmlName.equals("Login.htm")) Html.viewFlipper.removeAllViews();
				Html.viewFlipper.addView(dynamicView);
				Html.viewFlipper.setInAnimation(AnimationUtils.loadAnimation(Html.activity, R.anim.left_in));
				Html.viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(Html.activity, R.anim.left_out));
				Html.viewFlipper.showNext();
			}
		});
		// The form becomes current before it is added to the list, so the broadcast of its name
		// reaches earlier pages but not this one, which sets CurrentView itself once loaded.
		SetCurrentDynamicForm(df);
		Html.DynamicForms.add(Html.currentDynamicForm);
		Html.AddJavascriptInterface(dynamicWebView, Html.currentDynamicForm);
		final String initJS = "javascript:LoginInfo=" + LoginInfo.LoginInfo + ";SystemInfo=" 
				+ SystemInfo.GetSystemInfo() + ";fileName='" + htmlName + "';SystemInfo.HttpHostUrl='" + Html.httpHostUrl
				+ "';SystemInfo.IsHtml=true;if(LoginInfo.data=='')LoginInfo.data={};LoginInfo.data.Password=" 
				+ JSONObject.quote(String.valueOf(LoginInfo.Password)) + ";if(LoginInfo.data.Name==null)LoginInfo.data.Name=" + JSONObject.quote(String.valueOf(LoginInfo.UserName)) + ";" + Html.commonJS;
		dynamicWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				String str = Html.GetModuleJS("Base");
				// The globals are set in a separate call before the Base module and
				// iAsst.LoadCallback run, so they exist when those scripts start.
				view.loadUrl(initJS);
				view.loadUrl("javascript:" + str + "try{iAsst.LoadCallback();iAsst.CurrentView='" + htmlName + "';}catch(e){Log.Show('LoadCallback error " + htmlName + " '+e);}");
			}
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.d("js", "Load error");
			}
		});
		dynamicWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
	/**
	 * 横竖屏切换事件
	 */
	public static void OrientationChanged() {
		if(Html.currentDynamicForm != null)
			Html.currentDynamicForm.RunJS("Log.Show('OrientationChanged');");
	}
	/**
	 * 页面返回方法
	 * @param step 返回步数
	 * @param backTo 返回到的页面名称<br>
	 * 如果返回到是空的，返回上一个页面。如果不是空，则返回到此页面为止
	 */
	public static void Back(final int step, final String backTo) {
		Html.viewFlipper.setInAnimation(AnimationUtils.loadAnimation(Html.activity, R.anim.right_in));
		Html.viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(Html.activity, R.anim.right_out));
		if (backTo.length() == 0) {
			ShowBack();
		} else {
			Html.activity.runOnUiThread(new Runnable() {
				public void run() {
					// Walks from the top down, removing each form and its view until one named
					// backTo is found, which is then shown and made current. Example: with Main,
					// List, Detail and backTo List, Detail is removed and List shown; if no name
					// matches, every form is removed.
					for (int i = Html.DynamicForms.size() - 1; i >= 0; i--) {
						DynamicForm df = Html.DynamicForms.get(i);
						if (df.htmlName.equals(backTo)) {
							Html.viewFlipper.setDisplayedChild(i);
							SetCurrentDynamicForm(Html.DynamicForms.get(i));
							break;
						}
						Html.viewFlipper.removeViewAt(i);
						Html.DynamicForms.remove(i);
					}
				}
			});
		}

	}
	/**
	 * 返回上一个页面
	 */
	public static void ShowBack() {
		Html.activity.runOnUiThread(new Runnable() {
			public void run() {
				RemoveView();
				DynamicForm df;
				// The list is shortened now, but the old view stays as the last flipper child
				// until RemoveView fires, so it can still animate out. At least two forms are
				// needed here.
				Html.DynamicForms.remove(Html.DynamicForms.size() - 1);
				df = Html.DynamicForms.get(Html.DynamicForms.size() - 1);
				SetCurrentDynamicForm(df);
				Html.viewFlipper.setDisplayedChild(Html.DynamicForms.size() - 1);
			}
		});
	}
	/**
	 * T1 viewflipper remove old view
	 */
	public static void RemoveView() {
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// 600 ms later the timer thread posts message 1, and the handler removes the flipper's
		// last child on its own thread.
		timer.schedule(task, 600);
	}
	/**
	 * Created with no Looper argument, so it handles messages on the thread that initialises
	 * T1Html.
	 */
	static final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Html.viewFlipper.removeViewAt(Html.viewFlipper.getChildCount() - 1);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 清除所有动态Html视图
	 */
	public static void ClearDynamicForms() {
		// Only the list is replaced; views already in the flipper are left as they are.
		Html.DynamicForms = new ArrayList<DynamicForm>();
	}
}

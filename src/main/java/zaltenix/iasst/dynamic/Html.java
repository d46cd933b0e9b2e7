/*
 * Keeps static state for a stack of WebView pages shown in a ViewFlipper. Init stores the
 * activity, flipper, shared script and host URL, then warms the module script cache on background
 * threads. LoadFromLocal and LoadFromModule each inflate a DynamicView, create a WebView, wrap
 * both in a DynamicForm and attach the JavaScript bridge objects. After a page finishes loading,
 * they inject a globals script and, for modules, the style and module scripts. A load is queued in
 * waitingHtmls, and HtmlFinish starts the next queued form. DynamicForms is kept in the same order
 * as the flipper's children, and Back and ShowBack pop the two together.
 */
package zaltenix.iasst.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

import zaltenix.iasst.dynamic.adapter.DynamicBaseView;
import zaltenix.iasst.dynamic.adapter.ErrorsCtler;
import zaltenix.iasst.dynamic.adapter.LocalDatabase;
import zaltenix.iasst.dynamic.adapter.ZaltenixActionSheet;
import zaltenix.iasst.dynamic.adapter.ZaltenixAnimation;
import zaltenix.iasst.dynamic.adapter.ZaltenixCheckBox;
import zaltenix.iasst.dynamic.adapter.ZaltenixGridPageView;
import zaltenix.iasst.dynamic.adapter.ZaltenixImageView;
import zaltenix.iasst.dynamic.adapter.ZaltenixListView;
import zaltenix.iasst.dynamic.adapter.ZaltenixTextView;
import zaltenix.iasst.dynamic.device.ZaltenixDevice;
import zaltenix.iasst.dynamic.net.Http;
import zaltenix.iasst.dynamic.net.TCP;
import zaltenix.iasst.dynamic.net.UDP;

@SuppressWarnings("deprecation")
public class Html {
	public static Activity activity;
	public static ViewFlipper viewFlipper;
	public static ViewGroup parentView;
	public static String httpHostUrl;
	public static DynamicForm currentDynamicForm; // 当前活动摸块的WebView Form
	/**
	 * Index i is expected to match flipper child i; Back relies on this when it calls
	 * setDisplayedChild(i) and removeViewAt(i).
	 */
	public static List<DynamicForm> DynamicForms = new ArrayList<DynamicForm>();
	/**
	 * The head of this list is the form that is loading now; any later entries wait until
	 * HtmlFinish takes them.
	 */
	public static List<DynamicForm> waitingHtmls = new ArrayList<DynamicForm>();
	/**
	 * One cache for two key forms: a module name for concatenated scripts, and
	 * "fileName_moduleName" (for example "Index.js_Index") for style scripts.
	 */
	public static Map<String, String> ModuleJS = new HashMap<String, String>();
	public static DynamicForm mainDynamicForm; // 主框架WebView Form
	public static String commonJS;

	/**
	 * Set by the threads in Init, so each stays null until its thread finishes; the load paths
	 * read through GetModuleJS, not these fields.
	 */
	public static String BaseModuleString;
	public static String IndexModuleString;
	public static String MyselfModuleString;
	public static String NewsModuleString;
	public static String LoreModuleString;
	public static String AppsModuleString;
	public static String CircleModuleString;

	public static String IndexModuleStyle;
	public static String T1BridgeJS;

	/**
	 * The next queued form is taken off the list and loaded with IsAddWaitingHistory false, so
	 * that load is not queued a second time.
	 */
	public static void HtmlFinish(DynamicForm dynamicForm) {
		waitingHtmls.remove(dynamicForm);
		if (waitingHtmls.size() > 0) {
			DynamicForm form = waitingHtmls.get(0);
			waitingHtmls.remove(form);
			LoadFromModule(form.htmlName, form.folderName, form.moduleName,
					form.loadFormCallbackTaskID, form.prevDynamicForm,
					form.dynamicView.isShowLoading, false);
		}
	}

	public static void AllRunJS(String js) {
		for (DynamicForm dForm : DynamicForms) {
			dForm.RunJS(js);
		}
	}

	/**
	 * 初始化全局状态，并在后台线程预加载各模块脚本
	 * 
	 * @param activity
	 */
	public static void Init(ViewFlipper vf, Activity activity,
			String commonJS, String httpHostUrl) {
		Html.viewFlipper = vf;
		Html.activity = activity;
		Html.commonJS = commonJS;
		Html.httpHostUrl = httpHostUrl;
		// LocalDatabase needs a Context, and the activity is used as that Context.
		LocalDatabase.context = activity;

		// GetModuleJS and GetStyleJS are static synchronized, so these threads take turns; each
		// result also lands in ModuleJS, so later page loads read it from the cache.
		new Thread(new Runnable() {

			@Override
			public void run() {
				BaseModuleString = GetModuleJS("Base");
			}
		}).start();

		new Thread(new Runnable() {

			@Override
			public void run() {
				IndexModuleStyle = GetStyleJS("Index.js", "Index");
			}
		}).start();

		new Thread(new Runnable() {

			@Override
			public void run() {
				IndexModuleString = GetModuleJS("Index");
			}
		}).start();

		new Thread(new Runnable() {

			@Override
			public void run() {
				MyselfModuleString = GetModuleJS("Myself");
			}
		}).start();

		new Thread(new Runnable() {

			@Override
			public void run() {
				NewsModuleString = GetModuleJS("News");
			}
		}).start();

		new Thread(new Runnable() {

			@Override
			public void run() {
				LoreModuleString = GetModuleJS("Lore");
			}
		}).start();

		new Thread(new Runnable() {

			@Override
			public void run() {
				AppsModuleString = GetModuleJS("Apps");
			}
		}).start();

		new Thread(new Runnable() {

			@Override
			public void run() {
				CircleModuleString = GetModuleJS("Circle");
			}
		}).start();
	}

	/**
	 * 设置当前活动页面
	 * 
	 * @param form
	 */

	public static void SetCurrentDynamicForm(DynamicForm form) {
		currentDynamicForm = form;
		// Every registered page gets the new name, for example iAsst.CurrentView = 'Index.htm';.
		AllRunJS("iAsst.CurrentView = '" + form.htmlName + "';");
	}

	public static void LoadFromLocal(String filename, String folderName) {
		// The short form passes no callback task id, no previous form and no loading flag, and it
		// still goes through the queue.
		LoadFromLocal(filename, folderName, "", null, false, true);
	}

	public static void LoadFromLocal(String filename, String folderName,
			String loadFormCallbackTaskID, DynamicForm prevForm,
			boolean showLoading) {
		LoadFromLocal(filename, folderName, loadFormCallbackTaskID, prevForm,
				showLoading, true);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public static void LoadFromLocal(final String name, String folderName,
			String loadFormCallbackTaskID, DynamicForm prevForm,
			boolean showLoading, boolean IsAddWaitingHistory) {
		// Opening Login.htm starts a fresh stack: the form list is replaced here, and the flipper
		// is emptied on the UI thread before the view is added.
		if (name.equals("Login.htm"))
			DynamicForms = new ArrayList<DynamicForm>();
		final DynamicView v = (DynamicView) activity.getLayoutInflater()
				.inflate(R.layout.teculdynamicview, null);
		v.Init();
		v.isShowLoading = showLoading;
		// 如果当前没有界面，则显示启动图
		if (viewFlipper.getChildCount() == 0)
			v.ShowWelcome();
		final WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		String url = "file:///android_asset/" + folderName + name;
		final DynamicForm dForm = new DynamicForm(activity, v, webView,
				loadFormCallbackTaskID, prevForm, name);
		dForm.folderName = folderName;
		// When another form is already at the head, this one only waits in the list and returns
		// before its view is added or its page loaded.
		if (IsAddWaitingHistory) {
			waitingHtmls.add(dForm);
			if (waitingHtmls.size() > 1) {
				return;
			}
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (name.equals("Login.htm"))
					viewFlipper.removeAllViews();
				viewFlipper.addView(v);
				// The new view is the last child, so the flipper shows it directly.
				viewFlipper.setDisplayedChild(viewFlipper.getChildCount() - 1);
			}
		});
		// The form is registered and the bridge objects are attached before loadUrl, so the page's
		// scripts can reach them.
		SetCurrentDynamicForm(dForm);
		DynamicForms.add(currentDynamicForm);
		AddJavascriptInterface(webView, currentDynamicForm);

		if (name.equals("Index.htm") || name.equals("SimpleIndex.htm")
				|| name.equals("Login.htm"))
			mainDynamicForm = currentDynamicForm;
		// The javascript: URL assigns the globals in the page; the password and user name go
		// through JSONObject.quote so they become valid JavaScript string literals. Only local
		// loads append commonJS.
		String js = "javascript:LoginInfo=" + LoginInfo.LoginInfo
				+ ";SystemInfo=" + SystemInfo.GetSystemInfo() + ";fileName='"
				+ name + "';folderName='" + folderName + "';"
				+ "SystemInfo.HttpHostUrl='" + httpHostUrl + "';"
				+ "if(LoginInfo.data=='')LoginInfo.data={};"
				+ "LoginInfo.data.Password=" + JSONObject.quote(String.valueOf(LoginInfo.Password)) + ";"
				+ "if(LoginInfo.data.Name==null)LoginInfo.data.Name="
				+ JSONObject.quote(String.valueOf(LoginInfo.UserName)) + ";" + commonJS;
		// Index pages also get a hidden second WebView with its own DynamicForm and bridge
		// objects, loaded with the globals script. IsMainView is appended only afterwards, so only
		// the visible page sees it.
		if (name.equals("Index.htm") || name.equals("SimpleIndex.htm")) {
			dForm.offLineWebView = new WebView(activity);
			DynamicForm form = new DynamicForm(activity, v, dForm.offLineWebView,
					loadFormCallbackTaskID, prevForm, name);
			dForm.offLineWebView.getSettings().setJavaScriptEnabled(true);
			AddJavascriptInterface(dForm.offLineWebView, form);
			dForm.offLineWebView.loadUrl(js);
			js += "SystemInfo.IsMainView = true;";
		}

		final String initJS = js;

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The globals are injected again on every finished load of this WebView, including
				// reloads.
				view.loadUrl(initJS);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.d("js", "Load error");
			}
		});
		webView.loadUrl(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public static void LoadFromModule(final String name, String folderName,
			final String moduleName, String loadFormCallbackTaskID,
			DynamicForm prevForm, boolean showLoading, boolean IsAddWaitingHistory) {
		if (name.equals("Login.htm")) {
			DynamicForms = new ArrayList<DynamicForm>();
		}
		final DynamicView v = (DynamicView) activity.getLayoutInflater()
				.inflate(R.layout.teculdynamicview, null);
		v.Init();
		// Module pages start with the loading panel visible, and isShowLoading is set to false
		// whatever showLoading says. HtmlFinish reads this field when it starts a queued form.
		v.isShowLoading = false;
		v.loadingView.setVisibility(View.VISIBLE);
		// 如果当前没有界面，则显示启动图
		if (viewFlipper.getChildCount() == 0)
			v.ShowWelcome();
		final WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		String url = String.format("file:///android_asset/Modules/%s/Htmls/%s",
				moduleName, name);
		final DynamicForm dForm = new DynamicForm(activity, v, webView,
				loadFormCallbackTaskID, prevForm, name);
		dForm.folderName = folderName;
		dForm.moduleName = moduleName;
		if (IsAddWaitingHistory) {
			waitingHtmls.add(dForm);
			if (waitingHtmls.size() > 1) {
				return;
			}
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (name.equals("Login.htm"))
					viewFlipper.removeAllViews();
				viewFlipper.addView(v);
				// The slide-in animation is set only when an earlier page exists; showNext then
				// moves one child forward from the one shown.
				if (viewFlipper.getChildCount() > 1) {
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.left_in));
			        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.left_out));
				}
				viewFlipper.showNext();
			}
		});
		SetCurrentDynamicForm(dForm);
		DynamicForms.add(currentDynamicForm);
		AddJavascriptInterface(webView, currentDynamicForm);
		if (name.equals("Index.htm") || name.equals("SimpleIndex.htm")
				|| name.equals("Login.htm"))
			mainDynamicForm = currentDynamicForm;
		// Same globals as the local path, but without commonJS.
		String js = "javascript:LoginInfo=" + LoginInfo.LoginInfo
				+ ";SystemInfo=" + SystemInfo.GetSystemInfo() + ";fileName='"
				+ name + "';folderName='" + folderName + "';"
				+ "SystemInfo.HttpHostUrl='" + httpHostUrl + "';"
				+ "if(LoginInfo.data=='')LoginInfo.data={};"
				+ "LoginInfo.data.Password=" + JSONObject.quote(String.valueOf(LoginInfo.Password)) + ";"
				+ "if(LoginInfo.data.Name==null)LoginInfo.data.Name="
				+ JSONObject.quote(String.valueOf(LoginInfo.UserName)) + ";";
		if (name.equals("Index.htm") || name.equals("SimpleIndex.htm")) {
			dForm.offLineWebView = new WebView(activity);
			DynamicForm form = new DynamicForm(activity, v, dForm.offLineWebView,
					loadFormCallbackTaskID, prevForm, name);
			dForm.offLineWebView.getSettings().setJavaScriptEnabled(true);
			AddJavascriptInterface(dForm.offLineWebView, form);
			dForm.offLineWebView.loadUrl(js);
			js += "SystemInfo.IsMainView = true;";
		}
		// the page's globals and style script run once the page is there
		final String initJS = js;
		// Read on the calling thread before the page loads. Index pages use
		// Modules/Index/Styles/Index.js; "List.htm" in module "News" maps to
		// Modules/News/Styles/List.js.
		final String styleJS;
		if (name.equals("Index.htm") || name.equals("SimpleIndex.htm")) {
			styleJS = GetStyleJS("Index.js", "Index");
		} else {
			styleJS = GetStyleJS(name.replace(".htm", ".js"), moduleName);
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				String js;
				Log.d("js", "onPageFinished");
				// Three injections run in order: the globals, then the style script, then the Base
				// scripts followed by the module scripts and a call to iAsst.LoadCallback wrapped
				// in try/catch, whose failure is reported through the Log bridge.
				view.loadUrl(initJS);
				view.loadUrl("javascript:" + styleJS);
				if (name.equals("Index.htm") || name.equals("SimpleIndex.htm")) {
					// Index and SimpleIndex take their scripts from the Index module, whatever
					// moduleName was passed.
					js = GetModuleJS("Base") + GetModuleJS("Index");
				} else {
					js = GetModuleJS("Base") + GetModuleJS(moduleName);
				}
				view.loadUrl("javascript:" + js
						+ "try{iAsst.LoadCallback();iAsst.CurrentView='" + name
						+ "';}catch(e){Log.Show('LoadCallback error " + name
						+ " '+e.toString());}");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.d("js", "Load error");
			}
		});
		webView.loadUrl(url);
	}

	/**
	 * Joins the files under Modules/<module>/JS in the order that AssetManager.list returns them.
	 * A file that fails to read is skipped without notice, and a missing folder gives "". The
	 * result is cached even when it is empty, so later calls do not read the assets again.
	 */
	public static synchronized String GetModuleJS(String moduleName) {
		Log.d("js", "js begin " + moduleName);
		String js = null;
		if (ModuleJS.containsKey(moduleName))
			js = ModuleJS.get(moduleName);
		else {
			js = "";
				AssetManager am = activity.getAssets();
				try {
					String[] ps = am.list("Modules/" + moduleName + "/JS");
					for (String p : ps) {
						try {
							InputStream fin = am.open("Modules/" + moduleName
									+ "/JS/" + p);
							// The buffer size comes from available(), and one read fills it, so
							// each file's text is whatever that single read returns.
							int length = fin.available();
							byte[] buffer = new byte[length];
							fin.read(buffer);
							String res = EncodingUtils.getString(buffer, "UTF-8");
							js += res;
							fin.close();		
						} catch (Exception e) {
						}
						
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			ModuleJS.put(moduleName, js);
		}
		return js;
	}
	
	/**
	 * Reads one style file as UTF-8 text. When the file cannot be opened, the stack trace is
	 * printed and "" is cached under the key.
	 */
	public static synchronized String GetStyleJS(String fileName, String moduleName) {
		Log.d("js", "js begin " +  fileName + " " + moduleName);
		String js = "";
		if (ModuleJS.containsKey(fileName + "_" + moduleName))
			js = ModuleJS.get(fileName + "_" + moduleName);
		else {
			try {
				InputStream fin = activity.getAssets().open(
						"Modules/" + moduleName + "/Styles/" + fileName);
				int length = fin.available();
				byte[] buffer = new byte[length];
				fin.read(buffer);
				String res = EncodingUtils.getString(buffer, "UTF-8");
				js += res;
				fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			ModuleJS.put(fileName + "_" + moduleName, js);
		}
		return js;
	}

	public static void OrientationChanged() {
		if (currentDynamicForm != null)
			currentDynamicForm.RunJS("Log.Show('OrientationChanged');");
	}

	@SuppressLint("NewApi")
	public static void AddJavascriptInterface(WebView webView, DynamicForm form) {
		webView.addJavascriptInterface(new zaltenix.iasst.dynamic.adapter.Log(),
				"Log");
		webView.addJavascriptInterface(new ErrorsCtler(), "ErrorsCtler");
		webView.addJavascriptInterface(form, "DynamicForm");
		webView.addJavascriptInterface(new ZaltenixListView(form),
				"ZaltenixListView");
		webView.addJavascriptInterface(new ZaltenixTextView(form),
				"ZaltenixTextView");
		webView.addJavascriptInterface(new ZaltenixCheckBox(form),
				"ZaltenixCheckBox");
		webView.addJavascriptInterface(new ZaltenixImageView(form),
				"ZaltenixImageView");
		webView.addJavascriptInterface(new ZaltenixGridPageView(form),
				"ZaltenixGridPageView");
		webView.addJavascriptInterface(new ZaltenixAnimation(form),
				"ZaltenixAnimation");
		webView.addJavascriptInterface(new DynamicBaseView(form),
				"DynamicBaseView");
		webView.addJavascriptInterface(new Http(form), "Http");
		webView.addJavascriptInterface(new LocalDatabase(form),
				"ZaltenixLocalDatabase");
		webView.addJavascriptInterface(new ZaltenixActionSheet(form),
				"ZaltenixActionSheet");
		webView.addJavascriptInterface(new LoginInfo(), "ZaltenixLoginInfo");
		webView.addJavascriptInterface(new ZaltenixDevice(), "ZaltenixDevice");
		webView.addJavascriptInterface(new UDP(form), "UDP");
		webView.addJavascriptInterface(new TCP(form), "TCP");
		webView.addJavascriptInterface(new Update(), "Update");
	}

	public static void Back(int step, final String backTo) {
		// The animations are set on the calling thread before the UI work is posted.
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity,
                R.anim.right_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity,
                R.anim.right_out));
		// An empty backTo pops exactly one page, the same as the back button.
		if (backTo.length() == 0)
			ShowBack();
		else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Walks down from the top and removes each form and its flipper child until
					// htmlName matches. With forms [Index, List, Detail] and backTo "Index.htm",
					// indices 2 and 1 are removed and child 0 is shown. When nothing matches,
					// every form is removed.
					for (int i = DynamicForms.size() - 1; i >= 0; i--) {
						DynamicForm form = DynamicForms.get(i);
						if (form.htmlName.equals(backTo)) {
							Log.i("js", "Html.Back(" + backTo + "), viewFlipper=" + viewFlipper.getChildCount() 
					    			 + ", i=" + i);
							viewFlipper.setDisplayedChild(i);
							SetCurrentDynamicForm(DynamicForms.get(i));
							break;
						}
						Log.i("js", "Html.Back(" + backTo + "), viewFlipper=" + viewFlipper.getChildCount() 
				    			 + ", i=" + i);
						if (viewFlipper.getChildAt(i) != null)
							viewFlipper.removeViewAt(i);
						DynamicForms.remove(i);
					}
				}
			});

		}
	}

	public static void ShowBack() {
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity,
                R.anim.right_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity,
                R.anim.right_out));
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// When the page being left is also T1Html's current form, that reference is
					// cleared.
					if (currentDynamicForm == T1Html.currentDynamicForm)
						T1Html.currentDynamicForm = null;
					Log.i("js", "Html.ShowBack(), viewFlipper=" + viewFlipper.getChildCount() 
			    			 + ", DynamicForms=" + DynamicForms.size());
					// The top view is removed after a delay through RemoveView, while the form
					// list and the displayed child change at once.
					if (viewFlipper.getChildAt(viewFlipper.getChildCount() - 1) != null) {
						RemoveView();
					}
					// An empty list leaves everything as it is; when only one form remains, it is
					// removed and no page is made current.
					int index = DynamicForms.size()-1;
					if(index >= 0){
						DynamicForms.remove(index);
						index = DynamicForms.size()-1;
						if(index >= 0){
							SetCurrentDynamicForm(DynamicForms.get(index));
							viewFlipper.showPrevious();
						}
					}
				} catch (ArrayIndexOutOfBoundsException e) {
				}
				
			}
		});
	}
	
	 // 在主线程中移除最后一个视图（延迟到退出动画之后）
	 static final Handler handler = new Handler() {  
         // Message 1 removes the flipper's top child; any other value is ignored.
         public void handleMessage(Message msg) {   
             switch (msg.what) {    
             case 1:
                 viewFlipper.removeViewAt(viewFlipper.getChildCount() - 1);
                 break;
             }   
             super.handleMessage(msg);   
         }   
         };

	public static void RemoveView() {
        // Waits 600 ms, the same delay ShowBack relies on, and then posts message 1 to the
        // handler.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
           public void run() { 
               Message message = new Message();   
               message.what = 1;
               handler.sendMessage(message);
           } 
       }; 
       timer.schedule(task, 600);  
   }

	public static void ClearDynamicForms() {
		// Only the form list is replaced; the flipper's children and currentDynamicForm stay as
		// they are.
		DynamicForms = new ArrayList<DynamicForm>();
	}

}

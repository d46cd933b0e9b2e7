/*
 * Builds a native Android screen on command from a page's JavaScript. Each exposed Create method
 * makes one view, records it in the views map under the script's id, and attaches it on the UI
 * thread to a parent chosen by GetParentView. The script announces pending children through
 * AddChildCount, and each creation reports back through ChildAdded. When the count returns to
 * zero, CheckChildCount makes the page run its main script and then RunPrevCallback, which
 * finishes the form. RunTask and RunJS carry calls back into the WebView as Element.RunTask
 * scripts, and GetView lets ids resolve across the forms in Html.DynamicForms.
 */
package zaltenix.iasst.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.controls.views.Controls;
import zaltenix.iasst.controls.views.ZaltenixActionSheet;
import zaltenix.iasst.controls.views.ZaltenixBaseListView;
import zaltenix.iasst.controls.views.ZaltenixBaseView;
import zaltenix.iasst.controls.views.ZaltenixButton;
import zaltenix.iasst.controls.views.ZaltenixCheckBox;
import zaltenix.iasst.controls.views.ZaltenixColumnView;
import zaltenix.iasst.controls.views.ZaltenixDateTextView;
import zaltenix.iasst.controls.views.ZaltenixEditText;
import zaltenix.iasst.controls.views.ZaltenixGridPageView;
import zaltenix.iasst.controls.views.ZaltenixGridView;
import zaltenix.iasst.controls.views.ZaltenixImageFlipperView;
import zaltenix.iasst.controls.views.ZaltenixImageSlideView;
import zaltenix.iasst.controls.views.ZaltenixImageTabView;
import zaltenix.iasst.controls.views.ZaltenixImageView;
import zaltenix.iasst.controls.views.ZaltenixImagesview;
import zaltenix.iasst.controls.views.ZaltenixListView;
import zaltenix.iasst.controls.views.ZaltenixListViewCell;
import zaltenix.iasst.controls.views.ZaltenixLoadingView;
import zaltenix.iasst.controls.views.ZaltenixPageIndexView;
import zaltenix.iasst.controls.views.ZaltenixPopupView;
import zaltenix.iasst.controls.views.ZaltenixRelativeLayout;
import zaltenix.iasst.controls.views.ZaltenixRowView;
import zaltenix.iasst.controls.views.ZaltenixScrollView;
import zaltenix.iasst.controls.views.ZaltenixTabView;
import zaltenix.iasst.controls.views.ZaltenixTextView;
import zaltenix.iasst.controls.views.ZaltenixTitleBar;
import zaltenix.iasst.controls.views.ZaltenixWebColumnView;
import zaltenix.iasst.controls.views.ZaltenixWebView;
import zaltenix.iasst.controls.views.ZaltenixZoomImageView;
import zaltenix.iasst.device.location.ZaltenixMapMainView;
import zaltenix.iasst.dynamic.adapter.DynamicBaseView;
import zaltenix.iasst.dynamic.adapter.T1Bridge;
import zaltenix.iasst.dynamic.net.Http;
import zaltenix.iasst.dynamic.net.TCP;
import zaltenix.iasst.dynamic.net.UDP;
import zaltenix.iasst.t1.controller.T1Controller;
import zaltenix.iasst.t1.controller.T1ListController;

public class DynamicForm {
	
	private Activity activity;
	public DynamicView dynamicView;		
	/**
	 * Points at this object; the anonymous Runnable classes use it to reach this form's fields and
	 * webView.
	 */
	private final DynamicForm self;
	public String folderName;//资源所在的文件夹
	public String moduleName;//模块名字
	public String loadFormCallbackTaskID;//loadForm后，js执行完后返回的taskid
	public DynamicForm prevDynamicForm;//上一个webview
	private WebView webView;
	/**
	 * Maps the script's element ids to the views made for them. Entries are written on the calling
	 * thread before the attach is queued, so a later call naming the same id finds the view even
	 * while it is not yet on screen. A repeated id replaces the earlier entry.
	 */
	public Map<String,View> views=new HashMap<String,View>();
	/**
	 * Children announced by the script minus those created. CheckChildCount acts when it reaches
	 * zero, so each AddChildCount must be matched by one ChildAdded.
	 */
	private int childcount;
	public String htmlName;
	public WebView offLineWebView;

	/**
	 * Used for a form loaded from a page: once every child has been made, RunPrevCallback runs the
	 * task id in the previous form.
	 */
	public DynamicForm(Activity _activity, DynamicView _dynamicView,
			WebView _webview, String _taskID, DynamicForm _prevDynamicForm,
			String _htmlName) {
		activity = _activity;
		dynamicView=_dynamicView;
		self = this;
		webView = _webview;
		loadFormCallbackTaskID = _taskID;
		prevDynamicForm = _prevDynamicForm;
		htmlName = _htmlName;
	}

	/**
	 * Leaves activity, dynamicView and the names unset, so this form can only serve calls that
	 * touch nothing but webView, such as RunJS and RunTask.
	 */
	public DynamicForm(WebView _webview) {
		self = this;
		webView = _webview;
	}
	
	/**
	 * Methods marked JavascriptInterface are called by the page on the WebView's bridge thread,
	 * not the UI thread, which is why view changes go through runOnUiThread. The string
	 * "undefined" is treated like null, so a missing script value leaves the view without text.
	 */
	@JavascriptInterface
	public void CreateTextView(String text, String id,
			String parentID, String taskID, boolean addFirst, int fontsize,
			String frame) {
		ZaltenixTextView tv = new ZaltenixTextView(activity);
		if (text != null && !text.equals("undefined"))
			tv.setText(text);
		AddView(id,parentID,tv, taskID);
	}

	@JavascriptInterface
	public void CreateButton(String text, String id, String pid,
			String taskID, boolean addFirst, String src, String eid, String frame) {
		ZaltenixButton tv = new ZaltenixButton(activity);
		if (text != null && !text.equals("undefined"))
			tv.setText(text);
		if (src != null && !src.equals("undefined"))
			tv.SetSrc(src);
		AddView(id,pid,tv, taskID);
	}

	@JavascriptInterface
	public void CreateEditView(String text, String id,
			String parentID, String taskID, boolean addFirst, String eid, String frame) {
		ZaltenixEditText tv=Controls.CreateEditText(activity);
		if (text != null && !text.equals("undefined"))
			tv.setText(text);
		AddView(id,parentID,tv, taskID);
	}
	

	@JavascriptInterface
	public void CreateEditDateView(String text, String id,
			String parentID, String taskID, boolean addFirst, String eid, String frame) {
		ZaltenixDateTextView tv = new ZaltenixDateTextView(activity);
		if (text != null && !text.equals("undefined"))
			tv.setText(text);
		AddView(id, parentID, tv, taskID);
	}
	@JavascriptInterface
	public void CreateEditBox(String text, String id,
			String parentID, String taskID, boolean addFirst, String eid, String frame) {
		ZaltenixEditText tv=Controls.CreateEditText(activity);
		// Together these lines make the field a multi-line box: text starts at the top and wraps
		// instead of scrolling sideways.
		tv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		tv.setGravity(Gravity.TOP);
		tv.setSingleLine(false);
		tv.setHorizontallyScrolling(false);
		if (text != null && !text.equals("undefined"))
			tv.setText(text);
		AddView(id,parentID,tv, taskID);
	}

	@JavascriptInterface
	public void CreateTabView(String id, String aid, String taskID,
			boolean addFirst, String frame) {
		ZaltenixTabView tab = new ZaltenixTabView(activity);
		AddView(id, aid, tab, taskID);
	}

	@JavascriptInterface
	public void RemoveAllElements(String id) {
		// The id must name a ViewGroup, which GetView may find in another form; when nothing
		// matches, nothing is cleared.
		final ViewGroup v = (ViewGroup) GetView(id);
		if (v != null)
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					v.removeAllViews();
				}
			});
	}

	/**
	 * Synchronized like ChildAdded, so both change the one count under this form's lock.
	 */
	@JavascriptInterface
	public synchronized void AddChildCount() {
		childcount++;
	}

	// a child is made: once the last one is, the page's script runs
	synchronized void ChildAdded() {
		childcount--;
		CheckChildCount();
	}

	@JavascriptInterface
	public void SetTitleBar(String text, String id,
			String parentID) {
		final View v;
		// A SystemInfo.IsPad of 0 selects the phone title bar and any other value the pad one; the
		// bar is added with no task.
		if(SystemInfo.IsPad==0)
			v= Controls.CreateTitleBar(activity,text);
		else
			v= Controls.CreatePadTitleBar(activity,text);
		
		AddView(id,parentID,v);
	}

	@JavascriptInterface
	public void CreateTitleBarItem(String text, String src,
			String id, String parentID, String align, String eid) {
		// parentID must name a title bar stored in this form. The item button it returns is stored
		// under id and counted as created at once, because it does not go through AddView.
		View v = views.get(parentID);
		ZaltenixTitleBar b = (ZaltenixTitleBar) v;
		views.put(id, b.SetButton(src, align));
		ChildAdded();

	}

	@JavascriptInterface
	public void CreateBackItem(String id, String parentID) {
		View v = views.get(parentID);//直接从views中读取
		final Button back;
		if(SystemInfo.IsPad==0)
			back= Controls.CreateTitleBarBackButton(activity);
		else
			back= Controls.CreatePadTitleBarBackButton(activity);
		// Under a title bar, the bar installs the back button and it is counted here. Under any
		// other parent it goes through AddView, which counts it after the attach on the UI thread.
		// Either way a click calls Html.ShowBack.
		if (v instanceof ZaltenixTitleBar) {//如果可以是从titlebar创建的backbutton
			ZaltenixTitleBar b = (ZaltenixTitleBar) v;
			b.SetBackButton(back);
			views.put(id, back);
			ChildAdded();
		} else {
			AddView(id, parentID, back);
		}
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Html.ShowBack();
			}
		});
	}

	public void AddTask() {

	}

	@JavascriptInterface
	public void CreateCheckBox(String text, String id,
			String parentID, String taskID, boolean addFirst, String src,
			final String offsrc, String frame) {
		ZaltenixCheckBox v = new ZaltenixCheckBox(activity);
		AddView(id,parentID,v, taskID);

	}

	@JavascriptInterface
	public void CreateListView(String id, String pid,
			String taskID, boolean addFirst, String src, String letter, String frame) {
		ZaltenixListView v=Controls.CreateListView(activity);
		// Only a letter of "1" turns on the letter index.
		if(letter.equals("1"))
			v.showLetterView =true;
		AddView(id,pid,v,taskID);
	}
	
	@JavascriptInterface
	public void CreateGridView(String id, String pid,
			String taskID, boolean addFirst, String src,String frame) {
		ZaltenixGridView v=Controls.CreateGridView(activity);
		AddView(id,pid,v,taskID);
	}

	@JavascriptInterface
	public void CreateListViewCell(String id, final String pid,
			String rowHeight, String html) {
		final ZaltenixListViewCell ll = new ZaltenixListViewCell(activity);
		// rowHeight must be a decimal integer, or parseInt throws. A negative value is kept as it
		// is, while a value such as 44 is converted from dip to pixels for the cell's context.
		int h = Integer.parseInt(rowHeight);
		if (h < 0)
			ll.rowHeight = h;
		else
			ll.rowHeight = DynamicBaseView.dip2px(ll.getContext(), h);
		// The cell is not added to a layout. It becomes the parent list's cell and the list is
		// re-initialised on the UI thread; if pid names no list view, the cell is only stored.
		final View v = views.get(pid);
		if (v instanceof ZaltenixBaseListView){
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					((ZaltenixBaseListView) v).cell = ll;
					((ZaltenixBaseListView) v).Init();
				}
			});
		}
		views.put(id, ll);
		ChildAdded();
	}

	@JavascriptInterface
	public void CreateImageView(String src, String id,
			String parentID, String taskID, boolean addFirst, int width,
			int height, String model, String round, String frame) {
		ZaltenixImageView image = new ZaltenixImageView(activity);
		if (model != null && !model.equals("undefined"))
			image.SetScalcType(model);
		// Only "1" makes the image round; the scale model is applied only when present.
		image.isround=round.equals("1");
		image.SetSrc(src);
		AddView(id,parentID,image, taskID);
	}
	
	@JavascriptInterface
	public void CreateZoomImageView(String src, String id,
			String parentID, String taskID, boolean addFirst, int width,
			int height, String model, String round, String frame) {
		ZaltenixZoomImageView image = new ZaltenixZoomImageView(activity);
		AddView(id,parentID,image, taskID);
	}
	@JavascriptInterface
	public void CreateBaseView(String id, String parentID,
			String taskID, boolean addFirst, String frame) {
		ZaltenixBaseView layout = new ZaltenixBaseView(activity);
		AddView(id,parentID, layout,taskID);
	}

	@JavascriptInterface
	public void CreateScrollView(String id, String parentID,
			String taskID, boolean addFirst, String frame) {
		ZaltenixScrollView layout = new ZaltenixScrollView(activity);
		AddView(id,parentID, layout,taskID);
	}

	@JavascriptInterface
	public void CreatePopupView(String id, String pid,String taskID,boolean addfirst,
			String parentID,String xoff,String yoff) {
		// The popup keeps the id it is shown against in parendID and its x and y offsets, which
		// must be integers. It is stored and counted here but not attached to any parent.
		ZaltenixPopupView v= new ZaltenixPopupView(activity);
		v.parendID=parentID;
		v.xoff=Integer.parseInt(xoff);
		v.yoff=Integer.parseInt(yoff);
		views.put(id, v);
		ChildAdded();
	}
	@JavascriptInterface
	public void CreateRelativeView(String id, String parentID,
			String taskID, boolean addFirst, String frame) {
		ZaltenixRelativeLayout layout = new ZaltenixRelativeLayout(activity);
		// Fills the parent in both directions, using RelativeLayout params whatever the parent is.
		layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		AddView(id, parentID, layout, taskID);
	}

	@JavascriptInterface
	public void CreateRow(String splitline, String id,
			String aid, String taskID, boolean addFirst, String frame) {
		ZaltenixRowView ll = new ZaltenixRowView(activity);
		AddView(id,aid, ll, taskID);
	}

	@JavascriptInterface
	public void CreateColumn(String splitline, String id,
			String pid,  String taskID, boolean addFirst, String frame) {
		ZaltenixColumnView ll = new ZaltenixColumnView(activity);
		AddView(id,pid, ll,taskID);
	}

	@JavascriptInterface
	public void CreateWebColumnView(String id, String aid,
			String taskID, boolean addFirst,String param) {
		ZaltenixWebColumnView wcv = new ZaltenixWebColumnView(activity);
		AddView(id, aid, wcv, taskID);
	}
	
	@JavascriptInterface
	public void CreatePageIndexView(String id, String aid,
			String taskID, boolean addFirst) {
		ZaltenixPageIndexView wcv = new ZaltenixPageIndexView(activity);
		AddView(id, aid, wcv, taskID);
	}
	

	@JavascriptInterface
	public void HideLoading() {
		// Shows the content of every open form, not just this one.
		for (DynamicForm df : Html.DynamicForms) {
			df.dynamicView.ShowContentView();
		}
	}

	/**
	 * 在当前视图内加载新的form，可以重新加载一个模块
	 * 
	 * @param aurl
	 * @param name
	 * @param taskid
	 * @param isShowLoading
	 */
	@JavascriptInterface
	public void LoadForm(String aurl, String name, String taskid,
			boolean isShowLoading) {
		// Passes name for both name arguments of Html.LoadFromModule, together with this form and
		// the callback task id.
		Html.LoadFromModule(aurl, name, name, taskid, this,
				isShowLoading, true);
	}

	@JavascriptInterface
	public void LoadHtml(String html, String name, String taskid,
			boolean isShowTransition) {
		T1Html.LoadHtml(html, name, taskid, isShowTransition);
	}

	@JavascriptInterface
	public void InitHtml(String html) {
		T1Html.InitHtml(html);
	}

	@JavascriptInterface
	public void OffLineHtml(String html) {
		T1Html.OffLineHtml(html);
	}

	@JavascriptInterface
	public void LoadBack(int level, String taskID) {
		Html.Back(level, taskID);
	}

	@JavascriptInterface
	public void LoadModule(final String name,final String taskID) {
		// Runs off the bridge thread, so that reading or building a module script does not hold up
		// the page's call.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The five known names take a preloaded script; an empty or null one, or any other
				// name, falls back to Html.GetModuleJS. The script then runs in the main form
				// followed by the task: name "Apps" with taskID "t7" runs Html.AppsModuleString +
				// "Element.RunTask('t7');". An empty result runs nothing.
				String js = "";
				if ("News".equals(name))
					js = Html.NewsModuleString;
				if ("Lore".equals(name))
					js = Html.LoreModuleString;
				if ("Apps".equals(name))
					js = Html.AppsModuleString;
				if ("Circle".equals(name))
					js = Html.CircleModuleString;
				if ("Myself".equals(name))
					js = Html.MyselfModuleString;
				if (js == null || js.equals(""))
					js = Html.GetModuleJS(name);
				if (js.length() > 0) {
					Html.mainDynamicForm.RunJS(js + "Element.RunTask('"
							+ taskID + "');");
				}
			}
		}).start();
	}
	
	@JavascriptInterface
	public void RunT1App(final String name,final String title){
		// The controller is built and shown on the UI thread; both T1 launchers call ShowView
		// before Init.
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				T1ListController t1=new T1ListController(name);
				t1.ShowView(title);
				t1.Init();
			}
		});
	}

	@JavascriptInterface
	public void RunT1AppFromCreate(final String name,final String title){
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				T1Controller t1=new T1Controller(name);
				t1.ShowView();
				t1.Init();
			}
		});
	}
	
	@JavascriptInterface
	public void SetT1Config(String url,String t1){
		zaltenix.iasst.t1.app.SystemInfo.Init(url,t1);
	}
	
	@JavascriptInterface
	public void AddScript(String url) {

	}

	@JavascriptInterface
	public void RunInMainView(String js) {
		Html.mainDynamicForm.RunJS(js);
	}

	@JavascriptInterface
	public void Logout() {
		// Stops the TCP, UDP and Http waits, whereas Login restarts only the TCP one, for the
		// given account.
		TCP.StopWaiting();
		UDP.StopBackgroundWaiting();
		Http.StopBackgroundWaiting();
	}

	@JavascriptInterface
	public void Login(String account) {
		TCP.BeginWaiting(account);
	}

	@JavascriptInterface
	@SuppressLint("NewApi")
	public ZaltenixActionSheet CreateActionSheet(String id,
			String parentID, String confirmTitle, String cancelTitle,
			String otherTitles) {
		// An empty otherTitles passes null to the sheet; otherwise it is split on commas, so
		// "Copy,Share" becomes {"Copy", "Share"}.
		final String[] OtherTitles = (otherTitles.isEmpty()) ? null : otherTitles.split(",");
		
		ZaltenixActionSheet actionsheet = new ZaltenixActionSheet(activity,
				dynamicView.contentView, confirmTitle, cancelTitle, OtherTitles);
		
			// The sheet is stored and counted as created without being attached, and the object
			// itself is returned to the caller.
			views.put(id, actionsheet);
			ChildAdded();
		return actionsheet;
	}
	
	@JavascriptInterface
	public void CreateImagesView(String url,String id,
			String pid, String taskID, boolean addFirst, String frame) {

		ZaltenixImagesview images= new ZaltenixImagesview(activity);
		if (url != null && !url.equals("undefined"))
			images.AddImage(url,"");
		AddView(id, pid, images, taskID);
		
	}
	
	@JavascriptInterface
	public void CreateImageTabView(String id,
			String pid,  String taskID, boolean addFirst, String frame) {
		ZaltenixImageTabView images= new ZaltenixImageTabView(activity);
		AddView(id,pid,images, taskID);
		
	}
	
	@JavascriptInterface
	public void CreateLoadingView(String id,
			String parentID,  String taskID, String frame) {
		ZaltenixLoadingView lv=new ZaltenixLoadingView(activity);
		AddView(id,parentID,lv,taskID);
	}
	
	@JavascriptInterface
	public void CreateWebView(String id, String pid, String src,String taskID, boolean addFirst, int fontsize, String frame){
		activity.runOnUiThread(new Runnable(){
		@Override
		public void run() {
			// Built entirely inside the UI-thread runnable, because a WebView must be created and
			// used on that thread.
			ZaltenixWebView wv=new ZaltenixWebView(self.activity,fontsize);
			// The host URL is the hostUrl field of the stored T1 data JSON. If parsing fails, the
			// URL stays empty and T1.HostUrl is set to ''.
			String t1data=LocalData.GetT1Data();
			String url="";
			try {
				url = new JSONObject(t1data).getString("hostUrl");
				Log.i("js", "get t1 url "+url);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Injects the bridge script and the host URL, then exposes a T1Bridge object to this
			// view's pages under the name "T1Bridge".
			wv.loadUrl("javascript:"+Html.T1BridgeJS+ "T1.HostUrl='"+url+"';");
			wv.addJavascriptInterface(new T1Bridge(), "T1Bridge");
			AddView(id,pid,wv,taskID);
			
		}});
	}
	
	@JavascriptInterface
	public void CreateMapView(String id, String pid, String taskID, String frame){
		ZaltenixMapMainView mapMainView = new ZaltenixMapMainView(self.activity);
		AddView(id,pid,mapMainView,taskID);
	}
	
	@JavascriptInterface
	public void CreateGridPageView(String id,String aid,String taskID,
			String width, String height,String column,String row,String imageSize,String fontSize,String dotSize){
		// Each count stays 0 when its string is "undefined" in any letter case, or empty: column
		// "4" with row "undefined" gives c 4 and r 0. height is parsed without this check, and the
		// width passed is SystemInfo.width.
		int c = 0;
		int r = 0;
		int imagesize = 0;
		int fontsize = 0;
		int dotsize = 0;
		if(!column.equalsIgnoreCase("undefined") && column.length()>0){
			c = Integer.parseInt(column);
		}
		if(!row.equalsIgnoreCase("undefined") && row.length()>0){
			r = Integer.parseInt(row);
		}
		if(!imageSize.equalsIgnoreCase("undefined") && imageSize.length()>0){
			imagesize = Integer.parseInt(imageSize);
		}
		if(!fontSize.equalsIgnoreCase("undefined") && fontSize.length()>0){
			fontsize = Integer.parseInt(fontSize);
		}
		if(!dotSize.equalsIgnoreCase("undefined") && dotSize.length()>0){
			dotsize = Integer.parseInt(dotSize);
		}
		ZaltenixGridPageView gp = new ZaltenixGridPageView(activity,SystemInfo.width, Integer.parseInt(height),c,r,imagesize,fontsize,dotsize);
		
		AddView(id,aid,gp,taskID);
	}
	
	@JavascriptInterface
	public void CreateImageFlipperView(String id,
			String parentID,  String taskID, boolean addFirst, String frame) {
		ZaltenixImageFlipperView imgfView=new ZaltenixImageFlipperView(activity);
		AddView(id,parentID,imgfView,taskID);
	}
	
	@JavascriptInterface
	public void CreateImageSlideView(String id,String parentID,String taskID,boolean addFirst,String frame){
		ZaltenixImageSlideView imgfView = new ZaltenixImageSlideView(activity);
		AddView(id, parentID, imgfView, taskID);
	}
	

	public void AddView(String id, String pid, View v) {
		AddView(id, pid, v, null);
	}

	public void AddView(String id, String pid, View v, String taskID) {
		// If GetParentView returns null, the view is dropped: nothing is stored, attached or
		// counted.
		final ViewGroup parent = GetParentView(pid);
		if (parent != null) {
			views.put(id, v);
			// tag is the id without its first and last "_" segments
			String[] vid=id.split("_");
			// For example, "form_title_3" gives "title", while an id with no "_", such as "logo",
			// keeps the whole id as its tag. replace removes every occurrence of each piece, not
			// only the ones at the ends.
			if(vid.length>0)
				v.setTag(id.replace(vid[0]+"_","").replace("_"+vid[vid.length-1],""));
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					parent.addView(v);
					ChildAdded();
					if (taskID != null && !taskID.equals("undefined"))
						RunTask(taskID);
				}
			});
		}
	}

	public void CheckChildCount() {
		// Runs the page's main script only once no announced child is pending. With no T1 form
		// open, iAsst.RunScript runs 'iasstscript' in this page; otherwise the text from
		// iAsst.GetScript goes to RunInMainWebView and runs in the T1 form. Either way, a script
		// error is only logged, and the page then calls DynamicForm.RunPrevCallback.
		if (self.childcount == 0) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (T1Html.currentDynamicForm == null){
						self.webView.loadUrl("javascript:Log.Show('RunT1ViewScript start "+htmlName+"');try{iAsst.RunScript('iasstscript');}catch(e){Log.Show('load iasstscript error ' + e);};DynamicForm.RunPrevCallback();Log.Show('RunT1ViewScript end');");
					}
					else
						self.webView.loadUrl("javascript:Log.Show('RunT1ViewScript start "+htmlName+"');try{DynamicForm.RunInMainWebView(iAsst.GetScript());}catch(e){Log.Show('load iasstscript error ' + e);};DynamicForm.RunPrevCallback();Log.Show('RunT1ViewScript end');");
				}
			});
		}

	}
	
	@JavascriptInterface
	public void RunInMainWebView(String js){
		// Appends this form's callback task, so the T1 form runs the script and then
		// Element.RunTask for loadFormCallbackTaskID.
		T1Html.currentDynamicForm.RunJS(js + "Element.RunTask('"
				+ loadFormCallbackTaskID + "');");
	}

	@JavascriptInterface
	public void RunPrevCallback() {
		// The previous form gets its callback task only when both it and the task id are set. The
		// content is shown and Html.HtmlFinish is told in every case.
		if (self.loadFormCallbackTaskID != null && self.prevDynamicForm != null)
			self.prevDynamicForm.RunTask(self.loadFormCallbackTaskID);
		self.dynamicView.ShowContent();
		Html.HtmlFinish(self);
	}

	public ViewGroup GetParentView(String pid) {
		ViewGroup parent;
		// An id ending in "_" goes through GetView, so it may resolve to another form's view or to
		// null. A missing or "undefined" id means the content view, as does any id this form has
		// not stored.
		if (pid != null && pid.endsWith("_"))
			parent = (ViewGroup) GetView(pid);
		else if (pid == null || pid.equals("undefined")) {
			parent = dynamicView.contentView;
		} else {
			parent = (ViewGroup) views.get(pid);
			if (parent == null)
				parent = dynamicView.contentView;
		}
		return parent;
	}

	public void RunTask(String taskID) {
		RunTask(taskID, null);
	}

	public void RunTask(String taskID, String param) {
		// Without param the call is Element.RunTask('t3'); with param "1,'x'" it becomes
		// Element.RunTask('t3', [1,'x']). param must therefore be a comma-separated list of script
		// values.
		if (param == null)
			RunJS("Element.RunTask('"+taskID+"');");
		else
			RunJS("Element.RunTask('"+taskID+"', [" + param + "]);");
	}

	public void RunJS(final String js) {
		// With Html.activity set, the script is posted to the UI thread; without it, loadUrl runs
		// on the calling thread. An OutOfMemoryError leads to one garbage collection and a single
		// retry; a second one is swallowed and the script does not run.
		if (Html.activity != null) {
			Html.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						self.webView.loadUrl("javascript:" + js);
					} catch (OutOfMemoryError ex) {
						System.gc();
						try {
							self.webView.loadUrl("javascript:" + js);
						} catch (OutOfMemoryError ex1) {

						}
					}

				}
			});
		} else {

			try {
				self.webView.loadUrl("javascript:" + js);
			} catch (OutOfMemoryError ex) {
				System.gc();
				try {
					self.webView.loadUrl("javascript:" + js);
				} catch (OutOfMemoryError ex1) {

				}
			}

		}
	}

	public View GetView(String id) {		
		View v=null;
		try{
			v=views.get(id);
			// Keys are matched by substring, so "btn" finds "page_btn_2". Within one form, which
			// matching key wins depends on HashMap order. A ConcurrentModificationException raised
			// while another thread changes a map makes the lookup return null.
			if(v==null){
				// search the other forms, newest first, for a key containing the id
				for (int i = Html.DynamicForms.size() - 1; i >= 0; i--) {
					DynamicForm df = Html.DynamicForms.get(i);
					boolean isFound = false;
					for (String j : df.views.keySet()) {
						if (j.contains(id)) {
							isFound = true;
							v = df.views.get(j);
							break;
						}
					}

					if (isFound)
						break;
				}
			
			}
		}catch(ConcurrentModificationException ex){
			v=null;
		}
		return v;
	}

	public WebView GetWebView() {
		WebView wv = null;
		// Searches Html.currentDynamicForm, not this form, and returns its first WebView in
		// HashMap order, or null.
		for (String key : Html.currentDynamicForm.views.keySet()) {
			View v = Html.currentDynamicForm.views.get(key);
			if (v instanceof WebView) {
				wv = (WebView) v;
				break;
			}
		}
		return wv;
	}
	
	public static WebView GetCurrentWebView()
	{
		// Prefers a WebView element of the current form. Failing that, it takes the T1 form's own
		// WebView when one is open, else the current form's own WebView.
		WebView wv=Html.currentDynamicForm.GetWebView();
		if(wv==null){
			if(T1Html.currentDynamicForm==null)
				wv=Html.currentDynamicForm.webView;
			else
				wv=T1Html.currentDynamicForm.webView;
		}
		return wv;
	}
}

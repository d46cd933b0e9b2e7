/*
 * Drives a list screen. Init requests the template, the user permissions and the create data
 * through callbacks, and GetList appends rows; InitFinish runs once all four init flags are set.
 * Each loaded T1Model becomes a T1DisplayController row and registers this controller as an update
 * view, so Update redraws the list and Add clears and reloads it. ShowView must run before Init,
 * because the callbacks use t1ListView. After InitFinish, the template's list buttons are added
 * according to permission marks, and each button either posts to the server or opens a dialog
 * controller.
 */
package zaltenix.iasst.t1.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.adapter.T1ListViewAdapter;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.app.T1Log;
import zaltenix.iasst.t1.database.T1HttpDatabaseResult;
import zaltenix.iasst.t1.model.T1AppModel;
import zaltenix.iasst.t1.model.T1ButtonModel;
import zaltenix.iasst.t1.model.T1DialogButtonModel;
import zaltenix.iasst.t1.model.T1DialogModel;
import zaltenix.iasst.t1.model.T1ListModel;
import zaltenix.iasst.t1.model.T1Model;
import zaltenix.iasst.t1.view.IT1ListView;
import zaltenix.iasst.t1.view.IT1UpdateView;
import zaltenix.iasst.t1.view.T1ListView;

public class T1ListController implements IT1UpdateView {
	/**
	 * Keeps a reference to this controller for the anonymous runnables, where this means the
	 * runnable.
	 */
	final T1ListController self;
	public T1ListController(String name)
	{
		// This writes a static field on T1Controller, so each new list controller overwrites the
		// shared value.
		T1Controller.name=name;
		self=this;
		model=new T1ListModel(name);
		this.name=name;
	}
	String name;
	IT1ListView t1ListView;
	T1ListModel model;
	// load flags: list, template, user permission, create object
	int []init=new int[4];
	/**
	 * Set by InitFinish. GetList checks it so that later page loads do not run InitFinish again.
	 */
	boolean initFinish;
	public void Init(){
		// The list is requested only after the template arrives, and only if no list has loaded
		// yet.
		if(init[1]==0)
		{
			model.GetTemplate(new BaseRunnable(){public void run() {
				if(init[0]==0){
					GetList(null);
				}
				init[1]=1;
				// Each callback checks all four flags, so whichever request finishes last triggers
				// InitFinish.
				if(init[0]!=0&&init[1]!=0&&init[2]!=0&&init[3]!=0)
				{
					InitFinish();
				}
		}}, new BaseRunnable(){public void run() {
			T1HttpDatabaseResult result=(T1HttpDatabaseResult) data;
			// On failure init[1] stays 0, so the next Init call requests the template again.
			if(result!=null&&result.error.length()>0)
			{
				T1Log.Show(result.error);
			}
			else {
				T1Log.Show("获取数据模板出现错误");
			}
	}});
		}
		else if(init[0]==0)
		{
			//模板已有而列表未取到时（重试）再取列表
			GetList(null);
		}
		// Permissions and create data are requested in parallel with the template, without waiting
		// for it.
		if(init[2]==0)
		{
			model.GetUserPermission(new BaseRunnable(){public void run() {
				init[2]=1;
				if(init[0]!=0&&init[1]!=0&&init[2]!=0&&init[3]!=0)
				{
					InitFinish();
				}
		}}, new BaseRunnable(){public void run() {
			// The error view's retry calls Init, which repeats only the requests whose flag is
			// still 0.
			InitError("获取用户权限出现错误");
	}});
		}
		if(init[3]==0)
		{
			model.GetCreateObject(null, new BaseRunnable(){public void run() {
				init[3]=1;
				if(init[0]!=0&&init[1]!=0&&init[2]!=0&&init[3]!=0)
				{
					InitFinish();
				}
		}}, new BaseRunnable(){public void run() {
			InitError("获取创建数据出现错误");
	}});
		}
	}
	public void GetList(String filter)
	{
		model.GetList(new BaseRunnable(){public void run() {
			List<T1Model> list=(List<T1Model>)data;
			for(T1Model m: list){
				T1DisplayController ctler=new T1DisplayController(m);
				// Rows share the list model's mobile layout instead of loading their own.
				ctler.model.mobileLayoutModel=self.model.mobileLayoutModel;
				// Both this controller and the row are registered, so a model change redraws the
				// list and the row.
				m.AddUpdateView(self);
				m.AddUpdateView(ctler);
				adapter.AddData(ctler);
			}
			adapter.notifyDataSetChanged();
			// A batch of exactly 10 sets a runnable that fetches the next batch. A batch of 7 sets
			// null, leaving no next-page action.
			if(list.size()==10)
			{
				moreRunnable=new Runnable(){public void run() {
					GetList(null);
				}};
			}
			else {
				moreRunnable=null;
			}
			t1ListView.Binding(moreRunnable,adapter);
			self.init[0]=1;
			if(!initFinish&&self.init[0]!=0&&self.init[1]!=0&&self.init[2]!=0&&self.init[3]!=0)
			{
				InitFinish();
			}
			
		}}, new BaseRunnable(){public void run() {
			// On error the view is bound again with the previous runnable. The error view appears
			// only when no rows exist; otherwise loaded rows stay and only a message is shown.
			t1ListView.Binding(moreRunnable,adapter);
			
			if(adapter.datas.size()==0)
			{
				InitError("获取列表数据出错");
			}else{
				T1Log.Show("获取列表数据出错");
			}
		}}, new BaseRunnable(){public void run() {
			t1ListView.Binding(moreRunnable,adapter);
			
			if(adapter.datas.size()==0)
			{
				InitError("获取列表数据超时");
			}else{
				T1Log.Show("获取列表数据超时");
			}
	}});
	}
	public void InitFinish(){
		// The flag is set first so that GetList callbacks arriving during this setup skip
		// InitFinish.
		initFinish=true;
		AddButtons();
		t1ListView.InitFinish(adapter,model);
		t1ListView.SetRemoveButtonClick(new Runnable(){public void run() {
			String ids=adapter.GetSelectedIDs();
			// With no rows selected, only a message is shown and no request is sent.
			if(ids.length()==0)
			{
				T1Log.Show("请选择删除的数据");
			}
			else {
				T1Log.Show("正在处理删除操作");
				model.Remove(ids, new BaseRunnable(){public void run() {
					// Rows are removed locally only after the server confirms the delete.
					adapter.RemoveSelected();
				}}, new BaseRunnable(){public void run() {
					T1Log.Show("删除失败");
			}});
				
			}
	}});
	}
	public void InitError(String text){
		T1Log.Show(text);
		t1ListView.ShowErrorView(new Runnable(){public void run() {
			Init();
	}});
	}
	public void ShowView(final String title) {
		t1ListView= new T1ListView();
		t1ListView.Show(name,title, new Runnable(){public void run() {
			// The new-record screen reuses the template and create data already loaded, so it
			// needs no new fetch. Registering self lets an added record reach Add, which reloads
			// this list.
			T1Controller ctler=new T1Controller(name);
			T1Controller.current=ctler;
			ctler.model.createObject=model.createObject;
			ctler.model.templateModel=model.templateModel;
			ctler.model.templateObject=model.templateObject;
			ctler.model.mobileLayoutModel=model.mobileLayoutModel;
			ctler.model.AddUpdateView(self);
			ctler.ShowView();
			ctler.InitFinish();
			
		}}, new Runnable(){public void run() {
			// The search screen gets the same loaded template data.
			T1SearchListController slc=new T1SearchListController(name);
			slc.model.templateModel=model.templateModel;
			slc.searchModel.templateModel=model.templateModel;
			slc.searchModel.createObject=model.createObject;
			slc.searchModel.templateObject=model.templateObject;
			slc.searchModel.mobileLayoutModel=model.mobileLayoutModel;
			slc.ShowView(title);
		}});
	}
	T1ListViewAdapter adapter=new T1ListViewAdapter();
	public boolean isLoadingMore = false;
	Runnable moreRunnable=null;
	boolean isAddButton=false;
	public void AddButtons()
	{
		// Guards against adding the buttons twice if InitFinish runs again after a retry.
		if(!isAddButton){
		isAddButton=true;
		List<T1ButtonModel>tms=GetButtons();
		for(T1ButtonModel bm: tms)
		{
			if(bm.auth)
			{
				List<Integer>ms=model.GetUserPermissionItemMarks();
	  				for(int m:ms)
	  				{
	  					// All bits of the button mark must be present in one permission mark. For
	  					// example, mark 6 passes with 7 (7&6=6) and fails with 4 (4&6=4).
	  					if((bm.mark&m)==bm.mark)
	  					{
	  						AddMoreButton(bm);
	  						break;
	  					}
	  				}
			}
			else {
				AddMoreButton(bm);
			}
		}
	  	}
	}
	public List<T1ButtonModel> GetButtons(){
		return model.templateModel.listButtons;
	}
	public void AddMoreButton(final T1ButtonModel bm)
	{
		t1ListView.AddMoreButton(bm.title,new Runnable(){public void run() {
			String selectIDs=adapter.GetSelectedIDs();
			RequestParams values=new RequestParams();
			// Selected IDs are comma-joined, so a selection like "a,b" is rejected for
			// single-select buttons.
			if(bm.mustSelect||bm.singleSelect)
			{
				if(selectIDs.length()==0)
				{
					T1Log.Show("请选择进行处理的数据");
					return;
				}
				if(bm.singleSelect&&selectIDs.length()>0&&selectIDs.contains(","))
				{
					T1Log.Show("请选择一条数据进行处理");
					return;
				}
				// These two fixed button IDs go to the approve endpoints with idSet and skip the
				// generic event path.
				if(bm.id.equals("30D774CF-096F-4272-8C85-74B4F6E1E256")){
					values.put("idSet", selectIDs);
					PostApprove(values);
					return;
				}
				if(bm.id.equals("42B8F11E-32E0-40B3-A8B7-1E40AEC1839F")){
					values.put("idSet", selectIDs);
					PostUnApprove(values);
					return;
				}
			}
			// Buttons that do not require a selection reach this line with a possibly empty ID
			// string.
			values.put("idString", selectIDs);
			if(bm.dialog)
			{
				// Dialog buttons open a dialog controller, made current, instead of posting
				// directly.
				T1ListDialogController dc=new T1ListDialogController(name,bm.linkId,selectIDs,bm.id,bm.title);
				T1Controller.current=dc;
				dc.ShowView();
				dc.Init();
			}else {
				values.put("actionId", bm.id);
				PostListEvent(values);
			}			
	}});
	}
	public void PostApprove(RequestParams values)
	{
		T1Log.Show("正在处理");
		model.PostApprove(values, new BaseRunnable(){public void run() {
			T1HttpDatabaseResult result=(T1HttpDatabaseResult) data;
			// Even the success callback checks the error text, since a response can still carry
			// one.
			if(result.error.length()>0)
			{
				T1Log.Show(result.error);
			}
	}}, new BaseRunnable(){public void run() {
		T1HttpDatabaseResult result=(T1HttpDatabaseResult) data;
		if(result.error.length()>0)
		{
			T1Log.Show(result.error);
		}else {
			T1Log.Show("处理失败");
		}
}}, new BaseRunnable(){public void run() {
	T1Log.Show("处理超时");
}});
	}
	public void PostUnApprove(RequestParams values)
	{
		T1Log.Show("正在处理");
		model.PostUnApprove(values, new BaseRunnable(){public void run() {
			T1HttpDatabaseResult result=(T1HttpDatabaseResult) data;
			if(result.error.length()>0)
			{
				T1Log.Show(result.error);
			}
	}}, new BaseRunnable(){public void run() {
		T1HttpDatabaseResult result=(T1HttpDatabaseResult) data;
		if(result.error.length()>0)
		{
			T1Log.Show(result.error);
		}else {
			T1Log.Show("处理失败");
		}
}}, new BaseRunnable(){public void run() {
	T1Log.Show("处理超时");
}});
	}
	public void PostListEvent(RequestParams values)
	{
		T1Log.Show("正在处理事件");
		model.PostListEvent(values, new BaseRunnable(){public void run() {
			T1HttpDatabaseResult result=(T1HttpDatabaseResult) data;
			try {
				// A response with dialogData containing a message opens a dialog. Otherwise any
				// error text is shown. JSON errors are only printed.
				if(result.data!=null&&result.data.has("dialogData")&&result.data.getJSONObject("dialogData").has("message"))
				{
					T1DialogModel model=new T1DialogModel(result.data.getJSONObject("dialogData"));
					CreateDialog(model);
				}else if(result.error.length()>0)
				{
					T1Log.Show(result.error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}}, new BaseRunnable(){public void run() {
		T1HttpDatabaseResult result=(T1HttpDatabaseResult) data;
		if(result.error.length()>0)
		{
			T1Log.Show(result.error);
		}else {
			T1Log.Show("处理事件失败");
		}
}}, new BaseRunnable(){public void run() {
	T1Log.Show("处理事件超时");
}});
	}
	@Override
	public void Update(T1Model model) {
		adapter.notifyDataSetChanged();
	}
	@Override
	public void Add(T1Model model) {
		// Add discards all rows, sets the model flag back to "0" and reloads from the first batch.
		adapter.ClearData();
		this.model.flag="0";
		GetList(null);
	}
	public void CreateDialog(T1DialogModel model)
	{
		// SystemInfo.activity serves as the dialog context.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SystemInfo.activity);
        dialogBuilder.setTitle(model.title);
        dialogBuilder.setMessage(model.message);
		if(model.showClose)
		{
			dialogBuilder.setNegativeButton("关闭", null);
		}
        for(final T1DialogButtonModel buttonModel:model.buttons)
        {
        	DialogInterface.OnClickListener click=new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// "openBill" fetches one bill and opens it in a display controller. Any other
					// action opens a new list for itemType.
					if(buttonModel.actName.equals("openBill"))
					{
						self.model.GetBillById(buttonModel.itemType, buttonModel.billId, new BaseRunnable(){public void run() {
							if(data!=null)
							{
								T1Model m=(T1Model)data;
								T1DisplayController ctler=new T1DisplayController(m);
								ctler.ShowView();
								ctler.Init();
							}
					}}, new BaseRunnable(){public void run() {
						T1Log.Show("获取单据数据出错");
					}}, new BaseRunnable(){public void run() {
						T1Log.Show("获取单据数据超时");
					}});
					}
					else {
						// The title defaults to itemType and is replaced when fun.data holds a
						// found title.
						final BaseRunnable fun=new BaseRunnable(){public void run() {
							String title=buttonModel.itemType;
							if(data!=null)
							{
								title=data.toString();
							}
							T1ListController t1=new T1ListController(buttonModel.itemType);
							t1.ShowView(title);
							t1.Init();
						}};
						self.model.GetItems(new BaseRunnable(){public void run() {
							if(data!=null)
							{
								JSONArray array=(JSONArray)data;
								List<T1AppModel> items=CreateItems(array);
								if(items!=null)
								{
									String str=FindTitleByName(buttonModel.itemType, items);
									if(str!=null)
									{
										fun.data=str;
									}
								}
							}
							// fun runs after success, error or timeout alike, so the list always
							// opens, with the itemType title as the fallback.
							fun.run();
					}}, new BaseRunnable(){public void run() {
						T1Log.Show("获取所有应用出错");
						fun.run();
					}}, new BaseRunnable(){public void run() {
						T1Log.Show("获取所有应用超时");
						fun.run();
					}});
					}
				}};
        	//对话框最多三个按钮：第一个为中间按钮，其后为确定按钮，不显示关闭时再用关闭按钮的位置
        	if(buttonModel==model.buttons.get(0))
        		dialogBuilder.setNeutralButton(buttonModel.title, click);
        	else if(model.showClose||buttonModel==model.buttons.get(1))
        		dialogBuilder.setPositiveButton(buttonModel.title, click);
        	else
        		dialogBuilder.setNegativeButton(buttonModel.title, click);
        }
        AlertDialog dialog=dialogBuilder.create();
        dialog.show();
	}
	public List<T1AppModel> CreateItems(JSONArray array)
	{
		// A parse failure on any element returns null, discarding items already built.
		List<T1AppModel> items=new ArrayList<T1AppModel>();
		try {
			int len=array.length();
			for(int i=0;i<len;i++)
			{
				JSONObject object=array.getJSONObject(i);
				items.add(new T1AppModel(object));
			}
			return items;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	public String FindTitleByName(String name,List<T1AppModel> items)
	{
		// Searches depth-first, checking an item's own name before its children, and returns the
		// first matching title or null.
		for(T1AppModel item:items)
		{
			if(item.name.equals(name))
			{
				return item.title;
			}
			if(item.items!=null&&item.items.size()>0)
			{
				String str=FindTitleByName(name,item.items);
				if(str!=null)
				{
					return str;
				}
			}
		}
		return null;
	}
}

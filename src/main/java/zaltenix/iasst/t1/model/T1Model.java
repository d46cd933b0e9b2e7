/*
 * Holds one record of a named item type along with its template, mobile layout, detail entry rows
 * and registered views, and calls the server through its own T1HttpDatabase. GetTemplate fills
 * templateObject, templateModel and mobileLayoutModel. The formatting, entry-list and approval
 * methods read these, so GetTemplate is called first. GetUserPermission fills a static permission
 * object shared by every instance, and the Can* checks read it. Request methods usually add
 * "itemType", wrap the caller's success runnable, store the result on the instance, then run the
 * caller's runnable.
 */
package zaltenix.iasst.t1.model;

import android.os.Handler;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.app.SystemInfo;
import zaltenix.iasst.t1.database.LocalDatabase;
import zaltenix.iasst.t1.database.T1HttpDatabase;
import zaltenix.iasst.t1.database.T1HttpDatabaseResult;
import zaltenix.iasst.t1.view.IT1UpdateView;

public class T1Model implements IT1MobileLayout {
	public String name;
	T1HttpDatabase httpDB;
	/**
	 * Used by GetDataObject when dataObject is null. It is set by GetCreateObject and both dialog
	 * methods, and copied onto rows by T1ListModel.
	 */
	public JSONObject createObject;
	public T1TemplateModel templateModel;
	/**
	 * Keyed by detail name; each list is sorted by row and rebuilt on every GetEntryList call.
	 */
	public HashMap<String,List<T1EntryModel>> entryModels=new HashMap<String,List<T1EntryModel>>();
	public String id;
	/**
	 * Each field is an object holding "value" (read for Id and image) and "text" (read when
	 * formatting).
	 */
	public JSONObject dataObject;
	public JSONObject templateObject;
	public T1MobileLayoutModel mobileLayoutModel;
	public List<IT1UpdateView> updateViews=new ArrayList<IT1UpdateView>();
	
	/**
	 * Static, so the most recent GetUserPermission call from any model replaces it for all models.
	 */
	public static JSONObject userPermissionObject;
	/**
	 * Zero means no mark has been found yet, so GetUserPermissionItemMark repeats its lookup until
	 * it finds a positive mark.
	 */
	public int mark;
	
	public T1Model(String name)
	{
		this.name=name;
		httpDB=new T1HttpDatabase();
	}
	/**
	 * If the Id field is missing, id stays null while dataObject is still kept.
	 */
	public T1Model(String name,JSONObject data)
	{
		this.name=name;
		httpDB=new T1HttpDatabase();
		dataObject=data;
		try {
			id=data.getJSONObject("Id").getString("value");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void AddUpdateView(IT1UpdateView view)
	{
		updateViews.add(view);
	}
	
	/**
	 * Null entries in updateViews are skipped, here and in AddViews.
	 */
	public void UpdateViews()
	{
		for (IT1UpdateView uv:updateViews)
		{
			if (uv!=null)
				uv.Update(this);
		}
	}
	
	public void AddViews()
	{
		for (IT1UpdateView uv:updateViews)
		{
			if (uv!=null)
				uv.Add(this);
		}
	}
	
	public JSONObject GetDataObject()
	{
		return dataObject!=null?dataObject:createObject;
	}
	
	public boolean ShowChoose()
	{
		return true;
	}
	
	/**
	 * Builds a thumbnail URL from the field named by the layout's image setting. It returns ""
	 * when there is no data, no image field is configured, or that field's value is missing or
	 * empty.
	 */
	public String GetImageData()
	{
		String ret="";
		if (dataObject==null)
			return "";
		
		String img=mobileLayoutModel.image;
		if (img.length()==0) return "";
		
		String imgid="";
		try {
			imgid=dataObject.getJSONObject(img).getString("value");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (img.length()>0&&imgid.length()>0)
		{
			ret=T1HttpDatabase.serverUrl+"/api/getThumbnail?token="+T1HttpDatabase.token+"&id="+imgid;
		}

		return ret;
	}
	
	public String GetHeadData()
	{
		if (dataObject==null) return "";
		return GetFormatValue(mobileLayoutModel.headFormatString,mobileLayoutModel.headFields);
	}
	
	public String GetContentData()
	{
		if (dataObject==null) return "";
		return GetFormatValue(mobileLayoutModel.contentFormatString,mobileLayoutModel.contentFields);
	}
	
	public String GetFooterData()
	{
		if (dataObject==null) return "";
		return GetFormatValue(mobileLayoutModel.footerFormatString,mobileLayoutModel.footerFields);
	}
	/**
	 * Replaces each "{i}" with the text of fields[i]. For example, format "{0} ({1})" with fields
	 * [Name, Code] holding texts "Pump" and "P1" gives "Pump (P1)". String.replace swaps every
	 * occurrence, and a field that cannot be read leaves its placeholder in place.
	 */
	public String GetFormatValue(String formatString,List<String> fields)
	{
		String value=formatString;
		for (int i=0;i<fields.size();i++)
		{
			try {
				String field=fields.get(i);
				String fvalue=dataObject.getJSONObject(field).getString("text");
				String rpString="{"+i+"}";
				value=value.replace(rpString,fvalue);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
		return value;
	}
	
	public void GetTemplate(final BaseRunnable srun,BaseRunnable erun)
	{
		
	    //本地数据库读取
    	String localValue=LocalDatabase.GetValue(T1HttpDatabase.token+"_template_"+name);
    	// A cached template is used without any freshness check. Only the server path also stores
    	// the timestamp, as {"ts": ...} under the "_timestamp" key.
    	if (localValue==null||localValue.length()==0)
    	{
    		//从服务器读取，并存入本地数据库
    		httpDB.GetTemplate(name,new BaseRunnable()
    		{
    			public void run()
    			{
		    		try {
		    			T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
						T1Model.this.templateObject=result.data;
			    		
		    			T1Model.this.templateModel=new T1TemplateModel(templateObject);
		    			// The layout is parsed before the cache write, so a template without
		    			// master.mobile.layout is reported through erun and never cached.
		    			T1Model.this.mobileLayoutModel=new T1MobileLayoutModel(T1Model.this.templateObject.getJSONObject("master").getJSONObject("mobile").getJSONObject("layout"));
						
			    		//本地数据库保存
						LocalDatabase.SetValue(T1HttpDatabase.token+"_template_"+T1Model.this.name, T1Model.this.templateObject.toString());
						JSONObject ts=new JSONObject();
						ts.put("ts",result.result.getString("timestamp"));
						LocalDatabase.SetValue(T1HttpDatabase.token+"_template_"+T1Model.this.name+"_timestamp", ts.toString());
						
						if (srun!=null)
							srun.run();
					} catch (JSONException e) {
						// Parse failures reach erun as a result whose error field carries the
						// message.
						T1HttpDatabaseResult result=new T1HttpDatabaseResult();
						result.error="解析模板错误："+e.getMessage();
						if (erun!=null)
						{
							erun.data=result;
							erun.run();
						}
					}
    			}
    		},erun,erun);
    	}
    	else
    	{
    		//解析本地数据库
    		try {
    			this.templateObject=new JSONObject(localValue);
				this.templateModel=new T1TemplateModel(this.templateObject);
    			this.mobileLayoutModel=new T1MobileLayoutModel(this.templateObject.getJSONObject("master").getJSONObject("mobile").getJSONObject("layout"));
    			if (srun!=null)
    				srun.run();
			} catch (JSONException e) {
				T1HttpDatabaseResult result=new T1HttpDatabaseResult();
				result.error="解析模板错误："+e.getMessage();
				if (erun!=null)
				{
					erun.data=result;
					erun.run();
				}
			}
    	}
	}
	
	public void GetUserPermission(final BaseRunnable srun,BaseRunnable erun)
	{
		httpDB.GetUserPermission(name,new BaseRunnable()
		{
			public void run()
			{
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				// Stored in the static field before srun runs, so permission checks called from
				// srun see the new object.
				userPermissionObject=result.data;
				if (srun!=null)srun.run();
			}
		},erun,erun);
	}
	
	/**
	 * The inner runnable fun requests the create object, using its own data (an empty string or a
	 * location form JSON) as the request string. It caches the returned object under token +
	 * "_createobject_" + name, then runs srun.
	 */
	public void GetCreateObject(final String locationItemName,final BaseRunnable srun,BaseRunnable erun)
	{
		final BaseRunnable fun=new  BaseRunnable()
		{
			public void run()
			{
				String dataStr=data.toString();
	    		httpDB.GetCreateObject(T1Model.this.name,dataStr,new BaseRunnable()
	    		{
	    			public void run()
	    			{
	    				createObject=((T1HttpDatabaseResult)data).result;
	    				//存本地
	    				LocalDatabase.SetValue(T1HttpDatabase.token+"_createobject_"+T1Model.this.name, T1Model.this.createObject.toString());
						
	    				if (srun!=null)
	    					srun.run();
	    			}
	    		},erun,erun);
			}
		};
		
		if (locationItemName!=null)
    	{
    		//先获取位置，否则立即执行
            final Handler handler=new Handler();
            final Runnable runnable=new Runnable() {
                @Override
                public void run() {
                	//超时10秒，停止定位，并运行
                	SystemInfo.StopLocation();
                	fun.data="";
            		fun.run();
                }
            };
            // If no location arrives within 10000 ms, location is stopped and the request goes
            // ahead with empty data.
            handler.postDelayed(runnable, 10000);
    		SystemInfo.GetLocation(new BaseRunnable()
    		{
    			public void run()
    			{
    				// Cancelling the pending timeout keeps it from starting a second request after
    				// this one.
    				handler.removeCallbacks(runnable);
    				//把定位得到的地址写入表单的位置字段
    				String address=data==null?"":data.toString();
    				
    				// Builds {"form":{locationItemName:{"value":address,"text":address}}}, using
    				// "" when the address is null.
    				JSONObject obj=new JSONObject();
    				JSONObject temp=new JSONObject();
    				JSONObject value=new JSONObject();

					try {
						value.put("value",address);
	    				value.put("text",address);
	    				temp.put(locationItemName,value);
						obj.put("form",temp);
					} catch (JSONException e) {
						e.printStackTrace();
					}
    				
    				fun.data=obj.toString();
            		fun.run();
    			}
    		});
    	}
    	else
    	{
    		fun.data="";
    		fun.run();
    	}
	}
	
	public void CreateObject(RequestParams values,BaseRunnable srun,BaseRunnable erun,BaseRunnable torun)
	{
		// Adds the field to the caller's RequestParams object itself. The same applies to the
		// other methods that put "itemType".
		values.put("itemType",this.name);
	
		this.httpDB.CreateObject(values,srun,erun,torun);
	}

	public void UpdateObject(RequestParams values,BaseRunnable srun,BaseRunnable erun,BaseRunnable torun)
	{
		values.put("itemType",this.name);
		
		this.httpDB.UpdateObject(values,srun,erun,torun);
	}
	
	public void PostBillEvent(RequestParams values,BaseRunnable srun,BaseRunnable erun,BaseRunnable torun)
	{
		values.put("itemType",this.name);
		
		httpDB.PostBillEvent(values,srun,erun,torun);
	}
	
	/**
	 * Unlike its siblings, this one forwards values without adding "itemType".
	 */
	public void PostBillDetailEvent(RequestParams values,BaseRunnable srun,BaseRunnable erun,BaseRunnable torun)
	{
		httpDB.PostBillDetailEvent(values,srun,erun,torun);
	}
	
	public void PostListEvent(RequestParams values,BaseRunnable srun,BaseRunnable erun,BaseRunnable torun)
	{
		values.put("itemType",this.name);
		
		httpDB.PostListEvent(values,srun,erun,torun);
	}
	
	public void PostDialogAction(RequestParams values,BaseRunnable srun,BaseRunnable erun,BaseRunnable torun)
	{
	}

	public void PostApprove(RequestParams values,BaseRunnable srun,BaseRunnable erun,BaseRunnable torun)
	{
		// Sends the template id rather than the name, so templateModel must already be loaded.
		values.put("itemTypeId",this.templateModel.id);
		
		httpDB.PostApprove(values,srun,erun,torun);
	}
	
	public void PostUnApprove(RequestParams values,BaseRunnable srun,BaseRunnable erun,BaseRunnable torun)
	{
		values.put("itemTypeId",this.templateModel.id);
		
		httpDB.PostUnApprove(values,srun,erun,torun);
	}
	
	public void GetDialogData(RequestParams values,BaseRunnable srun,BaseRunnable erun,BaseRunnable torun)
	{
	}
	
	public void CheckLock(RequestParams values,final BaseRunnable srun,BaseRunnable erun,BaseRunnable torun)
	{
		values.put("itemType",this.name);
		
		httpDB.CheckLock(values,new BaseRunnable()
		{
			public void run()
			{
				if (srun!=null)
				{
					srun.data=data;
					srun.run();
				}
			}
		},erun,torun);
	}

	
	/**
	 * On success, result.data replaces createObject and srun receives the whole result. On
	 * failure, erun receives it.
	 */
	public void GetListDialogData(RequestParams values,final BaseRunnable srun,BaseRunnable erun,BaseRunnable torun)
	{
		values.put("itemType",this.name);
		
		httpDB.PostListDialog(values,new BaseRunnable()
		{
			public void run()
			{
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if (result.success==true)
				{
					T1Model.this.createObject=result.data;
					if (srun!=null)
					{
						srun.data=data;
						srun.run();
					}
				}
				else
				{
					if (erun!=null)
					{
						erun.data=data;
						erun.run();
					}
				}
			}
		},erun,torun);
	}
	
	/**
	 * Same flow as GetListDialogData, except that on failure erun runs without its data being set.
	 */
	public void GetBillDialogData(RequestParams values,final BaseRunnable srun,BaseRunnable erun,BaseRunnable torun)
	{
		values.put("itemType",this.name);
		
		httpDB.PostBillDialog(values,new BaseRunnable()
		{
			public void run()
			{
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if (result.success==true)
				{
					T1Model.this.createObject=result.data;
					if (srun!=null)
					{
						srun.data=data;
						srun.run();
					}
				}
				else
				{
					if (erun!=null)
					{
						erun.run();
					}
				}
			}
		},erun,torun);
	}

	
	/**
	 * Loads this record by id. The first returned row becomes dataObject and the entry lists are
	 * rebuilt from it. srun still runs if that step throws.
	 */
	public void GetData(final BaseRunnable srun,BaseRunnable erun,BaseRunnable torun)
	{
		RequestParams values=new RequestParams();
		values.put("billId",id);
        values.put("itemType",this.name);
        
		httpDB.GetData(values,new BaseRunnable()
		{
			public void run()
			{
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if (result.success)
				{
					try {
						T1Model.this.dataObject=result.datas.getJSONObject(0);
						T1Model.this.GetEntryList(T1Model.this.dataObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if (srun!=null)
						srun.run();
				}
				else
				{
					if (erun!=null)
						erun.run();
				}
			}
		},erun,torun);
	}
	
	/**
	 * Each template detail names a field whose "value" object maps keys to row objects. Any
	 * JSONException stops the loop, leaving only the details already processed in entryModels.
	 */
	public void GetEntryList(JSONObject json)
	{
		this.entryModels.clear();
		try {
			for (T1DetailModel dm:this.templateModel.details)
			{
				List<T1EntryModel> ems=new ArrayList<T1EntryModel>();
				
				JSONObject entryObj=json.getJSONObject(dm.name).getJSONObject("value");
				Iterator<String> iter=entryObj.keys();
				while (iter.hasNext())
				{
					String key=iter.next();
					T1EntryModel entryModel=new T1EntryModel(dm.jsonObj,entryObj.getJSONObject(key),null);
					ems.add(entryModel);
				}
				Comparator<T1EntryModel> comparator = new Comparator<T1EntryModel>(){
					public int compare(T1EntryModel s1, T1EntryModel s2) {
						// Boxing into Double compares row values numerically, in ascending order.
						return new Double(s1.row).compareTo(new Double(s2.row));
					}
				 };
				Collections.sort(ems,comparator);
				this.entryModels.put(dm.name,ems);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	
	/**
	 * Collects the marks of every permission item for this type, whatever its deptGroup. The
	 * result is empty if the permission object cannot be read.
	 */
	public List<Integer> GetUserPermissionItemMarks()
	{
		List<Integer> marks=new ArrayList<Integer>();
		try {
			JSONArray items=T1Model.userPermissionObject.getJSONArray("items");
			for (int h=0;h<items.length();h++)
			{
				JSONObject item=items.getJSONObject(h);
				if (item.getString("itemType").equals(this.name))
				{
					int mark=item.getInt("mark");
					marks.add(mark);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return marks;
	}
	
	/**
	 * Uses only the item matching both this type and currentDeptGroup, and caches its mark in
	 * this.mark.
	 */
	public int GetUserPermissionItemMark()
	{
		if (this.mark>0) return this.mark;
		try {
			String deptGroup=T1Model.userPermissionObject.getString("currentDeptGroup");
			JSONArray items=T1Model.userPermissionObject.getJSONArray("items");
			for (int h=0;h<items.length();h++)
			{
				JSONObject item=items.getJSONObject(h);
				if (item.getString("itemType").equals(this.name)&&item.getString("deptGroup").equals(deptGroup))
				{
					this.mark=item.getInt("mark");
					return this.mark;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this.mark;
	}
	
	/**
	 * True when every bit of the create mask is set in the mark. For example, mark 7 with mask 2
	 * gives 7&2=2, so true; mark 5 with mask 2 gives 0, so false. If the mask cannot be read, c
	 * stays 0 and any mark passes.
	 */
	public boolean CanCreate()
	{
		int m=this.GetUserPermissionItemMark();
		
		int c=0;
		try {
			c=T1Model.userPermissionObject.getJSONObject("popedomMark").getInt("create");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return (m&c)==c?true:false;
	}
	
	public boolean CanUpdate()
	{
		// Passes if any department's mark holds the update bits, and is false when the list is
		// empty. CanDelete follows the same rule with the delete mask.
		List<Integer> ms=this.GetUserPermissionItemMarks();
		
		int c=0;
		try {
			c=T1Model.userPermissionObject.getJSONObject("popedomMark").getInt("update");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//userPermission中任意dept对应mark与c相同都返回真
		for (int m:ms)
		{
			if ((m&c)==c) return true;
		}
		
		return false;
	}
	
	public boolean CanDelete()
	{
		List<Integer> ms=this.GetUserPermissionItemMarks();
		
		int c=0;
		try {
			c=T1Model.userPermissionObject.getJSONObject("popedomMark").getInt("delete");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//userPermission中任意dept对应mark与c相同都返回真
		for (int m:ms)
		{
			if ((m&c)==c) return true;
		}
		
		return false;
	}
}

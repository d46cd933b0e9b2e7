/*
 * Adds list-level server operations for one named item type: deleting records, fetching pages of
 * records as T1Model rows, loading one bill through an Id filter, and reading an item catalogue
 * cached in LocalDatabase. The flag field links successive GetList calls: each request sends the
 * flag left by the previous response. Filter builders return JSON strings with a "logic" key and a
 * "condition" array, which callers pass as "filterString". All results arrive asynchronously
 * through BaseRunnable callbacks, with the payload in their data field.
 */
package zaltenix.iasst.t1.model;

import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.database.LocalDatabase;
import zaltenix.iasst.t1.database.T1HttpDatabase;
import zaltenix.iasst.t1.database.T1HttpDatabaseResult;

public class T1ListModel extends T1Model {
	/**
	 * Sent as "flage" on each GetList request and replaced by the flag of each delivered response;
	 * starts at "0".
	 */
	public String flag="0";
	T1ListModel self=this;
	public T1ListModel(String name) {
		super(name);
	}
	
	/**
	 * The id string is passed through unchanged as "idString"; erun fills both the error and the
	 * timeout slots.
	 */
	public void Remove(String ids,BaseRunnable srun,BaseRunnable erun)
	{
		RequestParams values=new RequestParams();
        values.put("idString",ids);
        values.put("itemType",this.name);
        
        httpDB.Remove(values,srun,erun,erun);
	}
	
	/**
	 * The page size is fixed at 10. The wrapper does nothing when srun is null, so in that case
	 * flag is not updated either.
	 */
	public void GetList(final BaseRunnable srun,BaseRunnable erun,BaseRunnable torun)
	{
        RequestParams values=new RequestParams();
        values.put("pageSize", 10);
        values.put("itemType",this.name);
        values.put("flage",flag);
		httpDB.GetList(values,new BaseRunnable()
		{
			public void run()
			{
				if (srun!=null)
				{
					T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
					
					// Stored before rows are built, so the next GetList sends this flag even if
					// some rows fail to parse.
					self.flag=result.flag;
					List<T1Model> list=new ArrayList<T1Model>();
					// Each row shares this list's createObject, templateModel and templateObject
					// references, so rows do not need their own GetTemplate call. A row whose JSON
					// cannot be read is logged and skipped, so the list can be shorter than
					// result.datas.
					for (int i=0;i<result.datas.length();i++)
					{
						try {
							T1Model m=new T1Model(T1ListModel.this.name,result.datas.getJSONObject(i));
							m.createObject=T1ListModel.this.createObject;
							m.templateModel=T1ListModel.this.templateModel;
							m.templateObject=T1ListModel.this.templateObject;
							list.add(m);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					srun.data=list;
					srun.run();
				}
			}
		},erun,torun);
	}
	
	/**
	 * Builds the half-open range today <= CreateDate < tomorrow, with both bounds as "yyyy-MM-dd"
	 * strings in the device's default time zone. A string compare works because the fixed-width
	 * format sorts the same way as the dates.
	 */
	public String GetTodayFilter()
	{
		JSONObject filter=new JSONObject();
		JSONArray conditionArray=new JSONArray();
		JSONObject condition1=new JSONObject();
		JSONObject condition2=new JSONObject();
		conditionArray.put(condition1);
		conditionArray.put(condition2);
		
		Date date=new java.util.Date();
		String today=new SimpleDateFormat("yyyy-MM-dd").format(date);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.add rolls over months and years, so the last day of a month yields the first of
		// the next.
		cal.add(Calendar.DAY_OF_YEAR, 1);
		String tomorrow=new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		
		try {
			condition1.put("property","CreateDate");
			condition1.put("operators","lessThan");
			condition1.put("valueType","string");
			condition1.put("value",tomorrow);
			condition2.put("property","CreateDate");
			condition2.put("operators","greaterThanEqual");
			condition2.put("valueType","string");
			condition2.put("value",today);
			filter.put("logic","and");
			filter.put("condition",conditionArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return filter.toString();
	}
	
	/**
	 * Reuses the GetList endpoint with flage fixed at "0" and an Id filter, instead of this list's
	 * own flag and type. Only the first returned row becomes srun.data. If it cannot be read, srun
	 * still runs with whatever data it already held.
	 */
	public void GetBillById(final String itemType,String billId,final BaseRunnable srun,BaseRunnable erun,BaseRunnable torun)
	{
        RequestParams values=new RequestParams();
        values.put("pageSize", 10);
        values.put("itemType",itemType);
        values.put("flage","0");
        values.put("filterString",GetIdFilter(billId));
		httpDB.GetList(values,new BaseRunnable()
		{
			public void run()
			{
				if (srun!=null)
				{
					T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
					try {
						T1Model m=new T1Model(itemType,result.datas.getJSONObject(0));
						srun.data=m;
					} catch (JSONException e) {
						e.printStackTrace();
					}

					srun.run();
				}
			}
		},erun,torun);
	}
	
	/**
	 * Produces the same JSON shape as GetTodayFilter, with a single "doubleEqual" condition on Id.
	 */
	public String GetIdFilter(String id)
	{
		JSONObject filter=new JSONObject();
		JSONArray conditionArray=new JSONArray();
		JSONObject condition=new JSONObject();
		conditionArray.put(condition);
		try {
			condition.put("property","Id");
			condition.put("operators","doubleEqual");
			condition.put("valueType","string");
			condition.put("value",id);
			filter.put("logic","and");
			filter.put("condition",conditionArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return filter.toString();
	}
	
	/**
	 * The cache key is "T1Items_" plus the current token, so each login token has its own copy.
	 */
	public void GetItems(final BaseRunnable srun,BaseRunnable erun,BaseRunnable torun)
	{
		String dataString=LocalDatabase.GetValue("T1Items_"+this.httpDB.token);
		
		// When a cached copy exists, srun gets it at once and a background request then checks the
		// server. Newer items are only written to the cache and reach callers on their next
		// GetItems call. Errors from that refresh are dropped because its error and timeout
		// callbacks are null.
		if (dataString!=null&&dataString.length()>0)
		{
			try {
				JSONObject object=new JSONObject(dataString);
				srun.data=object.getJSONArray("items");
				srun.run();
				
				// This is read only after srun has run, so a cached copy without "timestamp" still
				// serves its items but skips the refresh.
				final String timeStamp=object.getString("timestamp");
				
				//本地数据库已有，检查服务器数据是否有更新
				httpDB.GetItems(timeStamp,new BaseRunnable()
				{
					public void run()
					{
						T1HttpDatabaseResult r=(T1HttpDatabaseResult)data;
						if (r!=null&&r.result!=null)
						{
							try {
								String ts=r.result.getString("timestamp");
								// The cache is rewritten only when the server timestamp differs
								// from the stored one.
								if (!ts.equals(timeStamp))
								{
									//更新本地数据库
									LocalDatabase.SetValue("T1Items_"+httpDB.token,r.result.toString());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				},null,null);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			//从服务器读取，并存入本地数据库
			httpDB.GetItems("",new BaseRunnable()
			{
				public void run()
				{
					// This is the no-cache path, which sends an empty timestamp. The full result
					// is cached under the same key, and srun runs even when the result is null,
					// keeping its previous data.
					T1HttpDatabaseResult r=(T1HttpDatabaseResult)data;
					
					if (r!=null&&r.result!=null)
					{
						//保存数据到本地数据库
						LocalDatabase.SetValue("T1Items_"+httpDB.token,r.result.toString());
						
						try {
							srun.data=r.result.getJSONArray("items");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					srun.run();
				}
			},erun,torun);
		}
		
		
	}
}

/*
 * Builds server endpoint URLs from the shared static serverUrl and token and forwards each call to
 * HttpDatabase, so both fields must be set first, and a change to either affects only later calls.
 * Methods taking RequestParams add the token to the caller's params and wrap srun in a
 * BaseRunnable that reads the T1HttpDatabaseResult: if its success flag is set, srun gets the
 * result, otherwise erun, if given, gets it in erun.data. Transport errors and non-200 statuses
 * reach erun directly from HttpDatabase without data, and timeouts reach torun. PostListEvent,
 * PostApprove and PostUnApprove send through GET, so their params, token included, go into the
 * query string.
 */
package zaltenix.iasst.t1.database;

import com.loopj.android.http.RequestParams;

import zaltenix.iasst.device.BaseRunnable;

public class T1HttpDatabase {
	/**
	 * Base prefix without a trailing slash, since every path appended below starts with "/"; a
	 * null value is concatenated as the text "null".
	 */
	public static String serverUrl;
	/**
	 * Read at call time; it is put into the query string as given for the URL-built methods and
	 * into params for the others.
	 */
	public static String token;
	
	//GetTemplate(itemType)
	public void GetTemplate(String itemType,final BaseRunnable srun, final BaseRunnable erun,final BaseRunnable torun){
		// itemType is concatenated as given, so it must already be valid inside a query string.
		String url=serverUrl+"/apiAsst/getTemplate?token="+token+"&itemType="+itemType;
		HttpDatabase.Get(url,srun,erun,torun);
	}
	
	//GetUserPermission
	public void GetUserPermission(String itemType,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		String url=serverUrl+"/apiData/getUserPermission?token="+token;
		HttpDatabase.Get(url,srun,erun,torun);
	}
	//GetCreate
	public void GetCreateObject(String itemType,String dataStr,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		String url=serverUrl+"/apiData/getCreate?token="+token+"&itemType="+itemType;
		RequestParams params=new RequestParams();
		// A null or empty dataStr sends no dataStr parameter; the empty params object is still
		// passed on and logged.
		if(dataStr!=null&&dataStr.length()>0)
		params.put("dataStr",dataStr);
		// The library appends the encoded params to this URL, which already holds "?", so they are
		// joined with "&".
		HttpDatabase.Get(url,params,srun,erun,torun);
	}
	//GetEntryCreate
	public void GetEntryCreateObject(String itemType,String entryName,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		// entryName is inserted next to itemType as given, with no encoding.
		String url=serverUrl+"/apiData/getEntryCreate?token="+token+"&itemType="+itemType+"&entryName="+entryName;
		HttpDatabase.Get(url,srun,erun,torun);
	}
	//Create
	public void CreateObject(RequestParams postParam,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		String url=serverUrl+"/apiData/create";
		// put replaces any "token" the caller already set, and the change remains in the caller's
		// params object after the call.
		postParam.put("token", token);
		HttpDatabase.Post(url,postParam,new BaseRunnable(){

			@Override
			public void run() {
				// The cast holds because HttpDatabase.Post runs this wrapper only after setting
				// data to a T1HttpDatabaseResult.
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				// srun is not null-checked here, so callers must pass one; a null srun would throw
				// only when the server reports success.
				if(result.success){
					srun.data=data;
					srun.run();
				}else{
					if(erun!=null){
						// erun.data is assigned only on this path, so when erun runs for a
						// transport failure it still holds its earlier value.
						erun.data=data;
						erun.run();
					}
				}
				
			}
			
		},erun,torun);
	}
	//Update
	public void UpdateObject(RequestParams postParam,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		String url=serverUrl+"/apiData/update";
		postParam.put("token", token);
		// Same token and success handling as CreateObject; postParam must not be null because put
		// is called on it.
		HttpDatabase.Post(url,postParam,new BaseRunnable(){

			@Override
			public void run() {
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if(result.success){
					srun.data=data;
					srun.run();
				}else{
					if(erun!=null){
						erun.data=data;
						erun.run();
					}
				}
				
			}
			
		},erun,torun);
	}
	//BillBASEvent
	//billName内部单据主表BASE
	public void PostBillEvent(RequestParams postParam,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		String url=serverUrl+"/apiData/billBASEvent";
		postParam.put("token", token);
		HttpDatabase.Post(url,postParam,new BaseRunnable(){

			@Override
			public void run() {
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if(result.success){
					srun.data=data;
					srun.run();
				}else{
					if(erun!=null){
						erun.data=data;
						erun.run();
					}
				}
				
			}
			
		},erun,torun);
	}
	//billName内部单据明细BASE
	public void PostBillDetailEvent(RequestParams postParam,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		String url=serverUrl+"/apiData/billDetailBASEvent";
		postParam.put("token", token);
		HttpDatabase.Post(url,postParam,new BaseRunnable(){

			@Override
			public void run() {
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if(result.success){
					srun.data=data;
					srun.run();
				}else{
					if(erun!=null){
						erun.data=data;
						erun.run();
					}
				}
				
			}
			
		},erun,torun);
	}
	//FListBASEvent
	public void PostListEvent(RequestParams postParam,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		String url=serverUrl+"/apiData/listBASEvent";
		postParam.put("token", token);
		// Sent by GET, not POST: the params, token included, are encoded into the query string, so
		// they travel in the URL and only the logs mask the token.
		HttpDatabase.Get(url,postParam,new BaseRunnable(){

			@Override
			public void run() {
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if(result.success){
					srun.data=data;
					srun.run();
				}else{
					if(erun!=null){
						erun.data=data;
						erun.run();
					}
				}
				
			}
			
		},erun,torun);
	}
	//FlistDialog
	public void PostListDialog(RequestParams postParam,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		String url=serverUrl+"/apiData/listDialog";
		postParam.put("token", token);
		HttpDatabase.Post(url,postParam,new BaseRunnable(){

			@Override
			public void run() {
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if(result.success){
					srun.data=data;
					srun.run();
				}else{
					if(erun!=null){
						erun.data=data;
						erun.run();
					}
				}
				
			}
			
		},erun,torun);
	}
	//FListDialogAction
	public void PostListDialogAction(RequestParams postParam,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		String url=serverUrl+"/apiData/listDialogAction";
		postParam.put("token", token);
		HttpDatabase.Post(url,postParam,new BaseRunnable(){

			@Override
			public void run() {
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if(result.success){
					srun.data=data;
					srun.run();
				}else{
					if(erun!=null){
						erun.data=data;
						erun.run();
					}
				}
				
			}
			
		},erun,torun);
	}
	//BillDialog
	public void PostBillDialog(RequestParams postParam,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		String url=serverUrl+"/apiData/billDialog";
		postParam.put("token", token);
		HttpDatabase.Post(url,postParam,new BaseRunnable(){

			@Override
			public void run() {
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if(result.success){
					srun.data=data;
					srun.run();
				}else{
					if(erun!=null){
						erun.data=data;
						erun.run();
					}
				}
				
			}
			
		},erun,torun);
	}
	//BillDialogAction
	public void PostBillDialogAction(RequestParams postParam,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		String url=serverUrl+"/apiData/billDialogAction";
		postParam.put("token", token);
		HttpDatabase.Post(url,postParam,new BaseRunnable(){

			@Override
			public void run() {
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if(result.success){
					srun.data=data;
					srun.run();
				}else{
					if(erun!=null){
						erun.data=data;
						erun.run();
					}
				}
				
			}
			
		},erun,torun);
	}
	//FLinkDialog
	public void PostLinkDialog(RequestParams postParam,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		String url=serverUrl+"/apiData/FLinkDialog";
		postParam.put("token", token);
		HttpDatabase.Post(url,postParam,new BaseRunnable(){

			@Override
			public void run() {
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if(result.success){
					srun.data=data;
					srun.run();
				}else{
					if(erun!=null){
						erun.data=data;
						erun.run();
					}
				}
				
			}
			
		},erun,torun);
	}
	//FLinkDialogAction
	public void PostLinkDialogAction(RequestParams postParam,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		String url=serverUrl+"/apiData/FLinkAction";
		postParam.put("token", token);
		HttpDatabase.Post(url,postParam,new BaseRunnable(){

			@Override
			public void run() {
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if(result.success){
					srun.data=data;
					srun.run();
				}else{
					if(erun!=null){
						erun.data=data;
						erun.run();
					}
				}
				
			}
			
		},erun,torun);
	}
	//multiSubmit
	public void PostApprove(RequestParams postParam,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		String url=serverUrl+"/apiWF/multiSubmit";
		postParam.put("token", token);
		// Sent by GET like PostListEvent, so the submitted params and token travel in the URL.
		HttpDatabase.Get(url,postParam,new BaseRunnable(){

			@Override
			public void run() {
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if(result.success){
					srun.data=data;
					srun.run();
				}else{
					if(erun!=null){
						erun.data=data;
						erun.run();
					}
				}
				
			}
			
		},erun,torun);
	}
	//multiUnCheck
	public void PostUnApprove(RequestParams postParam,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		String url=serverUrl+"/apiWF/multiUnCheck";
		postParam.put("token", token);
		// Same GET transport and result handling as PostApprove.
		HttpDatabase.Get(url,postParam,new BaseRunnable(){

			@Override
			public void run() {
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if(result.success){
					srun.data=data;
					srun.run();
				}else{
					if(erun!=null){
						erun.data=data;
						erun.run();
					}
				}
				
			}
			
		},erun,torun);
	}
	//queryPage
	public void GetList(RequestParams postParam,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		String url=serverUrl+"/apiData/queryPage";
		postParam.put("token", token);
		HttpDatabase.Post(url,postParam,new BaseRunnable(){

			@Override
			public void run() {
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if(result.success){
					srun.data=data;
					srun.run();
				}else{
					if(erun!=null){
						erun.data=data;
						erun.run();
					}
				}
				
			}
			
		},erun,torun);
	}
	//queryByFilter
	public void GetSearchList(RequestParams postParam,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		String url=serverUrl+"/apiAsst/queryByFilter";
		postParam.put("token", token);
		HttpDatabase.Post(url,postParam,new BaseRunnable(){

			@Override
			public void run() {
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if(result.success){
					srun.data=data;
					srun.run();
				}else{
					if(erun!=null){
						erun.data=data;
						erun.run();
					}
				}
				
			}
			
		},erun,torun);
	}
	//delete
	public void Remove(RequestParams postParam,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		String url=serverUrl+"/apiData/delete";
		postParam.put("token", token);
		HttpDatabase.Post(url,postParam,new BaseRunnable(){

			@Override
			public void run() {
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if(result.success){
					srun.data=data;
					srun.run();
				}else{
					if(erun!=null){
						erun.data=data;
						erun.run();
					}
				}
				
			}
			
		},erun,torun);
	}
	//checkLock
	public void CheckLock(RequestParams postParam,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		String url=serverUrl+"/apiData/checkLock";
		postParam.put("token", token);
		HttpDatabase.Post(url,postParam,new BaseRunnable(){

			@Override
			public void run() {
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if(result.success){
					srun.data=data;
					srun.run();
				}else{
					if(erun!=null){
						erun.data=data;
						erun.run();
					}
				}
				
			}
			
		},erun,torun);
	}
	
	public void GetData(RequestParams postParam,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		String url=serverUrl+"/apiData/getData";
		postParam.put("token", token);
		HttpDatabase.Post(url,postParam,new BaseRunnable(){

			@Override
			public void run() {
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if(result.success){
					srun.data=data;
					srun.run();
				}else{
					if(erun!=null){
						erun.data=data;
						erun.run();
					}
				}
				
			}
			
		},erun,torun);
	}
	//queryLookupPage
	public void QueryLookupPage(RequestParams postParam,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		String url=serverUrl+"/apiData/queryLookupPage";
		postParam.put("token", token);
		HttpDatabase.Post(url,postParam,new BaseRunnable(){

			@Override
			public void run() {
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if(result.success){
					srun.data=data;
					srun.run();
				}else{
					if(erun!=null){
						erun.data=data;
						erun.run();
					}
				}
				
			}
			
		},erun,torun);
	}
	
	/**
	 * No timeout callback is taken: erun is passed in the torun slot, so a timeout also runs erun.
	 */
	public void GetScanConfig(RequestParams postParam,final BaseRunnable srun,final BaseRunnable erun){
		String url=serverUrl+"/apiData/getSanConfig";
		postParam.put("token", token);
		HttpDatabase.Post(url,postParam,new BaseRunnable(){

			@Override
			public void run() {
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if(result.success){
					srun.data=data;
					srun.run();
				}else{
					// Unlike most wrappers, the failed result is not copied into erun.data, so
					// erun sees only what it held before.
					if(erun!=null){
						erun.run();
					}
				}
				
			}
			
		},erun,erun);
	}
	//query
	public void Query(RequestParams postParam,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		String url=serverUrl+"/apiData/query";
		postParam.put("token", token);
		HttpDatabase.Post(url,postParam,new BaseRunnable(){

			@Override
			public void run() {
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if(result.success){
					srun.data=data;
					srun.run();
				}else{
					if(erun!=null){
						erun.data=data;
						erun.run();
					}
				}
				
			}
			
		},erun,torun);
	}
	
	public void GetRichText(String richTextId,final BaseRunnable srun,final BaseRunnable erun){
		// No token is sent, and the text Get puts the raw body string in srun.data rather than a
		// T1HttpDatabaseResult.
		String url=serverUrl+"/apiAsst/GetRichTextHtml?id="+richTextId;
		HttpDatabase.Get(url,srun,erun);
	}
	
	public void GetItems(String timeStamp,final BaseRunnable srun,final BaseRunnable erun,final BaseRunnable torun){
		// The token goes in the URL here rather than in params.
		String url=serverUrl+"/api/getItems?token="+token;
		// timeStamp must not be null because length() is called on it; an empty string leaves the
		// parameter out of the URL.
		if(timeStamp.length()>0)
			url+="&timeStamp="+timeStamp;
		HttpDatabase.Get(url,new BaseRunnable(){

			@Override
			public void run() {
				T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
				if(result.success){
					srun.data=data;
					srun.run();
				}else{
					if(erun!=null){
						// As in GetScanConfig, the failed result is not passed on through
						// erun.data.
						erun.run();
					}
				}
				
			}
			
		},erun,torun);
	}
}

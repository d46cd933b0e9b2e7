/*
 * Builds request parameters from the current controller's model (its id, this model's name as item
 * type, and its data object as text) and posts them through a link dialog model. The constructor
 * installs the model that both methods read and that ShowLinkAction casts.
 */
package zaltenix.iasst.t1.controller;

import com.loopj.android.http.RequestParams;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.app.T1Log;
import zaltenix.iasst.t1.database.T1HttpDatabaseResult;
import zaltenix.iasst.t1.model.T1LinkDialogModel;

public class T1LinkDialogController extends T1BillDialogController {
	public T1LinkDialogController(String name,String linkID,String title)
	{
		model=new T1LinkDialogModel(name,linkID);
		this.title=title;
	}
	public void ShowLinkAction()
	{
		T1Log.Show("正在执行查看事件");
		RequestParams values=new RequestParams();
		values.put("billId", T1Controller.current.model.id);
		values.put("itemType", model.name);
		values.put("postString",T1Controller.current.model.dataObject.toString());
		((T1LinkDialogModel)model).PostLinkAction(values, new BaseRunnable(){public void run() {
			T1HttpDatabaseResult result=(T1HttpDatabaseResult) data;
			if(result.error.length()>0)
			{
				T1Log.Show(result.error);
			}
	}}, new BaseRunnable(){public void run() {
		T1Log.Show("执行查看事件失败");
}}, new BaseRunnable(){public void run() {
	T1Log.Show("执行查看事件超时");
}});
	}
	@Override
	public RequestParams GetDialogDataValue() {
		RequestParams values=new RequestParams();
		values.put("billId", T1Controller.current.model.id);
		values.put("itemType", model.name);
		values.put("postString",T1Controller.current.model.dataObject.toString());
		return values;
	}
}

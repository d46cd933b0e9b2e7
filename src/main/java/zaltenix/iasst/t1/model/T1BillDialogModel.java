/*
 * Bill-type dialog model that keeps the list dialog's constructor and form lookup but loads data
 * through the inherited bill fetch and posts actions to the bill endpoint, tagging each request
 * with linkID as itemType.
 */
package zaltenix.iasst.t1.model;

import com.loopj.android.http.RequestParams;

import zaltenix.iasst.device.BaseRunnable;

/*
单据对话框数据模型
 */
public class T1BillDialogModel extends T1ListDialogModel {

    public T1BillDialogModel(String name,String linkID)
    {
        super(name,linkID);
    }

    @Override
    public void GetDialogData(RequestParams values, BaseRunnable srun,BaseRunnable erun,BaseRunnable torun)
    {
        GetBillDialogData(values,srun,erun,torun);
    }

    @Override
    public void PostDialogAction(RequestParams values,BaseRunnable srun,
                                 BaseRunnable erun,BaseRunnable torun) {
        values.put("itemType",linkID);
        httpDB.PostBillDialogAction(values, srun, erun, torun);
    }
}

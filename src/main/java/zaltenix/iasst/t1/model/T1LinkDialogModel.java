/*
 * Link dialog model built on the bill dialog model. Both requests add linkId and a fixed status of
 * view to the caller's parameters before posting. GetDialogData wraps the success callback: the
 * data of a successful result becomes createObject, from which the inherited GetDataObject reads
 * form, before srun runs; an unsuccessful result runs erun instead.
 */
package zaltenix.iasst.t1.model;

import com.loopj.android.http.RequestParams;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.database.T1HttpDatabaseResult;

/*
链接对话框模型
 */
public class T1LinkDialogModel extends T1BillDialogModel {
    public T1LinkDialogModel(String name, String linkID)
    {

        super(name,linkID);
    }

    @Override
    public void GetDialogData(RequestParams values, final BaseRunnable srun, final BaseRunnable erun, BaseRunnable torun) {
        values.put("linkId", linkID);
        values.put("status", "view");
        httpDB.PostLinkDialog(values, new BaseRunnable() {
            @Override
            public void run() {
                T1HttpDatabaseResult result = (T1HttpDatabaseResult) data;
                if (result.success) {
                    createObject = result.data;

                    if (srun != null) {
                        // srun receives the whole result object, not just its data.
                        srun.data = data;
                        srun.run();
                    }
                } else {
                    if (erun != null) {
                        erun.run();
                    }
                }
            }
        }, erun, torun);
    }

    public void PostLinkAction(RequestParams values,
                                       BaseRunnable srun,BaseRunnable erun,BaseRunnable torun)
    {
        values.put("linkId", linkID);
        values.put("status", "view");
        httpDB.PostLinkDialogAction(values, srun, erun, torun);
    }
}

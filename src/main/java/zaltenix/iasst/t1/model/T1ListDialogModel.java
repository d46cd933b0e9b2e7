/*
 * List dialog model that extends T1Model with a linkID, used both as the template id and as the
 * itemType of posted actions. GetTemplate must succeed before the template and mobile layout
 * models can be used. The form returned by GetDataObject depends on createObject having been set.
 */
package zaltenix.iasst.t1.model;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.database.T1HttpDatabaseResult;

/*
列表对话框模型
 */
public class T1ListDialogModel extends T1Model {
    public String linkID;

    public T1ListDialogModel(String name,String linkID)
    {
        super(name);
        this.linkID=linkID;
    }

    @Override
    public JSONObject GetDataObject()
    {
        // Returns null when createObject is unset or has no form object; the JSONException is only
        // printed.
        JSONObject data=null;
        try {
            if(createObject!=null) {
                data = createObject.getJSONObject("form");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public void PostDialogAction(RequestParams values,BaseRunnable srun,
                                 BaseRunnable erun,BaseRunnable torun) {
        values.put("itemType",linkID);
        httpDB.PostListDialogAction(values, srun, erun, torun);
    }

    @Override
    public void GetDialogData(RequestParams values,BaseRunnable srun,BaseRunnable erun,BaseRunnable torun)
    {
        GetListDialogData(values,srun,erun,torun);
    }

    //获取模板
    @Override
    public void GetTemplate(final BaseRunnable srun, final BaseRunnable erun) {
        // erun is passed for both failure and timeout, so the two cases are not told apart here.
        httpDB.GetTemplate(linkID, new BaseRunnable() {
            @Override
            public void run() {
                try {
                    T1HttpDatabaseResult result=(T1HttpDatabaseResult)data;
                    // templateObject, templateModel and mobileLayoutModel are set in turn; if
                    // master.mobile.layout is missing, templateModel is already updated when erun
                    // runs.
                    templateObject=result.data;
                    templateModel = new T1TemplateModel(templateObject);
                    mobileLayoutModel = new T1MobileLayoutModel(templateObject.getJSONObject("master").getJSONObject("mobile").getJSONObject("layout"));
                    if(srun!=null) {
                        srun.run();
                    }
                } catch (JSONException e) {
                    if(erun!=null) {
                        erun.run();
                    }
                }
            }
        },erun,erun);
    }
}

/*
 * Loads lookup candidates and scan settings for a field through the current controller's HTTP
 * database. GetLookupListData first makes sure billType is known, fetching the field's template
 * once if needed, then requests a page whose flage cursor is the flag left by the previous reply.
 * Rows gather in datas across pages until flag is "0" again, through ResetFlag or a server reply.
 * GetScanConfig and Query are single requests that hand a usable result to their success callback.
 */
package zaltenix.iasst.t1.model;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.controller.T1Controller;
import zaltenix.iasst.t1.controller.T1EntryController;
import zaltenix.iasst.t1.database.T1HttpDatabaseResult;

public class T1PopupModel {

    /**
     * Every lookup row loaded since the last first-page request; the success callback only
     * receives the current page.
     */
    public List<T1LookupModel> datas;
    /**
     * Paging cursor sent as flage; "0" asks for the first page, later values come from the
     * server's last reply.
     */
    public String flag = "0";
    public void ResetFlag() {
        flag = "0";
    }
    /**
     * Read when this object is created, so T1Controller.current must already be set by then.
     */
    T1Model t1Model = T1Controller.current.model;
    /**
     * fun builds and sends the page request; it runs at once, or after the template request
     * settles, and after a template error or timeout it still runs with billType null.
     */
    public void GetLookupListData(final T1Controller controller, final T1FieldModel fm, final String keys, final BaseRunnable srun, final BaseRunnable erun) {
        final Runnable fun = new Runnable() {
            @Override
            public void run() {
                RequestParams values = new RequestParams();
                values.put("pageSize", 10);
                values.put("itemType", fm.baseType);
                values.put("flage", flag);
                // The key filter depends on billType, so it is left out until billType is known,
                // and for null or empty keys.
                if (keys != null && keys.length() > 0 && billType != null) {
                    values.put("filterString", GetfilterString(keys));
                }

                // The entry controller keeps its data in entryModel, other controllers in model;
                // dynamic filter values are only copied when that object exists.
                boolean isNotNull = false;
                if(controller instanceof T1EntryController) {
                    T1EntryController ctler = (T1EntryController) controller;
                    if (ctler.entryModel.GetDataObject() != null) {
                        isNotNull = true;
                    }
                } else {
                    if (controller.model.GetDataObject() != null) {
                        isNotNull = true;
                    }
                }
                if (isNotNull) {
                    try {
                        JSONObject dataObject = controller.CreateDataJSONString();
                        // Each dynamic filter field gets its value from the data object's srcField
                        // entry, so filterScheme.jsonObj carries it; a missing or non-object
                        // srcField throws, skipping later fields and innerCondition.
                        for (T1FilterFieldModel fld : fm.filterScheme.flds) {
                            if (fld.dyn) {
                                JSONObject filed = dataObject.getJSONObject(fld.srcField);
                                fld.jsonObj.put("value", filed);
                            }
                        }
                        values.put("innerCondition", fm.filterScheme.jsonObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                t1Model.httpDB.QueryLookupPage(values, new BaseRunnable() {
                    @Override
                    public void run() {
                        // Without a success callback the reply is dropped and flag is not
                        // advanced, so the next call asks for the same page.
                        if (srun != null) {
                            T1HttpDatabaseResult result = (T1HttpDatabaseResult)data;
                            // Checked before flag is overwritten: a first-page reply starts a new
                            // datas list, later pages append to it.
                            if (flag.equals("0")) {
                                datas = new ArrayList<>();
                            }
                            flag = result.flag;
                            List<T1LookupModel> list = new ArrayList<>();


                            // Rows that are not JSON objects are printed and skipped; the rest go
                            // into both the page list and datas.
                            for(int i = 0;i<result.datas.length();i++){
                                try {
                                    T1LookupModel m = new T1LookupModel(result.datas.getJSONObject(i));
                                    list.add(m);
                                    datas.add(m);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            srun.data = list;
                            srun.run();
                        }
                    }
                }, erun, erun);
            }
        };
        if (billType == null) {
            t1Model.httpDB.GetTemplate(fm.baseType, new BaseRunnable() {
                @Override
                public void run() {
                    T1HttpDatabaseResult r = (T1HttpDatabaseResult)data;
                    try {
                        billType = r.data.getString("billType");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    fun.run();
                }
            }, new BaseRunnable() {
                @Override
                public void run() {
                    fun.run();
                }
            }, new BaseRunnable() {
                @Override
                public void run() {
                    fun.run();
                }
            });
        } else {
            fun.run();
        }
    }
    String billType;
    /**
     * Builds an or-filter matching keys by substring: billType "Basic" with keys "ab" gives two
     * conditions, ItemName contain "ab" and ItemCode contain "ab"; "Bill" gives one BillNo
     * condition; any other billType leaves the condition array empty.
     */
    public String GetfilterString(String keys) {
        JSONObject filter = new JSONObject();
        JSONArray conditions = new JSONArray();
        JSONObject condition = new JSONObject();
        JSONObject condition2 = new JSONObject();
        try {
            filter.put("logic", "or");
            filter.put("condition", conditions);
            if (billType.equals("Basic")) {
                condition.put("property", "ItemName");
                condition.put("operators", "contain");
                condition.put("valueType", "string");
                condition.put("value", keys);
                conditions.put(condition);

                condition2.put("property", "ItemCode");
                condition2.put("operators", "contain");
                condition2.put("valueType", "string");
                condition2.put("value", keys);
                conditions.put(condition2);
            } else if (billType.equals("Bill")) {
                condition.put("property", "BillNo");
                condition.put("operators", "contain");
                condition.put("valueType", "string");
                condition.put("value", keys);
                conditions.put(condition);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return filter.toString();
    }

    /**
     * Reply data goes to srun; when it is null torun runs instead, and nothing runs if srun is
     * null.
     */
    public void GetScanConfig(T1FieldModel fm, final BaseRunnable srun, final BaseRunnable erun, final BaseRunnable torun) {
        RequestParams values = new RequestParams();
        values.put("itemType", fm.baseType);
        t1Model.httpDB.GetScanConfig(values, new BaseRunnable() {
            @Override
            public void run() {
                if (srun != null) {
                    T1HttpDatabaseResult result = (T1HttpDatabaseResult)data;
                    if (result.data != null) {
                        srun.data = result.data;
                        srun.run();
                    } else {
                        if (torun != null) torun.run();
                    }
                }
            }
        }, erun);
    }

    /**
     * Passes only the first returned row to srun; an empty or missing result goes to erun, which
     * also gets request errors and timeouts.
     */
    public void Query(T1FieldModel fm, String filter, final BaseRunnable srun, BaseRunnable erun) {
        RequestParams values = new RequestParams();
        values.put("itemType", fm.baseType);
        values.put("filterString", filter);
        t1Model.httpDB.Query(values, new BaseRunnable() {
            @Override
            public void run() {
                if (srun != null) {
                    T1HttpDatabaseResult result = (T1HttpDatabaseResult)data;
                    if (result.datas != null && result.datas.length() > 0) {
                        try {
                            srun.data = result.datas.get(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        srun.run();
                    } else {
                        erun.run();
                    }
                }
            }
        }, erun, erun);
    }
}

/*
 * Pages through search results for the item type given by the model's name, turning each returned
 * row into a T1Model that shares this list model's template data. flag carries the server's paging
 * cursor between GetSearchList calls, and both filter setters put it back to "0" so the next
 * request starts over. GetFilterString merges the simple and complex filters into the JSON string
 * callers pass as filter.
 */
package zaltenix.iasst.t1.model;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.device.BaseRunnable;
import zaltenix.iasst.t1.database.T1HttpDatabaseResult;

public class T1SearchListModel extends T1Model {
    String flag = "0";

    /**
     * Lets the anonymous success callback name this model's flag explicitly.
     */
    T1SearchListModel self;

    /**
     * Reused on every GetFilterString call; each put replaces the previous simpleSearch and
     * complexSearch values.
     */
    JSONObject filter = new JSONObject();
    String simpleFilter = "";
    JSONObject complexFilter = new JSONObject();
    public T1SearchListModel(String name) {
        super(name);
        self = this;
    }

    public void GetSearchList(String filter, final BaseRunnable srun, BaseRunnable erun, BaseRunnable torun) {
        RequestParams values = new RequestParams();
        values.put("pageSize", 10);
        values.put("itemType", name);
        values.put("flage", flag);
        values.put("filterString", filter);

        httpDB.GetSearchList(values, new BaseRunnable() {
            @Override
            public void run() {
                if (srun != null) {
                    T1HttpDatabaseResult result = (T1HttpDatabaseResult)data;
                    // Only advanced when srun is given, so without it the same page is requested
                    // again.
                    self.flag = result.flag;
                    List<T1Model> list = new ArrayList<>();
                    for(int i = 0;i<result.datas.length();i++){
                        try {
                            T1Model m = new T1Model(name, result.datas.getJSONObject(i));
                            //!!!不需要查询模版
                            m.createObject = createObject;
                            m.templateModel = templateModel;
                            m.templateObject = templateObject;
                            m.mobileLayoutModel = mobileLayoutModel;
                            list.add(m);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    srun.data = list;
                    srun.run();
                }
            }
        }, erun, torun);
    }

    public String GetFilterString() {
        try {
            filter.put("simpleSearch", simpleFilter);
            filter.put("complexSearch", complexFilter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return filter.toString();
    }

    public void SetSimpleFilter(String keys) {
        simpleFilter = keys;
        flag = "0";//新的查询从第一页开始
    }

    /**
     * Replaces the groups array held in complexFilter and restarts paging like SetSimpleFilter.
     */
    public void SetComplexFilter(JSONArray groups) {
        flag = "0";
        try {
            complexFilter.put("groups", groups);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

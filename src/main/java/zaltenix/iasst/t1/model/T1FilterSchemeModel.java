/*
 * Collects filter fields from a scheme object by walking filterItems and each entry's flds array,
 * flattening them in order into one flds list. The list is never null; a JSONException stops the
 * walk and keeps the fields gathered so far.
 */
package zaltenix.iasst.t1.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
过滤选项
 */
public class T1FilterSchemeModel {
    public JSONObject jsonObj;
    public List<T1FilterFieldModel> flds;

    public T1FilterSchemeModel(JSONObject obj){
        flds = new ArrayList<T1FilterFieldModel>();
        jsonObj=obj;
        try {
            JSONArray filterItems=obj.getJSONArray("filterItems");
            for(int i=0;i<filterItems.length();i++)
            {
                // Group boundaries are not kept.
                JSONArray array=filterItems.getJSONObject(i).getJSONArray("flds");
                for(int j=0;j<array.length();j++)
                {
                    JSONObject fld=array.getJSONObject(j);
                    flds.add(new T1FilterFieldModel(fld));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

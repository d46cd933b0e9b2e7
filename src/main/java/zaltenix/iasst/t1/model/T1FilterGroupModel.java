/*
 * Reads a filter group's field name and title and its items array of value/text pairs. items is
 * created first and is never null; a missing key stops parsing, so items may be empty or hold only
 * the entries before a bad one.
 */
package zaltenix.iasst.t1.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
过滤组
 */
public class T1FilterGroupModel {
    public JSONObject jsonObj;
    public String fieldName;
    public String fieldTitle;
    public List<T1ItemModel> items;

    public T1FilterGroupModel(JSONObject obj)
    {
        jsonObj=obj;
        items=new ArrayList<T1ItemModel>();

        try {
            fieldName=obj.getString("fieldName");
            fieldTitle=obj.getString("fieldTitle");

            JSONArray is=obj.getJSONArray("items");

            for(int i=0;i<is.length();i++)
            {
                T1ItemModel vm=new T1ItemModel(is.getJSONObject(i));
                items.add(vm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

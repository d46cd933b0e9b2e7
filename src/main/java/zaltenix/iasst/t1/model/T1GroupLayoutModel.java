/*
 * Reads a group layout's id and its rows into row models, keeping the raw JSON. rows is always a
 * list; a missing id or rows key, or a bad row, ends parsing with whatever rows were already
 * added.
 */
package zaltenix.iasst.t1.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
组布局
 */
public class T1GroupLayoutModel {
    public JSONObject jsonObj;
    public String id;
    public List<T1RowModel> rows;
    public T1GroupLayoutModel(JSONObject obj)
    {
        rows=new ArrayList<T1RowModel>();
        jsonObj=obj;

        try {
            id=obj.getString("id");
            JSONArray rs=obj.getJSONArray("rows");
            for(int i=0;i<rs.length();i++)
            {
                T1RowModel rm=new T1RowModel(rs.getJSONObject(i));
                rows.add(rm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}

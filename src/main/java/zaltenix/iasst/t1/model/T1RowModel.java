/*
 * Builds a row from JSON, keeping the source object and making one T1FieldModel per entry of its
 * fields array, in order.
 */
package zaltenix.iasst.t1.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class T1RowModel {
    public List<T1FieldModel> fields = new ArrayList<T1FieldModel>();
    public JSONObject jsonObj;
    public T1RowModel(JSONObject obj) {
        jsonObj = obj;
        // A JSONException is printed, and fields keeps whatever was added before it.
        try {
            JSONArray fs = obj.getJSONArray("fields");
            for (int i=0;i<fs.length();i++) {
                T1FieldModel fm = new T1FieldModel(fs.getJSONObject(i));
                fields.add(fm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

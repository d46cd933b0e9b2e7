/*
 * Builds a page from JSON: keeps the source object, reads its title and makes one T1GroupModel per
 * entry of its groups array, in array order.
 */
package zaltenix.iasst.t1.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class T1PageModel {
    public String title;
    public List<T1GroupModel> groups = new ArrayList<T1GroupModel>();

    public JSONObject jsonObj;
    public T1PageModel() {
    }

    /**
     * A missing key or non-object entry is printed and stops parsing, leaving groups filled up to
     * that point.
     */
    public T1PageModel(JSONObject obj) {
        jsonObj = obj;
        try {
            title = obj.getString("title");
            JSONArray tabs = obj.getJSONArray("groups");
            for(int j = 0; j < tabs.length(); j++) {
                JSONObject tab = tabs.getJSONObject(j);
                T1GroupModel g = new T1GroupModel(tab);
                groups.add(g);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

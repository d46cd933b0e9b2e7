/*
 * Builds an app tree node from JSON recursively: name and title are required, and each object in
 * items becomes a child node.
 */
package zaltenix.iasst.t1.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
应用模型：/api/getItems 返回的应用树的一个节点
 */
public class T1AppModel {
    public String name;
    public String title;
    public List<T1AppModel> items;

    public T1AppModel(JSONObject obj) throws JSONException {
        name = obj.getString("name");
        title = obj.getString("title");
        if (obj.has("items")) {
            // items stays null when the key is absent, while an empty array gives an empty list.
            items = new ArrayList<T1AppModel>();
            JSONArray array = obj.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                items.add(new T1AppModel(array.getJSONObject(i)));
            }
        }
    }
}

/*
 * Wraps one detail entry's JSON and reads title and name; if title is absent the error is printed
 * and both strings stay null.
 */
package zaltenix.iasst.t1.model;

import org.json.JSONException;
import org.json.JSONObject;

/*
详情模型
 */
public class T1DetailModel {
    public JSONObject jsonObj;
    public String title;
    public String name;

    public T1DetailModel(JSONObject obj)
    {
        jsonObj=obj;
        try {
            title=obj.getString("title");
            name=obj.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

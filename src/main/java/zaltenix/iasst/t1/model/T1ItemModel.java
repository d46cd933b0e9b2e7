/*
 * Value/text pair read from JSON; a missing value key also leaves text null, since the error stops
 * parsing.
 */
package zaltenix.iasst.t1.model;

import org.json.JSONException;
import org.json.JSONObject;

/*
键值对对象
 */
public class T1ItemModel {
    public T1ItemModel(JSONObject obj)
    {
        try {
            value=obj.getString("value");
            text=obj.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String value;
    public String text;
}

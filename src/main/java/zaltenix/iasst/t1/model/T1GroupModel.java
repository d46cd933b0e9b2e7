/*
 * Wraps a group's JSON and reads its value string, which stays null if the key is missing.
 */
package zaltenix.iasst.t1.model;

import org.json.JSONException;
import org.json.JSONObject;

/*
组模型
 */
public class T1GroupModel {
    JSONObject jsonObj;
    public String value;
    public T1GroupModel(JSONObject obj){
        jsonObj=obj;
        try {
            value=obj.getString("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

/*
 * Reads a dialog button's capitalised keys into strings and throws JSONException to the caller if
 * Title, ActName or ItemType is missing; BillId is optional and otherwise null.
 */
package zaltenix.iasst.t1.model;

import org.json.JSONException;
import org.json.JSONObject;

/*
对话框按钮
 */
public class T1DialogButtonModel {
    public String title;
    public String actName;
    public String itemType;
    public String billId;

    public T1DialogButtonModel(JSONObject obj) throws JSONException {
        title=obj.getString("Title");
        actName=obj.getString("ActName");
        itemType=obj.getString("ItemType");
        if(obj.has("BillId")) {
            billId = obj.getString("BillId");
        }
    }
}

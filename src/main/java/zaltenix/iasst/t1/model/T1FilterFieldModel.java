/*
 * Reads a filter field's dyn flag and srcField; any exception is printed, and a missing dyn also
 * leaves srcField null.
 */
package zaltenix.iasst.t1.model;

import org.json.JSONObject;

/*
过滤字段
 */
public class T1FilterFieldModel {
    public JSONObject jsonObj;
    public boolean dyn;
    public String srcField;
    public T1FilterFieldModel(JSONObject obj)
    {
        jsonObj=obj;
        try {
            dyn=obj.getBoolean("dyn");
            srcField=obj.getString("srcField");

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}

/*
 * Reads one template button from its JSON object into public fields and keeps the raw object in
 * jsonObj. Keys are read in a fixed order, and a JSONException is only printed, so a missing
 * required key leaves that key and every later field at its Java default.
 */
package zaltenix.iasst.t1.model;

import org.json.JSONException;
import org.json.JSONObject;

/*
模板按钮模型
 */
public class T1ButtonModel {
    public JSONObject jsonObj;

    public String id;

    public boolean bill;

    public boolean list;

    public boolean create;
    public boolean update;

    public boolean view;

    public String title;

    public boolean mustSelect;

    public boolean singleSelect;

    public boolean dialog;

    public String linkId;

    public int mark;

    public boolean auth;


    public T1ButtonModel(JSONObject obj)
    {
        jsonObj=obj;
        try {
            id=obj.getString("id");
            title=obj.getString("title");
            mustSelect=obj.getBoolean("mustSelect");
            singleSelect=obj.getBoolean("singleSelect");
            dialog=obj.getBoolean("dialog");
            if(obj.has("linkId"))
            {
                linkId=obj.getString("linkId");
            }
            // For either of these two fixed ids only the common keys are read, so auth, bill,
            // list, create, update, view and mark stay false or 0.
            if(id.equals("30D774CF-096F-4272-8C85-74B4F6E1E256")||id.equals("42B8F11E-32E0-40B3-A8B7-1E40AEC1839F"))
            {

            }
            else {
                if (obj.has("auth")) {
                    auth = obj.getBoolean("auth");
                }
                bill = obj.getBoolean("bill");
                list = obj.getBoolean("list");
                create = obj.getBoolean("create");
                update = obj.getBoolean("update");
                view = obj.getBoolean("view");
                mark = obj.getInt("mark");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

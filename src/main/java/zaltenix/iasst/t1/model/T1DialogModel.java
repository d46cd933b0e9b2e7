/*
 * Builds a dialog description from a JSON object: id, title, message, close flag and a list of
 * button models, one per element of the buttons array; a missing or mistyped key throws
 * JSONException from the constructor.
 */
package zaltenix.iasst.t1.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
对话框数据模型
 */
public class T1DialogModel {
    public String id;
    public String title;
    public String message;
    public boolean showClose;
    public List<T1DialogButtonModel> buttons=new ArrayList<T1DialogButtonModel>();

    public T1DialogModel(JSONObject obj) throws JSONException {
        id=obj.getString("id");
        title=obj.getString("title");
        message=obj.getString("message");
        showClose=obj.getBoolean("showClose");
        JSONArray array=obj.getJSONArray("buttons");
        // An empty buttons array returns early, leaving buttons as the empty list created at its
        // declaration.
        if(array==null||array.length()==0)
        {
            return;
        }
        buttons=new ArrayList<T1DialogButtonModel>();
        int len=array.length();
        for(int i=0;i<len;i++)
        {
            buttons.add(new T1DialogButtonModel(array.getJSONObject(i)));
        }
    }
}

/*
 * Holds one value parsed from a JSON object. The JSON constructor copies each key it knows into a
 * public field, and turns the imageUrls and thumbUrls objects into string maps through ToMap.
 * AddLookupItem and AddImageItem then append entries to the items and yunItems arrays in place, so
 * those arrays must already be set, usually by the parsed JSON.
 */
package zaltenix.iasst.t1.model;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class T1ValueModel {
    public String value;
    public String text;
    public String date;
    public String time;
    public String name;
    public JSONArray items;
    public JSONArray addIdSet;
    public JSONArray yunItems;
    public JSONArray removeIdSet;
    public boolean isYun;
    public String status;
    public String imageStr;
    public String imageUrl;
    public HashMap<String, String> imageUrls;

    public String thumbUrl;
    public HashMap<String, String> thumbUrls;

    public T1ValueModel() {

    }

    /**
     * v becomes value and t becomes text, and every other field stays null.
     */
    public T1ValueModel(String v, String t) {
        value = v;
        text = t;
    }

    /**
     * A missing key leaves its field null. A key of the wrong type, such as imageUrls holding a
     * plain string, throws and skips every key checked after it, so those fields also stay null.
     */
    public T1ValueModel(JSONObject json) {
        try {
            if (json.has("text"))
                text = json.getString("text");
            if (json.has("value"))
                value = json.getString("value");
            if (json.has("date"))
                date = json.getString("date");
            if (json.has("time"))
                time = json.getString("time");
            if (json.has("name"))
                name = json.getString("name");
            if (json.has("items")) {
                items = json.getJSONArray("items");
            }
            if (json.has("yunItems")) {
                yunItems = json.getJSONArray("yunItems");
            }
            if (json.has("addIdSet")) {
                addIdSet = json.getJSONArray("addIdSet");
            }
            if (json.has("removeIdSet")) {
                removeIdSet = json.getJSONArray("removeIdSet");
            }
            if (json.has("status")) {
                status = json.getString("status");
            }
            if (json.has("imageStr")) {
                imageStr = json.getString("imageStr");
            }
            if (json.has("imageUrl")) {
                imageUrl = json.getString("imageUrl");
            }
            if (json.has("imageUrls")) {
                imageUrls = ToMap(json.getJSONObject("imageUrls"));
            }
            if (json.has("thumbUrl")) {
                thumbUrl = json.getString("thumbUrl");
            }
            if (json.has("thumbUrls")) {
                thumbUrls = ToMap(json.getJSONObject("thumbUrls"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //JSON里的id -> 路径对象
    static HashMap<String, String> ToMap(JSONObject json) throws JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        // Iterates in the JSONObject's own key order and copies each value through getString. Any
        // failing key throws out of the loop, so the caller's catch drops the whole map.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.getString(key));
        }
        return map;
    }

    /**
     * Copies only value and text from the model, and always marks the entry internal false. If
     * items is null, put throws a NullPointerException, which this catch does not handle.
     */
    public void AddLookupItem(T1ItemModel model){
        JSONObject item = new JSONObject();
        try {
            item.put("value", model.value);
            item.put("text", model.text);
            item.put("internal", false);
            items.put(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same id and fileName to both arrays. yunItems gets the base64 image data and
     * items gets a lookup-style entry, so the two lists match by id.
     */
    public void AddImageItem(String id,String fileName,String base64){
        JSONObject yunItem = new JSONObject();
        JSONObject item = new JSONObject();
        try {
            yunItem.put("value", id);
            yunItem.put("text", fileName);
            yunItem.put("imageStr", base64);
            yunItems.put(yunItem);

            item.put("value", id);
            item.put("text", fileName);
            item.put("internal", false);
            items.put(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

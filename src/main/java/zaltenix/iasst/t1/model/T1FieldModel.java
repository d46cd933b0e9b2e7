/*
 * Turns one form field's JSON description into public fields and keeps the raw object in jsonObj.
 * Only readOnly, required, type, title and name are required; every other key is read only when
 * present, so an absent key leaves false, 0, 0.0 or null. A JSONException on a required key ends
 * parsing and leaves that key and all later fields at their defaults. The nested items and lookup
 * arrays have their own catch, so a bad entry there loses only the rest of that list.
 */
package zaltenix.iasst.t1.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
字段模型
 */
public class T1FieldModel {
    public JSONObject jsonObj;
    public boolean changeEvent;
    public boolean takePhotoOnly;
    public int compressType;
    public boolean readOnly;
    public boolean required;
    public String type;
    public String title;
    public String name;
    public String id;
    public int precision;
    public double min;
    public double max;
    public List<T1ItemModel> items;
    public String baseType;
    public String display;
    public String otherKey;
    public T1FilterSchemeModel filterScheme;
    public String tip;
    public boolean Geolocation;
    public boolean linkEvent;
    public boolean linkDialog;
    public String linkID;
    public List<T1FieldLookupModel> lookups;


    public T1FieldModel(JSONObject obj)
    {
        jsonObj=obj;
        try {
            if(obj.has("changeEvent")) {
                changeEvent = obj.getBoolean("changeEvent");
            }

            if(obj.has("takePhotoOnly")) {
                takePhotoOnly = obj.getBoolean("takePhotoOnly");
            }

            if(obj.has("compressType")) {
                compressType = obj.getInt("compressType");
            }

            // If readOnly is missing, nothing after the three optional flags above is set.
            readOnly=obj.getBoolean("readOnly");
            required=obj.getBoolean("required");
            type=obj.getString("type");
            title=obj.getString("title");
            name=obj.getString("name");

            if(obj.has("id")) {
                id = obj.getString("id");
            }

            if(obj.has("precision")) {
                precision = obj.getInt("precision");
            }

            if(obj.has("max")) {
                max = obj.getDouble("max");
            }

            if(obj.has("min")) {
                min = obj.getDouble("min");
            }

            if(obj.has("items")) {
                // The list is created before the loop, so a malformed element keeps the entries
                // already added, and the error is dropped silently.
                try {
                    JSONArray array = obj.getJSONArray("items");
                    items = new ArrayList<T1ItemModel>();
                    for (int i = 0; i < array.length(); i++) {
                        items.add(new T1ItemModel(array.getJSONObject(i)));
                    }
                }catch(JSONException ex)
                {

                }
            }

            if(obj.has("baseType")) {
                baseType = obj.getString("baseType");
            }

            if(obj.has("display")) {
                display = obj.getString("display");
            }

            if(obj.has("otherKey")) {
                otherKey=obj.getString("otherKey");
            }

            if(obj.has("filterScheme")) {
                // The scheme model catches its own parse errors, so a filterScheme object with bad
                // content still yields a non-null, possibly empty, scheme.
                filterScheme = new T1FilterSchemeModel(obj.getJSONObject("filterScheme"));
            }

            if(obj.has("tip")) {
                tip = obj.getString("tip");
            }

            // The key is spelled with a capital G here, matching the field name.
            if(obj.has("Geolocation")) {
                Geolocation = obj.getBoolean("Geolocation");
            }

            if(obj.has("linkEvent")) {
                linkEvent = obj.getBoolean("linkEvent");
            }

            if(obj.has("linkDialog")) {
                linkDialog = obj.getBoolean("linkDialog");
            }

            // The JSON key is linkId, stored in the field linkID.
            if(obj.has("linkId")){
                linkID=         obj.getString("linkId");
            }
            // lookup is read last, so returning here skips nothing else.
            if(! obj.has("lookup"))
            {
                return ;
            }
            try {
                JSONArray array = obj.getJSONArray("lookup");
                lookups = new ArrayList<T1FieldLookupModel>();
                for (int i = 0; i < array.length(); i++) {
                    // Each element must carry both name and sname; a missing one stops the loop,
                    // and the earlier lookups are kept.
                    lookups.add(new T1FieldLookupModel(array.getJSONObject(i).getString("name"), array.getJSONObject(i).getString("sname")));
                }
            }
            catch(JSONException ex){

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

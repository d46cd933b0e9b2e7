/*
 * Hands out the nested JSON object stored under a key, either as is or wrapped in a T1ItemModel. A
 * missing key or a non-object value gives null, with the JSONException printed rather than thrown.
 */
package zaltenix.iasst.t1.model;

import org.json.JSONException;
import org.json.JSONObject;

public class T1LookupModel {
	JSONObject jsonObj;
	
	public T1LookupModel(JSONObject obj)
	{
		jsonObj=obj;
	}
	
	public JSONObject GetObject(String str)
	{
		if (jsonObj.has(str))
		{
			try {
				return jsonObj.getJSONObject(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	public T1ItemModel GetItemModel(String str)
	{
		if (jsonObj.has(str))
		{
			try {
				JSONObject obj=jsonObj.getJSONObject(str);
				// The wrapper is built only after getJSONObject succeeds, so a non-object value
				// never reaches the T1ItemModel constructor.
				return new T1ItemModel(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	public JSONObject GetJSON(String str)
	{
		if (jsonObj.has(str))
		{
			try {
				return jsonObj.getJSONObject(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
}

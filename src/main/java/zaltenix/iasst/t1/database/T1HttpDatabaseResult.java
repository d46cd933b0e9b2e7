/*
 * Wraps a JSON response, copying its optional status keys into public fields and exposing its data
 * key as an object or, failing that, an array.
 */
package zaltenix.iasst.t1.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class T1HttpDatabaseResult {
	public T1HttpDatabaseResult(){
		
	}
	public T1HttpDatabaseResult(JSONObject result){
		this.result=result;
		// One bad value, such as a non-boolean success, skips every key after it in this block.
		try {
			if(result.has("error"))
				error = result.getString("error");
			if(result.has("success"))
				success = result.getBoolean("success");
			if(result.has("hasMore"))
				hasMore = result.getBoolean("hasMore");
			if(result.has("timestamp"))
				timestamp = result.getString("timestamp");
			if(result.has("flag"))
				flag = result.getString("flag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// At most one of data and datas is set; neither is set if data is missing or neither type.
		try{
			if(result.has("data"))
			data = result.getJSONObject("data");

		} catch (JSONException e1) {
			try{
				if(result.has("data"))
				datas = result.getJSONArray("data");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
				
		}
	}
	public boolean success;
	public boolean hasMore;
	/**
	 * Stays empty when the response has no error key.
	 */
	public String error="";
	public JSONObject result;
	public JSONObject data;

	public JSONArray datas;
	public String timestamp;
	public String flag;
}

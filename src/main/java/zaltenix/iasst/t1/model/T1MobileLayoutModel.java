/*
 * Reads a mobile layout from JSON: an image string plus head, content and footer sections. Each
 * section holds a format string and an array of field names, which are copied into lists. A
 * missing key or a wrong type throws JSONException out of the constructor, so no object is
 * returned.
 */
package zaltenix.iasst.t1.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class T1MobileLayoutModel {
	String image;
	String headFormatString;
	String contentFormatString;
	String footerFormatString;
	
	List<String> headFields=new ArrayList<String>();
	List<String> contentFields=new ArrayList<String>();
	List<String> footerFields=new ArrayList<String>();
	
	public T1MobileLayoutModel(JSONObject obj) throws JSONException
	{
		image=obj.getString("image");
		headFormatString=obj.getJSONObject("head").getString("formatString");
		contentFormatString=obj.getJSONObject("content").getString("formatString");
		footerFormatString=obj.getJSONObject("footer").getString("formatString");
		
		// Each pass re-reads the head object and its array from the JSON. Names keep their array
		// order, and an empty array leaves the list empty.
		for (int i=0;i<obj.getJSONObject("head").getJSONArray("fields").length();i++)
		{
			String fn=obj.getJSONObject("head").getJSONArray("fields").getString(i);
			headFields.add(fn);
		}
		for (int i=0;i<obj.getJSONObject("content").getJSONArray("fields").length();i++)
		{
			String fn=obj.getJSONObject("content").getJSONArray("fields").getString(i);
			contentFields.add(fn);
		}
		for (int i=0;i<obj.getJSONObject("footer").getJSONArray("fields").length();i++)
		{
			String fn=obj.getJSONObject("footer").getJSONArray("fields").getString(i);
			footerFields.add(fn);
		}
	}
}

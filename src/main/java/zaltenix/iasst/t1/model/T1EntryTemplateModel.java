/*
 * Builds an entry template from one JSON object by parsing four arrays, in order, into button,
 * page, group layout and detail models. All four lists are created before parsing, so they are
 * never null. A JSONException on any path stops the rest: an object lacking master yields buttons
 * but empty pages, group layouts and details.
 */
package zaltenix.iasst.t1.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
分录模板模型
 */
public class T1EntryTemplateModel {
    public List<T1ButtonModel> buttons;
    public List<T1PageModel> pages;
    public List<T1GroupLayoutModel> groupLayouts;
    public List<T1DetailModel> details;
    public T1EntryTemplateModel(JSONObject obj)
    {
        buttons=new ArrayList<T1ButtonModel>();
        pages=new ArrayList<T1PageModel>();
        groupLayouts=new ArrayList<T1GroupLayoutModel>();
        details=new ArrayList<T1DetailModel>();

        try {
            JSONArray bs=obj.getJSONObject("eventObject").getJSONArray("buttons");
            for(int i=0;i<bs.length();i++)
            {
                T1ButtonModel button=new T1ButtonModel(bs.getJSONObject(i));
                buttons.add(button);
            }

            // Pages come from master.layout.TabLayouts.pages, while group layouts below sit
            // directly under master.layout.GroupLayouts.
            JSONArray ps=obj.getJSONObject("master").getJSONObject("layout").getJSONObject("TabLayouts").getJSONArray("pages");
            for(int i=0;i<ps.length();i++)
            {
                T1PageModel page=new T1PageModel(ps.getJSONObject(i));
                pages.add(page);
            }

            JSONArray gls=obj.getJSONObject("master").getJSONObject("layout").getJSONArray("GroupLayouts");
            for(int i=0;i<gls.length();i++)
            {
                T1GroupLayoutModel gl=new T1GroupLayoutModel(gls.getJSONObject(i));
                groupLayouts.add(gl);
            }

            // detail is a top-level array, a sibling of master and eventObject.
            JSONArray dts=obj.getJSONArray("detail");
            for(int i=0;i<dts.length();i++)
            {
                T1DetailModel gl=new T1DetailModel(dts.getJSONObject(i));
                details.add(gl);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Parses a bill template from JSON into button lists per view, tab pages, group layouts, detail
 * sections and mobile filter groups, plus its name, id and billType. The JSON constructor reads
 * each part with required getters and lets any JSONException reach the caller, so a template
 * missing a required key is never returned half built; DialogButton is the one optional part.
 * InitForEntry instead adds one group layout to an existing instance, printing rather than
 * throwing on bad input.
 */
package zaltenix.iasst.t1.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class T1TemplateModel {
    /**
     * The JSON button arrays List, Show, Create, Update and DialogButton feed listButtons,
     * displayButtons, createButtons, updateButtons and dialogButtons.
     */
    public List<T1ButtonModel> listButtons = new ArrayList<>();
    public List<T1ButtonModel> displayButtons = new ArrayList<>();
    public List<T1ButtonModel> createButtons = new ArrayList<>();
    public List<T1ButtonModel> updateButtons = new ArrayList<>();
    public List<T1ButtonModel> dialogButtons = new ArrayList<>();

    public List<T1PageModel> pages = new ArrayList<>();
    public List<T1GroupLayoutModel> groupLayouts = new ArrayList<>();
    public List<T1DetailModel> details = new ArrayList<>();
    public List<T1FilterGroupModel> filterGroups = new ArrayList<>();
    public String name;
    public String id;
    public String billType;
    /**
     * Leaves every list empty and name, id and billType null, for callers that fill it another
     * way.
     */
    public T1TemplateModel() {
    }
    public T1TemplateModel(JSONObject obj) throws JSONException {
        name = obj.getString("name");
        id = obj.getString("id");


        JSONArray bs = obj.getJSONObject("buttons").getJSONArray("List");
        for (int i=0;i<bs.length();i++) {
            T1ButtonModel button = new T1ButtonModel(bs.getJSONObject(i));
            listButtons.add(button);
        }

        bs = obj.getJSONObject("buttons").getJSONArray("Create");
        for (int i=0;i<bs.length();i++) {
            T1ButtonModel button = new T1ButtonModel(bs.getJSONObject(i));
            createButtons.add(button);
        }

        bs = obj.getJSONObject("buttons").getJSONArray("Update");
        for (int i=0;i<bs.length();i++) {
            T1ButtonModel button = new T1ButtonModel(bs.getJSONObject(i));
            updateButtons.add(button);
        }

        bs = obj.getJSONObject("buttons").getJSONArray("Show");
        for (int i=0;i<bs.length();i++) {
            T1ButtonModel button = new T1ButtonModel(bs.getJSONObject(i));
            displayButtons.add(button);
        }
        
        // When DialogButton is absent, dialogButtons stays empty.
        if (obj.getJSONObject("buttons").has("DialogButton")) {
            bs = obj.getJSONObject("buttons").getJSONArray("DialogButton");
            for (int i = 0; i < bs.length(); i++) {
                T1ButtonModel button = new T1ButtonModel(bs.getJSONObject(i));
                dialogButtons.add(button);
            }
        }

        // Tab pages and group layouts come from master.layout, filter groups from
        // master.mobile.filter, and details from the top-level detail array.
        JSONArray ps = obj.getJSONObject("master").getJSONObject("layout")
                .getJSONObject("TabLayouts").getJSONArray("pages");
        for (int i=0;i<ps.length();i++) {
            T1PageModel page = new T1PageModel(ps.getJSONObject(i));
            pages.add(page);
        }

        JSONArray gls = obj.getJSONObject("master").getJSONObject("layout").getJSONArray("GroupLayouts");
        for (int i=0;i<gls.length();i++) {
            T1GroupLayoutModel gl = new T1GroupLayoutModel(gls.getJSONObject(i));
            groupLayouts.add(gl);
        }

        JSONArray dts = obj.getJSONArray("detail");
        for (int i=0;i<dts.length();i++) {
            T1DetailModel gl = new T1DetailModel(dts.getJSONObject(i));
            details.add(gl);
        }

        JSONArray gs = obj.getJSONObject("master").getJSONObject("mobile").getJSONObject("filter").getJSONArray("groups");
        for (int i=0;i<gs.length();i++) {
            T1FilterGroupModel fg = new T1FilterGroupModel(gs.getJSONObject(i));
            filterGroups.add(fg);
        }

        billType = obj.getString("billType");
    }

    /**
     * Only the first entry of layout.GroupLayouts is appended; a missing key or empty array is
     * printed and nothing is added.
     */
    public void InitForEntry(JSONObject obj) {
        try {
            T1GroupLayoutModel gl = new T1GroupLayoutModel(obj.getJSONObject("layout").getJSONArray("GroupLayouts").getJSONObject(0));
            groupLayouts.add(gl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

package zaltenix.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the T1 ERP server's API (t1 T1HttpDatabase.serverUrl), served by AppServer under /apiAsst and /apiData.
 * Tokens are those AppServer's login issued. Templates, seeded records and each user's permission marks come from
 * T1Server.json beside it. Records are kept in memory, newest first: queryPage pages them by flag (the offset of the next
 * page), queryByFilter filters them, create/update/delete change them, entry rows by their Sys_RowStatus.
 * queryPage, queryLookupPage and query take a filterString and a field's filter scheme (innerCondition); events, dialogs,
 * their buttons and links do what the data file's actions say; multiSubmit/multiUnCheck mark records approved or not;
 * /api/getItems answers the app tree, /api/getImage and /api/getThumbnail the stored files and the images uploaded in
 * records, /apiAsst/GetRichTextHtml (no token) a rich text's HTML.
 * A bad token, a missing parameter or an unknown record answers success:false with an error.
 */
public class T1Server {
	public static final String DATA = "stubs/server/zaltenix/stubs/T1Server.json";
	final AppServer app;
	final JSONObject data;
	final String timestamp = String.valueOf(System.currentTimeMillis());
	// item type -> its records, newest first
	public final Map<String, List<JSONObject>> records = new HashMap<>();
	// path -> what answers it, from the request's parameters and the token's user
	final Map<String, Api> apis = new HashMap<>();

	interface Api {
		JSONObject Run(Map<String, String> q, String user) throws JSONException;
	}

	public T1Server(AppServer app) throws IOException {
		this.app = app;
		try {
			data = new JSONObject(Files.readString(Path.of(DATA)));
			JSONObject seed = data.getJSONObject("records");
			for (Iterator<String> it = seed.keys(); it.hasNext();) {
				String type = it.next();
				List<JSONObject> list = new ArrayList<>();
				for (int i = 0; i < seed.getJSONArray(type).length(); i++)
					list.add(seed.getJSONArray(type).getJSONObject(i));
				records.put(type, list);
			}
		} catch (JSONException e) {
			throw new IOException(DATA, e);
		}
		apis.put("/apiAsst/getTemplate", (q, u) -> Ok().put("timestamp", timestamp).put("data", Template(q)));
		apis.put("/apiData/getUserPermission", (q, u) -> Ok().put("data",
				new JSONObject(data.getJSONObject("users").getJSONObject(u).toString()).put("popedomMark", data.get("popedomMark"))));
		apis.put("/apiData/getCreate", this::GetCreate);
		apis.put("/apiData/getEntryCreate", this::GetEntryCreate);
		apis.put("/apiData/queryPage", (q, u) -> Page(q, Found(q)));
		apis.put("/apiData/queryLookupPage", (q, u) -> Page(q, Found(q)));
		apis.put("/apiData/query", (q, u) -> Ok().put("data", new JSONArray(Found(q))));
		apis.put("/apiData/getSanConfig", (q, u) -> Ok().put("data", data.getJSONObject("scanConfigs").opt(Need(q, "itemType"))));
		apis.put("/apiAsst/queryByFilter", this::QueryByFilter);
		apis.put("/apiData/getData", (q, u) -> Ok().put("data", new JSONArray().put(Records(q).get(Find(q, Need(q, "billId"))))));
		// a record may be edited while it is there
		apis.put("/apiData/checkLock", (q, u) -> Ok().put("data", Records(q).get(Find(q, Need(q, "billId"))).get("Id")));
		apis.put("/apiData/create", this::Create);
		apis.put("/apiData/update", this::Update);
		apis.put("/apiData/delete", this::Delete);
		// bill events answer the fields their action sets from the posted form
		Api event = (q, u) -> {
			JSONObject a = Act(Need(q, "actionId"), new JSONObject(Need(q, "dataString")), new JSONObject());
			return a.put("data", a.getJSONObject("data").get("form"));
		};
		apis.put("/apiData/billBASEvent", event);
		apis.put("/apiData/billDetailBASEvent", event);
		// list events and list dialogs act on the chosen records, the first one filling the action
		apis.put("/apiData/listBASEvent", (q, u) -> Act(Need(q, "actionId"), First(q), Dict(q.get("itemType"), q.get("idString"))));
		apis.put("/apiData/listDialog", (q, u) -> Act(Need(q, "actionId"), First(q), Dict(q.get("itemType"), q.get("idString"))));
		apis.put("/apiData/billDialog", (q, u) -> {
			JSONObject f = new JSONObject(Need(q, "postString"));
			return Act(Need(q, "actionId"), f, new JSONObject().put("dialog_source", new JSONObject().put("form", f)));
		});
		// a dialog's buttons: its form fills the action, its dict names the records and the source form
		Api dialog = (q, u) -> {
			JSONObject p = new JSONObject(Need(q, "postString"));
			return Act(Need(q, "actionId"), p.getJSONObject("form"), p.getJSONObject("dict"));
		};
		apis.put("/apiData/listDialogAction", dialog);
		apis.put("/apiData/billDialogAction", dialog);
		// a link field's dialog or action, by its link id, on the record posted
		Api link = (q, u) -> {
			JSONObject f = new JSONObject(Need(q, "postString"));
			return Act(Need(q, "linkId"), f, Dict(Need(q, "itemType"), Need(q, "billId")).put("dialog_source", new JSONObject().put("form", f)));
		};
		apis.put("/apiData/FLinkDialog", link);
		apis.put("/apiData/FLinkAction", link);
		apis.put("/apiWF/multiSubmit", (q, u) -> Approve(q, "Y", "已审核"));
		apis.put("/apiWF/multiUnCheck", (q, u) -> Approve(q, "N", "未审核"));
		apis.put("/api/getItems", (q, u) -> Ok().put("timestamp", timestamp).put("items", data.get("items")));
		for (String path : new String[] { "/apiAsst/", "/apiData/", "/apiWF/multiSubmit", "/apiWF/multiUnCheck", "/api/getItems" })
			app.server.createContext(path, this::Handle);
		for (String path : new String[] { "/api/getImage", "/api/getThumbnail" })
			app.server.createContext(path, ex -> AppServer.Send(ex, Image(AppServer.Form(ex.getRequestURI().getRawQuery()))));
		app.server.createContext("/apiAsst/GetRichTextHtml", ex -> AppServer.Send(ex, RichText(AppServer.Form(ex.getRequestURI().getRawQuery()).get("id"))));
	}

	// GET query and POST form fields alike; 404 for a path it doesn't serve
	synchronized void Handle(HttpExchange ex) throws IOException {
		Api api = apis.get(ex.getRequestURI().getPath());
		if (api == null) {
			AppServer.Send(ex, (byte[]) null);
			return;
		}
		Map<String, String> q = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String s : new String[] { ex.getRequestURI().getRawQuery(), body })
			for (String p : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
				String[] kv = p.split("=", 2);
				q.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
			}
		String answer;
		try {
			String user = app.tokens.get(q.getOrDefault("token", ""));
			if (user == null)
				throw new JSONException("登录已失效，请重新登录");
			answer = api.Run(q, user).toString();
		} catch (JSONException | RuntimeException e) {
			answer = "{\"success\":false,\"error\":" + AppServer.Quote(String.valueOf(e.getMessage())) + "}";
		}
		AppServer.Send(ex, answer);
	}

	// the whole body is a blank record of the template with a new Id, and the fields dataStr's form gives
	JSONObject GetCreate(Map<String, String> q, String user) throws JSONException {
		JSONObject t = Template(q), r = Blank(t.getJSONObject("master").getJSONObject("layout"));
		String id = UUID.randomUUID().toString();
		r.put("Id", Value(id, id));
		JSONArray details = t.getJSONArray("detail");
		for (int i = 0; i < details.length(); i++)
			r.put(details.getJSONObject(i).getString("name"), new JSONObject().put("value", new JSONObject()));
		JSONObject form = q.containsKey("dataStr") ? new JSONObject(q.get("dataStr")).getJSONObject("form") : new JSONObject();
		for (Iterator<String> it = form.keys(); it.hasNext();) {
			String key = it.next();
			r.put(key, form.get(key));
		}
		return r;
	}

	// the whole body is a blank row of the detail entryName
	JSONObject GetEntryCreate(Map<String, String> q, String user) throws JSONException {
		String name = Need(q, "entryName");
		JSONArray details = Template(q).getJSONArray("detail");
		for (int i = 0; i < details.length(); i++)
			if (details.getJSONObject(i).getString("name").equals(name))
				return Blank(details.getJSONObject(i).getJSONObject("layout"));
		throw new JSONException("没有分录" + name);
	}

	// filterString: {"simpleSearch": text any field's text contains, "complexSearch": {"groups": [{fieldName, value}]}}
	JSONObject QueryByFilter(Map<String, String> q, String user) throws JSONException {
		JSONObject f = new JSONObject(Need(q, "filterString"));
		String text = f.optString("simpleSearch");
		JSONObject complex = f.optJSONObject("complexSearch");
		JSONArray groups = complex == null || !complex.has("groups") ? new JSONArray() : complex.getJSONArray("groups");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject r : Records(q)) {
			boolean match = text.isEmpty();
			for (Iterator<String> it = r.keys(); it.hasNext() && !match;) {
				JSONObject v = r.optJSONObject(it.next());
				match = v != null && v.optString("text").contains(text);
			}
			for (int i = 0; i < groups.length() && match; i++) {
				JSONObject v = r.optJSONObject(groups.getJSONObject(i).getString("fieldName"));
				match = v != null && v.optString("value").equals(groups.getJSONObject(i).getString("value"));
			}
			if (match)
				found.add(r);
		}
		return Page(q, found);
	}

	JSONObject Create(Map<String, String> q, String user) throws JSONException {
		JSONObject r = new JSONObject(Need(q, "dataString"));
		if (Find(Records(q), Id(r)) >= 0)
			throw new JSONException("单据已存在");
		// a new record starts unapproved
		Records(q).add(0, Rows(q, r, null).put("Status", Value("N", "未审核")));
		return Ok();
	}

	JSONObject Update(Map<String, String> q, String user) throws JSONException {
		JSONObject r = new JSONObject(Need(q, "dataString"));
		int i = Find(q, Id(r));
		Records(q).set(i, Rows(q, r, Records(q).get(i)));
		return Ok();
	}

	JSONObject Delete(Map<String, String> q, String user) throws JSONException {
		List<JSONObject> list = Records(q);
		for (String id : Need(q, "idString").split(","))
			list.remove(Find(q, id));
		return Ok();
	}

	// the data file's action id (an event, a dialog, a dialog's button, a link), each {Field} in it the text of the form
	// ctx's field, each {A*B} their product; it changes the records dict names (itemType, idString) by its "records",
	// writes its "source" fields in dict's dialog_source form, and answers its "set" fields as the form, the dict, its
	// "action" names, a list event's "dialog" as dialogData and its "message" as error
	JSONObject Act(String id, JSONObject ctx, JSONObject dict) throws JSONException {
		JSONObject d = data.getJSONObject("actions").optJSONObject(id);
		if (d == null)
			throw new JSONException("没有动作" + id);
		Matcher m = Pattern.compile("\\{(\\w+(\\*\\w+)*)\\}").matcher(d.toString());
		StringBuilder b = new StringBuilder();
		while (m.find()) {
			String[] f = m.group(1).split("\\*");
			double p = 1;
			for (String x : f)
				p *= f.length > 1 ? Double.parseDouble(Text(ctx, x)) : 1;
			String v = JSONObject.quote(f.length > 1 ? String.format(Locale.ROOT, "%.2f", p) : Text(ctx, f[0]));
			m.appendReplacement(b, Matcher.quoteReplacement(v.substring(1, v.length() - 1)));
		}
		d = new JSONObject(m.appendTail(b).toString());
		String ids = dict.optString("idString");
		Map<String, String> t = Map.of("itemType", dict.optString("itemType"));
		for (String rid : ids.isEmpty() ? new String[0] : ids.split(","))
			Set(Records(t).get(Find(t, rid)), d.optJSONObject("records"));
		if (d.has("source")) {
			if (!dict.has("dialog_source"))
				dict.put("dialog_source", new JSONObject().put("form", new JSONObject()));
			Set(dict.getJSONObject("dialog_source").getJSONObject("form"), d.getJSONObject("source"));
		}
		JSONArray action = new JSONArray();
		for (int i = 0; d.has("action") && i < d.getJSONArray("action").length(); i++)
			action.put(new JSONObject().put("name", d.getJSONArray("action").getString(i)));
		return Ok().put("error", d.optString("message")).put("data", new JSONObject().put("form", Set(new JSONObject(), d.optJSONObject("set")))
				.put("dict", dict).put("action", action).put("dialogData", d.opt("dialog")));
	}

	// the first of the chosen records (idString, itemType's), none when none is
	JSONObject First(Map<String, String> q) throws JSONException {
		String ids = q.getOrDefault("idString", "");
		return ids.isEmpty() ? new JSONObject() : Records(q).get(Find(q, ids.split(",")[0]));
	}

	static JSONObject Dict(String type, String ids) throws JSONException {
		return new JSONObject().put("itemType", type).put("idString", ids == null ? "" : ids);
	}

	// writes the fields' texts in r as value objects
	static JSONObject Set(JSONObject r, JSONObject fields) throws JSONException {
		for (Iterator<String> it = fields == null ? new ArrayList<String>().iterator() : fields.keys(); it.hasNext();) {
			String k = it.next();
			r.put(k, Value(fields.getString(k), fields.getString(k)));
		}
		return r;
	}

	static String Text(JSONObject r, String field) {
		JSONObject v = r.optJSONObject(field);
		return v == null ? "" : v.optString("text");
	}

	// marks the records idSet (of the template itemTypeId) approved (Y) or not (N) in their Status; none is if one already is
	JSONObject Approve(Map<String, String> q, String mark, String text) throws JSONException {
		JSONObject ts = data.getJSONObject("templates");
		for (Iterator<String> it = ts.keys(); it.hasNext();) {
			String type = it.next();
			if (ts.getJSONObject(type).getString("id").equals(Need(q, "itemTypeId")))
				q.put("itemType", type);
		}
		List<JSONObject> marked = new ArrayList<>();
		for (String id : Need(q, "idSet").split(",")) {
			JSONObject r = Records(q).get(Find(q, id));
			if ((r.has("Status") ? r.getJSONObject("Status").getString("value") : "N").equals(mark))
				throw new JSONException(Text(r, "BillNo") + text);
			marked.add(r);
		}
		for (JSONObject r : marked)
			r.put("Status", Value(mark, text));
		return Ok();
	}

	// itemType's records the filterString ({"logic": "and"|"or", "condition": [{property, operators: doubleEqual (the
	// value) | contain (the text), value}]}) and the innerCondition (a field's filter scheme: each fld's property has its
	// value, a dyn one the form's value object) take
	List<JSONObject> Found(Map<String, String> q) throws JSONException {
		JSONObject f = new JSONObject(q.getOrDefault("filterString", "{\"logic\":\"and\",\"condition\":[]}"));
		JSONArray c = f.getJSONArray("condition"), items = new JSONObject(q.getOrDefault("innerCondition", "{\"filterItems\":[]}")).getJSONArray("filterItems");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject r : Records(q)) {
			boolean and = f.getString("logic").equals("and"), match = and || c.length() == 0;
			for (int i = 0; i < c.length(); i++) {
				JSONObject ci = c.getJSONObject(i), v = r.optJSONObject(ci.getString("property"));
				boolean contain = ci.getString("operators").equals("contain");
				String s = v == null ? "" : v.optString(contain ? "text" : "value");
				boolean m = contain ? s.contains(ci.getString("value")) : s.equals(ci.getString("value"));
				match = and ? match && m : match || m;
			}
			for (int i = 0; i < items.length(); i++)
				for (int j = 0; j < items.getJSONObject(i).getJSONArray("flds").length(); j++) {
					JSONObject fld = items.getJSONObject(i).getJSONArray("flds").getJSONObject(j), v = r.optJSONObject(fld.getString("property"));
					Object want = fld.opt("value");
					match &= v != null && v.optString("value").equals(want instanceof JSONObject ? ((JSONObject) want).optString("value") : String.valueOf(want));
				}
			if (match)
				found.add(r);
		}
		return found;
	}

	// a stored file (the data file's files: its name in the images folder) or an image uploaded in a record (a value's
	// imageStr, or one of its yunItems) by id, for a token the login issued; thumbnails are the images themselves
	synchronized byte[] Image(Map<String, String> q) throws IOException {
		String id = q.getOrDefault("id", "");
		try {
			if (!app.tokens.containsKey(q.getOrDefault("token", "")))
				return null;
			if (data.getJSONObject("files").has(id))
				return Files.readAllBytes(Path.of(DATA).resolveSibling("images/" + data.getJSONObject("files").getString(id)));
			for (List<JSONObject> list : records.values())
				for (JSONObject r : list)
					for (Iterator<String> it = r.keys(); it.hasNext();) {
						JSONObject v = r.optJSONObject(it.next());
						JSONArray yun = v == null ? null : v.optJSONArray("yunItems");
						for (int i = -1; v != null && i < (yun == null ? 0 : yun.length()); i++) {
							JSONObject o = i < 0 ? v : yun.getJSONObject(i);
							if (o.optString("value").equals(id) && o.optString("imageStr").length() > 0)
								return Base64.getMimeDecoder().decode(o.getString("imageStr"));
						}
					}
		} catch (JSONException e) {
			// not there
		}
		return null;
	}

	synchronized String RichText(String id) {
		return data.optJSONObject("richTexts").optString(String.valueOf(id), null);
	}

	// the record r, as kept, with its entry rows applied to those of old (null: a new record) by their Sys_RowStatus
	JSONObject Rows(Map<String, String> q, JSONObject r, JSONObject old) throws JSONException {
		Kept(r);
		JSONArray details = Template(q).getJSONArray("detail");
		for (int i = 0; i < details.length(); i++) {
			String name = details.getJSONObject(i).getString("name");
			JSONObject rows = r.getJSONObject(name).getJSONObject("value");
			JSONObject had = old == null ? new JSONObject() : old.getJSONObject(name).getJSONObject("value");
			JSONArray keys = rows.names() == null ? new JSONArray() : rows.names();
			for (int j = 0; j < keys.length(); j++) {
				String key = keys.getString(j), status = String.valueOf(Kept(rows.getJSONObject(key)).remove("Sys_RowStatus"));
				boolean bad = status.equals("add") ? had.has(key) : status.equals("update") ? !had.has(key) : !status.equals("delete");
				if (bad)
					throw new JSONException("分录" + key + "不能" + status);
				if (status.equals("delete"))
					rows.remove(key);
			}
		}
		return r;
	}

	// the server keeps images by id: the client's own paths and status go from r's values (items, yunItems, imageStr stay)
	static final String[] CLIENT_FIELDS = { "imageUrls", "thumbUrls", "imageUrl", "thumbUrl", "status" };

	static JSONObject Kept(JSONObject r) {
		for (Iterator<String> it = r.keys(); it.hasNext();) {
			JSONObject v = r.optJSONObject(it.next());
			for (int i = 0; v != null && i < CLIENT_FIELDS.length; i++)
				v.remove(CLIENT_FIELDS[i]);
		}
		return r;
	}

	// pageSize records from the offset flage; flag is where the next page starts
	static JSONObject Page(Map<String, String> q, List<JSONObject> list) throws JSONException {
		int from = Math.min(Integer.parseInt(Need(q, "flage")), list.size());
		int to = Math.min(from + Integer.parseInt(Need(q, "pageSize")), list.size());
		return Ok().put("flag", String.valueOf(to)).put("data", new JSONArray(list.subList(from, to)));
	}

	// a value object, empty, for each field of the layout's group layouts
	static JSONObject Blank(JSONObject layout) throws JSONException {
		JSONObject r = new JSONObject();
		JSONArray groups = layout.getJSONArray("GroupLayouts");
		for (int i = 0; i < groups.length(); i++) {
			JSONArray rows = groups.getJSONObject(i).getJSONArray("rows");
			for (int j = 0; j < rows.length(); j++) {
				JSONArray fields = rows.getJSONObject(j).getJSONArray("fields");
				for (int k = 0; k < fields.length(); k++)
					r.put(fields.getJSONObject(k).getString("name"), Value("", ""));
			}
		}
		return r;
	}

	JSONObject Template(Map<String, String> q) throws JSONException {
		String type = Need(q, "itemType");
		JSONObject t = data.getJSONObject("templates").optJSONObject(type);
		if (t == null)
			throw new JSONException("没有应用" + type);
		return t;
	}

	List<JSONObject> Records(Map<String, String> q) throws JSONException {
		Template(q);
		return records.computeIfAbsent(q.get("itemType"), k -> new ArrayList<>());
	}

	// index of the record with the id in itemType's records
	int Find(Map<String, String> q, String id) throws JSONException {
		int i = Find(Records(q), id);
		if (i < 0)
			throw new JSONException("单据不存在：" + id);
		return i;
	}

	static int Find(List<JSONObject> list, String id) throws JSONException {
		for (int i = 0; i < list.size(); i++)
			if (Id(list.get(i)).equals(id))
				return i;
		return -1;
	}

	static String Id(JSONObject r) throws JSONException {
		return r.getJSONObject("Id").getString("value");
	}

	static String Need(Map<String, String> q, String name) throws JSONException {
		if (!q.containsKey(name))
			throw new JSONException("缺少参数" + name);
		return q.get(name);
	}

	static JSONObject Value(String value, String text) throws JSONException {
		return new JSONObject().put("value", value).put("text", text);
	}

	static JSONObject Ok() throws JSONException {
		return new JSONObject().put("success", true).put("error", "");
	}
}

package zaltenix.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the T1 ERP server's API (t1 T1HttpDatabase.serverUrl), served by AppServer under /apiAsst and /apiData.
 * Tokens are those AppServer's login issued. Templates, seeded records and each user's permission marks come from
 * T1Server.json beside it. Records are kept in memory, newest first: queryPage pages them by flag (the offset of the next
 * page), queryByFilter filters them, create/update/delete change them, entry rows by their Sys_RowStatus.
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
		apis.put("/apiData/queryPage", (q, u) -> Page(q, Records(q)));
		apis.put("/apiAsst/queryByFilter", this::QueryByFilter);
		apis.put("/apiData/getData", (q, u) -> Ok().put("data", new JSONArray().put(Records(q).get(Find(q, Need(q, "billId"))))));
		// a record may be edited while it is there
		apis.put("/apiData/checkLock", (q, u) -> Ok().put("data", Records(q).get(Find(q, Need(q, "billId"))).get("Id")));
		apis.put("/apiData/create", this::Create);
		apis.put("/apiData/update", this::Update);
		apis.put("/apiData/delete", this::Delete);
		for (String path : new String[] { "/apiAsst/", "/apiData/" })
			app.server.createContext(path, this::Handle);
	}

	// GET query and POST form fields alike; 404 for a path it doesn't serve
	synchronized void Handle(HttpExchange ex) throws IOException {
		Api api = apis.get(ex.getRequestURI().getPath());
		if (api == null) {
			AppServer.Send(ex, null);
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
		AppServer.Send(ex, answer.getBytes(StandardCharsets.UTF_8));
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
		Records(q).add(0, Rows(q, r, null));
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

	// the record r with its entry rows applied to those of old (null: a new record) by their Sys_RowStatus
	JSONObject Rows(Map<String, String> q, JSONObject r, JSONObject old) throws JSONException {
		JSONArray details = Template(q).getJSONArray("detail");
		for (int i = 0; i < details.length(); i++) {
			String name = details.getJSONObject(i).getString("name");
			JSONObject rows = r.getJSONObject(name).getJSONObject("value");
			JSONObject had = old == null ? new JSONObject() : old.getJSONObject(name).getJSONObject("value");
			JSONArray keys = rows.names() == null ? new JSONArray() : rows.names();
			for (int j = 0; j < keys.length(); j++) {
				String key = keys.getString(j), status = String.valueOf(rows.getJSONObject(key).remove("Sys_RowStatus"));
				boolean bad = status.equals("add") ? had.has(key) : status.equals("update") ? !had.has(key) : !status.equals("delete");
				if (bad)
					throw new JSONException("分录" + key + "不能" + status);
				if (status.equals("delete"))
					rows.remove(key);
			}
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

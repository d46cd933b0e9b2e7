package zaltenix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the app's HTTP server (device.net.Http.HostName): the login API checks the names and passwords posted to it against
 * the users in AppServer.properties, the update channels answer their version file and serve the file it names; the T1
 * polling URLs answer the logged-in user's messages after a flag, and the offline posts are saved for a logged-in token;
 * "/" answers a home page (the app reaches it to tell a network change); /images/ serves the pictures in the images
 * folder beside this file; the T1 API (T1Server) is served beside them.
 * Run alone from the project's root, after mvn test-compile (org.json is android-all's):
 * java -cp target/test-classes:$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar zaltenix.stubs.AppServer [port]
 */
public class AppServer {
	public static final String DATA = "stubs/server/zaltenix/stubs/AppServer.properties";
	public final HttpServer server;
	public final String base;
	final Properties data = new Properties();
	// user name -> device number the account is bound to
	final Map<String, String> bound = new ConcurrentHashMap<>();
	// token -> user name, for each login; the T1 API (T1Server) and the offline posts (Save) take these tokens
	public final Map<String, String> tokens = new ConcurrentHashMap<>();
	// user name -> the fields of each offline post saved for them
	public final Map<String, List<Map<String, String>>> posts = new ConcurrentHashMap<>();
	public final T1Server t1;
	final java.util.concurrent.atomic.AtomicInteger saved = new java.util.concurrent.atomic.AtomicInteger();

	public AppServer(int port) throws IOException {
		try (Reader r = new InputStreamReader(new FileInputStream(DATA), StandardCharsets.UTF_8)) {
			data.load(r);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/apps/api/action/login/json", this::Login);
		server.createContext("/update/Android/", this::Update);
		server.createContext("/", ex -> Send(ex, ex.getRequestURI().getPath().equals("/") ? "<html><body>Zaltenix</body></html>" : null));
		server.createContext("/apiWF/GetAllMessage", this::T1Messages);
		server.createContext("/api/getLastMessageCount", this::T1Messages);
		server.createContext("/apps/api/action/save/json", this::Save);
		// /images/<name>: the file of that name in the data folder images/ beside this file
		server.createContext("/images/", ex -> Send(ex, Files.readAllBytes(Path.of(DATA).resolveSibling("images/" + Path.of(ex.getRequestURI().getPath()).getFileName()))));
		t1 = new T1Server(this);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void Stop() {
		server.stop(0);
	}

	// POST type=1&name=&psw=&number=&versions= (the credentials in the body, not in the URL)
	void Login(HttpExchange ex) throws IOException {
		Map<String, String> q = Form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String name = q.getOrDefault("name", ""), number = q.getOrDefault("number", "");
		String user = data.getProperty("user." + name);
		String[] u = user == null ? null : user.split(",", -1);
		String answer;
		if (u == null || !u[0].equals(q.get("psw")))
			answer = "{\"success\":false,\"code\":2001,\"error\":\"用户名或密码错误\"}";
		else if (!bound.computeIfAbsent(name, k -> u[3].isEmpty() ? number : u[3]).equals(number))
			answer = "{\"success\":false,\"code\":2006,\"error\":\"账号已绑定其他设备\"}";
		else {
			String token = UUID.randomUUID().toString();
			tokens.put(token, name);
			answer = "{\"success\":true,\"token\":" + Quote(token) + ",\"data\":{\"UID\":"
					+ Quote(u[1]) + ",\"Name\":" + Quote(u[2]) + "}}";
		}
		Send(ex, answer);
	}

	// GET /update/Android/<channel>/Zaltenix.Android.Phone.UpdateVersion.html, or /update/Android/<channel>/<ApkName>
	void Update(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().split("/");
		String c = p.length == 5 ? "update." + p[3] + "." : "";
		if (data.getProperty(c + "VerCode") == null) {
			Send(ex, (byte[]) null);
		} else if (p[4].equals("Zaltenix.Android.Phone.UpdateVersion.html")) {
			String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/update/Android/" + p[3] + "/"
					+ data.getProperty(c + "ApkName");
			String json = "[{\"VerCode\":" + Quote(data.getProperty(c + "VerCode")) + ",\"VerName\":"
					+ Quote(data.getProperty(c + "VerName")) + ",\"ApkName\":" + Quote(data.getProperty(c + "ApkName"))
					+ ",\"AppDownPath\":" + Quote(url) + ",\"Remark\":" + Quote(data.getProperty(c + "Remark")) + "}]";
			Send(ex, "<html><head></head><body>" + json + "</body></html>");
		} else {
			Path apk = Path.of(data.getProperty(c + "ApkFile"));
			Send(ex, p[4].equals(data.getProperty(c + "ApkName")) && Files.exists(apk) ? Files.readAllBytes(apk) : null);
		}
	}

	// GET ?token=&lastFlag= : the user's T1 messages (task.<n> in the data) dated after lastFlag, newest first, or
	// (/api/getLastMessageCount) how many there are; each with the newest date as the next lastFlag
	void T1Messages(HttpExchange ex) throws IOException {
		Map<String, String> q = Form(ex.getRequestURI().getRawQuery());
		String user = tokens.get(q.getOrDefault("token", "")), flag = q.getOrDefault("lastFlag", "");
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-M-d H:mm:ss");
		java.util.TreeMap<java.util.Date, String> found = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
		for (String k : data.stringPropertyNames()) {
			String[] t = data.getProperty(k).split(",", 3); // user name, date, title
			try {
				if (k.startsWith("task.") && t[0].equals(user) && (flag.isEmpty() || f.parse(t[1]).after(f.parse(flag))))
					found.put(f.parse(t[1]), "{\"ID\":" + Quote(k.substring(5)) + ",\"Title\":" + Quote(t[2])
							+ ",\"CreateDate\":" + Quote(t[1]) + "}");
			} catch (java.text.ParseException e) {
				// not a date: not a task
			}
		}
		if (!found.isEmpty())
			flag = f.format(found.firstKey());
		String answer = user == null ? "{\"success\":false,\"error\":\"未登录\"}"
				: ex.getRequestURI().getPath().endsWith("GetAllMessage")
						? "{\"success\":true,\"data\":[" + String.join(",", found.values()) + "],\"lastFlag\":" + Quote(flag) + "}"
						: "{\"success\":true,\"data\":{\"count\":" + found.size() + ",\"lastFlag\":" + Quote(flag) + "}}";
		Send(ex, answer);
	}

	// POST token=&<fields> : an offline form's post, its fields saved for a logged-in token's user
	void Save(HttpExchange ex) throws IOException {
		Map<String, String> q = Form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String user = tokens.get(String.valueOf(q.remove("token")));
		if (user != null)
			posts.computeIfAbsent(user, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(q);
		String answer = user != null
				? "{\"success\":true,\"data\":{\"ID\":" + saved.incrementAndGet() + "}}"
				: "{\"success\":false,\"error\":\"未登录\"}";
		Send(ex, answer);
	}

	static Map<String, String> Form(String s) {
		Map<String, String> q = new HashMap<>();
		for (String p : s == null ? new String[0] : s.split("&")) {
			String[] kv = p.split("=", 2);
			q.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
		}
		return q;
	}

	// 200 with the body, or 404 when null
	static void Send(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			if (body != null)
				os.write(body);
		}
	}

	// a text answer, declared UTF-8 (the app's client reads an undeclared one as ISO-8859-1); 404 when null
	static void Send(HttpExchange ex, String text) throws IOException {
		if (text != null)
			ex.getResponseHeaders().set("Content-Type", (text.startsWith("<") ? "text/html" : "application/json") + "; charset=UTF-8");
		Send(ex, text == null ? null : text.getBytes(StandardCharsets.UTF_8));
	}

	static String Quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\')
				b.append('\\').append(ch);
			else if (ch < 0x20)
				b.append(String.format("\\u%04x", (int) ch));
			else
				b.append(ch);
		}
		return b.append('"').toString();
	}

	public static void main(String[] args) throws IOException {
		AppServer s = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("app server on " + s.base);
	}
}

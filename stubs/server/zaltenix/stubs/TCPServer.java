package zaltenix.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the message server (device.net.TCP.HostName:HostPort). Frames both ways:
 * [u32 length of the rest][u32 json length][json][bytes], each reply one frame written whole.
 * /info/setting/enable keeps the connection and pushes the token's messages (Message) until they are acknowledged
 * (/info/msg/ackmsg), circle news (AddCircleMessage) and frames sent to the token (Send), until a disable on it; /info/circlemsg/api/query
 * answers a circle's messages; files are uploaded in MD5-checked chunks, kept, and served by range; a frame carrying
 * bytes under another api is an image upload. Any other api is refused.
 * Run alone from the project's root: java stubs/server/zaltenix/stubs/TCPServer.java [port]
 */
public class TCPServer {
	public final ServerSocket server;
	public final int port;
	// token -> the enable connections listening; token -> messages not yet acknowledged, by stamp
	final Map<String, List<Socket>> listening = new ConcurrentHashMap<>();
	final Map<String, Map<String, String>> unacked = new ConcurrentHashMap<>();
	// circle id -> its messages, oldest first
	final Map<String, List<String[]>> circles = new ConcurrentHashMap<>();
	// stored files and uploads under way ({name, md5, length, stamp, bytes so far}), by id
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	final Map<String, Object[]> uploads = new ConcurrentHashMap<>();
	final AtomicLong ids = new AtomicLong(1000), stamps = new AtomicLong(System.currentTimeMillis() / 1000);

	public TCPServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.port = server.getLocalPort();
		Daemon(() -> {
			while (true)
				try {
					Socket s = server.accept();
					Daemon(() -> Serve(s));
				} catch (IOException e) {
					return;
				}
		});
	}

	static void Daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	void Serve(Socket s) {
		String token = null;
		try (s) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				int rest = in.readInt(), length = in.readInt();
				byte[] json = new byte[length], bytes = new byte[rest - 4 - length];
				in.readFully(json);
				in.readFully(bytes);
				String req = new String(json, StandardCharsets.UTF_8), api = Field(req, "api");
				if ("/info/setting/enable".equals(api)) {
					listening.computeIfAbsent(token = Field(req, "token"), k -> new CopyOnWriteArrayList<>()).add(s);
					Push(token);
				} else {
					// a disable on an enabled connection: no more pushes to it
					if ("/info/setting/disable".equals(api) && token != null)
						listening.get(token).remove(s);
					Object[] reply = Answer(api, req, bytes);
					Write(s, (String) reply[0], (byte[]) reply[1]);
				}
			}
		} catch (IOException e) {
			// the client closed the connection
		} finally {
			if (token != null)
				listening.get(token).remove(s);
		}
	}

	// the reply {json, bytes} to one request
	Object[] Answer(String api, String req, byte[] bytes) {
		String token = Field(req, "token"), id = Field(req, "ID"), md5 = Field(req, "MD5");
		byte[] range = new byte[0];
		String json;
		if ("/info/setting/disable".equals(api)) {
			json = "{\"success\":true}";
		} else if ("/info/msg/ackmsg".equals(api)) {
			synchronized (this) {
				Map<String, String> m = unacked.get(token);
				json = "{\"data\":" + (m != null && m.remove(Field(req, "Stamp")) != null ? 1 : 0) + "}";
			}
		} else if ("/info/circlemsg/api/query".equals(api)) {
			json = Circle(Field(req, "CircleID"), Field(req, "End"));
		} else if ("/info/msg/uploadinfo".equals(api)) {
			String newId = String.valueOf(ids.incrementAndGet()), stamp = String.valueOf(stamps.incrementAndGet());
			uploads.put(newId, new Object[] { Field(req, "FileName"), Field(req, "Md5"), Field(req, "Length"), stamp, new byte[0] });
			json = "{\"success\":true,\"data\":{\"ID\":\"" + newId + "\",\"Stamp\":\"" + stamp + "\",\"MD5\":" + Quote(Field(req, "Md5")) + "}}";
		} else if ("/info/msg/uploaddata".equals(api)) {
			Object[] u = uploads.get(String.valueOf(id));
			if (u == null || !u[3].equals(Field(req, "Stamp")) || !MD5(bytes).equals(md5))
				json = "{\"success\":false,\"data\":" + Quote(u == null ? "" : (String) u[3]) + ",\"error\":\"wrong file, stamp or MD5\"}";
			else {
				byte[] had = (byte[]) u[4], now = Arrays.copyOf(had, had.length + bytes.length);
				System.arraycopy(bytes, 0, now, had.length, bytes.length);
				u[4] = now;
				u[3] = String.valueOf(stamps.incrementAndGet());
				json = "{\"success\":true,\"data\":\"" + u[3] + "\"}";
			}
		} else if ("/info/msg/complete".equals(api)) {
			Object[] u = uploads.get(String.valueOf(id));
			byte[] got = u == null ? null : (byte[]) u[4];
			boolean whole = got != null && String.valueOf(got.length).equals(Field(req, "Length")) && MD5(got).equals(md5)
					&& md5.equals(u[1]);
			if (whole) {
				files.put(id, got);
				uploads.remove(id);
			}
			json = whole ? "{\"success\":true}" : "{\"success\":false,\"error\":\"the file is not whole\"}";
		} else if ("/info/msg/getfs_data".equals(api)) {
			byte[] f = files.get(String.valueOf(id));
			int start = Integer.parseInt(Field(req, "Start")), length = Integer.parseInt(Field(req, "Length"));
			if (f == null || start < 0 || length < 0 || start + length > f.length)
				json = "{\"success\":false,\"error\":\"no such file or range\"}";
			else {
				range = Arrays.copyOfRange(f, start, start + length);
				json = "{\"success\":true,\"ID\":\"" + id + "\",\"Start\":" + start + ",\"Length\":" + length + "}";
			}
		} else if (bytes.length > 0) {
			String newId = String.valueOf(ids.incrementAndGet());
			files.put(newId, bytes);
			json = "{\"success\":true,\"data\":{\"FileID\":\"" + newId + "\",\"FileName\":\"images/" + newId + ".jpg\"}}";
		} else {
			json = "{\"success\":false,\"error\":" + Quote("unknown api " + api) + "}";
		}
		return new Object[] { json, range };
	}

	// the circle's messages newer than end (all without end), newest first, with the stamps they span
	String Circle(String circle, String end) {
		double after = end == null ? -1 : Double.parseDouble(end);
		StringBuilder b = new StringBuilder();
		long newest = -1, oldest = -1;
		List<String[]> list = circles.getOrDefault(String.valueOf(circle), new ArrayList<>());
		for (int i = list.size() - 1; i >= 0; i--) {
			String[] m = list.get(i); // ID, UID, NickName, Content, CreateDate, stamp
			long stamp = Long.parseLong(m[5]);
			if (stamp <= after)
				break;
			newest = Math.max(newest, stamp);
			oldest = stamp;
			b.append(b.length() == 0 ? "" : ",").append("{\"ID\":\"").append(m[0]).append("\",\"UID\":").append(Quote(m[1]))
					.append(",\"NickName\":").append(Quote(m[2])).append(",\"Content\":").append(Quote(m[3]))
					.append(",\"CreateDate\":\"").append(m[4]).append("\"}");
		}
		long none = end == null ? -1 : (long) after;
		return "{\"data\":{\"start\":" + (newest < 0 ? none : newest) + ",\"end\":" + (oldest < 0 ? none : oldest)
				+ ",\"data\":[" + b + "]}}";
	}

	/** A text message for the token: pushed to its listeners now and at each enable until acknowledged. */
	public synchronized String Message(String token, String content) {
		String stamp = String.valueOf(stamps.incrementAndGet());
		unacked.computeIfAbsent(token, k -> new LinkedHashMap<>()).put(stamp,
				"{\"type\":1,\"data\":{\"stamp\":\"" + stamp + "\",\"data\":[{\"type\":3,\"content\":" + Quote(content) + "}]}}");
		Push(token);
		return stamp;
	}

	/** A message in a circle: kept, and its news pushed to every listener. */
	public void AddCircleMessage(String circle, String uid, String nickName, String content) {
		long stamp = stamps.incrementAndGet();
		circles.computeIfAbsent(circle, k -> new CopyOnWriteArrayList<>()).add(new String[] { String.valueOf(ids.incrementAndGet()),
				uid, nickName, content, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(stamp * 1000), String.valueOf(stamp) });
		for (String token : listening.keySet())
			Send(token, "{\"data\":[{\"type\":100,\"data\":[{\"IndexID\":" + Quote(circle) + "}]}]}");
	}

	/** Writes a frame to the token's listeners. */
	public void Send(String token, String json) {
		for (Socket s : listening.getOrDefault(token, new ArrayList<>()))
			try {
				Write(s, json, new byte[0]);
			} catch (IOException e) {
				listening.get(token).remove(s);
			}
	}

	public int Listening(String token) {
		return listening.getOrDefault(token, new ArrayList<>()).size();
	}

	synchronized void Push(String token) {
		Map<String, String> m = unacked.get(token);
		if (m != null && !m.isEmpty())
			Send(token, "{\"data\":[" + String.join(",", new ArrayList<>(m.values())) + "]}");
	}

	static void Write(Socket s, String json, byte[] bytes) throws IOException {
		byte[] j = json.getBytes(StandardCharsets.UTF_8);
		ByteBuffer b = ByteBuffer.allocate(8 + j.length + bytes.length).putInt(4 + j.length + bytes.length).putInt(j.length);
		synchronized (s) {
			OutputStream out = s.getOutputStream();
			out.write(b.put(j).put(bytes).array());
			out.flush();
		}
	}

	// the first value of the name in the JSON text (string or number), or null
	static String Field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-+0-9.eE]+))").matcher(json);
		if (!m.find())
			return null;
		if (m.group(2) != null)
			return m.group(2);
		StringBuilder b = new StringBuilder();
		String s = m.group(1);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\')
				b.append(c);
			else if ((c = s.charAt(++i)) == 'u') {
				b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 4;
			} else
				b.append(c == 'n' ? '\n' : c == 'r' ? '\r' : c == 't' ? '\t' : c);
		}
		return b.toString();
	}

	static String Quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char ch : s.toCharArray())
			b.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
		return b.append('"').toString();
	}

	static String MD5(byte[] bytes) {
		try {
			return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		TCPServer s = new TCPServer(args.length > 0 ? Integer.parseInt(args[0]) : 5019);
		System.out.println("message server on 127.0.0.1:" + s.port);
		Thread.currentThread().join();
	}
}

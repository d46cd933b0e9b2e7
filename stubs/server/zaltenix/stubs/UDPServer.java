package zaltenix.stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stands in for the chat server over UDP (device.net.UDP.HostName:HostPort). A datagram is [0][code][payload], the
 * payload gzipped when the client asks so; the reply is laid out the same way, gzipped likewise (UDPData.GetData).
 * Code 11 logs in with the users of AppServer.properties and answers a token; 10 answers the messages waiting for that
 * token's user (Message); 13 acknowledges them up to a stamp; any other code, or a refused login, answers code 4 with
 * {"success":false,"error":...}. Run alone from the project's root: java stubs/server/zaltenix/stubs/UDPServer.java [port]
 */
public class UDPServer {
	public final DatagramSocket socket;
	public final int port;
	final Properties users = new Properties();
	// token -> user name; user name -> messages waiting {stamp, json}, oldest first
	final Map<String, String> tokens = new ConcurrentHashMap<>();
	final Map<String, List<String[]>> waiting = new ConcurrentHashMap<>();
	final AtomicLong stamps = new AtomicLong(System.currentTimeMillis() / 1000);

	public UDPServer(int port) throws IOException {
		try (Reader r = new InputStreamReader(new FileInputStream("stubs/server/zaltenix/stubs/AppServer.properties"),
				StandardCharsets.UTF_8)) {
			users.load(r);
		}
		socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
		this.port = socket.getLocalPort();
		Thread t = new Thread(() -> {
			while (true)
				try {
					DatagramPacket p = new DatagramPacket(new byte[65536], 65536);
					socket.receive(p);
					byte[] reply = Answer(p.getData(), p.getLength());
					socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
				} catch (IOException e) {
					if (socket.isClosed())
						return;
				}
		});
		t.setDaemon(true);
		t.start();
	}

	byte[] Answer(byte[] d, int length) throws IOException {
		int code = d[1];
		boolean gzip = length > 3 && d[2] == (byte) 0x1f && d[3] == (byte) 0x8b;
		byte[] payload = java.util.Arrays.copyOfRange(d, 2, length);
		String req = new String(gzip ? new GZIPInputStream(new ByteArrayInputStream(payload)).readAllBytes() : payload,
				StandardCharsets.UTF_8);
		String answer, name = tokens.get(String.valueOf(Field(req, "token")));
		if (code == 11) {
			String user = users.getProperty("user." + Field(req, "name"));
			String[] u = user == null ? null : user.split(",", -1);
			if (u != null && u[0].equals(Field(req, "psw"))) {
				String token = UUID.randomUUID().toString();
				tokens.put(token, Field(req, "name"));
				answer = "{\"success\":true,\"token\":\"" + token + "\",\"data\":{\"UID\":\"" + u[1] + "\",\"Name\":\"" + u[2] + "\"}}";
			} else {
				code = 4;
				answer = "{\"success\":false,\"error\":\"用户名或密码错误\"}";
			}
		} else if ((code == 10 || code == 13) && name != null) {
			List<String[]> list = waiting.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
			if (code == 13) {
				String upTo = String.valueOf(Field(req, "stamp"));
				for (String[] m : list)
					if (m[0].compareTo(upTo) <= 0)
						list.remove(m);
				answer = "{\"success\":true}";
			} else {
				List<String> items = new ArrayList<>();
				for (String[] m : list)
					items.add(m[1]);
				answer = "{\"data\":{\"stamp\":\"" + (list.isEmpty() ? "" : list.get(list.size() - 1)[0]) + "\",\"data\":["
						+ String.join(",", items) + "]}}";
			}
		} else {
			answer = "{\"success\":false,\"error\":\"" + (name == null && (code == 10 || code == 13) ? "未登录" : "不支持的请求 " + code) + "\"}";
			code = 4;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(code);
		byte[] a = answer.getBytes(StandardCharsets.UTF_8);
		if (gzip && code != 4) {
			GZIPOutputStream z = new GZIPOutputStream(out);
			z.write(a);
			z.close();
		} else
			out.write(a);
		return out.toByteArray();
	}

	/** A chat message from the user with UID from, waiting for the user until acknowledged. */
	public void Message(String user, String from, String content) {
		String stamp = String.valueOf(stamps.incrementAndGet());
		waiting.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>())
				.add(new String[] { stamp, "{\"stamp\":\"" + stamp + "\",\"from\":\"" + from + "\",\"content\":\"" + content.replace("\"", "\\\"") + "\"}" });
	}

	public int Waiting(String user) {
		return waiting.getOrDefault(user, new ArrayList<>()).size();
	}

	// the first string value of the name in the JSON text, or null
	static String Field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return m.find() ? m.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\") : null;
	}

	public static void main(String[] args) throws Exception {
		UDPServer s = new UDPServer(args.length > 0 ? Integer.parseInt(args[0]) : 5026);
		System.out.println("chat server on 127.0.0.1:" + s.port);
		Thread.currentThread().join();
	}
}

package zaltenix.iasst.device.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zaltenix.iasst.device.BaseRunnable;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	HttpServer server;
	String base;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// answers with the method, the query and the form body it was sent
		server.createContext("/echo", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			byte[] out = (ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " " + URLDecoder.decode(body, "UTF-8")).getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(out); }
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() { server.stop(0); }

	static Object await(BaseRunnable run) throws Exception {
		for (int i = 0; i < 500 && run.data == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return run.data;
	}

	@Test
	public void getAndPostAnswerOnTheMainLooper() throws Exception {
		BaseRunnable ok = new BaseRunnable(), error = new BaseRunnable();
		Http.Get(base + "/echo?a=1", ok, error);
		assertEquals("GET a=1 ", await(ok));
		assertNull(error.data);

		ok = new BaseRunnable();
		Http.Post(base + "/echo", "name=张三&psw=a%3Db", ok, error);
		String posted = (String) await(ok);
		assertEquals(true, posted.startsWith("POST null "));
		assertEquals(true, posted.contains("name=张三") && posted.contains("psw=a=b"));
	}

	@Test
	public void refusedConnectionRunsTheErrorCallback() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		BaseRunnable ok = new BaseRunnable(), error = new BaseRunnable();
		Http.Get("http://127.0.0.1:" + port + "/", ok, error);
		assertEquals("''", await(error));
		assertNull(ok.data);
	}
}

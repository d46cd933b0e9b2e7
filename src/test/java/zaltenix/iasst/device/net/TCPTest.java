/*
 * Tests the static TCP client against local sockets. TCP reads its target from the static HostName
 * and HostPort fields, so each test sets them before calling, and AppHost.Refusing supplies a port
 * that refuses connections. Count records how often a success or error task runs, and Closing
 * serves one-frame requests and then closes or resets each connection. The tests cover
 * reconnecting, connecting by explicit address, failures while receiving, short replies and
 * sending a whole file.
 */
package zaltenix.iasst.device.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zaltenix.desktop.android.activity.AppHost;
import zaltenix.iasst.device.BaseRunnable;
import zaltenix.stubs.TCPServer;

@RunWith(RobolectricTestRunner.class)
public class TCPTest {
	@Test
	public void reConnectSucceedsAfterAFailedConnect() throws Exception {
		int refused = AppHost.Refusing();
		try (ServerSocket server = new ServerSocket(0)) {
			Socket sk = new Socket();
			// The connect fails on the refusing port and the exception is ignored, leaving sk
			// unconnected for ReConnect.
			try { sk.connect(new InetSocketAddress("127.0.0.1", refused), 1000); } catch (IOException e) { }
			TCP.HostName = "127.0.0.1";
			TCP.HostPort = server.getLocalPort();
			// ReConnect must reach HostName:HostPort, now the listening server, despite the failed
			// socket it is given.
			assertTrue(TCP.ReConnect(1, sk).isConnected());
		}
	}

	/** Counts its runs (the caller sets data before each). */
	static class Count extends BaseRunnable {
		/**
		 * AtomicInteger, since TCP runs the tasks on its own threads while the test reads the
		 * count.
		 */
		final AtomicInteger runs = new AtomicInteger();
		public void run() { runs.incrementAndGet(); }
	}

	/** A server that reads each request frame, writes the reply and closes; without a reply it resets the connection. */
	static ServerSocket Closing(byte[] reply) throws IOException {
		ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			try {
				// The loop ends when the test closes the server and accept throws.
				while (true) {
					Socket c = server.accept();
					DataInputStream in = new DataInputStream(c.getInputStream());
					// A request frame is a four-byte big-endian length followed by that many
					// bytes; the whole frame is read before answering.
					in.readFully(new byte[in.readInt()]);
					if (reply != null)
						c.getOutputStream().write(reply);
					// Lingering on with a zero timeout makes close reset the connection when there
					// is no reply; with a reply it closes normally.
					c.setSoLinger(reply == null, 0);
					c.close();
				}
			} catch (IOException e) {
			}
		}).start();
		return server;
	}

	@Test
	public void connectUsesTheGivenIpAndPortAndTellsHowItWent() throws Exception {
		TCP.HostName = "127.0.0.1";
		TCP.HostPort = AppHost.Refusing();
		Count up = new Count(), down = new Count();
		try (ServerSocket server = new ServerSocket(0)) {
			// The explicit IP and port string are used instead of the refusing HostPort, so the up
			// task runs once.
			TCP.Connect("127.0.0.1", String.valueOf(server.getLocalPort()), up, down);
			assertTrue(AppHost.Await(() -> up.runs.get() == 1));
		}
		Count refused = new Count();
		// A refused connect runs only the failure task, which is why up still counts 1.
		TCP.Connect("127.0.0.1", String.valueOf(AppHost.Refusing()), up, refused);
		assertTrue(AppHost.Await(() -> refused.runs.get() == 1));
		assertEquals(1, up.runs.get());
	}

	@Test
	public void receiveDataTellsWhenTheServerIsUnreachableOrTheConnectionBreaks() throws Exception {
		TCP.HostName = "127.0.0.1";
		TCP.HostPort = AppHost.Refusing();
		Count run = new Count(), refused = new Count(), reset = new Count();
		// Checked with no wait, so a refused receive runs its error task before returning.
		TCP.ReceiveData("{}", run, refused, new Socket());
		assertEquals(1, refused.runs.get());
		try (ServerSocket server = Closing(null)) {
			TCP.HostPort = server.getLocalPort();
			// The server reads the request and resets the connection, which must run the reset
			// task.
			TCP.ReceiveData("{}", run, reset, new Socket());
		}
		assertEquals(1, reset.runs.get());
		assertEquals(0, run.runs.get());
	}

	@Test
	public void aReplyShorterThanAFrameRunsTheErrorTaskOnceAndNothingElse() throws Exception {
		// The server answers every request with these eight bytes and closes.
		try (ServerSocket server = Closing(new byte[] { 0, 0, 0, 4, 0, 0, 0, 0 })) {
			TCP.HostName = "127.0.0.1";
			TCP.HostPort = server.getLocalPort();
			Count run = new Count(), error = new Count();
			TCP.SendFileData("{\"data\":{}}", run, error);
			TCP.SendImage("{}", "", run, error);
			assertTrue(AppHost.Await(() -> error.runs.get() >= 2));
			// Gives a late third error run time to show before the count is checked.
			Thread.sleep(300);
			assertEquals(2, error.runs.get());
			assertEquals(0, run.runs.get());
		}
	}

	@Test
	public void sendDataWithAPathSendsTheFileWhole() throws Exception {
		// Opens on a free port and keeps each received file under its id.
		TCPServer server = new TCPServer(0);
		TCP.HostName = "127.0.0.1";
		TCP.HostPort = server.port;
		byte[] bytes = new byte[256];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) i;
		File file = File.createTempFile("tcp", ".bin");
		Files.write(file.toPath(), bytes);
		Count run = new Count(), error = new Count();
		TCP.SendData("{\"token\":\"t\",\"api\":\"/info/msg/image\"}", file.getPath(), run, error);
		assertTrue(AppHost.Await(() -> run.runs.get() == 1));
		// The success task's data holds the reply JSON, whose FileID keys the file the server
		// kept.
		String id = new JSONObject((String) run.data).getJSONObject("data").getString("FileID");
		assertArrayEquals(bytes, server.files.get(id));
		server.server.close();
	}
}

package zaltenix.iasst.device.net;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TCPTest {
	@Test
	public void reConnectSucceedsAfterAFailedConnect() throws Exception {
		int refused;
		try (ServerSocket s = new ServerSocket(0)) { refused = s.getLocalPort(); }
		try (ServerSocket server = new ServerSocket(0)) {
			Socket sk = new Socket();
			try { sk.connect(new InetSocketAddress("127.0.0.1", refused), 1000); } catch (IOException e) { }
			TCP.HostName = "127.0.0.1";
			TCP.HostPort = server.getLocalPort();
			assertTrue(TCP.ReConnect(1, sk).isConnected());
		}
	}
}

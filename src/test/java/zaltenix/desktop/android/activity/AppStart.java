package zaltenix.desktop.android.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (mvn test -Dtest=AppStart): Android's part, played by Robolectric, with the stand-in servers.
 * Credentials stored as the Login page would store them: -Dusername=zhangsan -Dpassword=123456
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		AppHost.StartServer();
		System.out.println("app server: " + AppHost.server.base + ", message server port " + AppHost.tcp.port + ", chat server port "
				+ AppHost.udp.port);
		// Without -Dusername nothing is stored, and the app starts on the Login page.
		String name = System.getProperty("username", ""), password = System.getProperty("password", "");
		if (name.isEmpty())
			AppHost.Start();
		else
			AppHost.Start("users", "username", name, "users", "password", password);
		AppHost.Await(() -> AppHost.Shown() != null);
		// The condition never holds, so this always runs the full 5 s.
		AppHost.Await(() -> false); // the looper runs on a while for answers still coming
		System.out.println("screen:\n" + AppHost.Screen());
		AppHost.server.Stop();
	}
}

/*
 * Test helper that routes HTTP traffic to a local AdHostServer. start points both the JVM proxy
 * properties and HttpClientUtil's proxy at its port, and stop undoes both. await polls a condition
 * while draining the main looper.
 */
package adhost;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garsario.fullad.utils.HttpClientUtil;

import java.util.concurrent.Callable;

/** Test helper: the stand-in server as the proxy of this JVM and of the shared HTTP client. */
public class StandIn {
	public static AdHostServer start() throws Exception {
		// Port 0 here; the port actually used is read back through getPort for the proxy settings.
		AdHostServer server = AdHostServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		HttpClientUtil.setProxy("127.0.0.1", server.getPort());
		return server;
	}

	public static void stop(AdHostServer server) {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		HttpClientUtil.removeProxy();
		server.stop();
	}

	/** Runs the main looper until the condition holds, for 10 seconds at most. */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Idling first lets work posted to the main thread run before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		fail("timed out");
	}
}

package stubs.server;

import android.content.Context;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

/**
 * A temporary data folder served by the stand-in server, with the app's "base_url" setting
 * pointed at it for the test.
 */
public class StandInServerRule extends TemporaryFolder {
	public StandInServer server;

	@Override
	protected void before() throws Throwable {
		super.before();
		server = new StandInServer(0, getRoot()).start();
		RuntimeEnvironment.getApplication().getSharedPreferences("server", Context.MODE_PRIVATE).edit()
				.putString("base_url", server.baseUrl()).commit();
	}

	@Override
	protected void after() {
		server.stop();
		super.after();
	}
}

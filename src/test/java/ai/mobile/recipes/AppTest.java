package ai.mobile.recipes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.RecipesServer;

/**
 * Base of the app's tests: the recipes stand-in runs on loopback, and the app is pointed at it
 * before it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static RecipesServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = new RecipesServer();
			System.setProperty("recipes.server", server.url());
		}
	}

	/** Runs the main looper until the condition holds, as the app's answers arrive from the network. */
	public static void waitFor(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}
}

package ai.mobile.recipes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
			server = new RecipesServer(0);
			System.setProperty("recipes.server", server.url());
		}
	}

	/** Takes the stand-in away while the action runs, as a network failure does, then brings it back. */
	public static void withoutServer(Runnable action) throws Exception {
		int port = server.port();
		server.stop();
		try {
			action.run();
		} finally {
			server = new RecipesServer(port);
		}
	}

	/** The view under root that shows this text, such as a layout's button. */
	public static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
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

package ai.mobile.recipes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

	/** Puts a server that answers every request with this page, as a site under maintenance does, in the stand-in's place while the action runs. */
	public static void withPage(String page, Runnable action) throws Exception {
		withoutServer(() -> {
			try {
				HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), server.port()), 0);
				http.createContext("/", ex -> {
					byte[] body = page.getBytes(StandardCharsets.UTF_8);
					ex.sendResponseHeaders(200, body.length);
					ex.getResponseBody().write(body);
					ex.close();
				});
				http.start();
				try {
					action.run();
				} finally {
					http.stop(0);
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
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

	/** The next screen of this type that the activity started, skipping others. */
	public static Intent opened(Activity from, Class<?> type) {
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
		}
		return null;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts the main screen until it shows what the condition asks. loopj shares one HttpContext
	 * between the requests that the start sends at once, so now and then one of them fails with
	 * "Connection has been shut down" (android-async-http #1263); a second start stands for the
	 * user opening the app again.
	 */
	public static MainActivity startMain(Predicate<MainActivity> shown) {
		for (int attempt = 1; ; attempt++) {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			try {
				waitFor(() -> shown.test(main), attempt == 1 ? 5000 : 15000);
				return main;
			} catch (AssertionError e) {
				if (attempt == 2) throw e;
			}
		}
	}

	/** Runs the main looper until the condition holds, as the app's answers arrive from the network. */
	public static void waitFor(BooleanSupplier condition) {
		waitFor(condition, 15000);
	}

	public static void waitFor(BooleanSupplier condition, long millis) {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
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

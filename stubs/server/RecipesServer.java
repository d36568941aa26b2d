/*
 * Stand-in for the recipes server that the app's RestClient calls, for the tests and the start.
 * It serves the same JSON endpoints from recipes.json beside it, filtering and paging for real,
 * records poll votes, and serves each photo that the data names as a plain solid image.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts a JDK HttpServer on the loopback address as soon as it is built, and sends every request
 * through one handler: paths under /storage/images/ get a generated PNG, and all others lose a
 * leading /json/ and are matched by endpoint name against the loaded data. Query and form-body
 * parameters are merged into one map, with body values overriding query ones. Unknown endpoints
 * give 404, and any exception while handling gives 400 with its message. Endpoint answers,
 * including the poll vote counts, run under the object's lock.
 */
public class RecipesServer {
	/** The served data; a test may change it, as the site's editors would. */
	public final JSONObject data;
	/** Votes per answer value of the current poll. */
	public final Map<String, Integer> votes = new HashMap<>();
	private final HttpServer http;
	private final Random random = new Random();

	/** Listens on the loopback port given, or on a free one for 0. */
	public RecipesServer(int port) throws IOException, JSONException {
		try (InputStream in = RecipesServer.class.getResourceAsStream("recipes.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** The address to give the app's "recipes.server" setting. */
	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			q.putAll(params(body));
			if (path.startsWith("/storage/images/")) {
				photo(ex, path.substring("/storage/images/".length()));
				return;
			}
			Object answer = answer(path.replaceFirst("^/json/", ""), q);
			if (answer == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(ex, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized Object answer(String endpoint, Map<String, String> q) throws JSONException {
		switch (endpoint) {
			case "get_recipe.php":
				return recipe(q.get("id"));
			case "get_product.php":
				JSONObject product = find(data.getJSONArray("products"), q.get("id"), q.get("type"));
				return product != null ? product : error("Няма такъв запис.");
			case "get_search_results.php":
			case "get_search_results_more.php":
				return page(search(q.get("q")), q, false);
			case "get_browse_alphabet.php":
			case "get_browse_alphabet_more.php":
				return page(byLetter(q.get("type"), q.get("letter")), q, !"recipes".equals(q.get("type")));
			case "get_browse_recipes.php":
			case "get_browse_recipes_more.php":
				return page(browse(q), q, false);
			case "get_categories.php":
				return categories(q);
			case "polls/get_current_poll.php":
				return data.has("poll") ? data.getJSONObject("poll") : error("Няма текуща анкета.");
			case "polls/answer_poll.php":
				return vote(q);
			case "update/check_updates.php":
				return data.getJSONObject("update");
		}
		return null;
	}

	private JSONObject recipe(String id) throws JSONException {
		List<JSONObject> recipes = list(data.getJSONArray("recipes"));
		if ("rand".equals(id)) {
			return recipes.get(random.nextInt(recipes.size()));
		}
		if ("latest".equals(id)) {
			return recipes.stream().max(Comparator.comparingInt(r -> r.optInt("id"))).get();
		}
		JSONObject recipe = find(data.getJSONArray("recipes"), id, null);
		return recipe != null ? recipe : error("Няма такава рецепта.");
	}

	private List<JSONObject> search(String words) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject r : list(data.getJSONArray("recipes"))) {
			String text = (r.getString("title") + " " + r.getString("products")).toLowerCase(Locale.ROOT);
			boolean all = true;
			for (String word : words.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
				all &= text.contains(word);
			}
			if (all) found.add(r);
		}
		return found;
	}

	private List<JSONObject> byLetter(String type, String letter) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		boolean recipes = "recipes".equals(type);
		for (JSONObject r : list(data.getJSONArray(recipes ? "recipes" : "products"))) {
			if (!recipes && !type.equals(r.getString("type"))) continue;
			// Advices are asked for by their category's id, the others by a first letter.
			if ("advices".equals(type) ? letter.equals(r.getString("cat"))
					: r.getString("title").toUpperCase(Locale.ROOT).startsWith(letter.toUpperCase(Locale.ROOT))) {
				found.add(r);
			}
		}
		return found;
	}

	private List<JSONObject> browse(Map<String, String> q) throws JSONException {
		final String type = q.get("type");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject r : list(data.getJSONArray("recipes"))) {
			if (type.startsWith("most_")) {
				found.add(r);
			} else if ("categories".equals(type)) {
				if (q.get("cat").equals(r.getString("cat")) && q.get("subcat").equals(r.getString("subcat"))) found.add(r);
			} else if (q.get(type).equals(r.optString(type))) {
				found.add(r);
			}
		}
		if (type.startsWith("most_")) {
			found.sort(Comparator.comparingInt((JSONObject r) -> r.optInt(type)).reversed());
		}
		return found;
	}

	private JSONArray categories(Map<String, String> q) throws JSONException {
		JSONObject all = data.getJSONObject("categories");
		if ("subcat".equals(q.get("type"))) {
			JSONObject cat = find(all.getJSONArray("categories"), q.get("subcat"), null);
			return cat != null ? cat.getJSONArray("subcats") : new JSONArray();
		}
		JSONArray out = new JSONArray();
		for (JSONObject c : list(all.getJSONArray(q.get("type")))) {
			out.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("title")));
		}
		return out;
	}

	private JSONObject vote(Map<String, String> q) throws JSONException {
		JSONObject poll = data.getJSONObject("poll");
		if (poll.getInt("id") != Integer.parseInt(q.get("question_id"))) throw new JSONException("no such poll");
		for (JSONObject a : list(poll.getJSONArray("answers"))) {
			if (a.getString("value").equals(q.get("answer_value"))) {
				votes.merge(a.getString("value"), 1, Integer::sum);
				return new JSONObject().put("votes", votes.get(a.getString("value")));
			}
		}
		throw new JSONException("no such answer");
	}

	/**
	 * The page after "start" (the last page the app has), or the first; the rows carry id, title
	 * and photo, and subtext for products, spices and advices.
	 */
	private JSONObject page(List<JSONObject> rows, Map<String, String> q, boolean subtext) throws JSONException {
		if (rows.isEmpty()) return error("Няма намерени резултати.");
		int size = data.getInt("page_size");
		int total = (rows.size() + size - 1) / size;
		int page = q.containsKey("start") ? Integer.parseInt(q.get("start")) + 1 : 1;
		JSONArray out = new JSONArray();
		for (JSONObject r : rows.subList(Math.min((page - 1) * size, rows.size()), Math.min(page * size, rows.size()))) {
			JSONObject row = new JSONObject().put("id", r.getString("id")).put("title", r.getString("title")).put("photo", r.getString("photo"));
			if (subtext) row.put("subtext", r.getString("subtext"));
			out.put(row);
		}
		JSONObject pages = new JSONObject().put("pages_total", total).put("pages_shown_start", page).put("pages_shown_end", page);
		return new JSONObject().put("pages", pages).put("data", out);
	}

	/** Serves recipes/NAME and products/TYPE/NAME when the data names that photo. */
	private void photo(HttpExchange ex, String path) throws IOException, JSONException {
		String[] parts = path.split("/");
		boolean recipes = parts[0].equals("recipes") && parts.length == 2;
		for (JSONObject r : list(data.getJSONArray(recipes ? "recipes" : "products"))) {
			String name = recipes ? "recipes/" + r.getString("photo") : "products/" + r.getString("type") + "/" + r.getString("photo");
			if (name.equals(path)) {
				BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics g = image.getGraphics();
				g.setColor(new Color(name.hashCode() & 0x7f7f7f));
				g.fillRect(0, 0, 120, 90);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				send(ex, 200, "image/png", png.toByteArray());
				return;
			}
		}
		send(ex, 404, "text/plain", new byte[0]);
	}

	private static JSONObject find(JSONArray rows, String id, String type) throws JSONException {
		for (JSONObject r : list(rows)) {
			if (r.getString("id").equals(id) && (type == null || type.equals(r.getString("type")))) return r;
		}
		return null;
	}

	private static List<JSONObject> list(JSONArray rows) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < rows.length(); i++) out.add(rows.getJSONObject(i));
		return out;
	}

	private static JSONObject error(String text) throws JSONException {
		return new JSONObject().put("code", 404).put("error", text);
	}

	private static Map<String, String> params(String query) {
		Map<String, String> out = new HashMap<>();
		if (query == null || query.isEmpty()) return out;
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return out;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}

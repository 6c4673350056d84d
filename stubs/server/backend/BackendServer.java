/*
 * Stand-in for the app's server (board.example, app.server.example, api.host-one.example): one
 * small HTTP server on 127.0.0.1 that answers the app's list requests from data.json beside it
 * and serves the images that those rows name as solid-colour PNGs (/img/RRGGBB.png). The JVM's
 * http.proxyHost and http.proxyPort send the code's own URLs here.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {
	public static final String DATA = "stubs/server/backend/data.json";
	private static final int PAGE = 10;

	/** The rows that the server answers from; a test may change them. */
	public final JSONObject data;
	private final HttpServer server;

	public BackendServer() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			if (path.startsWith("/img/") && path.endsWith(".png")) {
				body = png(Integer.parseInt(path.substring(5, path.length() - 4), 16));
				type = "image/png";
			} else if (path.endsWith("/push_list.php")) {
				body = answer("push_list", notices(Integer.parseInt(query.get("idx"))));
			} else if (path.endsWith("/banner_list.php")) {
				body = answer("benerlist", data.getJSONArray("benerlist"));
			} else if (path.endsWith("/pdf_list.php")) {
				body = answer("community_list", data.getJSONArray("community_list"));
			} else if (path.endsWith("/map_list.php")) {
				body = answer("map_list", data.getJSONArray("map_list"));
			} else {
				body = null;
			}
		} catch (Exception e) {
			body = null;
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
		ex.close();
	}

	/** The notices whose idx is below the given one, highest first, one page at most. */
	private JSONArray notices(int below) throws Exception {
		JSONArray all = data.getJSONArray("push_list");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("idx") < below) rows.add(all.getJSONObject(i));
		}
		rows.sort(Comparator.comparingInt((JSONObject n) -> n.optInt("idx")).reversed());
		return new JSONArray(rows.subList(0, Math.min(PAGE, rows.size())));
	}

	private static byte[] answer(String name, JSONArray rows) throws Exception {
		return new JSONObject().put(name, rows).toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] png(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 32; y++)
			for (int x = 0; x < 64; x++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null) return map;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}
}

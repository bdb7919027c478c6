/*
 * Stand-in for the shop's servers (m.cakeshop.example and m.shop-app.example), which can't be
 * reached here. It answers the app's own URLs on 127.0.0.1:80; the JVM is pointed at it with
 * -Djdk.net.hosts.file=stubs/hosts. Its current data lives in a folder (default stubs/server):
 * cake.json, qkl.json, shop.json, arts.json (each with its "version"), apk.version, zalrevel.apk,
 * img/ (the images the JSON names) and img/menu/ (the menu image). Files are read on each request.
 * Start: java stubs/ShopServer.java [dataDir]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {

	static final String DATA_HOST = "http://m.shop-app.example";
	static final String APK_URL = "http://m.cakeshop.example/download/zalrevel.apk";
	static final Pattern VERSION = Pattern.compile("\"version\"\\s*:\\s*\"([^\"]*)\"");

	public static void main(String[] args) throws IOException {
		File dataDir = new File(args.length > 0 ? args[0] : "stubs/server");
		start(dataDir);
		System.out.println("ShopServer listening on http://127.0.0.1:80, data from " + dataDir);
	}

	public static HttpServer start(final File dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange, dataDir);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	static void handle(HttpExchange exchange, File dataDir) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/api/checkversion.php")) {
			send(exchange, 200, "application/json; charset=utf-8",
					checkVersion(dataDir, exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/api/") && path.endsWith("_android.php")
				&& new File(dataDir, kindFile(path)).isFile()) {
			send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(new File(dataDir, kindFile(path)).toPath()));
		} else if (path.startsWith("/iphone/img/") && new File(dataDir, path.substring(8)).isFile()) {
			send(exchange, 200, "image/png", Files.readAllBytes(new File(dataDir, path.substring(8)).toPath()));
		} else if (path.equals("/download/zalrevel.apk")) {
			send(exchange, 200, "application/vnd.android.package-archive",
					Files.readAllBytes(new File(dataDir, "zalrevel.apk").toPath()));
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	// "/api/cake_android.php" -> "cake.json"
	static String kindFile(String path) {
		return path.substring(5, path.length() - "_android.php".length()) + ".json";
	}

	static String checkVersion(File dataDir, String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		String apkVersion = new String(Files.readAllBytes(new File(dataDir, "apk.version").toPath()), StandardCharsets.UTF_8).trim();
		String apk = newer(apkVersion, params.get("apkversion")) ? APK_URL : "null";
		String product = dataUrl(dataDir, "cake", params.get("productversion"));
		String qkl = dataUrl(dataDir, "qkl", params.get("qklversion"));
		String shop = dataUrl(dataDir, "shop", params.get("shopversion"));
		String arts = dataUrl(dataDir, "arts", params.get("artsversion"));
		// The menu image is offered whenever any of the four data kinds is newer.
		String menuimg = "null";
		if (!(product + qkl + shop + arts).equals("nullnullnullnull")) {
			String[] menu = new File(dataDir, "img/menu").list();
			Arrays.sort(menu);
			menuimg = DATA_HOST + "/iphone/img/menu/" + menu[0];
		}
		return "{\"apk\":\"" + apk + "\",\"product\":\"" + product + "\",\"qkl\":\"" + qkl + "\",\"shop\":\"" + shop
				+ "\",\"arts\":\"" + arts + "\",\"menuimg\":\"" + menuimg + "\"}";
	}

	// The URL of the kind's current data when it is newer than the app's version, else "null".
	static String dataUrl(File dataDir, String kind, String appVersion) throws IOException {
		String json = new String(Files.readAllBytes(new File(dataDir, kind + ".json").toPath()), StandardCharsets.UTF_8);
		Matcher m = VERSION.matcher(json);
		String current = m.find() ? m.group(1) : "";
		return newer(current, appVersion) ? DATA_HOST + "/api/" + kind + "_android.php?version=" + current : "null";
	}

	static boolean newer(String current, String appVersion) {
		return appVersion == null || current.compareTo(appVersion) > 0;
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}

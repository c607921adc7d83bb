/*
 * Small working replacement for the app's servers (update, feedback, use counts, pay state,
 * recharge and flow packages, adverts, APK files), with its state in memory. Ports: 8090
 * (ConstantPool.SERVER_URL), 8204 (use counts), 8080 (sdk.example, apk-server.example) and 80
 * (api.example); stubs/hosts points those names at this machine. Releases and banners are added
 * by the test or run that needs them. Run alone with: java stub.StubServers
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServers {
	private static boolean started = false;

	private static JSONObject release = null;
	private static byte[] releaseApk = new byte[0];
	private static String payState = "1";
	public static final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
	public static final Map<String, JSONObject> counts = new HashMap<String, JSONObject>();
	public static final List<JSONObject> purchases = new ArrayList<JSONObject>();
	private static final Map<String, List<JSONObject>> packages = new HashMap<String, List<JSONObject>>();
	private static final JSONArray banners = new JSONArray();
	private static final Map<String, byte[]> bannerImages = new HashMap<String, byte[]>();

	public static synchronized void start() throws IOException {
		if (started) {
			return;
		}
		HttpServer update = HttpServer.create(new InetSocketAddress(8090), 0);
		update.createContext("/updateclient", new Handler() {
			String answer(HttpExchange ex, Map<String, String> q) {
				return release == null ? "" : release.toString();
			}
		});
		update.createContext("/sendfeedback", new Handler() {
			String answer(HttpExchange ex, Map<String, String> q) {
				if (!q.containsKey("content") || q.get("content").length() == 0) {
					return "0";
				}
				feedbacks.add(q);
				return "1";
			}
		});
		HttpServer count = HttpServer.create(new InetSocketAddress(8204), 0);
		count.createContext("/Query.ashx", new Handler() {
			String answer(HttpExchange ex, Map<String, String> q) {
				JSONObject record = counts.get(q.get("imei") + "|" + q.get("atype"));
				return record == null ? null : record.toString();
			}
		});
		count.createContext("/Edit.ashx", new Handler() {
			String answer(HttpExchange ex, Map<String, String> q) throws JSONException {
				JSONObject record = new JSONObject(q.get("p"));
				counts.put(record.getString("imei") + "|" + record.getInt("atype"), record);
				return "1";
			}
		});
		HttpServer sdk = HttpServer.create(new InetSocketAddress(8080), 0);
		sdk.createContext("/servlet/recv", new Handler() {
			String answer(HttpExchange ex, Map<String, String> q) {
				return payState;
			}
		});
		sdk.createContext("/servlet/update", new Handler() {
			String answer(HttpExchange ex, Map<String, String> q) {
				return release == null ? "" : String.valueOf(release.optInt("versioncode"));
			}
		});
		sdk.createContext("/apk/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				sendRange(ex, release == null ? null : releaseApk);
			}
		});
		HttpServer api = HttpServer.create(new InetSocketAddress(80), 0);
		api.createContext("/wifi_sdk/servlet/Recharge", new Handler() {
			String answer(HttpExchange ex, Map<String, String> q) throws JSONException {
				JSONObject purchase = new JSONObject(q.get("p"));
				purchases.add(purchase);
				JSONObject pack = new JSONObject();
				pack.put("wnumber", "W" + purchases.size());
				pack.put("edatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
				pack.put("state", "1");
				packagesOf(purchase.getString("imei")).add(pack);
				return "1";
			}
		});
		api.createContext("/wifi_sdk/servlet/QueryJby", new Handler() {
			String answer(HttpExchange ex, Map<String, String> q) {
				return new JSONArray(packagesOf(q.get("imei"))).toString();
			}
		});
		api.createContext("/wifi_sdk/servlet/UpdateJby", new Handler() {
			String answer(HttpExchange ex, Map<String, String> q) throws JSONException {
				JSONObject pack = findPackage(q.get("imei"), q.get("wnumber"));
				if (pack == null) {
					return "0";
				}
				pack.put("state", q.get("state"));
				return "1";
			}
		});
		api.createContext("/wifi_sdk/servlet/QueryState", new Handler() {
			String answer(HttpExchange ex, Map<String, String> q) {
				JSONObject pack = findPackage(q.get("imei"), q.get("wnumber"));
				return pack == null ? "0" : pack.optString("state");
			}
		});
		api.createContext("/usdk/advert/getAdvert", new Handler() {
			String answer(HttpExchange ex, Map<String, String> q) {
				return banners.toString();
			}
		});
		api.createContext("/usdk/advert/img/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				sendRange(ex, bannerImages.get(ex.getRequestURI().getPath()));
			}
		});
		for (HttpServer server : new HttpServer[] { update, count, sdk, api }) {
			server.start();
		}
		started = true;
	}

	/** Forgets every record, release and banner; the charging state is "1" again. */
	public static synchronized void reset() {
		release = null;
		payState = "1";
		feedbacks.clear();
		counts.clear();
		purchases.clear();
		packages.clear();
		while (banners.length() > 0) {
			banners.remove(0);
		}
		bannerImages.clear();
	}

	/** A new release: what /updateclient and /servlet/update answer and /apk/ serves. */
	public static synchronized void addRelease(int versionCode, String versionName, int forceUpdate, String message,
			byte[] apk) throws JSONException {
		release = new JSONObject();
		release.put("downloadurl", "http://apk-server.example:8080/apk/LormedexAp_" + versionName + "_final_702205.apk");
		release.put("message", message);
		release.put("versioncode", versionCode);
		release.put("ver", versionName);
		release.put("forceupdate", forceUpdate);
		release.put("upgradeMode", 1);
		releaseApk = apk;
	}

	/**
	 * The charging state /servlet/recv answers ("1", charging on, until a test sets another);
	 * null drops the connection unanswered.
	 */
	public static void setPayState(String state) {
		payState = state;
	}

	/** A banner for /usdk/advert/getAdvert, with its image served at its a_imgurl. */
	public static synchronized void addBanner(String title, byte[] image) throws JSONException {
		String path = "/usdk/advert/img/" + (banners.length() + 1) + ".png";
		bannerImages.put(path, image);
		JSONObject banner = new JSONObject();
		banner.put("a_id", banners.length() + 1);
		banner.put("a_title", title);
		banner.put("a_imgurl", "http://api.example" + path);
		banner.put("a_type", 1);
		banner.put("a_isredirect", 0);
		banner.put("a_redirecturl", "");
		banner.put("a_datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		banner.put("a_stat", 1);
		banners.put(banner);
	}

	public static synchronized List<JSONObject> packagesOf(String imei) {
		if (!packages.containsKey(imei)) {
			packages.put(imei, new ArrayList<JSONObject>());
		}
		return packages.get(imei);
	}

	private static JSONObject findPackage(String imei, String wnumber) {
		for (JSONObject pack : packagesOf(imei)) {
			if (pack.optString("wnumber").equals(wnumber)) {
				return pack;
			}
		}
		return null;
	}

	/**
	 * Sends the bytes, or the part a "Range: bytes=N-" header asks for with 206, after a short
	 * wait as a remote file server would take.
	 */
	private static void sendRange(HttpExchange ex, byte[] data) throws IOException {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (data == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = 0;
		if (range != null && range.startsWith("bytes=")) {
			from = Integer.parseInt(range.substring(6, range.indexOf('-')));
		}
		int length = data.length - from;
		if (from > 0) {
			ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			ex.sendResponseHeaders(206, length);
		} else {
			ex.sendResponseHeaders(200, length);
		}
		OutputStream out = ex.getResponseBody();
		out.write(data, from, length);
		out.close();
	}

	/** Answers a request from its query and form fields; null answers 404. */
	abstract static class Handler implements HttpHandler {
		abstract String answer(HttpExchange ex, Map<String, String> query) throws Exception;

		public void handle(HttpExchange ex) throws IOException {
			Map<String, String> query = new LinkedHashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), query);
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			parse(body.toString("UTF-8"), query);
			String answer;
			try {
				answer = answer(ex, query);
			} catch (Exception e) {
				ex.sendResponseHeaders(400, -1);
				ex.close();
				return;
			}
			if (answer == null && ex.getRequestURI().getPath().equals("/servlet/recv")) {
				ex.close();
				return;
			}
			if (answer == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			if (bytes.length > 0) {
				ex.getResponseBody().write(bytes);
			}
			ex.close();
		}

		private static void parse(String text, Map<String, String> into) {
			if (text == null || text.length() == 0) {
				return;
			}
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stub servers on 8090, 8204, 8080 and 80");
	}
}

/*
 * Stand-in for the gathering's API server: a small in-memory replacement that handles only what the
 * app sends (JDK HTTP server + Gson). Tests start it in-process; by hand, from the repository root:
 * mvn -q test-compile exec:java -Dexec.args=8089
 */
package com.zenmebex.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ApiServer implements HttpHandler {
	private static final List<String> RESOURCES = Arrays.asList("identifications", "posts", "photos",
			"survey_responses", "personal_events", "notes", "completed_tasks", "messages", "contacts",
			"favorited_events", "favorited_exhibitors", "check_ins");
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private final int port;
	private HttpServer server;
	private final Map<String, List<JsonObject>> store = new HashMap<String, List<JsonObject>>();
	private final Map<String, JsonObject> identifications = new HashMap<String, JsonObject>();
	private final Map<Long, String> favoriteOwners = new HashMap<Long, String>();
	private final List<Part> images = new ArrayList<Part>();
	private long nextId = 1;

	public ApiServer(int port) {
		this.port = port;
	}

	public void start() {
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server != null ? server.getAddress().getPort() : port;
	}

	/** Copies of the stored objects of one resource of a gathering, in creation order. */
	public synchronized List<JsonObject> records(long gatheringId, String resource) {
		List<JsonObject> copies = new ArrayList<JsonObject>();
		for (JsonObject record : list(gatheringId, resource)) {
			copies.add(record.deepCopy());
		}
		return copies;
	}

	/** The bytes stored under /images/{imageId} (photos, contact logos and avatars), or null. */
	public synchronized byte[] image(long imageId) {
		return imageId >= 1 && imageId <= images.size() ? images.get((int) imageId - 1).data : null;
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String[] parts = path.split("/");
			String method = ex.getRequestMethod();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (parts.length == 3 && parts[1].equals("images") && method.equals("GET")
					&& image(Long.parseLong(parts[2])) != null) {
				Part image = images.get(Integer.parseInt(parts[2]) - 1);
				reply(ex, 200, image.type != null ? image.type : "application/octet-stream", image.data);
			} else if (parts.length > 2 && parts[1].equals("tiles") && method.equals("GET")) {
				reply(ex, 200, "image/png", tile(path));
			} else if ((parts.length == 4 || parts.length == 5) && parts[1].equals("gatherings")) {
				Long id = parts.length == 5 ? Long.valueOf(parts[4]) : null;
				resource(ex, method, Long.parseLong(parts[2]), parts[3], id, body);
			} else {
				send(ex, 404, errors("path", "not found"));
			}
		} catch (NumberFormatException e) {
			send(ex, 404, errors("path", "not found"));
		} catch (JsonParseException e) {
			send(ex, 422, errors("body", "is not a valid JSON object"));
		}
	}

	private void resource(HttpExchange ex, String method, long gid, String resource, Long id, byte[] body) throws IOException {
		if (!RESOURCES.contains(resource)) {
			send(ex, 404, errors("path", "not found"));
			return;
		}
		List<JsonObject> list = list(gid, resource);
		String token = ex.getRequestHeaders().getFirst("X-Visitor-Token");
		JsonObject visitor = token == null ? null : identifications.get(token);
		if (method.equals("GET") && id == null && resource.equals("posts")) {
			String entityId = query(ex, "entity_id");
			JsonArray answer = new JsonArray();
			for (int i = list.size() - 1; i >= 0; i--) {
				if (entityId == null || entityId.equals(text(list.get(i), "entity_id"))) {
					answer.add(list.get(i));
				}
			}
			send(ex, 200, answer);
		} else if (method.equals("PUT") && id != null) {
			JsonObject record = parseObject(body);
			int index = -1;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).get("id").getAsLong() == id) {
					index = i;
				}
			}
			if (index < 0 && !resource.equals("messages")) {
				send(ex, 404, errors("id", "not found"));
				return;
			}
			record.addProperty("id", id);
			if (index < 0) {
				list.add(record);
			} else {
				list.set(index, record);
			}
			send(ex, 200, record);
		} else if (method.equals("POST") && id == null) {
			create(ex, resource, list, token, visitor, body);
		} else {
			send(ex, 404, errors("path", "not found"));
		}
	}

	private void create(HttpExchange ex, String resource, List<JsonObject> list, String token, JsonObject visitor, byte[] body) throws IOException {
		JsonObject record;
		switch (resource) {
		case "identifications":
			record = parseObject(body);
			if (isBlank(text(record, "email"))) {
				send(ex, 422, errors("email", "can't be blank"));
				return;
			}
			record.addProperty("token", UUID.randomUUID().toString());
			identifications.put(text(record, "token"), record);
			break;
		case "posts":
			record = parseObject(body);
			if (isBlank(text(record, "text"))) {
				send(ex, 422, errors("text", "can't be blank"));
				return;
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			record.addProperty("created_at", format.format(new Date()));
			if (visitor != null && !record.has("author_name")) {
				record.addProperty("author_name", text(visitor, "name"));
			}
			break;
		case "photos": {
			Map<String, Part> parts = multipart(ex, body);
			if (!parts.containsKey("image")) {
				send(ex, 422, errors("image", "can't be blank"));
				return;
			}
			record = new JsonObject();
			record.addProperty("text", parts.containsKey("text") ? new String(parts.get("text").data, StandardCharsets.UTF_8) : null);
			record.addProperty("image_url", saveImage(ex, parts.get("image")));
			break;
		}
		case "contacts": {
			Map<String, Part> parts = multipart(ex, body);
			record = parseObject(parts.containsKey("object") ? parts.get("object").data : body);
			if (parts.containsKey("logo")) {
				record.addProperty("logo_image_url", saveImage(ex, parts.get("logo")));
			}
			if (parts.containsKey("avatar")) {
				record.addProperty("avatar_image_url", saveImage(ex, parts.get("avatar")));
			}
			break;
		}
		case "favorited_events":
		case "favorited_exhibitors": {
			record = parseObject(body);
			String key = resource.equals("favorited_events") ? "event_id" : "exhibitor_id";
			String owner = token == null ? "" : token;
			JsonArray answer = new JsonArray();
			boolean found = false;
			for (int i = 0; i < list.size(); i++) {
				JsonObject favorite = list.get(i);
				if (!owner.equals(favoriteOwners.get(favorite.get("id").getAsLong()))) {
					continue;
				}
				if (!found && Objects.equals(text(favorite, key), text(record, key))) {
					record.add("id", favorite.get("id"));
					list.set(i, record);
					favorite = record;
					found = true;
				}
				answer.add(favorite);
			}
			if (!found) {
				record.addProperty("id", nextId++);
				list.add(record);
				favoriteOwners.put(record.get("id").getAsLong(), owner);
				answer.add(record);
			}
			send(ex, 201, answer);
			return;
		}
		case "check_ins":
			if (visitor == null) {
				send(ex, 401, errors("token", "is missing or unknown"));
				return;
			}
			record = parseObject(body);
			break;
		default:
			record = parseObject(body);
		}
		record.addProperty("id", nextId++);
		list.add(record);
		send(ex, 201, record);
	}

	private List<JsonObject> list(long gid, String resource) {
		String key = gid + "/" + resource;
		if (!store.containsKey(key)) {
			store.put(key, new ArrayList<JsonObject>());
		}
		return store.get(key);
	}

	private String saveImage(HttpExchange ex, Part part) {
		images.add(part);
		return "http://" + ex.getRequestHeaders().getFirst("Host") + "/images/" + images.size();
	}

	private static JsonObject parseObject(byte[] body) {
		String text = new String(body, StandardCharsets.UTF_8).trim();
		if (text.isEmpty()) {
			return new JsonObject();
		}
		JsonElement element = JsonParser.parseString(text);
		if (!element.isJsonObject()) {
			throw new JsonParseException("not an object");
		}
		return element.getAsJsonObject();
	}

	private static String text(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static JsonObject errors(String field, String message) {
		JsonArray messages = new JsonArray();
		messages.add(message);
		JsonObject fields = new JsonObject();
		fields.add(field, messages);
		JsonObject answer = new JsonObject();
		answer.add("errors", fields);
		return answer;
	}

	private static String query(HttpExchange ex, String name) {
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv[0].equals(name) && kv.length == 2) {
					return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}

	private static void send(HttpExchange ex, int code, JsonElement json) throws IOException {
		reply(ex, code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}

	static class Part {
		String type;
		byte[] data;
	}

	/** The named parts of a multipart/form-data body; empty for any other body. */
	private static Map<String, Part> multipart(HttpExchange ex, byte[] body) {
		Map<String, Part> parts = new HashMap<String, Part>();
		String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!contentType.startsWith("multipart/") || !boundary.find()) {
			return parts;
		}
		String delimiter = "--" + boundary.group(1);
		String all = new String(body, StandardCharsets.ISO_8859_1);
		int start = all.indexOf(delimiter);
		while (start >= 0 && !all.startsWith("--", start + delimiter.length())) {
			int headersEnd = all.indexOf("\r\n\r\n", start);
			int end = all.indexOf("\r\n" + delimiter, headersEnd);
			if (headersEnd < 0 || end < 0) {
				break;
			}
			Part part = new Part();
			String name = null;
			for (String header : all.substring(start + delimiter.length(), headersEnd).split("\r\n")) {
				String lower = header.toLowerCase(Locale.US);
				if (lower.startsWith("content-type:")) {
					part.type = header.substring(13).trim();
				} else if (lower.startsWith("content-disposition:")) {
					Matcher m = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(header);
					name = m.find() ? m.group(1) : null;
				}
			}
			part.data = all.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
			if (name != null) {
				parts.put(name, part);
			}
			start = end + 2;
		}
		return parts;
	}

	/** A 256x256 PNG of one light colour derived from the tile's path. */
	static byte[] tile(String path) throws IOException {
		int hash = path.hashCode();
		byte[] rgb = { (byte) (192 + (hash & 63)), (byte) (192 + (hash >> 6 & 63)), (byte) (192 + (hash >> 12 & 63)) };
		byte[] raw = new byte[256 * 769];
		for (int i = 0; i < raw.length; i++) {
			raw[i] = i % 769 == 0 ? 0 : rgb[(i % 769 - 1) % 3];
		}
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
		deflater.write(raw);
		deflater.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(256).putInt(256).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		DataOutputStream out = new DataOutputStream(png);
		byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.writeInt(data.length);
		out.write(typeBytes);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	public static void main(String[] args) {
		ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		server.start();
		System.out.println("Stand-in API server listening on http://127.0.0.1:" + server.getPort() + "/");
	}
}

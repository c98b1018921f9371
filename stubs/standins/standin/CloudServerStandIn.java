// Stand-in (stubs/): the cloud file API server, a JDK HTTP server on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * Stand-in (stubs/standins, test scope): the cloud file API server that dropboxv2a calls, for the
 * example and the tests. A JDK HTTP server on 127.0.0.1, on a port of its choosing, that keeps the
 * files in a temporary folder. The API endpoints are under apiUrl() (files/create_folder,
 * files/delete, files/list_folder, sharing/list_folders/continue), the content endpoints under
 * contentUrl() (files/download, files/upload: the path in the Dropbox-API-Arg header). A request
 * without "Authorization: Bearer " and the token given here gets 401; a missing path or a conflict
 * gets 409 with an error_summary, a malformed request 400. Metadata is answered as the client
 * reads it (path_display, and entries, cursor and has_more for a listing). A listing answers at
 * most pageSize entries; its cursor, given to sharing/list_folders/continue, answers the next page.
 */
public final class CloudServerStandIn implements AutoCloseable {
	private final HttpServer server;
	private final Path root;
	private final String token;
	private final int pageSize;
	/** Each listing cursor: the entries that the listing has not answered yet. */
	private final Map<String, List<JSONObject>> cursors = new ConcurrentHashMap<>();

	private interface Endpoint {
		void handle(HttpExchange exchange, JSONObject arg, byte[] body) throws Exception;
	}

	/** An error reply of the API. */
	private static final class ApiError extends Exception {
		final int status;

		ApiError(int status, String summary) {
			super(summary);
			this.status = status;
		}
	}

	public CloudServerStandIn(String token, int pageSize) throws IOException {
		this.token = token;
		this.pageSize = pageSize;
		root = Files.createTempDirectory("cloud-standin").toRealPath();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		endpoint("/api/2/files/create_folder", false, this::createFolder);
		endpoint("/api/2/files/delete", false, this::delete);
		endpoint("/api/2/files/list_folder", false, this::listFolder);
		// A listing's cursor is continued here, at sharing/list_folders/continue. The Dropbox API
		// continues a files/list_folder cursor only at files/list_folder/continue.
		endpoint("/api/2/sharing/list_folders/continue", false, this::listContinue);
		endpoint("/content/2/files/download", true, this::download);
		endpoint("/content/2/files/upload", true, this::upload);
		server.start();
	}

	public String apiUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/2/";
	}

	public String contentUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/content/2/";
	}

	/** The folder that holds the files. */
	public Path root() {
		return root;
	}

	@Override
	public void close() throws IOException {
		server.stop(0);
		try (Stream<Path> all = Files.walk(root)) {
			for (Path p : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator)
				Files.delete(p);
		}
	}

	/**
	 * An API endpoint takes its argument as the JSON body; a content endpoint takes it from the
	 * Dropbox-API-Arg header, and the body is the file. Only download is also served to GET.
	 */
	private void endpoint(String path, boolean content, Endpoint endpoint) {
		server.createContext(path, exchange -> {
			try {
				serve(exchange, path, content, endpoint);
			} catch (ApiError e) {
				replyError(exchange, e.status, e.getMessage());
			} catch (Exception e) {
				replyError(exchange, 500, "internal_error/ " + e);
			} finally {
				exchange.close();
			}
		});
	}

	private void serve(HttpExchange exchange, String path, boolean content, Endpoint endpoint) throws Exception {
		String method = exchange.getRequestMethod();
		if (!exchange.getRequestURI().getPath().equals(path))
			throw new ApiError(404, "not_found/");
		if (!method.equals("POST") && !(method.equals("GET") && path.endsWith("/download")))
			throw new ApiError(405, "method_not_allowed/ " + method);
		if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization")))
			throw new ApiError(401, "invalid_access_token/");
		byte[] body = exchange.getRequestBody().readAllBytes();
		String arg = content ? exchange.getRequestHeaders().getFirst("Dropbox-API-Arg") : new String(body, StandardCharsets.UTF_8);
		JSONObject json;
		try {
			json = new JSONObject(arg == null ? "" : arg);
		} catch (JSONException e) {
			// Dropbox answers a malformed request's 400 in plain text. This stub answers it as
			// JSON with an error_summary, like its 409 errors.
			throw new ApiError(400, "bad_request/ could not decode input as JSON: " + e.getMessage());
		}
		endpoint.handle(exchange, json, body);
	}

	/** An error reply: its summary, and its first part as the error's tag. */
	private static void replyError(HttpExchange exchange, int status, String summary) throws IOException {
		try {
			JSONObject error = new JSONObject().put(".tag", summary.split("/")[0]);
			reply(exchange, status, new JSONObject().put("error_summary", summary).put("error", error));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static void reply(HttpExchange exchange, int status, JSONObject json) throws IOException {
		reply(exchange, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		exchange.getResponseBody().write(data);
	}

	/** The local file of an API path ("/a/b"; "" is the root folder where rootAllowed). */
	private Path local(JSONObject arg, boolean rootAllowed) throws ApiError {
		String path = arg.optString("path", null);
		if (path == null)
			throw new ApiError(400, "bad_request/ missing path");
		if (path.isEmpty() && rootAllowed)
			return root;
		// Paths are looked up with the case that the local file system gives them, whereas Dropbox
		// paths are case-insensitive. path_lower is only reported, never looked up.
		Path p = root.resolve(path.startsWith("/") ? path.substring(1) : path).normalize();
		if (!path.startsWith("/") || !p.startsWith(root) || p.equals(root))
			throw new ApiError(400, "bad_request/ path: '" + path + "' is not a valid path");
		return p;
	}

	private JSONObject metadata(Path p) throws IOException, JSONException {
		String display = "/" + root.relativize(p).toString().replace(p.getFileSystem().getSeparator(), "/");
		// Metadata carries only the tag, name, both paths and, for a file, its size. The id, rev,
		// timestamps and content_hash that Dropbox sends for a file are absent.
		JSONObject m = new JSONObject();
		m.put(".tag", Files.isDirectory(p) ? "folder" : "file");
		m.put("name", p.getFileName().toString());
		m.put("path_lower", display.toLowerCase());
		m.put("path_display", display);
		if (!Files.isDirectory(p))
			m.put("size", Files.size(p));
		return m;
	}

	private void createFolder(HttpExchange exchange, JSONObject arg, byte[] body) throws Exception {
		Path p = local(arg, false);
		if (Files.exists(p))
			throw new ApiError(409, "path/conflict/" + (Files.isDirectory(p) ? "folder/" : "file/"));
		try {
			Files.createDirectories(p);
		} catch (FileAlreadyExistsException e) {
			throw new ApiError(409, "path/conflict/file/");
		}
		reply(exchange, 200, metadata(p));
	}

	private void delete(HttpExchange exchange, JSONObject arg, byte[] body) throws Exception {
		Path p = local(arg, false);
		if (!Files.exists(p))
			throw new ApiError(409, "path_lookup/not_found/");
		JSONObject m = metadata(p);
		try (Stream<Path> all = Files.walk(p)) {
			for (Path q : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator)
				Files.delete(q);
		}
		reply(exchange, 200, m);
	}

	private void listFolder(HttpExchange exchange, JSONObject arg, byte[] body) throws Exception {
		Path p = local(arg, true);
		if (!Files.exists(p))
			throw new ApiError(409, "path/not_found/");
		if (!Files.isDirectory(p))
			throw new ApiError(409, "path/not_folder/");
		List<JSONObject> entries = new ArrayList<>();
		try (Stream<Path> children = Files.list(p)) {
			for (Path c : (Iterable<Path>) children.sorted()::iterator)
				entries.add(metadata(c));
		}
		reply(exchange, 200, page(entries));
	}

	private void listContinue(HttpExchange exchange, JSONObject arg, byte[] body) throws Exception {
		List<JSONObject> rest = cursors.get(arg.optString("cursor"));
		if (rest == null)
			throw new ApiError(409, "invalid_cursor/");
		reply(exchange, 200, page(rest));
	}

	/** The first pageSize entries, and a new cursor for the rest. */
	private JSONObject page(List<JSONObject> entries) throws JSONException {
		int n = Math.min(pageSize, entries.size());
		String cursor = UUID.randomUUID().toString();
		cursors.put(cursor, new ArrayList<>(entries.subList(n, entries.size())));
		return new JSONObject().put("entries", new JSONArray(entries.subList(0, n))).put("cursor", cursor)
				.put("has_more", n < entries.size());
	}

	private void download(HttpExchange exchange, JSONObject arg, byte[] body) throws Exception {
		Path p = local(arg, false);
		if (!Files.exists(p))
			throw new ApiError(409, "path/not_found/");
		if (Files.isDirectory(p))
			throw new ApiError(409, "path/not_file/");
		exchange.getResponseHeaders().set("Dropbox-API-Result", metadata(p).toString());
		reply(exchange, 200, "application/octet-stream", Files.readAllBytes(p));
	}

	/** Mode "overwrite" replaces a file of that path; "add" (the default) refuses it. */
	private void upload(HttpExchange exchange, JSONObject arg, byte[] body) throws Exception {
		Path p = local(arg, false);
		Object mode = arg.opt("mode");
		// Any mode other than overwrite, such as update with a rev, is treated as add here,
		// whereas Dropbox's update mode replaces the file when the rev matches.
		String m = mode instanceof JSONObject ? ((JSONObject) mode).optString(".tag") : mode == null ? "add" : mode.toString();
		if (Files.isDirectory(p))
			throw new ApiError(409, "path/conflict/folder/");
		if (Files.exists(p) && !m.equals("overwrite"))
			throw new ApiError(409, "path/conflict/file/");
		try {
			Files.createDirectories(p.getParent());
		} catch (FileAlreadyExistsException e) {
			throw new ApiError(409, "path/conflict/file/");
		}
		Files.write(p, body);
		reply(exchange, 200, metadata(p));
	}
}

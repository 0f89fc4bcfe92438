import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the camera server (a DVR's web server with its PHP scripts and
 * snapshot files), which cannot be had here. It answers the applet's calls
 * from the files under FOLDER, read anew at each request, and serves any other
 * path as a file, so that the JNLP and the jar come from the same host.
 *
 * Started from the project's root: java stubs/CamServer.java PORT FOLDER
 */
public class CamServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Camera server stand-in on port ".concat(args[0]));
	}

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", exchange -> answer(exchange, folder));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, File folder) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String camno = (query == null) ? "" : query.substring(query.indexOf('=') + 1);
		File snapshot = newest(new File(folder, "cam".concat(camno)));
		File file = null;
		byte[] body = null;

		if (path.equals("/class/fun_camname.php")) {
			file = new File(folder, "names.txt");
		} else if (path.equals("/class/fun_camindex.php")) {
			// "PATH VALUE": the snapshot's URL path and its last-modified time in seconds
			if (snapshot != null) {
				body = ("/cam" + camno + "/" + snapshot.getName() + " "
				        + snapshot.lastModified() / 1000 + "\n").getBytes();
			}
		} else if (path.equals("/api/getpic.php")) {
			file = snapshot;
		} else {
			file = new File(folder, path);
			if (!file.isFile()) {
				file = new File(".", path);
			}
		}
		if (file != null && file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		}

		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			String type = URLConnection.guessContentTypeFromName((file == null) ? path : file.getName());
			exchange.getResponseHeaders().set("Content-Type", (type == null) ? "application/octet-stream" : type);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
		exchange.close();
	}

	/* The newest snapshot of a camera folder is its last file name, sorted. */
	private static File newest(File dir) {
		String[] names = dir.list();
		if (names == null || names.length == 0) {
			return null;
		}
		Arrays.sort(names);
		return new File(dir, names[names.length - 1]);
	}
}

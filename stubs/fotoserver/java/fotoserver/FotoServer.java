// Stand-in for the photo server that Controller names, which can't be had here: it serves the files
// of stubs/fotoserver/foto on this machine's loopback, and Java's http.proxyHost/http.proxyPort
// settings carry the app's requests to it with Controller's URL unchanged.
package fotoserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class FotoServer {

	public static final String PERCORSO = "/mobile/fotodivertenti/foto/";
	public static final File CARTELLA = new File("stubs/fotoserver/foto");

	private static HttpServer server;

	/** Starts the server once, on a free port, and points the app's HTTP requests at it. */
	public static synchronized void avvia() throws IOException {
		if (server != null) return;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(PERCORSO, scambio -> {
			File file = new File(CARTELLA, scambio.getRequestURI().getPath().substring(PERCORSO.length()));
			if (!file.isFile()) {
				scambio.sendResponseHeaders(404, -1);
				scambio.close();
				return;
			}
			byte[] dati = Files.readAllBytes(file.toPath());
			scambio.sendResponseHeaders(200, dati.length);
			try (OutputStream corpo = scambio.getResponseBody()) {
				corpo.write(dati);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}
}

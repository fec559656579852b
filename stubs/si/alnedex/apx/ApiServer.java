// Stand-in for the app's web API on 127.0.0.1 (it points Data.apiEp there):
// hi.php keeps the forms posted to it, list.php serves the ads it was given.
package si.alnedex.apx;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer {
	public final List<String> registrations = new CopyOnWriteArrayList<String>();
	private final String ads;

	public ApiServer(String ads) throws IOException {
		this.ads = ads;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		Data.apiEp = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = ads.getBytes("UTF-8");
		if (exchange.getRequestURI().getPath().equals("/hi.php")) {
			registrations.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			body = "OK".getBytes();
		}
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}

// Stand-in for the catalog server behind AdViewActivity.MAIN_URL, which cannot be had here: an HTTP
// server on 127.0.0.1 that answers the listing request (GET with link=<the asking app's package>)
// with {"AdActivity": [...]}, the entries being the JSON array in the listing file that it is given,
// read at each request. A request without link gets 400.
package catalog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CatalogServer {

    public static final String PATH = "/api/index.php/listing/getList";

    private final HttpServer server;

    /** The link of the last listing request. */
    public volatile String lastLink;

    public CatalogServer(final File listing) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, exchange -> {
            String link = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("link=")) {
                    link = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
            lastLink = link;
            byte[] body = link == null ? new byte[0]
                    : ("{\"AdActivity\":" + new String(Files.readAllBytes(listing.toPath()), StandardCharsets.UTF_8) + "}")
                            .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(link == null ? 400 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }
}

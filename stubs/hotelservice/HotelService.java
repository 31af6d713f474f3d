package hotelservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the hotel web service at www.hotelservice.example on 127.0.0.1 (the hosts file
 * beside it points that name here). It serves the hotel page over HTTP on port 80 and, over HTTPS on
 * port 443, offers the version it is started with and serves the update package file it is started
 * with. HTTPS uses the JVM's default key store (javax.net.ssl.keyStore), which the build fills with
 * a self-signed certificate that the tests trust.
 */
public class HotelService {

    private final HttpServer server;

    private final HttpsServer secureServer;

    public HotelService(String version, Path updatePackage) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/HotelLocation.html", exchange -> reply(exchange,
                ("<html><body>" + exchange.getRequestURI().getQuery() + "</body></html>")
                        .getBytes(StandardCharsets.UTF_8)));
        secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        secureServer.createContext("/CheckAppVersion.html", exchange -> reply(exchange,
                ("{\"version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8)));
        secureServer.createContext("/UpdateApp.html", exchange -> reply(exchange, Files.readAllBytes(updatePackage)));
        server.start();
        secureServer.start();
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getRequestBody().readAllBytes();
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
        secureServer.stop(0);
    }
}

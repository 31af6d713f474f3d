package hotelservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the hotel web service at www.hotelservice.example, port 80 of 127.0.0.1 (the
 * hosts file beside it points that name here). It serves the hotel page, offers the version it is
 * started with, and serves the update package file it is started with.
 */
public class HotelService {

    private final HttpServer server;

    public HotelService(String version, Path updatePackage) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/HotelLocation.html", exchange -> reply(exchange,
                ("<html><body>" + exchange.getRequestURI().getQuery() + "</body></html>")
                        .getBytes(StandardCharsets.UTF_8)));
        server.createContext("/CheckAppVersion.html", exchange -> reply(exchange,
                ("{\"version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/UpdateApp.html", exchange -> reply(exchange, Files.readAllBytes(updatePackage)));
        server.start();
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
    }
}

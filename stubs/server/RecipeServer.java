// Stand-in for the app's recipe server, which is not part of this project: it serves the pictures
// in its folder at /images/ (the ip_image string) and takes the upload form (filename and a base64
// image) at /upload (ip_image_upload), writing the decoded picture into that folder, so that an
// uploaded picture can be downloaded afterwards.
// Start: java stubs/server/RecipeServer.java [port, 8321] [folder, stubs/server/images]
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class RecipeServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8321;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/server/images");
        start(port, folder);
        System.out.println("Recipe server on http://localhost:" + port + "/, folder " + folder.toAbsolutePath());
    }

    public static HttpServer start(int port, Path folder) throws IOException {
        Path root = folder.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/images/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring("/images/".length())).normalize();
            if (!file.getParent().equals(root) || !Files.isRegularFile(file)) {
                reply(exchange, 404, "No such picture".getBytes(StandardCharsets.UTF_8));
            } else {
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                reply(exchange, 200, Files.readAllBytes(file));
            }
        });
        server.createContext("/upload", exchange -> {
            Map<String, String> form = readForm(exchange);
            String name = form.get("filename");
            byte[] image = null;
            try {
                if (form.get("image") != null) image = Base64.getMimeDecoder().decode(form.get("image"));
            } catch (IllegalArgumentException e) {
                image = null;
            }
            if (!"POST".equals(exchange.getRequestMethod()) || name == null || image == null || image.length == 0
                    || !root.resolve(name).normalize().getParent().equals(root)) {
                reply(exchange, 400, "The form needs a plain filename and a base64 image".getBytes(StandardCharsets.UTF_8));
                return;
            }
            try {
                Files.write(root.resolve(name), image);
                reply(exchange, 200, ("Saved " + name).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                reply(exchange, 500, ("Could not save " + name).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

/*
 * Stand-in for the promo server behind the app's promo URLs (hosts apps.example and ads.example),
 * which can't be had here. Run it from the project's root with `java stubs/promo/PromoServer.java`:
 * it serves on 127.0.0.1 port 80, and the hosts file beside it points both hosts there.
 * POST /ads/frontlink.php, /ads/newapp.php and /exit_list.php with the form field packagename
 * answer {"data":[...]} with the promoted apps listed in apps.json (400 without packagename);
 * GET /icons/RRGGBB.png answers a solid placeholder icon of that colour.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class PromoServer {
    public static void main(String[] args) throws IOException {
        Path apps = Path.of(args.length > 0 ? args[0] : "stubs/promo/apps.json");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        HttpHandler list = exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean named = exchange.getRequestMethod().equals("POST")
                    && Arrays.stream(form.split("&")).anyMatch(field -> field.matches("packagename=.+"));
            if (!named) {
                send(exchange, 400, "text/plain", "packagename is required".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = "{\"data\":" + Files.readString(apps) + "}";
            send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
        };
        for (String path : new String[] {"/ads/frontlink.php", "/ads/newapp.php", "/exit_list.php"}) {
            server.createContext(path, list);
        }
        server.createContext("/icons/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/icons/".length());
            if (!name.matches("[0-9A-Fa-f]{6}\\.png")) {
                send(exchange, 404, "text/plain", "no such icon".getBytes(StandardCharsets.UTF_8));
                return;
            }
            BufferedImage icon = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            Color colour = new Color(Integer.parseInt(name.substring(0, 6), 16));
            for (int y = 0; y < 48; y++) {
                for (int x = 0; x < 48; x++) {
                    icon.setRGB(x, y, colour.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(icon, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        });
        server.start();
        System.out.println("promo server on 127.0.0.1:80, apps from " + apps);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

/*
 * Stand-in for the two servers the app talks to, which can't be reached from here: the ad service
 * that AdRequest posts to (POST /export/) and the sponsor's new-user page that UrlFetcher reports
 * to (GET /newuser.php). It also serves a placeholder image for every .png path, for banner ads.
 * The app keeps the URLs its code names; the emulator's http.proxyHost/http.proxyPort point them
 * here.
 *
 * Run: java stubs/AdServer.java PORT stubs/ads.txt   (PORT 0 takes a free one; the port is printed)
 * ads.txt: one ad a line, "<publisherID> <id>__<image URL or nothing>__<text>".
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class AdServer {

    private static final AtomicInteger lastUserId = new AtomicInteger(1000);

    public static void main(String[] args) throws IOException {
        List<String> ads = Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(
                new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/export/", exchange -> adRequest(exchange, ads));
        server.createContext("/newuser.php", AdServer::newUser);
        server.createContext("/", AdServer::image);
        server.start();
        System.out.println("listening on port " + server.getAddress().getPort());
    }

    private static void adRequest(HttpExchange exchange, List<String> ads) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String publisher = form.getOrDefault("publisherID", "");
        String userId = form.getOrDefault("userID", "");
        System.out.println("ad request: publisherID=" + publisher + " userID=" + userId
                + " impressions=" + form.getOrDefault("impressions", ""));

        StringBuilder answer = new StringBuilder();
        for (String line : ads) {
            String[] parts = line.trim().split(" ", 2);
            if (parts.length == 2 && parts[0].equals(publisher)) {
                answer.append("ad=").append(parts[1]).append('\n');
            }
        }
        if (answer.length() == 0) {
            send(exchange, 200, "text/plain", "no publisher".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (userId.isEmpty()) {
            userId = String.valueOf(lastUserId.incrementAndGet());
            System.out.println("new userID: " + userId);
            answer.insert(0, "userID=" + userId + "\n");
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String link = "link=http://" + host + "/click?userID=" + userId + "\n";
        answer.insert(answer.indexOf("ad="), link);
        send(exchange, 200, "text/plain", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void newUser(HttpExchange exchange) throws IOException {
        String id = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("id=")) {
                id = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
            }
        }
        System.out.println("new user: " + id);
        send(exchange, 200, "text/plain", ("Recorded new user: " + id).getBytes(StandardCharsets.UTF_8));
    }

    private static void image(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith(".png")) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage placeholder = new BufferedImage(160, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = placeholder.createGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, 0, 160, 40);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(placeholder, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

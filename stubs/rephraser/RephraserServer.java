// Stand-in for the rephraser server that ResultActivity posts to, which can't be had here. It
// serves POST /rephraser_info/index.php with the form fields text, mode and dlang, and answers with
// the text rewritten: the words of the app's src/main/assets/en_db.txt replaced by their synonyms,
// in mode "1" one known word in three, in "2" two in three, in "3" all of them, HTML-escaped.
// Start it from the project's root: java stubs/rephraser/RephraserServer.java [port]
// (8089 by default, the port of rephraser_url in src/main/res/values/strings.xml).
package rephraser;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RephraserServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Rephraser stand-in on http://127.0.0.1:" + port + "/rephraser_info/index.php");
    }

    /** Serves on the loopback address until the returned server is stopped. */
    public static HttpServer start(int port) throws IOException {
        Map<String, String> synonyms = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("src/main/assets/en_db.txt"))) {
            String[] pair = line.split("\\|");
            if (pair.length == 2) {
                synonyms.put(pair[0].toLowerCase(), pair[1]);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/rephraser_info/index.php", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            Map<String, String> form = new HashMap<>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] pair = field.split("=", 2);
                if (pair.length == 2) {
                    form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
                }
            }
            byte[] body = rewrite(form.getOrDefault("text", ""), form.getOrDefault("mode", "1"), synonyms)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String rewrite(String text, String mode, Map<String, String> synonyms) {
        int share = mode.equals("3") ? 3 : mode.equals("2") ? 2 : 1;
        StringBuilder out = new StringBuilder();
        Matcher matcher = Pattern.compile("[A-Za-z]+").matcher(text);
        int known = 0;
        int last = 0;
        while (matcher.find()) {
            out.append(escape(text.substring(last, matcher.start())));
            String word = matcher.group();
            String synonym = synonyms.get(word.toLowerCase());
            if (synonym != null && known++ % 3 < share) {
                word = Character.isUpperCase(word.charAt(0))
                        ? Character.toUpperCase(synonym.charAt(0)) + synonym.substring(1) : synonym;
            }
            out.append(word);
            last = matcher.end();
        }
        return out.append(escape(text.substring(last))).toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }
}

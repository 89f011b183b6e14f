/*
 * Stand-in for the vendor's catalogue web service, which can't be had here. It serves a catalogue
 * folder over HTTPS on this machine, on the JDK alone:
 *   GET  any path: the file at that path under the folder (the lists per country and language
 *        under webservice/version3/, the images under images/), 404 for what it doesn't hold;
 *   POST /_ws/products/update/getNewData: for each set (filters, products, solutions), "true" with
 *        the ids of its entries when its file changed after lastUpdate (milliseconds), else
 *        "false" and [].
 * Run: java stubs/CatalogueServer.java <catalogue folder> [port]
 * TLS key: -Dstub.keystore (default target/stub-tls/server.p12), -Dstub.storepass (default changeit).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CatalogueServer {

    /** Answer key, file name and id key of each set that getNewData reports on. */
    private static final String[][] SETS = {
            {"filters", "productLineAbrasives", "itemGUID"},
            {"products", "getAllProducts", "referenceItemFamilyURL"},
            {"solutions", "getAllSolutions", "solutionguid"},
    };

    private final Path root;

    CatalogueServer(Path root) {
        this.root = root.toAbsolutePath().normalize();
    }

    public static void main(String[] args) throws Exception {
        Path root = Path.of(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        char[] password = System.getProperty("stub.storepass", "changeit").toCharArray();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        CatalogueServer catalogue = new CatalogueServer(root);
        server.createContext("/", catalogue::handle);
        server.start();
        System.out.println("Catalogue server on port " + port + " serving " + catalogue.root);
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            if (exchange.getRequestMethod().equals("POST") && path.equals("/_ws/products/update/getNewData")) {
                send(exchange, 200, "application/json", newData(body).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path file = root.resolve(path.substring(1)).normalize();
            if (!exchange.getRequestMethod().equals("GET") || !file.startsWith(root) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, file.toString().endsWith(".json") ? "application/json" : "image/png", Files.readAllBytes(file));
        } finally {
            exchange.close();
        }
    }

    /** The getNewData answer for a body {countryCode, langCode, lastUpdate}. */
    String newData(String body) throws IOException {
        String suffix = "_" + field(body, "countryCode").toUpperCase() + "_" + field(body, "langCode").toUpperCase() + ".json";
        String lastUpdate = field(body, "lastUpdate");
        long since = lastUpdate.isEmpty() ? 0 : Long.parseLong(lastUpdate);

        StringBuilder answer = new StringBuilder("{");
        for (String[] set : SETS) {
            Path file = root.resolve("webservice/version3/" + set[1] + suffix);
            List<String> ids = new ArrayList<>();
            boolean changed = Files.isRegularFile(file) && Files.getLastModifiedTime(file).toMillis() > since;
            if (changed) {
                Matcher m = Pattern.compile("\"" + set[2] + "\"\\s*:\\s*\"([^\"]*)\"").matcher(Files.readString(file));
                while (m.find()) ids.add("\"" + m.group(1) + "\"");
            }
            if (answer.length() > 1) answer.append(',');
            answer.append('"').append(set[0]).append("\":{\"newData\":\"").append(changed)
                    .append("\",\"newIds\":[").append(String.join(",", ids)).append("]}");
        }
        return answer.append('}').toString();
    }

    /** A string or number field of a flat JSON object; "" when it is missing. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([^\",}\\s]*)").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }
}

/*
 * Stand-in for PayBox's back end, which can't be had: a small working server
 * for every *.example host that the app names (stubs/backend/hosts maps them
 * to this machine). HTTP on port 80, HTTPS on 443 with a self-signed
 * certificate that keytool makes at each start (trust store in
 * stubs/backend/run/truststore.p12, password "paybox").
 * Users, OTPs, clicks, referrers and wallets live in memory; offers come from
 * stubs/backend/offers.tsv. The Authorization header is not checked, but the
 * API (form posts, wallet, offers feed, ad page) is served over HTTPS only.
 *
 * Start it from the project root: java stubs/backend/PayboxBackend.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PayboxBackend {

    static final String HOSTS = "wallet-app.example,offers-host.example,recharge-service.example,"
            + "service.example,walletapp.example,www.walletapp.example";
    static final Set<String> API = Set.of("/ajax_data1.php", "/wallet1.php", "/state.php",
            "/send_loa1.php", "/ads/interstitialAd.html");
    static final Path DIR = Path.of("stubs/backend");
    static final Path RUN = DIR.resolve("run");
    static final char[] PASSWORD = "paybox".toCharArray();

    static class User {
        String id, mobile, email, otp, verified = "", referrer = "";
        BigDecimal pending = BigDecimal.ZERO, recharge = BigDecimal.ZERO;
        Set<String> clicks = new LinkedHashSet<>();
    }

    final Map<String, User> byMobile = new HashMap<>();
    final Map<String, User> byId = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    final List<Map<String, String>> offers = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        PayboxBackend backend = new PayboxBackend();
        backend.loadOffers();
        HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", backend::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("PayBox back-end stand-in listening on ports 80 and 443");
    }

    void loadOffers() throws IOException {
        List<String> lines = Files.readAllLines(DIR.resolve("offers.tsv"), StandardCharsets.UTF_8);
        String[] fields = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            Map<String, String> offer = new LinkedHashMap<>();
            for (int i = 0; i < fields.length; i++) {
                offer.put(fields[i], cells[i].replace("\\r\\n", "\r\n"));
            }
            offers.add(offer);
        }
    }

    // a new key pair for all the host names, and a trust store holding its certificate
    static SSLContext sslContext() throws Exception {
        Files.createDirectories(RUN);
        Path keystore = RUN.resolve("keystore.p12"), cert = RUN.resolve("backend.crt"),
                truststore = RUN.resolve("truststore.p12");
        for (Path p : new Path[] {keystore, cert, truststore}) {
            Files.deleteIfExists(p);
        }
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        String san = "SAN=dns:" + HOSTS.replace(",", ",dns:");
        keytool(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=walletapp.example", "-ext", san,
                "-keystore", keystore.toString(), "-storetype", "PKCS12", "-storepass", "paybox");
        keytool(keytool, "-exportcert", "-alias", "backend", "-rfc", "-file", cert.toString(),
                "-keystore", keystore.toString(), "-storepass", "paybox");
        keytool(keytool, "-importcert", "-noprompt", "-alias", "backend", "-file", cert.toString(),
                "-keystore", truststore.toString(), "-storetype", "PKCS12", "-storepass", "paybox");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static void keytool(String... command) throws Exception {
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + String.join(" ", command));
        }
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            String path = ex.getRequestURI().getPath();
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                    + path + " " + params);
            if (API.contains(path) && !(ex instanceof HttpsExchange)) {
                send(ex, 403, "text/plain", "HTTPS only");
                return;
            }
            synchronized (this) {
                route(ex, path, params);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "error: " + e);
        } finally {
            ex.close();
        }
    }

    void route(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        if (path.equals("/ajax_data1.php")) {
            String pg = p.getOrDefault("pg", "");
            switch (pg) {
                case "registration": json(ex, registration(p.get("mnum"), p.get("email"))); return;
                case "save_otp": json(ex, saveOtp(p.get("userid"), p.get("success"))); return;
                case "offer_click": json(ex, offerClick(p.get("userid"), p.get("offerid"))); return;
                case "offer_install":
                    json(ex, offerInstall(p.get("userid"), p.get("packagename"), p.get("offerid")));
                    return;
                case "referrer": json(ex, referrer(p.get("userid"), p.get("referrer"))); return;
                default: send(ex, 400, "application/json", object("Status", "Unknown pg " + pg)); return;
            }
        }
        if (path.equals("/wallet1.php")) {
            User u = byId.get(p.get("userid"));
            json(ex, object("Pending amount", amount(u == null ? BigDecimal.ZERO : u.pending),
                    "Recharge Amount", amount(u == null ? BigDecimal.ZERO : u.recharge), "version", "1.0"));
        } else if (path.equals("/state.php")) {
            User u = byId.get(p.get("userid"));
            if (u == null) {
                send(ex, 404, "application/json", object("Status", "Unknown user"));
            } else {
                json(ex, object("User id", u.id, "Mobile", u.mobile, "Email", u.email, "Otp", u.otp,
                        "Verified", u.verified, "Clicks", String.join(",", u.clicks), "Referrer", u.referrer));
            }
        } else if (path.equals("/send_loa1.php")) {
            StringBuilder sb = new StringBuilder("[");
            for (Map<String, String> offer : offers) {
                List<String> kv = new ArrayList<>();
                offer.forEach((k, v) -> {
                    kv.add(k);
                    kv.add(v);
                });
                sb.append(sb.length() > 1 ? "," : "").append(object(kv.toArray(new String[0])));
            }
            json(ex, sb.append("]").toString());
        } else if (path.equals("/ads/interstitialAd.html")) {
            StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><body><h2>Offers</h2>");
            for (Map<String, String> offer : offers) {
                sb.append("<p><a href=\"#\" onclick=\"AdCls.showDetail('").append(offer.get("offer_id"))
                        .append("')\">").append(offer.get("app_name")).append(" - earn \u20B9 ")
                        .append(offer.get("incentive_amount")).append("</a></p>");
            }
            send(ex, 200, "text/html; charset=utf-8", sb.append("</body></html>").toString());
        } else if (path.equals("/refer_share.php")) {
            send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><h2>PayBox</h2>"
                    + "<p>Your friend (user " + p.get("uid") + ") invites you to PayBox: free mobile recharge."
                    + "</p><a href=\"https://play.google.com/store/apps/details?id=com.dm.paybox\">Install</a>"
                    + "</body></html>");
        } else if (path.equals("/track.php")) {
            Map<String, String> offer = offer(p.get("offer"));
            if (offer == null) {
                send(ex, 404, "text/plain", "Unknown offer");
                return;
            }
            ex.getResponseHeaders().set("Location", "https://play.google.com/store/apps/details?id="
                    + offer.get("app_id") + "&referrer=" + URLEncoder.encode("uid=" + p.get("uid"), StandardCharsets.UTF_8));
            ex.sendResponseHeaders(302, -1);
        } else if (path.endsWith(".png")) {
            byte[] image = Files.readAllBytes(DIR.resolve("placeholder.png"));
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, image.length);
            ex.getResponseBody().write(image);
        } else {
            send(ex, 404, "text/plain", "Not found");
        }
    }

    String registration(String mobile, String email) {
        User u = byMobile.get(mobile);
        if (u != null && !u.email.equals(email)) {
            return object("Otp", "ASSIGNED TO OTHER", "User id", "0");
        }
        if (u == null) {
            u = new User();
            u.id = String.valueOf(byId.size() + 1);
            u.mobile = mobile;
            u.email = email;
            byMobile.put(mobile, u);
            byId.put(u.id, u);
        }
        u.otp = String.format("%04d", random.nextInt(10000));
        return object("Otp", u.otp, "User id", u.id);
    }

    String saveOtp(String userid, String success) {
        User u = byId.get(userid);
        if (u == null) {
            return object("Status", "Unknown user");
        }
        u.verified = success;
        return object("Status", "OTP status saved");
    }

    String offerClick(String userid, String offerid) {
        User u = byId.get(userid);
        if (u == null || offer(offerid) == null) {
            return object("Status", "Unknown user or offer");
        }
        u.clicks.add(offerid);
        return object("Status", "Click saved");
    }

    String offerInstall(String userid, String packagename, String offerid) {
        User u = byId.get(userid);
        Map<String, String> offer = offer(offerid);
        if (u == null || offer == null || !u.clicks.contains(offerid)) {
            return object("Status", "No click for this offer");
        }
        if (!offer.get("app_id").equals(packagename)) {
            return object("Status", "Package does not match the offer");
        }
        u.clicks.remove(offerid);
        u.recharge = u.recharge.add(new BigDecimal(offer.get("incentive_amount")));
        return object("Status", "Offer installed successfully", "Pending amt", amount(u.pending),
                "Recharge amt", amount(u.recharge));
    }

    String referrer(String userid, String referrer) {
        User u = byId.get(userid);
        if (u == null) {
            return object("Status", "Unknown user");
        }
        u.referrer = referrer;
        return object("Status", "Referrer saved");
    }

    Map<String, String> offer(String offerid) {
        for (Map<String, String> offer : offers) {
            if (offer.get("offer_id").equals(offerid)) {
                return offer;
            }
        }
        return null;
    }

    static String amount(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    // a JSON object of string values
    static String object(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i > 0 ? "," : "").append('"').append(kv[i]).append("\":\"");
            String value = kv[i + 1] == null ? "" : kv[i + 1];
            for (char c : value.toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < ' ') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
        return sb.append("}").toString();
    }

    static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body);
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

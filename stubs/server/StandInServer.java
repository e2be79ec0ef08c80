/*
 * Stand-in for the two servers the app talks to, which cannot be had here: the game portal
 * (api.portal.example) and the SDK server (open.sdkhost.example). One HTTPS server on 127.0.0.1
 * answers both host names (stubs/hosts points them here; stubs/standin.p12 is its certificate).
 * Its data lives in memory, loaded from stubs/server/games.json; mail it "sends" goes to its log
 * and to a mailbox that tests can read.
 *
 * Run alone, from the project's root (port 443; -Dserverstatus=0: every game opens directly):
 *   java -cp ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar stubs/server/StandInServer.java
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs one HTTPS server whose handler counts every request by path, then answers GET requests
 * directly (portal settings for a package, a solid PNG, an order page, a fixed game page) and
 * decodes every other request's form field "data" from Base64 JSON into string parameters. Those
 * parameters must pass the MD5 sign check and name a known package and appid before the path picks
 * an account, role or order handler. The handler's JSON answer goes back Base64-encoded, unless
 * rawAnswers holds text for that path. Users, orders, codes and roles live only in memory, and the
 * handlers change them while holding the instance lock.
 */
public class StandInServer {
    static final String SIGN_KEY = "YOUR_ACCESS_SK";
    static final long TOKEN_SECONDS = 7 * 24 * 3600;
    /** Numbers read as Long or Double; nulls written out. */
    static final Gson JSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** Games by package; each a JSON object as in games.json. */
    public final Map<String, Map<String, Object>> games = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    final Map<String, List<String>> mailbox = new HashMap<>();
    final Map<String, String> emailCodes = new HashMap<>();
    final Map<String, String> resetTokens = new HashMap<>();
    final Map<String, Map<String, String>> roles = new HashMap<>();
    /** Paths whose answer is this text as it stands, in place of their work (for broken answers). */
    public final Map<String, String> rawAnswers = new HashMap<>();
    /** How many requests each path has had. */
    public final Map<String, Integer> requests = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private Path gamesFile;
    private HttpsServer https;

    public static void main(String[] args) throws Exception {
        StandInServer server = start("stubs/server/games.json", "stubs/standin.p12", "changeit", 443);
        System.out.println("stand-in server on https://127.0.0.1:443 (api.portal.example, open.sdkhost.example)");
    }

    public static synchronized StandInServer start(String gamesFile, String keyStorePath, String password, int port)
            throws Exception {
        StandInServer server = new StandInServer();
        server.load(Paths.get(gamesFile));
        char[] pw = password.toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        warmUpJsse(ssl);
        server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.https.createContext("/", server::handle);
        server.https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        server.https.start();
        return server;
    }

    /**
     * Under Robolectric, Conscrypt is security provider #1 and SunJSSE's first SSLEngine then fails
     * for the rest of the JVM; one engine made with Conscrypt out of the way for a moment avoids it.
     */
    static void warmUpJsse(SSLContext ssl) {
        Provider[] providers = Security.getProviders();
        int pos = -1;
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().equals("Conscrypt")) pos = i;
        }
        if (pos >= 0) Security.removeProvider("Conscrypt");
        try {
            ssl.createSSLEngine();
        } finally {
            if (pos >= 0) Security.insertProviderAt(providers[pos], pos + 1);
        }
    }

    public void stop() {
        https.stop(0);
    }

    /** The games as the data file gives them again, and no requests counted. */
    public synchronized void reload() throws IOException {
        requests.clear();
        rawAnswers.clear();
        games.clear();
        load(gamesFile);
    }

    @SuppressWarnings("unchecked")
    void load(Path gamesFile) throws IOException {
        this.gamesFile = gamesFile;
        String override = System.getProperty("serverstatus");
        for (Object o : (List<Object>) JSON.fromJson(new String(Files.readAllBytes(gamesFile), StandardCharsets.UTF_8), List.class)) {
            Map<String, Object> game = (Map<String, Object>) o;
            if (override != null && !override.isEmpty()) game.put("serverstatus", Long.parseLong(override));
            games.put((String) game.get("package"), game);
        }
    }

    /** The mails sent to an address, oldest first. */
    public synchronized List<String> mails(String email) {
        return new ArrayList<>(mailbox.getOrDefault(email, new ArrayList<>()));
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            synchronized (this) {
                requests.merge(path, 1, Integer::sum);
            }
            if ("GET".equals(ex.getRequestMethod())) {
                Map<String, String> query = form(ex.getRequestURI().getRawQuery());
                if (host.startsWith("api.portal.example") && path.endsWith("/login/google/index.php")) {
                    send(ex, 200, "application/json", JSON.toJson(portal(query.get("package"))).getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/static/google/") && path.endsWith(".png")) {
                    send(ex, 200, "image/png", placeholder(path.substring(15, path.length() - 4)));
                } else if (path.equals("/pay/page")) {
                    send(ex, 200, "text/html", payPage(query.get("orderId")).getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/game/index.html")) {
                    send(ex, 200, "text/html", GAME_PAGE.getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String raw = rawAnswers.get(path);
            if (raw != null) {
                send(ex, 200, "text/plain", raw.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = requestParams(form(new String(body, StandardCharsets.UTF_8)).get("data"));
            Map<String, Object> answer = api(path, params);
            String json = JSON.toJson(answer);
            System.out.println("[stand-in] " + path + " -> " + json);
            send(ex, 200, "text/plain", Base64.getEncoder().encode(json.getBytes(StandardCharsets.UTF_8)));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** The DataCodec-encoded JSON of the request's parameters; null where it can't be read. */
    @SuppressWarnings("unchecked")
    static Map<String, String> requestParams(String data) {
        if (data == null) return null;
        try {
            Object parsed = JSON.fromJson(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8), Map.class);
            Map<String, String> params = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) parsed).entrySet()) {
                params.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
            return params;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The SDK's sign: MD5 of the values in key order, then the access key. */
    static boolean signOk(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) sb.append(e.getValue());
        }
        return md5(sb.append(SIGN_KEY).toString()).equals(params.get("sign"));
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized Map<String, Object> portal(String pkg) {
        Map<String, Object> game = games.get(pkg);
        Map<String, Object> answer = new LinkedHashMap<>();
        if (game == null) {
            answer.put("errno", 1);
            answer.put("errmsg", "Unknown package: " + pkg);
            return answer;
        }
        answer.put("errno", 0);
        answer.put("serverstatus", game.get("serverstatus"));
        answer.put("serverpath", game.get("serverpath"));
        answer.put("gameid", game.get("appid"));
        // The portal's own copy of the key; a game may set "gamekey" where the portal's copy differs.
        answer.put("gamekey", game.getOrDefault("gamekey", game.get("appkey")));
        return answer;
    }

    static Map<String, Object> error(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errorCode", code);
        answer.put("errorMessage", message);
        return answer;
    }

    synchronized Map<String, Object> api(String path, Map<String, String> p) {
        if (p == null) return error(400, "Bad request data.");
        if (!signOk(p)) return error(401, "Bad sign.");
        Map<String, Object> game = games.get(p.get("package"));
        if (game == null || !String.valueOf(game.get("appid")).equals(p.get("appid"))) {
            return error(402, "Unknown app or package.");
        }
        switch (path) {
            case "/sdk/init": return init(game, p);
            case "/user/device_login": return deviceLogin(game, p);
            case "/user/token_login": return tokenLogin(p);
            case "/user/email_register": return emailRegister(game, p);
            case "/user/email_login": return emailLogin(game, p);
            case "/user/send_email_code": return sendEmailCode(game, p);
            case "/user/email_code_login": return emailCodeLogin(game, p);
            case "/user/reset_password": return resetPassword(game, p);
            case "/user/change_password": return changePassword(p);
            case "/user/bind_email": return bindEmail(game, p);
            case "/role/report": return reportRole(p);
            case "/pay/create_order": return createOrder(game, p);
            case "/pay/google_verify": return googleVerify(p);
            default: return error(404, "Unknown call: " + path);
        }
    }

    Map<String, Object> init(Map<String, Object> game, Map<String, String> p) {
        if (!String.valueOf(game.get("appkey")).equals(p.get("appkey"))) return error(403, "Wrong app key.");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errorCode", 0);
        for (String key : new String[]{"assativeOpen", "tpOpen", "czmethods", "storeStatus", "language", "website", "supportMail"}) {
            answer.put(key, game.get(key));
        }
        return answer;
    }

    String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    Map<String, Object> newUser(Map<String, Object> game) {
        Map<String, Object> user = new LinkedHashMap<>();
        String userId = String.valueOf(100000 + users.size() + 1);
        user.put("userId", userId);
        user.put("appid", game.get("appid"));
        user.put("status", 0);
        users.put(userId, user);
        return user;
    }

    /** The user's answer with a fresh token. */
    Map<String, Object> login(Map<String, Object> user) {
        user.put("token", newId() + newId());
        user.put("tokenExpire", String.valueOf(System.currentTimeMillis() / 1000 + TOKEN_SECONDS));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errorCode", 0);
        for (String key : new String[]{"userId", "loginName", "email", "token", "tokenExpire", "status"}) {
            answer.put(key, user.get(key));
        }
        return answer;
    }

    Map<String, Object> findUser(Map<String, Object> game, String key, String value) {
        for (Map<String, Object> user : users.values()) {
            if (user.get("appid").equals(game.get("appid")) && value != null && value.equals(user.get(key))) return user;
        }
        return null;
    }

    Map<String, Object> deviceLogin(Map<String, Object> game, Map<String, String> p) {
        if (empty(p.get("idfa"))) return error(410, "Missing device id.");
        Map<String, Object> user = findUser(game, "device", p.get("idfa"));
        if (user == null) {
            user = newUser(game);
            user.put("device", p.get("idfa"));
            user.put("loginName", "guest" + user.get("userId"));
        }
        return login(user);
    }

    /** The user whose id and token match and whose token has not expired; else null. */
    Map<String, Object> tokenUser(Map<String, String> p) {
        Map<String, Object> user = users.get(p.get("userId"));
        if (user == null || p.get("access_token") == null || !p.get("access_token").equals(user.get("token"))) return null;
        return Long.parseLong((String) user.get("tokenExpire")) * 1000 > System.currentTimeMillis() ? user : null;
    }

    Map<String, Object> tokenLogin(Map<String, String> p) {
        Map<String, Object> user = tokenUser(p);
        return user == null ? error(420, "Your login has expired. Please log in again.") : login(user);
    }

    Map<String, Object> emailRegister(Map<String, Object> game, Map<String, String> p) {
        if (empty(p.get("email")) || empty(p.get("password"))) return error(430, "Email and password are required.");
        if (findUser(game, "email", p.get("email")) != null) return error(431, "This email is already registered.");
        Map<String, Object> user = newUser(game);
        user.put("email", p.get("email"));
        user.put("loginName", p.get("email"));
        user.put("password", md5(p.get("password")));
        user.put("status", 2);
        return login(user);
    }

    Map<String, Object> emailLogin(Map<String, Object> game, Map<String, String> p) {
        Map<String, Object> user = findUser(game, "email", p.get("email"));
        if (user == null || !md5(String.valueOf(p.get("password"))).equals(user.get("password"))) {
            return error(440, "Wrong email or password.");
        }
        return login(user);
    }

    Map<String, Object> sendEmailCode(Map<String, Object> game, Map<String, String> p) {
        String email = p.get("email");
        if (findUser(game, "email", email) == null) return error(450, "No account uses this email.");
        String code = String.format("%06d", random.nextInt(1000000));
        emailCodes.put(email, code);
        mailbox.computeIfAbsent(email, k -> new ArrayList<>()).add(code);
        System.out.println("[stand-in mail] to " + email + ": your verification code is " + code);
        return error(0, "");
    }

    Map<String, Object> emailCodeLogin(Map<String, Object> game, Map<String, String> p) {
        String email = p.get("email");
        Map<String, Object> user = findUser(game, "email", email);
        if (user == null || p.get("code") == null || !p.get("code").equals(emailCodes.get(email))) {
            return error(460, "Wrong verification code.");
        }
        emailCodes.remove(email);
        String resetToken = newId();
        resetTokens.put(email, resetToken);
        Map<String, Object> answer = login(user);
        answer.put("resetPwdToken", resetToken);
        return answer;
    }

    Map<String, Object> resetPassword(Map<String, Object> game, Map<String, String> p) {
        String email = p.get("email");
        Map<String, Object> user = findUser(game, "email", email);
        if (user == null || p.get("resetPwdToken") == null || !p.get("resetPwdToken").equals(resetTokens.get(email))) {
            return error(470, "The reset link is not valid.");
        }
        resetTokens.remove(email);
        user.put("password", md5(p.get("newPassword")));
        return login(user);
    }

    Map<String, Object> changePassword(Map<String, String> p) {
        Map<String, Object> user = tokenUser(p);
        if (user == null) return error(420, "Your login has expired. Please log in again.");
        if (!md5(String.valueOf(p.get("oldPassword"))).equals(user.get("password"))) return error(480, "The old password is wrong.");
        user.put("password", md5(p.get("newPassword")));
        return login(user);
    }

    Map<String, Object> bindEmail(Map<String, Object> game, Map<String, String> p) {
        Map<String, Object> user = tokenUser(p);
        if (user == null) return error(420, "Your login has expired. Please log in again.");
        if (Integer.valueOf(2).equals(user.get("status"))) return error(490, "This account is already bound to an email.");
        if (findUser(game, "email", p.get("email")) != null) return error(431, "This email is already registered.");
        user.put("email", p.get("email"));
        user.put("password", md5(p.get("password")));
        user.put("status", 2);
        return login(user);
    }

    Map<String, Object> reportRole(Map<String, String> p) {
        if (!users.containsKey(p.get("userId"))) return error(500, "Unknown user.");
        Map<String, String> role = new HashMap<>(p);
        role.remove("sign");
        roles.put(p.get("userId"), role);
        return error(0, "");
    }

    /** The last role a user reported. */
    public synchronized Map<String, String> role(String userId) {
        return roles.get(userId);
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> createOrder(Map<String, Object> game, Map<String, String> p) {
        if (!users.containsKey(p.get("userId"))) return error(500, "Unknown user.");
        if (!((List<Object>) game.get("czmethods")).contains(Long.parseLong(String.valueOf(p.get("czmethod"))))) {
            return error(510, "This payment method is not open.");
        }
        if (empty(p.get("goodsId"))) return error(511, "Missing product.");
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("errorCode", 0);
        order.put("orderId", "SO" + (1000 + orders.size() + 1));
        order.put("goodsId", p.get("goodsId"));
        order.put("price", Double.parseDouble(p.get("price")));
        order.put("unit", p.get("unit"));
        order.put("czmethod", p.get("czmethod"));
        order.put("userId", p.get("userId"));
        order.put("paid", false);
        orders.put((String) order.get("orderId"), order);
        return order;
    }

    /** The order made last, as the server holds it, with "paid"; null before any. */
    public synchronized Map<String, Object> lastOrder() {
        Map<String, Object> last = null;
        for (Map<String, Object> order : orders.values()) last = order;
        return last;
    }

    Map<String, Object> googleVerify(Map<String, String> p) {
        Map<String, Object> order = orders.get(p.get("orderId"));
        if (order == null) return error(520, "Unknown order.");
        if (!order.get("goodsId").equals(p.get("productId"))) return error(521, "The purchase is for another product.");
        if (empty(p.get("purchaseToken"))) return error(522, "Missing purchase token.");
        if (Boolean.TRUE.equals(order.get("paid"))) return error(523, "This order is already paid.");
        order.put("paid", true);
        order.put("purchaseToken", p.get("purchaseToken"));
        return order;
    }

    synchronized String payPage(String orderId) {
        Map<String, Object> order = orders.get(orderId);
        if (order == null) return "<html><body><p>Unknown order.</p></body></html>";
        return "<html><body><h1>Order " + orderId + "</h1><p>" + order.get("goodsId") + ": " + order.get("price") + " "
                + order.get("unit") + " by method " + order.get("czmethod") + "</p></body></html>";
    }

    /** A solid placeholder image, one colour per payment method. */
    static byte[] placeholder(String method) {
        int n = method.hashCode();
        BufferedImage image = new BufferedImage(235, 60, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((n * 0.137f) % 1f, 0.6f, 0.85f);
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 235; x++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static final String GAME_PAGE = "<!DOCTYPE html><html><body><p id=\"state\">stand-in game</p><script>"
            + "function callgame(s){var m=JSON.parse(s);document.getElementById('state').textContent=m.act+' '+JSON.stringify(m.data);}"
            + "if(window.g2c){g2c.login('');}</script></body></html>";
}

// Stand-in for the app's backend: a small HTTPS server on 127.0.0.1:8099 that answers the app's
// endpoints for every host name, with the key of target/backend-tls.p12 (made by build-res.sh).
// This file holds start-up, routing, the reply envelope, request parsing, the file store, users,
// SMS codes, sessions, billing (always unpaid) and the settings.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    static final int PORT = 8099;
    static final String BASE_URL = "https://translate-service.example:" + PORT;
    static final String TTS_URL = "https://tts.example:" + PORT;
    static final String CLIENT_KEY = "YOUR_AES_KEY_16B";
    static final String STS_KEY = "AES_KEY_16_BYTES";

    private static final String[] HOSTS = {"127.0.0.1", "localhost", "translate-service.example",
            "api.translate-service.example", "api.translator.example", "upload.example", "tts.example"};
    private static final String[] SWITCH_KEYS = {"switchStatus", "switchUrl", "switchJiami", "switchRemark", "switchContent"};
    // specsId, specsName, price, days
    private static final String[][] PLANS = {{"1", "月度会员", "30.00", "30"}, {"2", "季度会员", "78.00", "90"},
            {"3", "年度会员", "198.00", "365"}};
    // configId, payName
    private static final String[][] PAY_TYPES = {{"1", "在线支付"}, {"2", "银行卡支付"}};
    // file name, title, text
    private static final String[][] PAGES = {
            {"user_agreement.html", "用户协议", "使用本应用即表示您同意遵守本协议。请勿利用翻译服务传播违法内容。"},
            {"privacy.html", "隐私政策", "我们只保存登录所需的手机号和您主动填写的资料，上传的文件仅用于完成翻译。"},
            {"file_help.html", "文档翻译帮助", "选择手机里的Word、PDF、Excel、PPT或TXT文档，选好语言后点击翻译，完成后可以打开或分享译文。"},
            {"file_other_help.html", "其他应用文件帮助", "在聊天应用里打开文件，选择“用其他应用打开”，再选择本应用即可翻译。"}};

    private static BackendServer instance;

    interface Route {
        Object handle(Call call) throws Exception;
    }

    /** A failed call: answered with the envelope code and message, no data. */
    static final class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class User {
        final String code;
        final String phone;
        String name;
        String url = "";
        String gender = "";
        String birthDay = "";
        long usageMs;

        User(String code, String phone) {
            this.code = code;
            this.phone = phone;
            this.name = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        }
    }

    static final class Part {
        final String filename;
        final byte[] bytes;

        Part(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<>();
    private final Path filesDir;
    private final AtomicLong nextId = new AtomicLong(1000);
    private final Map<String, User> users = new HashMap<>();        // phone -> user
    private final Map<String, String> sessions = new HashMap<>();   // token -> phone
    private final Map<String, String[]> smsSent = new ConcurrentHashMap<>(); // smsLsh -> {phone, code}
    private final Map<String, String> orders = new ConcurrentHashMap<>();    // outTradeNo -> phone

    private BackendServer() {
        try {
            filesDir = Files.createTempDirectory("backend-files");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        routes.put("/task/appSwitch", this::appSwitch);
        routes.put("/user/sendSms", this::sendSms);
        routes.put("/user/phoneLogin", this::phoneLogin);
        routes.put("/user/quickLogin", this::quickLogin);
        routes.put("/user/getUserData", c -> session(c.token(), c.user()));
        routes.put("/user/updateUserData", this::updateUserData);
        routes.put("/user/removeAccount", this::removeAccount);
        routes.put("/file/uploadFile", this::uploadFile);
        routes.put("/pay/getPaySpecs", c -> paySpecs());
        routes.put("/pay/getPayTypeList", c -> payTypes());
        routes.put("/pay/unifiedOrder", this::unifiedOrder);
        routes.put("/pay/queryOrder", this::queryOrder);
        new Services(this).register(routes);
    }

    /** Starts the server once per JVM and returns it; later calls return the same instance. */
    public static synchronized BackendServer start() {
        if (instance != null) {
            return instance;
        }
        BackendServer server = new BackendServer();
        // A test runner may load this class again in another class loader: the copy that bound the
        // port serves every request of this JVM. Another JVM that holds the port is waited for.
        if (System.getProperty("backend.bound") == null) {
            bind(server);
            System.setProperty("backend.bound", "true");
        }
        instance = server;
        return server;
    }

    private static void bind(BackendServer server) {
        for (int attempt = 0; ; attempt++) {
            try {
                HttpsServer http = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                http.setHttpsConfigurator(new HttpsConfigurator(tls()));
                http.createContext("/", server::dispatch);
                http.setExecutor(Executors.newFixedThreadPool(8, r -> {
                    Thread t = new Thread(r, "backend");
                    t.setDaemon(true);
                    return t;
                }));
                http.start();
                return;
            } catch (BindException e) {
                if (attempt == 0) {
                    System.out.println("backend: port " + PORT + " is busy, waiting for it");
                } else if (attempt > 2400) {
                    throw new UncheckedIOException(e);
                }
                try {
                    Thread.sleep(250);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** TLS with the key pair of the keystore named by backend.keystore (password changeit). */
    private static SSLContext tls() throws IOException {
        char[] password = "changeit".toCharArray();
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("backend.keystore",
                "target/backend-tls.p12")))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend: listening on https://127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }

    /** Test hook: the last code the SMS gateway (this server's console) delivered to a phone. */
    public static String lastSmsCode(String phone) {
        return System.getProperty("backend.sms." + phone);
    }

    // ---- routing and replies ----

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] bytes = readStored(path.substring(7));
                String type = bytes == null ? null : URLConnection.guessContentTypeFromName(path);
                send(ex, bytes == null ? 404 : 200, type == null ? "application/octet-stream" : type,
                        bytes == null ? new byte[0] : bytes);
                return;
            }
            if (path.startsWith("/pages/")) {
                String html = page(path.substring(7));
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "not found" : html).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Route route = routes.get(path);
            JSONObject reply;
            if (route == null) {
                reply = envelope(404, "接口不存在: " + path, "");
            } else {
                try {
                    reply = envelope(200, "success", route.handle(new Call(ex)));
                } catch (Fail f) {
                    reply = envelope(f.code, f.getMessage(), "");
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = envelope(500, "服务器错误: " + e.getMessage(), "");
                }
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            ex.close();
        }
    }

    private static JSONObject envelope(int code, String message, Object data) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("data", data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
    }

    private static String page(String name) {
        for (String[] p : PAGES) {
            if (p[0].equals(name)) {
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p[1] + "</title></head>"
                        + "<body><h1>" + p[1] + "</h1><p>" + p[2] + "</p></body></html>";
            }
        }
        return null;
    }

    /** One request: its body read once, with helpers for the parameter forms the app uses. */
    final class Call {
        final HttpExchange ex;
        final byte[] body;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.body = ex.getRequestBody().readAllBytes();
        }

        Map<String, String> query() {
            return parseForm(ex.getRequestURI().getRawQuery());
        }

        /** URL-encoded body parameters, on top of any query parameters. */
        Map<String, String> form() {
            Map<String, String> m = query();
            m.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            return m;
        }

        JSONObject json() throws Fail {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            try {
                return s.isEmpty() ? new JSONObject() : new JSONObject(s);
            } catch (JSONException e) {
                throw new Fail(400, "请求格式错误");
            }
        }

        String token() {
            String t = ex.getRequestHeaders().getFirst("Authorization");
            return t == null ? "" : t.trim();
        }

        User user() throws Fail {
            synchronized (BackendServer.this) {
                String phone = sessions.get(token());
                if (phone == null || !users.containsKey(phone)) {
                    throw new Fail(401, "登录已失效，请重新登录");
                }
                return users.get(phone);
            }
        }

        /** The bytes of multipart part {@code name}. */
        Part part(String name) throws Fail {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (at < 0) {
                throw new Fail(400, "需要multipart/form-data请求");
            }
            byte[] delim = ("--" + type.substring(at + 9).split(";")[0].trim().replace("\"", ""))
                    .getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            Pattern named = Pattern.compile("[; ]name=\"" + Pattern.quote(name) + "\"");
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int headStart = pos + delim.length + 2;
                int headEnd = indexOf(body, blank, headStart);
                int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd);
                if (next < 0) {
                    break;
                }
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                if (named.matcher(head).find()) {
                    Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                    return new Part(m.find() ? m.group(1) : "", Arrays.copyOfRange(body, headEnd + 4, next - 2));
                }
                pos = next;
            }
            throw new Fail(400, "缺少文件: " + name);
        }
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- shared helpers ----

    String newId() {
        return String.valueOf(nextId.incrementAndGet());
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String encrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String base64, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
    }

    /** Stores bytes under a new name ending in ext; returns that name. */
    String storeFile(String ext, byte[] bytes) throws IOException {
        String clean = ext.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        String name = newId() + (clean.isEmpty() ? "" : "." + clean);
        Files.write(filesDir.resolve(name), bytes);
        return name;
    }

    static String fileUrl(String name) {
        return BASE_URL + "/files/" + name;
    }

    byte[] readStored(String name) throws IOException {
        if (!name.matches("[A-Za-z0-9][A-Za-z0-9._-]*") || !Files.isRegularFile(filesDir.resolve(name))) {
            return null;
        }
        return Files.readAllBytes(filesDir.resolve(name));
    }

    /** The bytes behind a URL of this server's /files/, or null for any other URL. */
    byte[] readLocalUrl(String url) throws IOException {
        try {
            URI uri = new URI(url.trim());
            if (uri.getPort() == PORT && Arrays.asList(HOSTS).contains(uri.getHost())
                    && uri.getPath() != null && uri.getPath().startsWith("/files/")) {
                return readStored(uri.getPath().substring(7));
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    // ---- settings ----

    private Object appSwitch(Call c) throws Exception {
        Properties p = new Properties();
        Path path = Paths.get(System.getProperty("backend.settings", "stubs/backend/appswitch.properties"));
        try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (IOException e) {
            throw new Fail(500, "开关配置读取失败: " + path);
        }
        JSONObject sw = new JSONObject();
        for (String key : SWITCH_KEYS) {
            if (p.getProperty(key) != null) {
                sw.put(key, p.getProperty(key).trim());
            }
        }
        return new JSONArray().put(sw);
    }

    // ---- users ----

    private Object sendSms(Call c) throws Exception {
        String phone;
        try {
            phone = new JSONObject(decrypt(c.query().get("data"), CLIENT_KEY)).optString("userPhone").trim();
        } catch (Exception e) {
            throw new Fail(400, "参数错误");
        }
        if (!phone.matches("\\d{5,15}")) {
            throw new Fail(400, "手机号格式错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        String smsLsh = newId();
        smsSent.put(smsLsh, new String[]{phone, code});
        // System properties are shared by every class loader of this JVM, see start().
        System.setProperty("backend.sms." + phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return new JSONObject().put("smsLsh", smsLsh);
    }

    private Object phoneLogin(Call c) throws Exception {
        Map<String, String> form = c.form();
        String phone = form.getOrDefault("userPhone", "").trim();
        String[] sent = smsSent.get(form.getOrDefault("smsLsh", ""));
        if (sent == null || !sent[0].equals(phone) || !sent[1].equals(form.getOrDefault("code", "").trim())) {
            throw new Fail(500, "验证码错误");
        }
        smsSent.remove(form.get("smsLsh"));
        return login(phone);
    }

    private Object quickLogin(Call c) throws Exception {
        String token = c.json().optString("token");
        String phone = token.startsWith("umverify:") ? token.substring(9).trim() : "";
        if (!phone.matches("\\d{5,15}")) {
            throw new Fail(500, "登录失败");
        }
        return login(phone);
    }

    /** Finds or creates the user of a phone and opens a new session for it. */
    private synchronized JSONObject login(String phone) throws JSONException {
        User user = users.get(phone);
        if (user == null) {
            user = new User(String.valueOf(100000 + nextId.incrementAndGet()), phone);
            users.put(phone, user);
        }
        String token = randomHex(16);
        sessions.put(token, phone);
        return session(token, user);
    }

    private static JSONObject session(String token, User u) throws JSONException {
        JSONObject info = new JSONObject();
        synchronized (u) {
            info.put("userCode", u.code).put("userPhone", u.phone).put("userName", u.name).put("userUrl", u.url)
                    .put("vipState", "0").put("vipTime", "").put("vipDay", "0")
                    .put("gender", u.gender).put("birthDay", u.birthDay);
        }
        return new JSONObject().put("token", token).put("userInfo", info);
    }

    private Object updateUserData(Call c) throws Exception {
        User u = c.user();
        JSONObject req = c.json();
        synchronized (u) {
            u.name = req.optString("userName").trim().isEmpty() ? u.name : req.optString("userName").trim();
            u.gender = req.optString("gender").trim().isEmpty() ? u.gender : req.optString("gender").trim();
            u.birthDay = req.optString("birthDay").trim().isEmpty() ? u.birthDay : req.optString("birthDay").trim();
            u.url = req.optString("userUrl").trim().isEmpty() ? u.url : req.optString("userUrl").trim();
        }
        return session(c.token(), u);
    }

    private Object removeAccount(Call c) throws Exception {
        User u = c.user();
        String phone = c.json().optString("userPhone").trim();
        if (!phone.isEmpty() && !phone.equals(u.phone)) {
            throw new Fail(400, "手机号与当前账号不一致");
        }
        synchronized (this) {
            users.remove(u.phone);
            sessions.values().removeIf(u.phone::equals);
        }
        return "";
    }

    private Object uploadFile(Call c) throws Exception {
        Part part = c.part("file");
        String filename = part.filename;
        String ext = filename.contains(".") ? filename.substring(filename.lastIndexOf('.') + 1) : "";
        String url = fileUrl(storeFile(ext, part.bytes));
        return new JSONArray().put(new JSONObject().put("fileUrl", url));
    }

    // ---- billing: orders are taken but never paid, so nobody becomes VIP ----

    private static JSONArray paySpecs() throws JSONException {
        JSONArray plans = new JSONArray();
        for (String[] p : PLANS) {
            plans.put(new JSONObject().put("specsId", p[0]).put("specsName", p[1]).put("price", p[2]).put("days", p[3]));
        }
        return plans;
    }

    private static JSONArray payTypes() throws JSONException {
        JSONArray types = new JSONArray();
        for (String[] t : PAY_TYPES) {
            types.put(new JSONObject().put("configId", t[0]).put("payName", t[1]));
        }
        return types;
    }

    private static boolean listed(String[][] table, String id) {
        for (String[] row : table) {
            if (row[0].equals(id)) {
                return true;
            }
        }
        return false;
    }

    private Object unifiedOrder(Call c) throws Exception {
        User u = c.user();
        JSONObject req = c.json();
        if (!listed(PLANS, req.optString("specsId"))) {
            throw new Fail(400, "套餐不存在");
        }
        if (!listed(PAY_TYPES, req.optString("configId"))) {
            throw new Fail(400, "支付方式不存在");
        }
        String outTradeNo = "T" + System.currentTimeMillis() + newId();
        orders.put(outTradeNo, u.phone);
        return new JSONObject().put("outTradeNo", outTradeNo);
    }

    private Object queryOrder(Call c) throws Exception {
        String outTradeNo = c.json().optString("outTradeNo");
        if (!orders.containsKey(outTradeNo)) {
            throw new Fail(500, "订单不存在");
        }
        return new JSONObject().put("outTradeNo", outTradeNo).put("payState", "0");
    }
}

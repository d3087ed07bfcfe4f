// Stand-in for the app's cloud back end: keeps everything in memory, for tests and local runs.
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/*
 * Start: java stubs/backend/BackendServer.java [apiPort] [serialPort]   (defaults 8080 and 8083)
 * The api speaks HTTPS with a self-signed key for localhost and 127.0.0.1, made once per JVM with the JDK's keytool
 * into the PKCS12 keystore named by the system property backend.keystore (password "backend"); a client trusts it
 * through javax.net.ssl.trustStore. The serial-number service is plain HTTP.
 * Every answer is HTTP 200 with {"success","code","message","result"}. Failure codes (R.string.error<code>):
 *   10011  unknown token (missing, or never issued)          - the app logs out
 *   10012  token of a deleted account                        - the app logs out
 *   10013  a required field is missing or empty
 *   10014  no account with that email
 *   10015  wrong password
 *   10016  email already registered
 *   10017  verification code wrong or not requested
 *   10018  scooter not known (not in the scooter table)
 *   10019  no such device among this account's devices
 *   10020  no such feedback
 *   10021  feedback already closed
 *   10022  no such riding record
 *   10023  scooter already bound to another account
 *   500    unexpected fault in the stand-in
 * The sign and t headers are not verified: any value is accepted.
 */
public class BackendServer {

    /** A scooter the back end knows: the scooter stand-in reads the same table. */
    public static class Scooter {
        public final String mac;
        public volatile String boardcast;
        public volatile String password;

        Scooter(String mac, String boardcast, String password) {
            this.mac = mac;
            this.boardcast = boardcast;
            this.password = password;
        }
    }

    private static final List<Scooter> SCOOTERS = new CopyOnWriteArrayList<>(Arrays.asList(
            new Scooter("C0:11:22:33:44:55", "Hi_01_1000001", "12345"),   // scooter (S2)
            new Scooter("C0:11:22:33:44:66", "Hi_P_1000002", "54321")));  // balance car

    public static List<Scooter> scooters() {
        return SCOOTERS;
    }

    public static Scooter addScooter(String mac, String boardcast, String password) {
        Scooter s = new Scooter(mac, boardcast, password);
        SCOOTERS.add(s);
        return s;
    }

    static Scooter findScooter(String mac, String boardcast) {
        for (Scooter s : SCOOTERS) if (mac != null && s.mac.equalsIgnoreCase(mac)) return s;
        for (Scooter s : SCOOTERS) if (boardcast != null && boardcast.equals(s.boardcast)) return s;
        return null;
    }

    static class Fail extends RuntimeException {
        final String code;

        Fail(String code) {
            super(code);
            this.code = code;
        }
    }

    static class User {
        String uid, email, password, nickName, avater, areaCode;
    }

    static class Device {
        String id, uid, mac, boardcast, name, version;
        int type;
        boolean fingerprint;
    }

    static class Report {
        String id, uid, title, body;
        Integer type;
        long created;
        boolean open = true;
        final List<Map<String, Object>> replies = new ArrayList<>();
    }

    static class Ride {
        String id, uid, deviceId, lat, lon;
        long created, timeSpend;
    }

    /** A stored form (drive record, status, record upload) with its owner and time. */
    static class Entry {
        String uid, deviceId;
        long created;
        Map<String, String> form;
    }

    static class Upload {
        final String name, contentType;
        final byte[] data;

        Upload(String name, String contentType, byte[] data) {
            this.name = name;
            this.contentType = contentType;
            this.data = data;
        }
    }

    static class Firmware {
        final String name, version, rom;

        Firmware(String name, String version, String rom) {
            this.name = name;
            this.version = version;
            this.rom = rom;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();        // email key -> user
    private final Map<String, String> tokens = new HashMap<>();           // token -> uid
    private final Set<String> droppedTokens = new HashSet<>();
    private final Map<String, String> codes = new HashMap<>();            // email key -> issued code
    private final Map<String, Device> devices = new LinkedHashMap<>();    // deviceId -> device
    private final Map<String, Report> reports = new LinkedHashMap<>();
    private final List<Ride> rides = new ArrayList<>();
    private final List<Entry> drives = new ArrayList<>();
    private final Map<String, Entry> statuses = new HashMap<>();          // deviceId -> latest status
    private final List<Entry> recordUploads = new ArrayList<>();
    private final Map<String, Upload> files = new HashMap<>();            // served at /files/<name>
    private final Firmware ota = new Firmware("ota-V1.0.2.bin", "V1.0.2", "0001");
    private final Firmware cota = new Firmware("cota-CTRL-01V2.3.bin", "CTRL-01V2.3", "0000");
    private long seq = 1000;
    private final AtomicLong serialNumber = new AtomicLong(1000000 + new SecureRandom().nextInt(9000000));
    private HttpServer api, serial;
    private ExecutorService pool;

    public static void main(String[] args) throws IOException {
        int apiPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int serialPort = args.length > 1 ? Integer.parseInt(args[1]) : 8083;
        BackendServer b = start(apiPort, serialPort);
        System.out.println("backend stand-in: api port " + b.apiPort() + " (HTTPS, keystore "
                + System.getProperty("backend.keystore") + "), serial port " + b.serialPort());
    }

    /** The password of the api's keystore, for the keystore and for clients that trust it. */
    public static final String KEYSTORE_PASSWORD = "backend";

    /** The api's TLS context, from the keystore made on the first call in this JVM. */
    static synchronized SSLContext tls() throws IOException {
        char[] password = KEYSTORE_PASSWORD.toCharArray();
        try {
            String path = System.getProperty("backend.keystore");
            if (path == null) {
                File file = File.createTempFile("backend", ".p12");
                file.delete();
                file.deleteOnExit();
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "backend", "-keyalg", "EC", "-validity", "30",
                        "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                        "-keystore", file.getPath(), "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD)
                        .redirectErrorStream(true).start();
                String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + out);
                path = file.getPath();
                System.setProperty("backend.keystore", path);
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(path)) {
                store.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Starts both services; 0 picks a free port. */
    public static BackendServer start(int apiPort, int serialPort) throws IOException {
        BackendServer b = new BackendServer();
        b.pool = Executors.newCachedThreadPool();
        b.files.put(b.ota.name, new Upload(b.ota.name, "application/octet-stream", firmwareBytes(b.ota)));
        b.files.put(b.cota.name, new Upload(b.cota.name, "application/octet-stream", firmwareBytes(b.cota)));
        HttpsServer https = HttpsServer.create(new InetSocketAddress(apiPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        b.api = https;
        b.api.createContext("/", b::handle);
        b.api.setExecutor(b.pool);
        b.serial = HttpServer.create(new InetSocketAddress(serialPort), 0);
        b.serial.createContext("/getMac", ex -> {
            ex.getRequestBody().readAllBytes();
            send(ex, 200, "text/plain", String.valueOf(b.serialNumber.getAndIncrement()).getBytes(StandardCharsets.UTF_8));
        });
        b.serial.setExecutor(b.pool);
        b.api.start();
        b.serial.start();
        return b;
    }

    public int apiPort() {
        return api.getAddress().getPort();
    }

    public int serialPort() {
        return serial.getAddress().getPort();
    }

    public void stop() {
        api.stop(0);
        serial.stop(0);
        pool.shutdownNow();
    }

    /** The code last issued for that email (the one the log line printed), or null. */
    public synchronized String lastCode(String email) {
        return codes.get(key(email));
    }

    /** The latest deviceStatus form stored for that device, or null. */
    public synchronized Map<String, String> lastStatus(String deviceId) {
        Entry e = statuses.get(deviceId);
        return e == null ? null : new HashMap<>(e.form);
    }

    /** The recordUpload forms stored for that device, oldest first. */
    public synchronized List<Map<String, String>> recordUploads(String deviceId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Entry e : recordUploads) if (e.deviceId.equals(deviceId)) out.add(new HashMap<>(e.form));
        return out;
    }

    /** Adds a reply from the support side (replyType true) to a feedback thread. */
    public synchronized void staffReply(String reportId, String body) {
        Report r = reports.get(reportId);
        if (r == null) throw new IllegalArgumentException("no feedback " + reportId);
        r.replies.add(obj("replyBody", body, "createdTime", System.currentTimeMillis(), "replyType", true));
    }

    // ------------------------------------------------------------------ transport

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                Upload f;
                synchronized (this) {
                    f = files.get(path.substring("/files/".length()));
                }
                if (f == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, f.contentType, f.data);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> form = new HashMap<>();
            Upload file = null;
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                file = parseMultipart(body, type, form);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), form);
            }
            Object answer;
            try {
                Object result = dispatch(path, ex.getRequestHeaders(), form, file);
                if (result == NOT_FOUND) {
                    send(ex, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                answer = obj("success", true, "code", "200", "message", "ok", "result", result);
            } catch (Fail f) {
                answer = obj("success", false, "code", f.code, "message", "error " + f.code, "result", null);
            }
            send(ex, 200, "application/json;charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json;charset=utf-8",
                    json(obj("success", false, "code", "500", "message", String.valueOf(e), "result", null))
                            .getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Object NOT_FOUND = new Object();

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    static void parseForm(String body, Map<String, String> form) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.put(k, v);
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    /** Text parts go into form; the part named "file" is returned with its file name. */
    static Upload parseMultipart(byte[] body, String contentType, Map<String, String> form) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) throw new Fail("10013");
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Upload file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, crlf2, start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2;  // the CRLF before the delimiter
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            Matcher nm = PART_NAME.matcher(head);
            Matcher fm = PART_FILE.matcher(head);
            if (nm.find()) {
                if (fm.find()) file = new Upload(fm.group(1), "application/octet-stream", data);
                else form.put(nm.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return file;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ the calls

    private synchronized Object dispatch(String path, Headers h, Map<String, String> f, Upload file) {
        String host = h.getFirst("Host") != null ? h.getFirst("Host") : "127.0.0.1:" + apiPort();
        switch (path) {
            case "/openapi/regVerifycode": {
                String email = need(f, "userName");
                if (users.containsKey(key(email))) throw new Fail("10016");
                issueCode(email);
                return null;
            }
            case "/openapi/register2": {
                String email = need(f, "userName"), pw = need(f, "password");
                if (users.containsKey(key(email))) throw new Fail("10016");
                useCode(email, f.get("verifyCode"));
                User u = new User();
                u.uid = String.valueOf(++seq);
                u.email = email.trim();
                u.password = pw;
                u.nickName = u.email.contains("@") ? u.email.substring(0, u.email.indexOf('@')) : u.email;
                u.areaCode = f.get("areaCode");
                users.put(key(email), u);
                return null;
            }
            case "/openapi/login":
            case "/openapi/login2": {
                User u = users.get(key(need(f, "userName")));
                if (u == null) throw new Fail("10014");
                if (!u.password.equals(f.get("password"))) throw new Fail("10015");
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, u.uid);
                return userJson(u, token);
            }
            case "/openapi/verifycode": {
                String email = need(f, "userName");
                if (!users.containsKey(key(email))) throw new Fail("10014");
                issueCode(email);
                return null;
            }
            case "/openapi/password": {
                String email = need(f, "userName");
                User u = users.get(key(email));
                if (u == null) throw new Fail("10014");
                String pw = need(f, "password");
                useCode(email, f.get("verifyCode"));
                u.password = pw;
                return null;
            }
            default:
                break;
        }
        if (!path.startsWith("/internal/")) return NOT_FOUND;
        User u = auth(h);
        switch (path) {
            case "/internal/getUserInfo":
                return userJson(u, h.getFirst("token"));
            case "/internal/modiUser": {
                if (f.containsKey("nickName")) u.nickName = need(f, "nickName");
                if (f.containsKey("password")) u.password = need(f, "password");
                if (file != null) {
                    if (u.avater != null) files.remove(u.avater.substring(u.avater.lastIndexOf('/') + 1));
                    String ext = file.name.contains(".") ? file.name.substring(file.name.lastIndexOf('.')) : ".jpg";
                    String name = "avatar-" + u.uid + "-" + (++seq) + ext.toLowerCase(Locale.ROOT);
                    files.put(name, new Upload(name, imageType(ext), file.data));
                    u.avater = "https://" + host + "/files/" + name;
                }
                return u.avater;
            }
            case "/internal/delUser": {
                users.values().remove(u);
                tokens.entrySet().removeIf(e -> {
                    if (!e.getValue().equals(u.uid)) return false;
                    droppedTokens.add(e.getKey());
                    return true;
                });
                devices.values().removeIf(d -> d.uid.equals(u.uid));
                reports.values().removeIf(r -> r.uid.equals(u.uid));
                rides.removeIf(r -> r.uid.equals(u.uid));
                drives.removeIf(d -> d.uid.equals(u.uid));
                statuses.values().removeIf(s -> s.uid.equals(u.uid));
                recordUploads.removeIf(r -> r.uid.equals(u.uid));
                if (u.avater != null) files.remove(u.avater.substring(u.avater.lastIndexOf('/') + 1));
                return null;
            }
            case "/internal/createReport": {
                Report r = new Report();
                r.id = String.valueOf(++seq);
                r.uid = u.uid;
                r.title = need(f, "reportTitle");
                r.body = need(f, "reportBody");
                r.type = toInt(f.get("reportType"));
                r.created = System.currentTimeMillis();
                r.replies.add(obj("replyBody", r.body, "createdTime", r.created, "replyType", false));
                reports.put(r.id, r);
                return reportJson(r);
            }
            case "/internal/reportList": {
                List<Object> list = new ArrayList<>();
                for (Report r : reports.values()) if (r.uid.equals(u.uid)) list.add(0, reportJson(r));
                return obj("list", list);
            }
            case "/internal/report/replyList":
                return obj("list", new ArrayList<>(report(u, f).replies));
            case "/internal/report/createReply": {
                Report r = report(u, f);
                if (!r.open) throw new Fail("10021");
                r.replies.add(obj("replyBody", need(f, "replyBody"), "createdTime", System.currentTimeMillis(), "replyType", false));
                return null;
            }
            case "/internal/delReport":
                report(u, f).open = false;
                return null;
            case "/internal/getConnectPassword": {
                Scooter s = findScooter(f.get("mac"), f.get("boardcast"));
                if (s == null) throw new Fail("10018");
                return s.password;
            }
            case "/internal/regDevice": {
                String mac = need(f, "mac");
                Scooter s = findScooter(mac, f.get("boardcast"));
                if (s == null) throw new Fail("10018");
                Device d = null;
                for (Device x : devices.values()) if (x.mac.equalsIgnoreCase(mac)) d = x;
                if (d != null && !d.uid.equals(u.uid)) throw new Fail("10023");
                if (d == null) {
                    d = new Device();
                    d.id = String.format("%08X", ++seq);
                    d.uid = u.uid;
                    d.mac = mac;
                    devices.put(d.id, d);
                }
                d.boardcast = f.getOrDefault("boardcast", s.boardcast);
                d.fingerprint = "true".equals(f.get("fingerprint"));
                return d.id;
            }
            case "/internal/getDevice": {
                List<Object> list = new ArrayList<>();
                for (Device d : devices.values()) {
                    if (!d.uid.equals(u.uid)) continue;
                    Scooter s = findScooter(d.mac, d.boardcast);
                    list.add(obj("mac", d.mac, "boardcast", d.boardcast, "connectPassword", s == null ? null : s.password,
                            "deviceId", d.id, "deviceType", d.type, "deviceName", d.name, "deviceVersion", d.version,
                            "isFingerprint", d.fingerprint));
                }
                return obj("list", list);
            }
            case "/internal/modiDevice": {
                Device d = device(u, f);
                Integer type = toInt(f.get("deviceType"));
                if (type != null) d.type = type;
                if (f.containsKey("deviceName")) d.name = f.get("deviceName");
                if (f.containsKey("version")) d.version = f.get("version");
                return null;
            }
            case "/internal/delDevice":
                devices.remove(device(u, f).id);
                return null;
            case "/internal/device/ridingRecord": {
                Ride r = new Ride();
                r.id = String.valueOf(++seq);
                r.uid = u.uid;
                r.deviceId = device(u, f).id;
                r.lon = f.get("lon");
                r.lat = f.get("lat");
                Long seconds = toLong(f.get("seconds"));
                r.timeSpend = seconds == null ? 0 : seconds * 1000;
                r.created = System.currentTimeMillis();
                rides.add(r);
                return r.id;
            }
            case "/internal/device/getRidingRecord": {
                String deviceId = f.get("deviceId");
                List<Object> list = new ArrayList<>();
                for (Ride r : rides) {
                    if (!r.uid.equals(u.uid) || (deviceId != null && !deviceId.equals(r.deviceId))) continue;
                    list.add(0, obj("recordId", r.id, "createdTime", r.created, "lat", r.lat, "lon", r.lon, "timeSpend", r.timeSpend));
                }
                return obj("list", list);
            }
            case "/internal/device/delRidingRecord": {
                String id = need(f, "recordId"), deviceId = f.get("deviceId");
                if (!rides.removeIf(r -> r.id.equals(id) && r.uid.equals(u.uid)
                        && (deviceId == null || deviceId.equals(r.deviceId)))) throw new Fail("10022");
                return null;
            }
            case "/internal/device/driveRecord":
                drives.add(entry(u, device(u, f), f));
                return null;
            case "/internal/device/deviceStatus": {
                Device d = device(u, f);
                statuses.put(d.id, entry(u, d, f));
                return null;
            }
            case "/internal/device/recordUpload":
                recordUploads.add(entry(u, device(u, f), f));
                return null;
            case "/internal/device/downloadOta":
                device(u, f);
                return firmwareJson(ota, host);
            case "/internal/device/downloadCOTA":
                return firmwareJson(cota, host);
            default:
                return NOT_FOUND;
        }
    }

    private User auth(Headers h) {
        String token = h.getFirst("token");
        if (token != null && droppedTokens.contains(token)) throw new Fail("10012");
        String uid = token == null ? null : tokens.get(token);
        if (uid == null) throw new Fail("10011");
        for (User u : users.values()) if (u.uid.equals(uid)) return u;
        throw new Fail("10012");
    }

    private void issueCode(String email) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key(email), code);
        System.out.println("code for " + email.trim() + ": " + code);
    }

    private void useCode(String email, String code) {
        String issued = codes.get(key(email));
        if (issued == null || !issued.equals(code == null ? null : code.trim())) throw new Fail("10017");
        codes.remove(key(email));
    }

    private Report report(User u, Map<String, String> f) {
        Report r = reports.get(need(f, "reportId"));
        if (r == null || !r.uid.equals(u.uid)) throw new Fail("10020");
        return r;
    }

    private Device device(User u, Map<String, String> f) {
        Device d = devices.get(need(f, "deviceId"));
        if (d == null || !d.uid.equals(u.uid)) throw new Fail("10019");
        return d;
    }

    private static Entry entry(User u, Device d, Map<String, String> f) {
        Entry e = new Entry();
        e.uid = u.uid;
        e.deviceId = d.id;
        e.created = System.currentTimeMillis();
        e.form = new HashMap<>(f);
        return e;
    }

    /**
     * The app sends a drive record each minute with the running values of the ride: thisTrip is the scooter's
     * trip counter (km, 0.1 km steps, whatever the display unit) and ridingTime the ms ridden since it connected.
     * So each record adds its growth over that device's previous record, or its whole value when the counter
     * went down (a new ride or connection). A user without drive records has no totals (null).
     */
    private Map<String, Object> userJson(User u, String token) {
        Map<String, double[]> last = new HashMap<>();
        double km = 0;
        long ms = 0;
        for (Entry e : drives) {
            if (!e.uid.equals(u.uid)) continue;
            Double tripBox = toDouble(e.form.get("thisTrip"));
            Long timeBox = toLong(e.form.get("ridingTime"));
            double trip = tripBox == null ? 0 : tripBox, time = timeBox == null ? 0 : timeBox;
            double[] prev = last.get(e.deviceId);
            km += prev != null && trip >= prev[0] ? trip - prev[0] : trip;
            ms += prev != null && time >= prev[1] ? (long) (time - prev[1]) : (long) time;
            last.put(e.deviceId, new double[]{trip, time});
        }
        boolean rode = !last.isEmpty();
        return obj("token", token, "nickName", u.nickName, "uid", u.uid, "avater", u.avater,
                "totalRidingTime", rode ? ms : null, "totalMile", rode ? Math.round(km * 10) / 10.0 : null);
    }

    private static Map<String, Object> reportJson(Report r) {
        return obj("reportId", r.id, "reportTitle", r.title, "reportType", r.type, "reportBody", r.body,
                "createdTime", r.created, "reportStatus", r.open);
    }

    private static Map<String, Object> firmwareJson(Firmware fw, String host) {
        return obj("name", fw.name, "url", "https://" + host + "/files/" + fw.name, "version", fw.version, "rom", fw.rom);
    }

    /** The stand-in's firmware image: a header naming the version, padded to 4 KiB. */
    private static byte[] firmwareBytes(Firmware fw) {
        byte[] data = new byte[4096];
        byte[] head = (fw.version + "/" + fw.rom).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, data, 0, head.length);
        for (int i = head.length; i < data.length; i++) data[i] = (byte) (i * 31);
        return data;
    }

    private static String imageType(String ext) {
        switch (ext.toLowerCase(Locale.ROOT)) {
            case ".png": return "image/png";
            case ".gif": return "image/gif";
            case ".webp": return "image/webp";
            default: return "image/jpeg";
        }
    }

    // ------------------------------------------------------------------ small helpers

    static String key(String email) {
        return email == null ? null : email.trim().toLowerCase(Locale.ROOT);
    }

    /** A field that must be present and not blank ("null" is what the app sends for a null value). */
    static String need(Map<String, String> f, String name) {
        String v = f.get(name);
        if (v == null || v.trim().isEmpty() || "null".equals(v)) throw new Fail("10013");
        return v;
    }

    static Integer toInt(String s) {
        try { return s == null ? null : Integer.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    static Long toLong(String s) {
        try { return s == null ? null : Long.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    static Double toDouble(String s) {
        try { return s == null ? null : Double.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A tiny JSON writer: null, strings, numbers, booleans, maps and collections. */
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Number) {
            double d = ((Number) o).doubleValue();
            sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : o.toString());
        } else if (o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object v : (Collection<?>) o) {
                if (!first) sb.append(',');
                first = false;
                write(sb, v);
            }
            sb.append(']');
        } else {
            quote(sb, o.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }
}

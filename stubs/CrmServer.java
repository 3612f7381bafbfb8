// CrmServer: a stand-in for the app's CRM server, for running the app here; NOT the real server.
// It answers the /app/... addresses that the app's services call (util/AddressUtil),
// with demo data from stubs/crm-data.properties; everything written through the API stays in memory.
// Uploaded pictures go to a temp directory (deleted on exit) and are served as /upload/<name>.
// Start from the project's root (JDK 17 alone):  java stubs/CrmServer.java [port] [data-file]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrmServer {

    static class Sale { int id; String idcard, username, password; }
    static class Customer { int id, salesId; String name, address, lastTime; }
    static class Visit { int customerId, salesId, type; double longitude, latitude; String time; }
    static class Report { int id, customerId, salesId; String title, content, remark, lastTime; List<String> imgs = new ArrayList<>(); }
    static class FilePart { String fileName; byte[] bytes; }

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final long MAX_BODY = 64L * 1024 * 1024;
    static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9._-]+");

    final Map<Integer, Sale> sales = new TreeMap<>();           // kept in id order
    final Map<Integer, Customer> customers = new TreeMap<>();
    final Map<Integer, Report> reports = new TreeMap<>();
    final List<Visit> visits = new ArrayList<>();
    final Properties config = new Properties();
    final AtomicLong fileCounter = new AtomicLong();
    int nextReportId = 1;
    Path uploadDir, apkDir;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String dataFile = args.length > 1 ? args[1] : "stubs/crm-data.properties";
        CrmServer crm = new CrmServer();
        crm.load(Paths.get(dataFile));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", crm::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("CrmServer (stand-in, not the real server) on http://127.0.0.1:" + port + "/  uploads in " + crm.uploadDir);
    }

    void load(Path dataFile) throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) { config.load(r); }
        for (String key : config.stringPropertyNames()) {
            String value = config.getProperty(key).trim();
            if (key.startsWith("sales.")) {
                String[] f = value.split(",", 3);
                Sale s = new Sale();
                s.id = Integer.parseInt(key.substring(6)); s.idcard = f[0].trim(); s.username = f[1].trim(); s.password = f[2].trim();
                sales.put(s.id, s);
            } else if (key.startsWith("customer.")) {
                String[] f = value.split(",", 3);
                Customer c = new Customer();
                c.id = Integer.parseInt(key.substring(9)); c.salesId = Integer.parseInt(f[0].trim()); c.name = f[1].trim(); c.address = f[2].trim();
                customers.put(c.id, c);
            }
        }
        apkDir = Paths.get(config.getProperty("version.apk_dir", "stubs/apk"));
        uploadDir = Files.createTempDirectory("crm-stub-uploads");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(uploadDir)) {
                for (Path p : ds) Files.deleteIfExists(p);
                Files.deleteIfExists(uploadDir);
            } catch (IOException ignored) { }
        }));
    }

    // ---------------------------------------------------------------- dispatch

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        try {
            if (path.startsWith("/app/")) {
                Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
                List<FilePart> files = new ArrayList<>();
                if ("POST".equals(ex.getRequestMethod())) readBody(ex, params, files);
                Map<String, Object> reply;
                synchronized (this) { reply = api(path.substring(5), ex.getRequestMethod(), params, files, baseUrl(ex)); }
                status = (Integer) reply.get("code");
                send(ex, 200, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/upload/")) {
                status = serveFile(ex, uploadDir, path.substring(8));
            } else if (path.startsWith("/apk/")) {
                status = serveFile(ex, apkDir, path.substring(5));
            } else {
                status = 404;
                send(ex, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            status = 500;
            try { send(ex, 500, "application/json; charset=utf-8", json(reply(500, "server error: " + e)).getBytes(StandardCharsets.UTF_8)); }
            catch (IOException | RuntimeException alreadySent) { /* headers were already out */ }
        } finally {
            System.out.println(LocalDateTime.now().format(TIME) + " " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
            ex.close();
        }
    }

    static final Set<String> POST_ONLY = Set.of("getVersion", "login", "updatePassword", "saveLocation",
            "saveCallreportAndFiles", "updateCallreportAndFiles");

    Map<String, Object> api(String name, String method, Map<String, String> p, List<FilePart> files, String base) throws IOException {
        if (POST_ONLY.contains(name) && !"POST".equals(method)) return reply(405, "use POST");
        return switch (name) {
            case "getVersion" -> getVersion(p, base);
            case "login" -> login(p);
            case "getSalesMsg" -> getSalesMsg(p);
            case "updatePassword" -> updatePassword(p);
            case "getSalesCustomerMsg" -> getSalesCustomerMsg(p);
            case "saveLocation" -> saveLocation(p);
            case "getCustomerCallreport" -> getCustomerCallreport(p);
            case "saveCallreportAndFiles" -> saveCallreport(p, files);
            case "getCallreportAndImgs" -> getCallreportAndImgs(p);
            case "updateCallreportAndFiles" -> updateCallreport(p, files);
            default -> reply(404, "no such address: app/" + name);
        };
    }

    // ---------------------------------------------------------------- the addresses

    Map<String, Object> getVersion(Map<String, String> p, String base) {
        if (!"android".equals(p.get("type"))) return reply(400, "type must be android");
        return ok("data", map("code", config.getProperty("version.code", "1").trim(),   // a string, as the app expects
                "version", config.getProperty("version.name", "1.0").trim(),
                "url", base + "apk/" + config.getProperty("version.apk", "upun.apk").trim()));
    }

    Map<String, Object> login(Map<String, String> p) {
        for (Sale s : sales.values())
            if (s.username.equals(p.get("username")) && s.password.equals(p.get("password")))
                return ok("idcard", s.idcard, "sales_id", s.id);
        return reply(401, "wrong username or password");
    }

    Map<String, Object> getSalesMsg(Map<String, String> p) {
        for (Sale s : sales.values())
            if (s.idcard.equals(p.get("idcard"))) return ok("data", map("id", s.id, "idcard", s.idcard));
        Map<String, Object> r = reply(404, "no such sales person");
        r.put("data", null);
        return r;
    }

    Map<String, Object> updatePassword(Map<String, String> p) {
        Sale s = sales.get(toInt(p.get("sales_id")));
        if (s == null) return reply(404, "no such sales person");
        if (!s.password.equals(p.get("password"))) return reply(401, "old password is wrong");
        String np = p.get("newpassword");
        if (np == null || np.isEmpty() || !np.equals(p.get("againnewpassword"))) return reply(400, "new passwords are empty or differ");
        s.password = np;
        return ok();
    }

    Map<String, Object> getSalesCustomerMsg(Map<String, String> p) {
        Integer salesId = toInt(p.get("sales_id"));
        if (!sales.containsKey(salesId)) return reply(404, "no such sales person");
        List<Object> rows = new ArrayList<>();
        for (Customer c : customers.values())
            if (c.salesId == salesId) rows.add(map("id", c.id, "name", c.name, "address", c.address, "last_time", c.lastTime));
        return page(rows, p);
    }

    Map<String, Object> saveLocation(Map<String, String> p) {
        Customer c = customers.get(toInt(p.get("customer_id")));
        if (c == null) return reply(404, "no such customer");
        Integer salesId = toInt(p.get("sales_id")), type = toInt(p.get("type"));
        if (!sales.containsKey(salesId)) return reply(404, "no such sales person");
        if (type == null || (type != 0 && type != 1)) return reply(400, "type must be 0 (arrive) or 1 (leave)");
        Visit v = new Visit();
        try {
            v.longitude = Double.parseDouble(p.get("longitude"));
            v.latitude = Double.parseDouble(p.get("latitude"));
        } catch (RuntimeException e) { return reply(400, "bad longitude/latitude"); }
        v.customerId = c.id; v.salesId = salesId; v.type = type; v.time = now();
        visits.add(v);
        c.lastTime = v.time;
        System.out.println("  visit #" + visits.size() + ": sales " + salesId + (type == 0 ? " arrived at" : " left")
                + " customer " + c.id + " (" + v.longitude + ", " + v.latitude + ") at " + v.time);
        return ok();
    }

    Map<String, Object> getCustomerCallreport(Map<String, String> p) {
        Integer customerId = toInt(p.get("customer_id"));
        if (!customers.containsKey(customerId)) return reply(404, "no such customer");
        List<Object> rows = new ArrayList<>();
        for (Report r : reports.values())   // newest first
            if (r.customerId == customerId) rows.add(0, map("id", r.id, "title", r.title, "content", r.content, "last_time", r.lastTime));
        return page(rows, p);
    }

    Map<String, Object> saveCallreport(Map<String, String> p, List<FilePart> files) throws IOException {
        Customer c = customers.get(toInt(p.get("customer_id")));
        if (c == null) return reply(404, "no such customer");
        Integer salesId = toInt(p.get("sales_id"));
        if (!sales.containsKey(salesId)) return reply(404, "no such sales person");
        if (p.get("title") == null || p.get("title").isBlank()) return reply(400, "title is required");
        Report r = new Report();
        r.id = nextReportId++; r.customerId = c.id; r.salesId = salesId;
        r.title = p.get("title"); r.content = p.getOrDefault("content", ""); r.remark = p.getOrDefault("remark", "");
        for (FilePart f : files) r.imgs.add(store(f));
        r.lastTime = now();
        reports.put(r.id, r);
        return ok("id", r.id);
    }

    Map<String, Object> getCallreportAndImgs(Map<String, String> p) {
        Report r = reports.get(toInt(p.get("callreport_id")));
        if (r == null) return reply(404, "no such report");
        String imgs = r.imgs.isEmpty() ? null : String.join(",", r.imgs);
        return ok("data", map("id", r.id, "title", r.title, "content", r.content, "remark", r.remark, "imgs", imgs));
    }

    Map<String, Object> updateCallreport(Map<String, String> p, List<FilePart> files) throws IOException {
        Report r = reports.get(toInt(p.get("callreport_id")));
        if (r == null) return reply(404, "no such report");
        if (p.containsKey("customer_id") && !Integer.valueOf(r.customerId).equals(toInt(p.get("customer_id"))))
            return reply(400, "report does not belong to that customer");
        if (p.containsKey("title")) r.title = p.get("title");
        if (p.containsKey("content")) r.content = p.get("content");
        if (p.containsKey("remark")) r.remark = p.get("remark");
        Set<String> delete = new HashSet<>();
        for (String n : p.getOrDefault("deleteFiles", "").split(",")) if (!n.isBlank()) delete.add(n.trim());
        for (Iterator<String> it = r.imgs.iterator(); it.hasNext(); ) {
            String img = it.next(), bare = img.substring(img.lastIndexOf('/') + 1);
            if (delete.contains(bare)) { it.remove(); Files.deleteIfExists(uploadDir.resolve(bare)); }
        }
        for (FilePart f : files) r.imgs.add(store(f));
        r.lastTime = now();
        return ok();
    }

    // ---------------------------------------------------------------- helpers

    /** Saves an uploaded file under a new unique name and returns its path relative to BASE_URL. */
    String store(FilePart f) throws IOException {
        String ext = "";
        int dot = f.fileName.lastIndexOf('.');
        if (dot >= 0 && f.fileName.substring(dot + 1).matches("[A-Za-z0-9]{1,8}")) ext = f.fileName.substring(dot).toLowerCase();
        String name = System.currentTimeMillis() + "-" + fileCounter.incrementAndGet() + ext;
        Files.write(uploadDir.resolve(name), f.bytes);
        return "upload/" + name;
    }

    Map<String, Object> page(List<Object> rows, Map<String, String> p) {
        Integer page = toInt(p.getOrDefault("page", "1")), limit = toInt(p.getOrDefault("limit", "10"));
        if (page == null || limit == null || page < 1 || limit < 1) return reply(400, "page and limit must be positive numbers");
        long from = (long) (page - 1) * limit;
        if (from >= rows.size()) return ok("data", new ArrayList<>());
        return ok("data", rows.subList((int) from, (int) Math.min(rows.size(), from + limit)));
    }

    int serveFile(HttpExchange ex, Path dir, String name) throws IOException {
        Path file = dir.resolve(name);
        if (!SAFE_NAME.matcher(name).matches() || name.startsWith(".") || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
            return 404;
        }
        String type = switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase()) {
            case "jpg", "jpeg" -> "image/jpeg";
            case "png" -> "image/png";
            case "gif" -> "image/gif";
            case "webp" -> "image/webp";
            case "apk" -> "application/vnd.android.package-archive";
            default -> "application/octet-stream";
        };
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(200, head ? -1 : Files.size(file));   // fixed length -> Content-Length
        if (!head) try (OutputStream out = ex.getResponseBody()) { Files.copy(file, out); }
        return 200;
    }

    /** Reads a POST body: urlencoded forms go to params, multipart parts to params and files. */
    static void readBody(HttpExchange ex, Map<String, String> params, List<FilePart> files) throws IOException {
        byte[] body = ex.getRequestBody().readNBytes((int) MAX_BODY + 1);
        if (body.length > MAX_BODY) throw new IOException("body too large");
        String type = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        if (type.toLowerCase().startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(type);
            if (!m.find()) throw new IOException("multipart without boundary");
            parseMultipart(body, m.group(1) != null ? m.group(1) : m.group(2), params, files);
        } else {
            params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
        }
    }

    static void parseMultipart(byte[] body, String boundary, Map<String, String> params, List<FilePart> files) throws IOException {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The first boundary may sit at the very start, without the leading CRLF.
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        if (pos < 0) throw new IOException("boundary not found");
        pos += delim.length - 2;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 2;
            int headEnd = indexOf(body, blank, headStart);
            if (headStart < 2 || headEnd < 0) throw new IOException("bad part headers");
            int dataEnd = indexOf(body, delim, headEnd + 4);
            if (dataEnd < 0) throw new IOException("unterminated part");
            String headers = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)\\bname=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, dataEnd);
            if (name.find()) {
                if (fileName.find()) {
                    if ("files".equals(name.group(1)) && data.length > 0) {
                        FilePart f = new FilePart();
                        f.fileName = fileName.group(1); f.bytes = data;
                        files.add(f);
                    }
                } else {
                    params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = dataEnd + delim.length;
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    static String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isBlank()) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        return "http://" + host + "/";
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    static Integer toInt(String s) {
        try { return s == null ? null : Integer.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    static String now() { return LocalDateTime.now().format(TIME); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("code", 200, "msg", "ok");
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> reply(int code, String msg) { return map("code", code, "msg", msg); }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(json(k.toString()) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            c.forEach(v -> j.add(json(v)));
            return j.toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray()) {
            switch (ch) {
                case '"', '\\' -> sb.append('\\').append(ch);
                case '\n' -> sb.append("\\n");
                default -> sb.append(ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
            }
        }
        return sb.append('"').toString();
    }
}

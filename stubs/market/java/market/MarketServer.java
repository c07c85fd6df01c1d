// Stand-in for the app's market server (http://api.market.example/, the URLs of MarketAPI.API_URLS),
// test side only. A small com.sun.net.httpserver server on a loopback port that answers every API
// URL from its catalog (market/catalog.json) and the request's parameters, in the JSON shapes
// ApiResponseFactory parses; it stores posted comments and reports, and serves the icons, pictures,
// info pages and apk files that the catalog's URLs name. useAsProxy() points the JVM's standard
// proxy setting at it, so the app's fixed http://api.market.example/ URLs reach it unchanged.
package market;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MarketServer {

    public static final String BASE_URL = "http://api.market.example/";

    /** Items per page of `p` for app, info and comment lists. */
    public static final int PAGE_SIZE = 10;
    /** Specials per page of special.php?m=Home. */
    public static final int SPECIAL_PAGE_SIZE = 4;
    /** Apps shown inside a category or special row, and infos inside an info category row. */
    static final int ROW_SIZE = 4;

    private final HttpServer server;
    private final JSONObject catalog;
    private final List<JSONObject> apps = new ArrayList<JSONObject>();
    private final Map<Integer, JSONObject> authors = new HashMap<Integer, JSONObject>();
    private final List<JSONObject> comments = new ArrayList<JSONObject>();
    private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
    private final Map<String, byte[]> apkFiles = new HashMap<String, byte[]>();
    private volatile int downloadDelayMillis;

    /** Loads the catalog and starts serving on an ephemeral loopback port. */
    public static MarketServer start() throws IOException {
        return new MarketServer();
    }

    private MarketServer() throws IOException {
        catalog = JSON.parseObject(new String(resource("catalog.json"), StandardCharsets.UTF_8));
        for (Object o : catalog.getJSONArray("apps")) {
            apps.add((JSONObject) o);
        }
        for (Object o : catalog.getJSONArray("authors")) {
            JSONObject a = (JSONObject) o;
            authors.put(a.getInteger("uid"), a);
        }
        for (Object o : catalog.getJSONArray("comments")) {
            JSONObject c = (JSONObject) o;
            c.put("id", comments.size() + 1);
            comments.add(c);
        }
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "market-server");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Points http.proxyHost/http.proxyPort at this server, with no host exempted. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
    }

    /** Pause after each 16 KB of an apk body, so a test can see a download in progress. */
    public void setDownloadDelay(int millisPerChunk) {
        downloadDelayMillis = millisPerChunk;
    }

    /** The reports jubao.php has stored, oldest first, each as its posted form fields. */
    public List<Map<String, String>> reports() {
        synchronized (reports) {
            return new ArrayList<Map<String, String>>(reports);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/v3/api/")) {
                Object body = api(path.substring("/v3/api/".length()), params(ex));
                if (body == null) {
                    notFound(ex);
                } else {
                    send(ex, 200, "application/json; charset=utf-8",
                            JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/img/")) {
                byte[] png = resourceOrNull("img/" + path.substring("/img/".length()));
                if (png == null) {
                    notFound(ex);
                } else {
                    send(ex, 200, "image/png", png);
                }
            } else if (path.startsWith("/info/")) {
                String html = infoPage(path.substring("/info/".length()));
                if (html == null) {
                    notFound(ex);
                } else {
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/apk/")) {
                sendApk(ex, path.substring("/apk/".length()));
            } else {
                notFound(ex);
            }
        } finally {
            ex.close();
        }
    }

    /** Query string and, for a POST, the form-encoded body (UTF-8). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        decodeForm(ex.getRequestURI().getRawQuery(), params);
        if ("POST".equals(ex.getRequestMethod())) {
            decodeForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void decodeForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---- API ----

    private Object api(String name, Map<String, String> p) {
        String m = p.get("m");
        String key = m == null ? name : name + "?m=" + m;
        switch (key) {
        case "app.php?m=Detail":
            return detail(intParam(p, "id"));
        case "getProductDetail":
            return detail(intParam(p, "p_id"));
        case "getRecommendProducts":
            return one("apps", appList(filter(null, "recommended")));
        case "hindex.php?m=Home":
            return homeRecommend();
        case "hindex.php?m=More":
            return one("apps", appList(page(byDownloads(apps), p)));
        case "essential.php?m=Home":
            return one("apps", appList(page(filter(null, "essential"), p)));
        case "app.php?m=Home":
            return typeIndex("app");
        case "game.php?m=Home":
            return typeIndex("game");
        case "app.php?m=More":
            return one("apps", appList(page(byDownloads(filter("app", null)), p)));
        case "game.php?m=More":
            return one("apps", appList(page(byDownloads(filter("game", null)), p)));
        case "app.php?m=New":
            return one("apps", appList(page(byUpdateTime(filter("app", null)), p)));
        case "game.php?m=New":
            return one("apps", appList(page(byUpdateTime(filter("game", null)), p)));
        case "app.php?m=Category":
            return one("categorys", categories("app"));
        case "game.php?m=Category":
            return one("categorys", categories("game"));
        case "category.php?m=More":
            return one("apps", appList(page(byDownloads(inCategory(intParam(p, "cid"))), p)));
        case "special.php?m=Home":
            return one("specials", specials(page(catalog.getJSONArray("specials"), intParam(p, "p"), SPECIAL_PAGE_SIZE)));
        case "special.php?m=More":
            return one("apps", appList(page(specialApps(intParam(p, "area_id")), p)));
        case "info.php?m=Home":
            return one("cates", infoCates());
        case "info.php?m=More":
            return one("infos", infoList(page(infosOf(intParam(p, "cid")), p)));
        case "sindex.php?m=Home":
            return searchIndex();
        case "search.php?m=Home":
            return searchHome();
        case "search.php?m=searchlist":
            return one("apps", appList(page(nameContains(p.get("q")), p)));
        case "search.php?m=keywords":
            return one("keywords", keywordHints(p.get("q")));
        case "search.php?m=hots":
            return one("keywords", catalog.getJSONArray("hot_keywords"));
        case "update.php?m=Home":
            return one("apps", appList(updates(p.get("updates"))));
        case "comment.php?m=add":
            return addComment(p);
        case "comment.php?m=list":
            return one("comments", commentList(page(commentsOf(intParam(p, "id")), p)));
        case "jubao.php?m=add":
            return addReport(p);
        default:
            return null;
        }
    }

    private JSONObject detail(int id) {
        JSONObject a = appById(id);
        if (a == null) {
            return null;
        }
        List<JSONObject> relates = new ArrayList<JSONObject>();
        for (JSONObject other : byDownloads(inCategory(a.getIntValue("category")))) {
            if (other != a && relates.size() < ROW_SIZE) {
                relates.add(other);
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("app", app(a));
        o.put("relates", appList(relates));
        o.put("comments", commentList(page(commentsOf(id), 1, PAGE_SIZE)));
        return o;
    }

    private JSONObject homeRecommend() {
        JSONObject o = new JSONObject(true);
        o.put("apps", appList(filter("app", "recommended")));
        o.put("games", appList(filter("game", "recommended")));
        o.put("ads", appList(filter(null, "ad")));
        o.put("specials", specials(page(catalog.getJSONArray("specials"), 1, 2)));
        List<JSONObject> hots = new ArrayList<JSONObject>();
        for (JSONObject info : infosOf(0)) {
            if (info.containsKey("picture") && hots.size() < ROW_SIZE) {
                hots.add(info);
            }
        }
        o.put("hots", infoList(hots));
        return o;
    }

    private JSONObject typeIndex(String type) {
        JSONObject o = new JSONObject(true);
        o.put("apps", appList(filter(type, "recommended")));
        o.put("ads", appList(filter(type, "ad")));
        return o;
    }

    private JSONArray categories(String type) {
        JSONArray list = new JSONArray();
        for (Object o : catalog.getJSONArray("categories")) {
            JSONObject c = (JSONObject) o;
            if (type.equals(c.getString("type"))) {
                JSONObject m = new JSONObject(true);
                m.put("id", c.getIntValue("id"));
                m.put("category_title", c.getString("title"));
                m.put("apps", appList(page(byDownloads(inCategory(c.getIntValue("id"))), 1, ROW_SIZE)));
                list.add(m);
            }
        }
        return list;
    }

    private JSONArray specials(List<Object> page) {
        JSONArray list = new JSONArray();
        for (Object o : page) {
            JSONObject s = (JSONObject) o;
            JSONObject m = new JSONObject(true);
            m.put("id", s.getIntValue("id"));
            m.put("special_title", s.getString("title"));
            m.put("special_desc", s.getString("desc"));
            m.put("special_picture", BASE_URL + s.getString("picture"));
            m.put("apps", appList(page(specialApps(s.getIntValue("id")), 1, ROW_SIZE)));
            list.add(m);
        }
        return list;
    }

    private List<JSONObject> specialApps(int id) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object o : catalog.getJSONArray("specials")) {
            JSONObject s = (JSONObject) o;
            if (s.getIntValue("id") == id) {
                for (Object appId : s.getJSONArray("apps")) {
                    list.add(appById((Integer) appId));
                }
            }
        }
        return list;
    }

    private JSONArray infoCates() {
        JSONArray list = new JSONArray();
        for (Object o : catalog.getJSONArray("info_cates")) {
            JSONObject c = (JSONObject) o;
            JSONObject m = new JSONObject(true);
            m.put("id", c.getIntValue("id"));
            m.put("cate_title", c.getString("title"));
            m.put("infos", infoList(page(infosOf(c.getIntValue("id")), 1, ROW_SIZE)));
            list.add(m);
        }
        return list;
    }

    /** Infos of one category (all with cid 0), newest first. */
    private List<JSONObject> infosOf(int cid) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object o : catalog.getJSONArray("infos")) {
            JSONObject i = (JSONObject) o;
            if (cid == 0 || i.getIntValue("cate") == cid) {
                list.add(i);
            }
        }
        list.sort(Comparator.comparing((JSONObject i) -> i.getString("time")).reversed());
        return list;
    }

    private JSONArray infoList(List<JSONObject> infos) {
        JSONArray list = new JSONArray();
        for (JSONObject i : infos) {
            JSONObject m = new JSONObject(true);
            m.put("id", String.valueOf(i.getIntValue("id")));
            m.put("info_title", i.getString("title"));
            m.put("info_time", i.getString("time"));
            m.put("info_url", BASE_URL + "info/" + i.getIntValue("id") + ".html");
            if (i.containsKey("picture")) {
                m.put("info_picture", BASE_URL + i.getString("picture"));
            }
            list.add(m);
        }
        return list;
    }

    private JSONObject searchIndex() {
        JSONObject o = new JSONObject(true);
        o.put("status", 0);
        o.put("hots", appList(page(byDownloads(apps), 1, 8)));
        // One app per hot keyword: the most downloaded whose name holds it.
        List<JSONObject> keywordApps = new ArrayList<JSONObject>();
        for (Object kw : catalog.getJSONArray("hot_keywords")) {
            for (JSONObject a : byDownloads(nameContains((String) kw))) {
                if (!keywordApps.contains(a)) {
                    keywordApps.add(a);
                    break;
                }
            }
        }
        o.put("keywords", appList(keywordApps));
        return o;
    }

    private JSONObject searchHome() {
        JSONObject o = new JSONObject(true);
        o.put("status", 0);
        o.put("apps", appList(page(byDownloads(filter("app", "recommended")), 1, 6)));
        o.put("games", appList(page(byDownloads(filter("game", "recommended")), 1, 6)));
        return o;
    }

    /** App names holding q, then hot keywords holding q; the hot keywords alone for an empty q. */
    private List<String> keywordHints(String q) {
        List<String> list = new ArrayList<String>();
        if (q != null && !q.isEmpty()) {
            for (JSONObject a : nameContains(q)) {
                list.add(a.getString("name"));
            }
        }
        for (Object kw : catalog.getJSONArray("hot_keywords")) {
            if ((q == null || ((String) kw).contains(q)) && !list.contains(kw)) {
                list.add((String) kw);
            }
        }
        return list.size() > PAGE_SIZE ? list.subList(0, PAGE_SIZE) : list;
    }

    /** The posted updates: [{"packagename":..., "versioncode":...}] as DataUpdateService sends it. */
    private List<JSONObject> updates(String updates) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray posted = updates == null ? null : JSON.parseArray(updates);
        if (posted == null) {
            return list;
        }
        for (Object o : posted) {
            JSONObject u = (JSONObject) o;
            for (JSONObject a : apps) {
                if (a.getString("package").equals(u.getString("packagename"))
                        && a.getLongValue("versioncode") > u.getLongValue("versioncode")) {
                    list.add(a);
                }
            }
        }
        return list;
    }

    private JSONObject addComment(Map<String, String> p) {
        synchronized (comments) {
            JSONObject c = new JSONObject(true);
            c.put("id", comments.size() + 1);
            c.put("app", intParam(p, "id"));
            c.put("uid", 0);
            c.put("nickname", p.get("user"));
            c.put("content", p.get("comment"));
            c.put("is_like", intParam(p, "is_like"));
            c.put("time", System.currentTimeMillis() / 1000);
            comments.add(c);
        }
        return code(0);
    }

    /** Comments on one app, newest first. */
    private List<JSONObject> commentsOf(int appId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        synchronized (comments) {
            for (JSONObject c : comments) {
                if (c.getIntValue("app") == appId) {
                    list.add(c);
                }
            }
        }
        Collections.reverse(list);
        return list;
    }

    private JSONArray commentList(List<JSONObject> page) {
        JSONArray list = new JSONArray();
        for (JSONObject c : page) {
            JSONObject user = new JSONObject(true);
            user.put("uid", c.getIntValue("uid"));
            user.put("nickname", c.getString("nickname"));
            if (c.containsKey("avatar")) {
                user.put("avatar", BASE_URL + c.getString("avatar"));
            }
            JSONObject m = new JSONObject(true);
            m.put("id", c.getIntValue("id"));
            m.put("uid", c.getIntValue("uid"));
            m.put("user", user);
            m.put("content", c.getString("content"));
            m.put("is_like", c.getIntValue("is_like"));
            m.put("create_time", c.getLongValue("time"));
            list.add(m);
        }
        return list;
    }

    private JSONObject addReport(Map<String, String> p) {
        Map<String, String> report = new LinkedHashMap<String, String>(p);
        report.remove("m");
        synchronized (reports) {
            reports.add(report);
        }
        return code(0);
    }

    // ---- apps ----

    /** One catalog app in SimpleAppModel's fields; app_desc and app_durl Base64-encoded. */
    private JSONObject app(JSONObject a) {
        JSONObject m = new JSONObject(true);
        m.put("id", a.getIntValue("id"));
        m.put("app_id", a.getIntValue("id"));
        m.put("app_bid", a.getString("package"));
        m.put("app_name", a.getString("name"));
        m.put("app_size", a.getIntValue("apk_kb") + "KB");
        m.put("app_icon", BASE_URL + a.getString("icon"));
        m.put("app_version", a.getString("version"));
        m.put("versioncode", a.getIntValue("versioncode"));
        m.put("app_down", a.getLongValue("downloads"));
        m.put("app_update_time", a.getLongValue("update_time"));
        m.put("app_update_desc", a.getString("update_desc"));
        m.put("app_seo_title", a.getString("seo_title"));
        m.put("app_desc", base64(a.getString("desc")));
        m.put("app_durl", base64(apkUrl(a)));
        if (a.containsKey("ad")) {
            m.put("ad_picture", BASE_URL + a.getString("ad"));
        }
        JSONArray pictures = new JSONArray();
        for (Object pic : a.getJSONArray("pictures")) {
            JSONObject pm = new JSONObject();
            pm.put("picture", BASE_URL + pic);
            pictures.add(pm);
        }
        m.put("pictures", pictures);
        JSONObject author = authors.get(a.getIntValue("author"));
        JSONObject user = new JSONObject(true);
        user.put("uid", author.getIntValue("uid"));
        user.put("nickname", author.getString("nickname"));
        user.put("avatar", BASE_URL + author.getString("avatar"));
        m.put("user", user);
        return m;
    }

    private JSONArray appList(List<JSONObject> list) {
        JSONArray out = new JSONArray();
        for (JSONObject a : list) {
            out.add(app(a));
        }
        return out;
    }

    private JSONObject appById(int id) {
        for (JSONObject a : apps) {
            if (a.getIntValue("id") == id) {
                return a;
            }
        }
        return null;
    }

    /** Catalog apps of a type ("app"/"game", null for both) carrying a flag (null for any). */
    private List<JSONObject> filter(String type, String flag) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject a : apps) {
            if ((type == null || type.equals(a.getString("type"))) && (flag == null || a.containsKey(flag))) {
                list.add(a);
            }
        }
        return list;
    }

    private List<JSONObject> inCategory(int cid) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject a : apps) {
            if (a.getIntValue("category") == cid) {
                list.add(a);
            }
        }
        return list;
    }

    private List<JSONObject> nameContains(String q) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject a : apps) {
            if (q != null && a.getString("name").toLowerCase().contains(q.toLowerCase())) {
                list.add(a);
            }
        }
        return list;
    }

    private static List<JSONObject> byDownloads(List<JSONObject> list) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(list);
        sorted.sort(Comparator.comparingLong((JSONObject a) -> a.getLongValue("downloads")).reversed());
        return sorted;
    }

    private static List<JSONObject> byUpdateTime(List<JSONObject> list) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(list);
        sorted.sort(Comparator.comparingLong((JSONObject a) -> a.getLongValue("update_time")).reversed());
        return sorted;
    }

    private static String apkUrl(JSONObject a) {
        return BASE_URL + "apk/" + apkName(a);
    }

    /** The apk file name of a catalog app: package-versioncode.apk. */
    private static String apkName(JSONObject a) {
        return a.getString("package") + "-" + a.getIntValue("versioncode") + ".apk";
    }

    // ---- files ----

    private String infoPage(String file) {
        for (Object o : catalog.getJSONArray("infos")) {
            JSONObject i = (JSONObject) o;
            if (file.equals(i.getIntValue("id") + ".html")) {
                StringBuilder html = new StringBuilder();
                html.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                        .append(i.getString("title")).append("</title></head>\n<body>\n<h1>")
                        .append(i.getString("title")).append("</h1>\n<p>").append(i.getString("time")).append("</p>\n");
                if (i.containsKey("picture")) {
                    html.append("<img src=\"").append(BASE_URL).append(i.getString("picture")).append("\">\n");
                }
                for (Object para : i.getJSONArray("body")) {
                    html.append("<p>").append(para).append("</p>\n");
                }
                return html.append("</body></html>\n").toString();
            }
        }
        return null;
    }

    /** An apk named package-versioncode.apk, honouring "Range: bytes=N-" (or N-M) with 206. */
    private void sendApk(HttpExchange ex, String file) throws IOException {
        byte[] apk = null;
        for (JSONObject a : apps) {
            if (file.equals(apkName(a))) {
                apk = apk(a);
            }
        }
        if (apk == null) {
            notFound(ex);
            return;
        }
        int from = 0;
        int to = apk.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] fromTo = range.substring("bytes=".length()).split("-", -1);
            from = Integer.parseInt(fromTo[0].trim());
            if (!fromTo[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(fromTo[1].trim()));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
            ex.sendResponseHeaders(206, to - from + 1);
        } else {
            ex.sendResponseHeaders(200, apk.length);
        }
        OutputStream out = ex.getResponseBody();
        try {
            for (int pos = from; pos <= to; pos += 16 * 1024) {
                out.write(apk, pos, Math.min(16 * 1024, to + 1 - pos));
                out.flush();
                if (downloadDelayMillis > 0) {
                    Thread.sleep(downloadDelayMillis);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            out.close();
        }
    }

    /**
     * The apk file of a catalog app: a zip of exactly apk_kb KB holding a text entry that names the
     * package and version, and a stored payload of bytes seeded from them (so every request for
     * one file gets the same bytes).
     */
    private byte[] apk(JSONObject a) throws IOException {
        String key = apkName(a);
        synchronized (apkFiles) {
            byte[] apk = apkFiles.get(key);
            if (apk == null) {
                int size = a.getIntValue("apk_kb") * 1024;
                byte[] first = zip(a, size);
                apk = zip(a, size - (first.length - size));
                apkFiles.put(key, apk);
            }
            return apk;
        }
    }

    private static byte[] zip(JSONObject a, int payloadSize) throws IOException {
        byte[] payload = new byte[payloadSize];
        new Random((a.getString("package") + a.getIntValue("versioncode")).hashCode()).nextBytes(payload);
        byte[] info = ("package=" + a.getString("package") + "\nversionName=" + a.getString("version")
                + "\nversionCode=" + a.getIntValue("versioncode") + "\n").getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.setMethod(ZipOutputStream.STORED);
        zip.putNextEntry(storedEntry("market-app.txt", info));
        zip.write(info);
        zip.closeEntry();
        zip.putNextEntry(storedEntry("assets/payload.bin", payload));
        zip.write(payload);
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    private static ZipEntry storedEntry(String name, byte[] data) {
        ZipEntry e = new ZipEntry(name);
        CRC32 crc = new CRC32();
        crc.update(data);
        e.setSize(data.length);
        e.setCompressedSize(data.length);
        e.setCrc(crc.getValue());
        e.setTime(1434000000000L);
        return e;
    }

    // ---- helpers ----

    private static JSONObject one(String name, Object value) {
        JSONObject o = new JSONObject(true);
        o.put(name, value);
        return o;
    }

    private static JSONObject code(int code) {
        return one("code", code);
    }

    private static int intParam(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(p.get(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Page `p` (1 for a missing or lower value) of PAGE_SIZE items; past the end an empty list. */
    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        return page(list, intParam(p, "p"), PAGE_SIZE);
    }

    private static <T> List<T> page(List<T> list, int p, int size) {
        int from = (Math.max(p, 1) - 1) * size;
        if (from >= list.size()) {
            return new ArrayList<T>();
        }
        return list.subList(from, Math.min(list.size(), from + size));
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] resource(String name) throws IOException {
        byte[] data = resourceOrNull(name);
        if (data == null) {
            throw new IOException("missing resource market/" + name);
        }
        return data;
    }

    private static byte[] resourceOrNull(String name) throws IOException {
        InputStream in = MarketServer.class.getResourceAsStream("/market/" + name);
        if (in == null) {
            return null;
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

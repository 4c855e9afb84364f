/*
 * Stand-in for the content server at Config.SERVER_URL, which cannot be had here: a small HTTP
 * server on 127.0.0.1 that computes every answer from the data set in stubs/server/content.json
 * (filtering by category and subcategory, ordering for top and new, paging, search). Image urls
 * point back at it and get one plain placeholder picture. Tests and the start point
 * Config.SERVER_URL at start().
 */
package com.garleno.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor reads the data set once and indexes each subcategory by its url, attaching its
 * parent category under the key category, so that section() can go from a post's subcategory url
 * to both levels. start() creates only one server, guarded by synchronization and the cached
 * baseUrl. A request for a path under /img/ gets the placeholder bytes; any other request has its
 * raw query split into a map and dispatched on its param value through answer(), where a null
 * result or a JSONException becomes a 404. Lists are ordered by comparing the chosen field as a
 * string left-padded to 20 characters, highest first. They are paged so that page p holds entries
 * (p-1)*size up to p*size-1, and pages() reports at least one page: seven posts at three per page
 * give countPages 3, with the third page holding only the seventh post. Search results list page
 * numbers only when something was found.
 */
public class ContentServer {
    static final int SUBCATEGORY_PAGE = 3, SEARCH_PAGE = 3, LIST_SIZE = 10, LINKS = 4;

    private static String baseUrl;
    private final JSONArray categories;
    private final List<JSONObject> posts = new ArrayList<JSONObject>();
    private final Map<String, JSONObject> subcategories = new HashMap<String, JSONObject>();
    private final String base;

    ContentServer(String base) throws Exception {
        this.base = base;
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/content.json")),
                StandardCharsets.UTF_8));
        categories = data.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONArray subs = categories.getJSONObject(i).getJSONArray("subcategories");
            for (int j = 0; j < subs.length(); j++) {
                subcategories.put(subs.getJSONObject(j).getString("url"),
                        subs.getJSONObject(j).put("category", categories.getJSONObject(i)));
            }
        }
        JSONArray list = data.getJSONArray("posts");
        for (int i = 0; i < list.length(); i++) {
            posts.add(list.getJSONObject(i));
        }
    }

    /** Starts the server once on a free loopback port and returns its url, for Config.SERVER_URL. */
    public static synchronized String start() throws Exception {
        if (baseUrl == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            final ContentServer content = new ContentServer(url);
            final byte[] placeholder = Files.readAllBytes(Paths.get("stubs/server/placeholder.png"));
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                if (path.startsWith("/img/")) {
                    send(exchange, 200, "image/png", placeholder);
                    return;
                }
                String body;
                try {
                    body = content.answer(query(exchange.getRequestURI().getRawQuery()));
                } catch (JSONException e) {
                    body = null;
                }
                if (body == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
                }
            });
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
            baseUrl = url;
        }
        return baseUrl;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    /** The JSON answer to one request, or null for a 404. */
    String answer(Map<String, String> q) throws JSONException {
        String param = String.valueOf(q.get("param"));
        String url = q.get("url");
        switch (param) {
            case "db_data": return dbData().toString();
            case "main": return blocks(categories, true).toString();
            case "category": {
                JSONObject category = category(url);
                return category == null ? null : blocks(category.getJSONArray("subcategories"), false).toString();
            }
            case "top":
            case "category_top": return titles(sorted(of(url), "views"));
            case "new": return titles(sorted(of(url), "date"));
            case "subcategory": return subcategoryPage(url, page(q));
            case "post": return post(url);
            case "search": return search(String.valueOf(q.get("query")).toLowerCase(), page(q));
            default: return null;
        }
    }

    private JSONObject dbData() throws JSONException {
        JSONArray category = new JSONArray(), subcategory = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            category.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
                    .put("url", c.getString("url")).put("color", c.getString("color")));
            JSONArray subs = c.getJSONArray("subcategories");
            for (int j = 0; j < subs.length(); j++) {
                JSONObject s = subs.getJSONObject(j);
                subcategory.put(new JSONObject().put("id", s.getInt("id")).put("id_category", c.getInt("id"))
                        .put("name", s.getString("name")).put("url", s.getString("url")));
            }
        }
        return new JSONObject().put("result", "true")
                .put("data", new JSONObject().put("category", category).put("subcategory", subcategory));
    }

    /** One block per category or subcategory with posts: its most viewed post as teaser, then the newest. */
    private JSONArray blocks(JSONArray sections, boolean isCategory) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            List<JSONObject> top = sorted(of(section.getString("url")), "views");
            if (top.isEmpty()) {
                continue;
            }
            JSONObject teaser = top.get(0);
            JSONArray links = new JSONArray();
            for (JSONObject p : sorted(top, "date")) {
                if (p != teaser && links.length() < LINKS) {
                    links.put(new JSONObject().put("title", p.getString("name")).put("url", p.getString("url")));
                }
            }
            result.put(new JSONObject().put("title", section.getString("name")).put("url", section.getString("url"))
                    .put("teaser", new JSONObject().put("title", teaser.getString("name"))
                            .put("url", teaser.getString("url")).put("img", image(teaser.getString("url"))))
                    .put("links", links));
        }
        return result;
    }

    private JSONObject category(String url) throws JSONException {
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("url").equals(url)) {
                return categories.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject section(JSONObject p, String key) throws JSONException {
        return key.equals("subcategory") ? subcategories.get(p.getString("subcategory"))
                : subcategories.get(p.getString("subcategory")).getJSONObject("category");
    }

    /** All posts, or those of the category or subcategory with this url. */
    private List<JSONObject> of(String url) throws JSONException {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject p : posts) {
            if (url == null || url.equals(p.getString("subcategory")) || url.equals(section(p, "category").getString("url"))) {
                result.add(p);
            }
        }
        return result;
    }

    /** Descending by views or by date. */
    private static List<JSONObject> sorted(List<JSONObject> list, final String key) {
        List<JSONObject> result = new ArrayList<JSONObject>(list);
        result.sort((a, b) -> String.format("%20s", b.opt(key)).compareTo(String.format("%20s", a.opt(key))));
        return result;
    }

    private static String titles(List<JSONObject> list) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < list.size() && i < LIST_SIZE; i++) {
            result.put(new JSONObject().put("title", list.get(i).getString("name")).put("url", list.get(i).getString("url")));
        }
        return result.toString();
    }

    private static int page(Map<String, String> q) {
        return q.containsKey("p") ? Integer.parseInt(q.get("p")) : 1;
    }

    private static int pages(int count, int size) {
        return Math.max(1, (count + size - 1) / size);
    }

    private String subcategoryPage(String url, int page) throws JSONException {
        if (!subcategories.containsKey(url)) {
            return null;
        }
        List<JSONObject> list = sorted(of(url), "date");
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * SUBCATEGORY_PAGE; i < list.size() && i < page * SUBCATEGORY_PAGE; i++) {
            JSONObject p = list.get(i);
            result.put(new JSONObject().put("name", p.getString("name")).put("url", p.getString("url"))
                    .put("image_url", image(p.getString("url"))).put("introduction", p.getString("introduction")));
        }
        return new JSONObject().put("result", result).put("countPages", pages(list.size(), SUBCATEGORY_PAGE)).toString();
    }

    private String post(String url) throws JSONException {
        for (JSONObject p : posts) {
            if (!p.getString("url").equals(url)) {
                continue;
            }
            JSONArray steps = new JSONArray(), related = new JSONArray(), stepTexts = p.getJSONArray("steps");
            for (int i = 0; i < stepTexts.length(); i++) {
                String img = base + "img" + url + "-" + (i + 1);
                steps.put(new JSONObject().put("img_small", img + "-small.png").put("img_big", img + "-big.png")
                        .put("text", stepTexts.getString(i)));
            }
            JSONArray relatedUrls = p.getJSONArray("related");
            for (int i = 0; i < relatedUrls.length(); i++) {
                for (JSONObject r : posts) {
                    if (r.getString("url").equals(relatedUrls.getString(i))) {
                        related.put(new JSONObject().put("title", r.getString("name")).put("url", r.getString("url")));
                    }
                }
            }
            JSONObject sub = section(p, "subcategory"), cat = section(p, "category");
            return new JSONObject().put("name", p.getString("name"))
                    .put("category", new JSONObject().put("name", cat.getString("name")).put("url", cat.getString("url")))
                    .put("subcategory", new JSONObject().put("name", sub.getString("name")).put("url", sub.getString("url")))
                    .put("image_url", image(url)).put("introduction", p.getString("introduction"))
                    .put("text", p.getString("text")).put("war", p.getString("war")).put("tips", p.getString("tips"))
                    .put("steps", steps).put("you_need", p.getJSONArray("you_need"))
                    .put("you_need_text", p.getString("you_need_text")).put("related_articles", related).toString();
        }
        return null;
    }

    /** Category pages whose name matches, then posts whose title or texts match, a page at a time. */
    private String search(String text, int page) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            if (c.getString("name").toLowerCase().contains(text)) {
                found.add(new JSONObject().put("title", c.getString("name")).put("url", c.getString("url"))
                        .put("img", image(c.getString("url"))).put("content", ""));
            }
        }
        for (JSONObject p : posts) {
            String all = (p.getString("name") + " " + p.getString("introduction") + " " + p.getString("text") + " "
                    + p.getJSONArray("steps").join(" ")).toLowerCase();
            if (all.contains(text)) {
                found.add(new JSONObject().put("title", p.getString("name")).put("url", p.getString("url"))
                        .put("img", image(p.getString("url"))).put("content", p.getString("introduction")));
            }
        }
        JSONArray results = new JSONArray(), pages = new JSONArray();
        for (int i = (page - 1) * SEARCH_PAGE; i < found.size() && i < page * SEARCH_PAGE; i++) {
            results.put(found.get(i));
        }
        for (int i = 1; found.size() > 0 && i <= pages(found.size(), SEARCH_PAGE); i++) {
            pages.put(i);
        }
        return new JSONObject().put("resultCount", found.size()).put("results", results).put("pages", pages).toString();
    }

    private String image(String url) {
        return base + "img" + url + ".png";
    }
}

/*
 * Stand-in, not the real services: a small local HTTP server on 127.0.0.1 that stands in for the
 * YouTube Data API v3 calls the app makes, the search-suggestion address, the OAuth authorization,
 * token and user-info endpoints, and the app's remote config. It works on the data file
 * standin-data.json (stubs/data) and keeps subscriptions, ratings, comments and playlists in memory.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class StandInServer {
    private final HttpServer http;
    private JsonObject data;
    private final Map<String, JsonObject> videos = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> channels = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> playlists = new LinkedHashMap<String, JsonObject>();
    private final List<JsonObject> items = new ArrayList<JsonObject>();
    private final List<JsonObject> comments = new ArrayList<JsonObject>();
    private final List<JsonObject> subscriptions = new ArrayList<JsonObject>();
    private final Map<String, String> ratings = new HashMap<String, String>();
    private final Map<String, JsonObject> codes = new HashMap<String, JsonObject>();
    private final Map<String, JsonObject> refreshTokens = new HashMap<String, JsonObject>();
    private final Map<String, Object[]> accessTokens = new HashMap<String, Object[]>();
    private int counter = 0;

    /** An API answer other than 200: its status and Google-style reason. */
    static class ApiError extends Exception {
        final int code;
        final String reason;

        ApiError(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public static StandInServer start() {
        try {
            StandInServer server = new StandInServer();
            server.load();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Points every address setting of the app at this server. */
    public void pointApp() {
        unnamed.SearchApi.rootUrl = url();
        unnamed.SearchApi.suggestUrl = url() + "complete/search";
        unnamed.AdUrls.adUrl = url() + "config/";
        unnamed.GoogleOAuthConfig.authUrl = url() + "o/oauth2/v2/auth";
        unnamed.GoogleOAuthConfig.tokenUrl = url() + "oauth2/v4/token";
        unnamed.GoogleOAuthConfig.userInfoUrl = url() + "oauth2/v3/userinfo";
        unnamed.GoogleOAuthConfig.revokeUrl = url() + "o/oauth2/revoke";
    }

    public void stop() {
        http.stop(0);
    }

    private void load() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/standin-data.json");
        String text = new String(readAll(in), StandardCharsets.UTF_8).replace("{root}", url());
        data = JsonParser.parseString(text).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            channels.put(str(c, "id"), c);
            JsonObject uploads = new JsonObject();
            uploads.addProperty("id", "UU" + str(c, "id").substring(2));
            uploads.addProperty("channelId", str(c, "id"));
            uploads.addProperty("title", "Uploads from " + str(c, "title"));
            uploads.addProperty("description", "");
            uploads.addProperty("publishedAt", str(c, "publishedAt"));
            uploads.addProperty("uploads", true);
            playlists.put(str(uploads, "id"), uploads);
        }
        for (JsonElement e : data.getAsJsonArray("videos")) {
            videos.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        List<JsonObject> byDate = new ArrayList<JsonObject>(videos.values());
        Collections.sort(byDate, descending("publishedAt"));
        for (JsonObject v : byDate) {
            addItem("UU" + str(v, "channelId").substring(2), str(v, "id"), str(v, "publishedAt"));
        }
        for (JsonElement e : data.getAsJsonArray("playlists")) {
            JsonObject p = e.getAsJsonObject();
            playlists.put(str(p, "id"), p);
            for (JsonElement v : p.getAsJsonArray("videos")) addItem(str(p, "id"), v.getAsString(), str(p, "publishedAt"));
        }
        for (JsonElement e : data.getAsJsonArray("comments")) {
            JsonArray a = e.getAsJsonArray();
            addComment(a.get(0).getAsString(), a.get(1).getAsString(), a.get(2).getAsString(), a.get(3).getAsString());
        }
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            for (JsonElement c : account.getAsJsonArray("subscriptions")) addSubscription(account, c.getAsString());
            for (JsonElement v : account.getAsJsonArray("liked")) ratings.put(str(account, "sub") + "/" + v.getAsString(), "like");
        }
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        String method = ex.getRequestMethod();
        byte[] body = readAll("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))
                ? new java.util.zip.GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody());
        try {
            if (path.startsWith("youtube/v3/")) {
                JsonObject in = body.length > 0 ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : null;
                JsonObject out = youtube(path.substring(11), method, q, in, ex.getRequestHeaders().getFirst("Authorization"));
                if (out == null) sendText(ex, 204, "application/json", "");
                else send(ex, 200, out);
            } else if (path.equals("o/oauth2/v2/auth")) {
                authorize(ex, q);
            } else if (path.equals("oauth2/v4/token")) {
                String form = new String(body, StandardCharsets.UTF_8);
                // As the real endpoint does, a request that repeats a parameter is refused.
                if (params(form).size() < form.split("&").length) sendText(ex, 400, "application/json", "{\"error\":\"invalid_request\"}");
                else token(ex, params(form));
            } else if (path.equals("oauth2/v3/userinfo")) {
                userInfo(ex);
            } else if (path.equals("o/oauth2/revoke")) {
                revoke(ex, q.get("token"));
            } else if (path.equals("complete/search")) {
                sendText(ex, 200, "application/json", suggestions(q.get("q")).toString());
            } else if (path.startsWith("config/") && path.substring(7).equals("com.light.musicinfo")) {
                send(ex, 200, data.getAsJsonObject("config"));
            } else {
                sendText(ex, 404, "text/plain", "Not Found");
            }
        } catch (ApiError e) {
            JsonObject detail = new JsonObject();
            detail.addProperty("message", e.getMessage());
            detail.addProperty("domain", e.code == 401 ? "global" : "youtube.api");
            detail.addProperty("reason", e.reason);
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            JsonArray errors = new JsonArray();
            errors.add(detail);
            error.add("errors", errors);
            JsonObject out = new JsonObject();
            out.add("error", error);
            send(ex, e.code, out);
        } catch (RuntimeException e) {
            // A malformed JSON body, a missing id on getRating or a bad number all land here as a
            // 500, where the real API would answer 400 with its error object.
            JsonObject out = new JsonObject();
            out.addProperty("error", String.valueOf(e));
            send(ex, 500, out);
        }
    }

    // ---- YouTube Data API v3 ----

    private JsonObject youtube(String call, String method, Map<String, String> q, JsonObject in, String auth) throws ApiError {
        JsonObject account = bearer(auth);
        if (auth != null && account == null) throw new ApiError(401, "authError", "Invalid Credentials");
        if (q.containsKey("key") && !contains(data.getAsJsonArray("keys"), q.get("key"))) {
            throw new ApiError(400, "keyInvalid", "API key not valid. Please pass a valid API key.");
        }
        if (!q.containsKey("key") && account == null) {
            throw new ApiError(403, "forbidden", "The request is missing a valid API key.");
        }
        boolean mine = "true".equals(q.get("mine")) || q.containsKey("myRating")
                || !method.equals("GET") || call.equals("videos/getRating");
        if (mine && account == null) throw new ApiError(401, "required", "Login Required");
        List<String> ids = q.containsKey("id") ? split(q.get("id")) : null;
        List<JsonObject> list = new ArrayList<JsonObject>();
        String kind = call.replaceAll("s$", "").replace("ie", "y");

        if (call.equals("search")) {
            return search(q);
        } else if (call.equals("videos") && method.equals("GET")) {
            for (JsonObject v : videos.values()) {
                String rating = account == null ? "none" : rating(account, str(v, "id"));
                // With chart=mostPopular every video qualifies, because regionCode and
                // videoCategoryId are never read, whereas the real chart is filtered by both.
                if (ids != null ? ids.contains(str(v, "id")) : q.containsKey("myRating") ? rating.equals(q.get("myRating")) : "mostPopular".equals(q.get("chart"))) {
                    list.add(video(v));
                }
            }
            if ("mostPopular".equals(q.get("chart"))) Collections.sort(list, descending("statistics/viewCount"));
        } else if (call.equals("videos/rate")) {
            JsonObject v = find(videos, q.get("id"), "videoNotFound");
            String rating = q.get("rating");
            if (!Arrays.asList("like", "dislike", "none").contains(rating)) throw new ApiError(400, "invalidRating", "Invalid rating");
            String old = rating(account, str(v, "id"));
            if (!old.equals("none")) v.addProperty(old + "s", v.get(old + "s").getAsLong() - 1);
            if (!rating.equals("none")) v.addProperty(rating + "s", v.get(rating + "s").getAsLong() + 1);
            ratings.put(str(account, "sub") + "/" + str(v, "id"), rating);
            return null;
        } else if (call.equals("videos/getRating")) {
            JsonArray out = new JsonArray();
            for (String id : ids) {
                if (!videos.containsKey(id)) continue;
                JsonObject r = new JsonObject();
                r.addProperty("videoId", id);
                r.addProperty("rating", rating(account, id));
                out.add(r);
            }
            JsonObject response = new JsonObject();
            response.addProperty("kind", "youtube#videoGetRatingResponse");
            response.add("items", out);
            return response;
        } else if (call.equals("channels")) {
            for (JsonObject c : channels.values()) {
                if (ids != null ? ids.contains(str(c, "id")) : mine && str(account, "channelId").equals(str(c, "id"))) list.add(channel(c));
            }
        } else if (call.equals("channelSections")) {
            for (JsonElement e : data.getAsJsonArray("sections")) {
                JsonObject s = e.getAsJsonObject();
                String owner = mine ? str(account, "channelId") : q.get("channelId");
                if (ids != null ? ids.contains(str(s, "id")) : str(s, "channelId").equals(owner)) list.add(section(s));
            }
        } else if (call.equals("videoCategories")) {
            for (JsonElement e : data.getAsJsonArray("categories")) {
                JsonObject c = e.getAsJsonObject();
                if (ids == null || ids.contains(str(c, "id"))) list.add(category(c));
            }
        } else if (call.equals("playlists")) {
            if (method.equals("GET")) {
                String owner = mine ? str(account, "channelId") : q.get("channelId");
                for (JsonObject p : playlists.values()) {
                    if (ids != null ? ids.contains(str(p, "id")) : !p.has("uploads") && str(p, "channelId").equals(owner)) list.add(playlist(p));
                }
            } else if (method.equals("POST")) {
                JsonObject p = new JsonObject();
                p.addProperty("id", "PLnew" + (++counter));
                p.addProperty("channelId", str(account, "channelId"));
                p.addProperty("publishedAt", now());
                edit(p, in);
                playlists.put(str(p, "id"), p);
                return filter(playlist(p), q.get("part"));
            } else {
                JsonObject p = own(account, find(playlists, method.equals("PUT") ? str(in, "id") : q.get("id"), "playlistNotFound"));
                if (method.equals("PUT")) {
                    edit(p, in);
                    return filter(playlist(p), q.get("part"));
                }
                playlists.remove(str(p, "id"));
                return null;
            }
        } else if (call.equals("playlistItems")) {
            if (method.equals("GET")) {
                for (JsonObject i : items) {
                    if (ids != null ? ids.contains(str(i, "id")) : str(i, "playlistId").equals(q.get("playlistId"))) list.add(item(i));
                }
            } else if (method.equals("POST")) {
                JsonObject snippet = in.getAsJsonObject("snippet");
                JsonObject p = own(account, find(playlists, str(snippet, "playlistId"), "playlistNotFound"));
                String videoId = str(snippet.getAsJsonObject("resourceId"), "videoId");
                find(videos, videoId, "videoNotFound");
                return filter(item(addItem(str(p, "id"), videoId, now())), q.get("part"));
            }
        } else if (call.equals("commentThreads")) {
            if (method.equals("POST")) {
                JsonObject snippet = in.getAsJsonObject("snippet");
                String videoId = str(snippet, "videoId");
                find(videos, videoId, "videoNotFound");
                String text = str(snippet.getAsJsonObject("topLevelComment").getAsJsonObject("snippet"), "textOriginal");
                return filter(thread(addComment(videoId, str(account, "name"), text, now())), q.get("part"));
            }
            for (JsonObject c : comments) {
                if (ids != null ? ids.contains(str(c, "id")) : str(c, "videoId").equals(q.get("videoId"))) list.add(thread(c));
            }
            // The order parameter is not read: threads always come newest first, although the real
            // API also supports order=relevance.
            Collections.sort(list, descending("snippet/topLevelComment/snippet/publishedAt"));
        } else if (call.equals("subscriptions")) {
            if (method.equals("GET")) {
                List<String> forChannels = q.containsKey("forChannelId") ? split(q.get("forChannelId")) : null;
                for (JsonObject s : subscriptions) {
                    if (ids != null ? ids.contains(str(s, "id")) : str(s, "subscriber").equals(str(account, "sub"))
                            && (forChannels == null || forChannels.contains(str(s, "channelId")))) list.add(subscription(s));
                }
            } else if (method.equals("POST")) {
                String channelId = str(in.getAsJsonObject("snippet").getAsJsonObject("resourceId"), "channelId");
                JsonObject c = find(channels, channelId, "publisherNotFound");
                for (JsonObject s : subscriptions) {
                    if (str(s, "subscriber").equals(str(account, "sub")) && str(s, "channelId").equals(channelId)) {
                        throw new ApiError(400, "subscriptionDuplicate", "The subscription that you are trying to create already exists.");
                    }
                }
                c.addProperty("subscribers", c.get("subscribers").getAsLong() + 1);
                return filter(subscription(addSubscription(account, channelId)), q.get("part"));
            } else {
                for (JsonObject s : subscriptions) {
                    if (str(s, "id").equals(q.get("id")) && str(s, "subscriber").equals(str(account, "sub"))) {
                        subscriptions.remove(s);
                        JsonObject c = channels.get(str(s, "channelId"));
                        c.addProperty("subscribers", c.get("subscribers").getAsLong() - 1);
                        return null;
                    }
                }
                throw new ApiError(404, "subscriptionNotFound", "The subscription that you are trying to delete cannot be found.");
            }
        } else {
            throw new ApiError(404, "notFound", "Not Found");
        }
        for (int i = 0; i < list.size(); i++) list.set(i, filter(list.get(i), q.get("part")));
        if (ids != null) q.remove("maxResults"); // as the real API: maxResults is not used with id
        return page(list, q, "youtube#" + kind + "ListResponse", ids == null ? 5 : 50);
    }

    private JsonObject search(Map<String, String> q) throws ApiError {
        List<String> types = split(q.containsKey("type") ? q.get("type") : "video,channel,playlist");
        String[] words = (q.containsKey("q") ? q.get("q") : "").toLowerCase(Locale.ROOT).split("\\s+");
        List<JsonObject> found = new ArrayList<JsonObject>();
        List<JsonObject> sources = new ArrayList<JsonObject>();
        if (types.contains("video")) for (JsonObject v : videos.values()) sources.add(video(v));
        if (types.contains("channel")) for (JsonObject c : channels.values()) sources.add(channel(c));
        if (types.contains("playlist")) for (JsonObject p : playlists.values()) if (!p.has("uploads")) sources.add(playlist(p));
        for (JsonObject r : sources) {
            JsonObject snippet = r.getAsJsonObject("snippet");
            String title = str(snippet, "title").toLowerCase(Locale.ROOT);
            String text = title + " " + str(snippet, "description").toLowerCase(Locale.ROOT) + " "
                    + (snippet.has("channelTitle") ? str(snippet, "channelTitle").toLowerCase(Locale.ROOT) : "");
            // Scoring is a plain word match, not the service's relevance ranking. A record is
            // dropped unless every word occurs in its title, description or channel title, and
            // each word found in the title adds 1. For example, "rock live" scores 2 against the
            // title "Live Rock".
            int score = 0;
            for (String w : words) {
                if (!text.contains(w)) score = -1000;
                if (title.contains(w)) score++;
            }
            String owner = r.get("kind").getAsString().equals("youtube#channel") ? str(r, "id") : str(snippet, "channelId");
            if (score < 0 || (q.containsKey("channelId") && !q.get("channelId").equals(owner))) continue;
            JsonObject result = new JsonObject();
            result.addProperty("kind", "youtube#searchResult");
            JsonObject id = new JsonObject();
            String kind = r.get("kind").getAsString();
            id.addProperty("kind", kind);
            id.addProperty(kind.substring(8) + "Id", str(r, "id"));
            result.add("id", id);
            result.add("snippet", snippet);
            result.addProperty("score", score);
            if (r.has("statistics")) result.add("statistics", r.get("statistics"));
            found.add(result);
        }
        String order = q.containsKey("order") ? q.get("order") : "relevance";
        if (order.equals("date")) Collections.sort(found, descending("snippet/publishedAt"));
        else if (order.equals("title")) Collections.sort(found, ascending("snippet/title"));
        else if (order.equals("viewCount")) Collections.sort(found, descending("statistics/viewCount"));
        else if (order.equals("rating")) Collections.sort(found, descending("statistics/likeCount"));
        else if (order.equals("videoCount")) Collections.sort(found, descending("statistics/videoCount"));
        else Collections.sort(found, descending("score"));
        for (JsonObject r : found) {
            r.remove("score");
            r.remove("statistics");
        }
        return page(found, q, "youtube#searchListResponse", 5);
    }

    private JsonObject page(List<JsonObject> list, Map<String, String> q, String kind, int defaultMax) throws ApiError {
        // The real API refuses a maxResults above 50 with a 400 error, but this server quietly
        // lowers it to 50. A value that is not a number throws here and ends as a 500.
        int max = q.containsKey("maxResults") ? Math.min(50, Integer.parseInt(q.get("maxResults"))) : defaultMax;
        int from = 0;
        if (q.containsKey("pageToken")) {
            try {
                // A page token here is only the base64 of the list offset, so any token that
                // decodes to a number is accepted, whereas the real API's tokens are opaque.
                from = Integer.parseInt(new String(Base64.getUrlDecoder().decode(q.get("pageToken")), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw new ApiError(400, "invalidPageToken", "The request specifies an invalid page token.");
            }
        }
        // These list responses carry no etag, unlike the real API, which gives one on each
        // response and each item.
        JsonObject response = new JsonObject();
        response.addProperty("kind", kind);
        if (from + max < list.size()) response.addProperty("nextPageToken", pageToken(from + max));
        if (from > 0) response.addProperty("prevPageToken", pageToken(Math.max(0, from - max)));
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", list.size());
        pageInfo.addProperty("resultsPerPage", max);
        response.add("pageInfo", pageInfo);
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + max); i++) out.add(list.get(i));
        response.add("items", out);
        return response;
    }

    private static String pageToken(int offset) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(String.valueOf(offset).getBytes(StandardCharsets.UTF_8));
    }

    // ---- resources built from the data ----

    private JsonObject video(JsonObject v) {
        JsonObject r = resource("youtube#video", str(v, "id"), v, str(v, "channelId"));
        r.getAsJsonObject("snippet").add("thumbnails", thumbnails("vi/" + str(v, "id")));
        r.getAsJsonObject("snippet").addProperty("categoryId", str(v, "categoryId"));
        JsonObject stats = new JsonObject();
        stats.addProperty("viewCount", str(v, "views"));
        stats.addProperty("likeCount", str(v, "likes"));
        stats.addProperty("dislikeCount", str(v, "dislikes"));
        int count = 0;
        for (JsonObject c : comments) if (str(c, "videoId").equals(str(v, "id"))) count++;
        stats.addProperty("commentCount", String.valueOf(count));
        r.add("statistics", stats);
        JsonObject details = new JsonObject();
        details.addProperty("duration", str(v, "duration"));
        r.add("contentDetails", details);
        return r;
    }

    private JsonObject channel(JsonObject c) {
        JsonObject r = resource("youtube#channel", str(c, "id"), c, null);
        r.getAsJsonObject("snippet").add("thumbnails", thumbnails("ch/" + str(c, "id")));
        int count = 0;
        for (JsonObject v : videos.values()) if (str(v, "channelId").equals(str(c, "id"))) count++;
        JsonObject stats = new JsonObject();
        stats.addProperty("viewCount", str(c, "views"));
        stats.addProperty("subscriberCount", str(c, "subscribers"));
        // This is always false here, whereas the real value follows the channel's setting.
        stats.addProperty("hiddenSubscriberCount", false);
        stats.addProperty("videoCount", String.valueOf(count));
        r.add("statistics", stats);
        JsonObject related = new JsonObject();
        related.addProperty("uploads", "UU" + str(c, "id").substring(2));
        JsonObject details = new JsonObject();
        details.add("relatedPlaylists", related);
        r.add("contentDetails", details);
        JsonObject image = new JsonObject();
        image.addProperty("bannerMobileImageUrl", url() + "img/banner/" + str(c, "id") + ".jpg");
        JsonObject branding = new JsonObject();
        branding.add("image", image);
        r.add("brandingSettings", branding);
        return r;
    }

    private JsonObject playlist(JsonObject p) {
        JsonObject r = resource("youtube#playlist", str(p, "id"), p, str(p, "channelId"));
        String first = null;
        int count = 0;
        for (JsonObject i : items) {
            if (!str(i, "playlistId").equals(str(p, "id"))) continue;
            if (count++ == 0) first = str(i, "videoId");
        }
        r.getAsJsonObject("snippet").add("thumbnails", first == null ? thumbnails("no_thumbnail") : thumbnails("vi/" + first));
        JsonObject details = new JsonObject();
        details.addProperty("itemCount", count);
        r.add("contentDetails", details);
        JsonObject status = new JsonObject();
        status.addProperty("privacyStatus", p.has("privacyStatus") ? str(p, "privacyStatus") : "public");
        r.add("status", status);
        return r;
    }

    private JsonObject item(JsonObject i) {
        JsonObject p = playlists.get(str(i, "playlistId"));
        JsonObject v = videos.get(str(i, "videoId"));
        JsonObject r = resource("youtube#playlistItem", str(i, "id"), v, str(p, "channelId"));
        JsonObject snippet = r.getAsJsonObject("snippet");
        snippet.addProperty("publishedAt", str(i, "publishedAt"));
        snippet.add("thumbnails", thumbnails("vi/" + str(v, "id")));
        snippet.addProperty("playlistId", str(p, "id"));
        int position = 0;
        for (JsonObject other : items) {
            if (other == i) break;
            if (str(other, "playlistId").equals(str(p, "id"))) position++;
        }
        snippet.addProperty("position", position);
        JsonObject resourceId = new JsonObject();
        resourceId.addProperty("kind", "youtube#video");
        resourceId.addProperty("videoId", str(v, "id"));
        snippet.add("resourceId", resourceId);
        JsonObject details = new JsonObject();
        details.addProperty("videoId", str(v, "id"));
        details.addProperty("videoPublishedAt", str(v, "publishedAt"));
        r.add("contentDetails", details);
        return r;
    }

    private JsonObject thread(JsonObject c) {
        JsonObject comment = new JsonObject();
        comment.addProperty("kind", "youtube#comment");
        comment.addProperty("id", str(c, "id"));
        JsonObject snippet = new JsonObject();
        snippet.addProperty("videoId", str(c, "videoId"));
        snippet.addProperty("authorDisplayName", str(c, "author"));
        snippet.addProperty("authorProfileImageUrl", url() + "img/user/" + str(c, "author") + ".png");
        snippet.addProperty("textDisplay", str(c, "text"));
        snippet.addProperty("textOriginal", str(c, "text"));
        // The comment like count is always 0 here, whereas the real API gives the actual count.
        snippet.addProperty("likeCount", 0);
        snippet.addProperty("publishedAt", str(c, "publishedAt"));
        snippet.addProperty("updatedAt", str(c, "publishedAt"));
        comment.add("snippet", snippet);
        JsonObject threadSnippet = new JsonObject();
        threadSnippet.addProperty("videoId", str(c, "videoId"));
        threadSnippet.addProperty("channelId", str(videos.get(str(c, "videoId")), "channelId"));
        threadSnippet.add("topLevelComment", comment);
        // The thread always reports 0 replies and canReply true, because this server stores no
        // replies.
        threadSnippet.addProperty("totalReplyCount", 0);
        threadSnippet.addProperty("canReply", true);
        threadSnippet.addProperty("isPublic", true);
        JsonObject r = new JsonObject();
        r.addProperty("kind", "youtube#commentThread");
        r.addProperty("id", str(c, "id"));
        r.add("snippet", threadSnippet);
        return r;
    }

    private JsonObject subscription(JsonObject s) {
        JsonObject c = channels.get(str(s, "channelId"));
        JsonObject r = resource("youtube#subscription", str(s, "id"), c, null);
        JsonObject snippet = r.getAsJsonObject("snippet");
        snippet.addProperty("publishedAt", str(s, "publishedAt"));
        snippet.addProperty("channelId", str(s, "subscriberChannel"));
        snippet.add("thumbnails", thumbnails("ch/" + str(c, "id")));
        JsonObject resourceId = new JsonObject();
        resourceId.addProperty("kind", "youtube#channel");
        resourceId.addProperty("channelId", str(c, "id"));
        snippet.add("resourceId", resourceId);
        JsonObject details = new JsonObject();
        details.addProperty("totalItemCount", channel(c).getAsJsonObject("statistics").get("videoCount").getAsInt());
        // newItemCount is always 0 here, whereas the real API counts items that are new to the
        // subscriber.
        details.addProperty("newItemCount", 0);
        details.addProperty("activityType", "all");
        r.add("contentDetails", details);
        return r;
    }

    private JsonObject section(JsonObject s) {
        JsonObject r = new JsonObject();
        r.addProperty("kind", "youtube#channelSection");
        r.addProperty("id", str(s, "id"));
        JsonObject snippet = new JsonObject();
        snippet.addProperty("type", str(s, "type"));
        snippet.addProperty("channelId", str(s, "channelId"));
        snippet.addProperty("title", str(s, "title"));
        r.add("snippet", snippet);
        JsonObject details = new JsonObject();
        if (s.has("channels")) details.add("channels", s.get("channels"));
        if (s.has("playlists")) details.add("playlists", s.get("playlists"));
        r.add("contentDetails", details);
        return r;
    }

    private JsonObject category(JsonObject c) {
        JsonObject r = new JsonObject();
        r.addProperty("kind", "youtube#videoCategory");
        r.addProperty("id", str(c, "id"));
        JsonObject snippet = new JsonObject();
        snippet.addProperty("title", str(c, "title"));
        snippet.addProperty("assignable", true);
        r.add("snippet", snippet);
        return r;
    }

    /** A resource with kind, id and a snippet of the record's title, description and date (and its channel). */
    private JsonObject resource(String kind, String id, JsonObject record, String channelId) {
        JsonObject snippet = new JsonObject();
        snippet.addProperty("publishedAt", str(record, "publishedAt"));
        snippet.addProperty("title", str(record, "title"));
        snippet.addProperty("description", str(record, "description"));
        if (channelId != null) {
            snippet.addProperty("channelId", channelId);
            snippet.addProperty("channelTitle", str(channels.get(channelId), "title"));
        }
        JsonObject r = new JsonObject();
        r.addProperty("kind", kind);
        r.addProperty("id", id);
        r.add("snippet", snippet);
        return r;
    }

    private JsonObject thumbnails(String path) {
        JsonObject t = new JsonObject();
        for (String size : new String[] {"default", "medium", "high"}) {
            JsonObject image = new JsonObject();
            image.addProperty("url", url() + "img/" + path + "/" + size + ".jpg");
            t.add(size, image);
        }
        return t;
    }

    /** Keeps the parts that the request asks for. */
    private static JsonObject filter(JsonObject r, String part) {
        // The real API refuses a request without part with a 400 error, because part is required.
        // Here a missing part keeps only kind and id.
        List<String> parts = split(part == null ? "" : part);
        for (String key : new ArrayList<String>(r.keySet())) {
            if (!key.equals("kind") && !key.equals("id") && !parts.contains(key)) r.remove(key);
        }
        return r;
    }

    private void edit(JsonObject p, JsonObject in) {
        JsonObject snippet = in.getAsJsonObject("snippet");
        if (snippet != null && snippet.has("title")) p.addProperty("title", str(snippet, "title"));
        p.addProperty("description", snippet != null && snippet.has("description") ? str(snippet, "description") : "");
        if (in.has("status")) p.addProperty("privacyStatus", str(in.getAsJsonObject("status"), "privacyStatus"));
    }

    private JsonObject own(JsonObject account, JsonObject p) throws ApiError {
        if (!str(p, "channelId").equals(str(account, "channelId"))) throw new ApiError(403, "playlistForbidden", "Forbidden");
        return p;
    }

    private static JsonObject find(Map<String, JsonObject> map, String id, String reason) throws ApiError {
        JsonObject o = id == null ? null : map.get(id);
        if (o == null) throw new ApiError(404, reason, "Not found: " + id);
        return o;
    }

    private String rating(JsonObject account, String videoId) {
        String r = ratings.get(str(account, "sub") + "/" + videoId);
        return r == null ? "none" : r;
    }

    private JsonObject addItem(String playlistId, String videoId, String date) {
        JsonObject i = new JsonObject();
        i.addProperty("id", "PI" + (++counter));
        i.addProperty("playlistId", playlistId);
        i.addProperty("videoId", videoId);
        i.addProperty("publishedAt", date);
        items.add(i);
        return i;
    }

    private JsonObject addComment(String videoId, String author, String text, String date) {
        JsonObject c = new JsonObject();
        c.addProperty("id", "Ug" + (++counter));
        c.addProperty("videoId", videoId);
        c.addProperty("author", author);
        c.addProperty("text", text);
        c.addProperty("publishedAt", date);
        comments.add(c);
        return c;
    }

    private JsonObject addSubscription(JsonObject account, String channelId) {
        JsonObject s = new JsonObject();
        s.addProperty("id", "SUB" + (++counter));
        s.addProperty("subscriber", str(account, "sub"));
        s.addProperty("subscriberChannel", str(account, "channelId"));
        s.addProperty("channelId", channelId);
        s.addProperty("publishedAt", now());
        subscriptions.add(s);
        return s;
    }

    // ---- sign-in ----

    /** The consent step: the one test account (or the login_hint's) grants at once; the code goes back to redirect_uri. */
    private void authorize(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject account = null;
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            if (account == null || str(e.getAsJsonObject(), "email").equals(q.get("login_hint"))) account = e.getAsJsonObject();
        }
        // Only redirect_uri and response_type are checked. Any client_id and any scope are
        // accepted, whereas Google's endpoint refuses a client_id it does not know.
        if (q.get("redirect_uri") == null || !"code".equals(q.get("response_type"))) {
            sendText(ex, 400, "application/json", "{\"error\":\"invalid_request\"}");
            return;
        }
        String code = "4/" + UUID.randomUUID();
        codes.put(code, account);
        String location = q.get("redirect_uri") + "?code=" + enc(code) + (q.containsKey("state") ? "&state=" + enc(q.get("state")) : "");
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private void token(HttpExchange ex, Map<String, String> form) throws IOException {
        String grant = form.get("grant_type");
        JsonObject account;
        JsonObject out = new JsonObject();
        if ("authorization_code".equals(grant)) {
            // The code is consumed on first use, as OAuth 2.0 requires. However, client_id and
            // redirect_uri are not compared with those of the authorization request, and a refresh
            // grant checks no client at all, whereas Google refuses such mismatches.
            account = codes.remove(form.get("code"));
            if (account != null) {
                String refresh = "1//" + UUID.randomUUID();
                refreshTokens.put(refresh, account);
                out.addProperty("refresh_token", refresh);
            }
        } else if ("refresh_token".equals(grant)) {
            account = refreshTokens.get(form.get("refresh_token"));
        } else {
            sendText(ex, 400, "application/json", "{\"error\":\"unsupported_grant_type\"}");
            return;
        }
        if (account == null) {
            sendText(ex, 400, "application/json", "{\"error\":\"invalid_grant\",\"error_description\":\"Bad Request\"}");
            return;
        }
        String access = "ya29." + UUID.randomUUID();
        accessTokens.put(access, new Object[] {account, System.currentTimeMillis() + 3600 * 1000L});
        out.addProperty("access_token", access);
        out.addProperty("expires_in", 3599);
        out.addProperty("token_type", "Bearer");
        // The granted scope is fixed and does not reflect what the authorization request asked
        // for.
        out.addProperty("scope", "openid profile email https://www.googleapis.com/auth/youtube");
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", url());
        claims.addProperty("aud", String.valueOf(form.get("client_id")));
        claims.addProperty("sub", str(account, "sub"));
        claims.addProperty("email", str(account, "email"));
        claims.addProperty("name", str(account, "name"));
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        claims.addProperty("exp", System.currentTimeMillis() / 1000 + 3600);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // The ID token here is unsigned (alg none, with an empty signature part), whereas Google
        // signs its ID tokens with RS256. A client that verifies signatures would reject it.
        out.addProperty("id_token", b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".");
        send(ex, 200, out);
    }

    /** Revokes an access or refresh token together with the grant it belongs to. */
    private void revoke(HttpExchange ex, String token) throws IOException {
        Object[] entry = token == null ? null : accessTokens.get(token);
        JsonObject account = entry != null ? (JsonObject) entry[0] : token == null ? null : refreshTokens.get(token);
        if (account == null) {
            sendText(ex, 400, "application/json", "{\"error\":\"invalid_token\"}");
            return;
        }
        for (Iterator<Object[]> it = accessTokens.values().iterator(); it.hasNext();) if (it.next()[0] == account) it.remove();
        for (Iterator<JsonObject> it = refreshTokens.values().iterator(); it.hasNext();) if (it.next() == account) it.remove();
        sendText(ex, 200, "application/json", "{}");
    }

    private void userInfo(HttpExchange ex) throws IOException {
        JsonObject account = bearer(ex.getRequestHeaders().getFirst("Authorization"));
        if (account == null) {
            sendText(ex, 401, "application/json", "{\"error\":\"invalid_request\",\"error_description\":\"Invalid Credentials\"}");
            return;
        }
        JsonObject out = new JsonObject();
        // Only these four claims are copied from the account, and email_verified is always true.
        // Google's userinfo also returns fields such as given_name and family_name.
        for (String key : new String[] {"sub", "name", "picture", "email"}) out.add(key, account.get(key));
        out.addProperty("email_verified", true);
        send(ex, 200, out);
    }

    private JsonObject bearer(String header) {
        if (header == null || !header.startsWith("Bearer ")) return null;
        Object[] entry = accessTokens.get(header.substring(7).trim());
        return entry == null || (Long) entry[1] < System.currentTimeMillis() ? null : (JsonObject) entry[0];
    }

    // ---- suggestions ----

    /** ["query", [["suggestion", 0], ...]]: titles of the data that contain the query, lower-cased. */
    private JsonArray suggestions(String query) {
        String prefix = query == null ? "" : query.toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        List<String> seen = new ArrayList<String>();
        List<JsonObject> records = new ArrayList<JsonObject>(videos.values());
        records.addAll(playlists.values());
        records.addAll(channels.values());
        for (JsonObject r : records) {
            String title = str(r, "title").toLowerCase(Locale.ROOT);
            if (!title.contains(prefix) || seen.contains(title) || seen.size() == 10) continue;
            seen.add(title);
            JsonArray entry = new JsonArray();
            entry.add(title);
            entry.add(0);
            list.add(entry);
        }
        JsonArray out = new JsonArray();
        out.add(query);
        out.add(list);
        return out;
    }

    // ---- helpers ----

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonElement at(JsonObject o, String path) {
        JsonElement e = o;
        for (String key : path.split("/")) e = e == null ? null : e.getAsJsonObject().get(key);
        return e;
    }

    private static Comparator<JsonObject> ascending(final String path) {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                JsonElement x = at(a, path), y = at(b, path);
                if (x == null || y == null) return (x == null ? 1 : 0) - (y == null ? 1 : 0);
                if (x.getAsString().matches("-?\\d+")) return Long.compare(x.getAsLong(), y.getAsLong());
                return x.getAsString().compareToIgnoreCase(y.getAsString());
            }
        };
    }

    private static Comparator<JsonObject> descending(final String path) {
        return Collections.reverseOrder(ascending(path));
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private static List<String> split(String list) {
        List<String> out = new ArrayList<String>();
        for (String s : list.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        sendText(ex, status, "application/json; charset=UTF-8", body.toString());
    }

    private static void sendText(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        if (status == 204) {
            ex.sendResponseHeaders(204, -1);
        } else {
            ex.sendResponseHeaders(status, bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
        }
        ex.close();
    }
}

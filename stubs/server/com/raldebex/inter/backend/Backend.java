/*
 * STAND-IN, not part of the app: one local server that stands in for all of the app's backend
 * servers, which no machine here reaches. Used by the tests and the start command only; the
 * app's own code is unchanged. Runs point the app's host names at 127.0.0.1 with a hosts file
 * (-Djdk.net.hosts.file=stubs/hosts) and trust the self-signed certificate made by
 * stubs/make-tls.sh (-Djavax.net.ssl.trustStore).
 *
 * HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 both serve every host, chosen by the Host
 * header. Dynamic endpoints (replies shaped for the app's parsers in service/Update*.java and
 * service/Notification.java):
 *   push-server.example       POST /gcm/register (regId, language), POST /gcm/unregister (regId)
 *   community-api.example     /secure/getCommunity [min], /secure/addCommunity, /secure/addAbuse,
 *                             /secure/notification (start-up alerts)
 *   sport-forums.appspot.com  /secure/getPolls [min], /secure/addPoll, /secure/addVote,
 *                             /secure/addAbusePoll
 *   forum-service.example     /secure/getPollComments (pollId) [min], /secure/addPollComment,
 *                             /secure/addAbusePollComment
 *   forums-host.example       /signin?account=NAME -> Set-Cookie: SACSID=token (the forum session)
 * The /secure/add* calls answer "not logged in" without a Cookie header, "user unknown" when its
 * SACSID token is not a signed-in session, "failed" when a required parameter is missing or
 * unknown, "banish" when the text holds the word "banned", otherwise "ok".
 * Every other GET is answered with the file <backend.data>/<host><path> (404 when absent).
 *
 * State (polls, comments, community posts, votes, abuse reports, sessions, push registrations)
 * lives in memory, seeded below; reset() brings it back to the seed.
 */
package com.raldebex.inter.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    private static final int PAGE = 20;
    // The community screen asks for more only past 40 rows, so its pages are longer.
    private static final int COMMUNITY_PAGE = 50;
    private static final String BANNED_WORD = "banned";
    private static final char[] PASSWORD = "changeit".toCharArray();
    // Read by the app with new Date(String), e.g. "Wed, 1 May 2024 10:00:00 GMT".
    private static final DateTimeFormatter DATE = DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneOffset.UTC);

    private static Backend running;

    static class Poll {
        String id, user, title;
        long date;
        int like, dislike, dontcare;
    }

    /** A poll comment (pollId set) or a community post (pollId null). */
    static class Post {
        String id, pollId, user, message, link;
        long date;
        boolean verified;
    }

    private final Path data;
    private final List<Poll> polls = new ArrayList<>();
    private final List<Post> comments = new ArrayList<>();
    private final List<Post> community = new ArrayList<>();
    private final List<String> abuseReports = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();      // SACSID token -> account
    private final Map<String, String> registrations = new LinkedHashMap<>(); // regId -> language
    private int nextId;

    private Backend(Path data) {
        this.data = data;
        reset();
    }

    /** Starts the servers once per JVM and returns the running instance. */
    public static synchronized Backend start() throws Exception {
        if (running == null) {
            Backend backend = new Backend(Path.of(System.getProperty("backend.data", "stubs/data")));
            backend.listen();
            running = backend;
        }
        return running;
    }

    private void listen() throws Exception {
        String keystore = System.getProperty("backend.keystore");
        if (keystore == null) {
            throw new IllegalStateException("system property backend.keystore (PKCS12 key store) is not set");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(keystore))) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            // The server's dispatcher thread takes the daemon flag of the thread that starts it;
            // starting it from a daemon thread lets the JVM exit when the tests or the app end.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        }
    }

    /** Clears all in-memory state back to the seed. */
    public synchronized void reset() {
        polls.clear();
        comments.clear();
        community.clear();
        abuseReports.clear();
        sessions.clear();
        registrations.clear();
        nextId = 1;

        Poll p1 = addPoll("nerazzurro90", "Who should start up front on Sunday?", "2024-05-01T09:00:00Z", 12, 3, 2);
        Poll p2 = addPoll("milano_blue", "Best signing of the summer?", "2024-04-28T18:30:00Z", 7, 1, 4);
        addPoll("curva_nord", "Will we win the league this year?", "2024-04-25T12:00:00Z", 20, 5, 1);
        addPost(comments, p1.id, "curva_nord", "The captain, no doubt.", null, "2024-05-01T10:15:00Z");
        addPost(comments, p1.id, "milano_blue", "Two strikers, like last week.", null, "2024-05-01T11:40:00Z");
        addPost(comments, p2.id, "nerazzurro90", "The new left back, see the highlights.",
                "http://www.feeds.example/pages/highlights.html", "2024-04-29T08:05:00Z");
        addPost(community, null, "curva_nord", "Forza Inter! Who is going to the derby?", null, "2024-05-02T08:00:00Z").verified = true;
        addPost(community, null, "milano_blue", "Great match report here", "http://www.feeds.example/pages/match-report.html", "2024-05-01T21:10:00Z");
        addPost(community, null, "nerazzurro90", "Training photos are out.", null, "2024-04-30T16:45:00Z");
    }

    private Poll addPoll(String user, String title, String date, int like, int dislike, int dontcare) {
        Poll p = new Poll();
        p.id = String.valueOf(nextId++);
        p.user = user;
        p.title = title;
        p.date = Instant.parse(date).toEpochMilli();
        p.like = like;
        p.dislike = dislike;
        p.dontcare = dontcare;
        polls.add(p);
        return p;
    }

    private Post addPost(List<Post> list, String pollId, String user, String message, String link, String date) {
        Post c = new Post();
        c.id = String.valueOf(nextId++);
        c.pollId = pollId;
        c.user = user;
        c.message = message;
        c.link = link;
        c.date = Instant.parse(date).toEpochMilli();
        list.add(c);
        return c;
    }

    // ---------------------------------------------------------------- dispatch

    private synchronized void handle(HttpExchange ex) {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "localhost" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String route = host + path;

            switch (route) {
                case "push-server.example/gcm/register":
                    if (q.get("regId") == null) {
                        send(ex, 400, "text/plain", "failed");
                    } else {
                        registrations.put(q.get("regId"), q.getOrDefault("language", ""));
                        send(ex, 200, "text/plain", "");
                    }
                    return;
                case "push-server.example/gcm/unregister":
                    registrations.remove(q.get("regId"));
                    send(ex, 200, "text/plain", "");
                    return;
                case "forums-host.example/signin":
                    signIn(ex, q.get("account"));
                    return;
                case "community-api.example/secure/notification":
                    sendXml(ex, alertsXml());
                    return;
                case "community-api.example/secure/getCommunity":
                    sendXml(ex, postsXml("communities", "community", newestFirst(community), min(q), COMMUNITY_PAGE));
                    return;
                case "sport-forums.appspot.com/secure/getPolls":
                    sendXml(ex, pollsXml(min(q)));
                    return;
                case "forum-service.example/secure/getPollComments":
                    sendXml(ex, postsXml("comments", "comment", commentsOf(q.get("pollId")), min(q), PAGE));
                    return;
                case "community-api.example/secure/addCommunity":
                case "community-api.example/secure/addAbuse":
                case "sport-forums.appspot.com/secure/addPoll":
                case "sport-forums.appspot.com/secure/addVote":
                case "sport-forums.appspot.com/secure/addAbusePoll":
                case "forum-service.example/secure/addPollComment":
                case "forum-service.example/secure/addAbusePollComment":
                    send(ex, 200, "text/plain", post(path, account(ex), q) + "\n");
                    return;
                default:
                    sendFile(ex, host, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", "failed");
            } catch (Exception ignored) {
                // the reply may already be under way
            }
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- forum sign-in and posts

    private void signIn(HttpExchange ex, String account) throws Exception {
        if (account == null || account.isBlank()) {
            send(ex, 400, "text/plain", "failed");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account);
        ex.getResponseHeaders().add("Set-Cookie", "SACSID=" + token + "; Path=/");
        send(ex, 200, "text/plain", "ok");
    }

    /** The signed-in account, "" without a cookie, null for a cookie of no known session. */
    private String account(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null || cookie.isBlank()) {
            return "";
        }
        for (String pair : cookie.split(";")) {
            String[] kv = pair.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("SACSID")) {
                return sessions.get(kv[1]);
            }
        }
        return null;
    }

    /** Answers one /secure/add* call with the first line the app's services check. */
    private String post(String path, String user, Map<String, String> q) {
        if ("".equals(user)) {
            return "not logged in";
        }
        if (user == null) {
            return "user unknown";
        }
        String text = q.getOrDefault("title", "") + q.getOrDefault("message", "");
        if (text.toLowerCase().contains(BANNED_WORD)) {
            return "banish";
        }
        long now = System.currentTimeMillis();
        String link = blankToNull(q.get("link"));
        switch (path) {
            case "/secure/addCommunity": {
                if (blankToNull(q.get("message")) == null) {
                    return "failed";
                }
                addPost(community, null, user, q.get("message"), link, Instant.ofEpochMilli(now).toString());
                return "ok";
            }
            case "/secure/addPollComment": {
                if (findPoll(q.get("pollId")) == null || blankToNull(q.get("message")) == null) {
                    return "failed";
                }
                addPost(comments, q.get("pollId"), user, q.get("message"), link, Instant.ofEpochMilli(now).toString());
                return "ok";
            }
            case "/secure/addPoll": {
                if (blankToNull(q.get("title")) == null) {
                    return "failed";
                }
                addPoll(user, q.get("title"), Instant.ofEpochMilli(now).toString(), 0, 0, 0);
                return "ok";
            }
            case "/secure/addVote": {
                Poll p = findPoll(q.get("pollId"));
                String score = q.getOrDefault("score", "");
                if (p == null) {
                    return "failed";
                }
                // 1 = I like, -1 = I dislike, 0 = I don't care
                switch (score) {
                    case "1": p.like++; break;
                    case "-1": p.dislike++; break;
                    case "0": p.dontcare++; break;
                    default: return "failed";
                }
                return "ok";
            }
            case "/secure/addAbusePoll":
                return report("poll", q.get("pollId"), findPoll(q.get("pollId")) != null, user);
            case "/secure/addAbusePollComment":
                return report("comment", q.get("pollCommentId"), findPost(comments, q.get("pollCommentId")) != null, user);
            case "/secure/addAbuse":
                return report("community", q.get("messageId"), findPost(community, q.get("messageId")) != null, user);
            default:
                return "failed";
        }
    }

    private String report(String kind, String id, boolean known, String user) {
        if (!known) {
            return "failed";
        }
        abuseReports.add(kind + " " + id + " reported by " + user);
        return "ok";
    }

    private Poll findPoll(String id) {
        return polls.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    private static Post findPost(List<Post> list, String id) {
        return list.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    // ---------------------------------------------------------------- list replies

    private List<Post> commentsOf(String pollId) {
        List<Post> list = new ArrayList<>();
        for (Post c : comments) {
            if (c.pollId.equals(pollId)) {
                list.add(c);
            }
        }
        return newestFirst(list);
    }

    private static List<Post> newestFirst(List<Post> list) {
        List<Post> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparingLong((Post p) -> p.date).reversed());
        return sorted;
    }

    /** A poll's last activity: its newest comment, or its own date when it has none. */
    private long lastComment(Poll p) {
        long last = p.date;
        for (Post c : comments) {
            if (c.pollId.equals(p.id)) {
                last = Math.max(last, c.date);
            }
        }
        return last;
    }

    private String pollsXml(int min) {
        List<Poll> sorted = new ArrayList<>(polls);
        sorted.sort(Comparator.comparingLong(this::lastComment).reversed());
        StringBuilder sb = new StringBuilder("<polls>\n");
        for (Poll p : page(sorted, min, PAGE)) {
            sb.append("<poll>")
              .append(el("id", p.id)).append(el("user", p.user)).append(el("title", p.title))
              .append(el("date", DATE.format(Instant.ofEpochMilli(p.date))))
              .append(el("lastComment", DATE.format(Instant.ofEpochMilli(lastComment(p)))))
              .append(el("iLikeNum", String.valueOf(p.like)))
              .append(el("iDislikeNum", String.valueOf(p.dislike)))
              .append(el("iDontcareNum", String.valueOf(p.dontcare)))
              .append(el("nbComments", String.valueOf(commentsOf(p.id).size())))
              .append("</poll>\n");
        }
        return sb.append("</polls>\n").toString();
    }

    private static String postsXml(String root, String tag, List<Post> list, int min, int size) {
        StringBuilder sb = new StringBuilder("<" + root + ">\n");
        for (Post c : page(list, min, size)) {
            sb.append("<").append(tag).append(">")
              .append(el("id", c.id)).append(el("user", c.user)).append(el("message", c.message))
              .append(el("date", DATE.format(Instant.ofEpochMilli(c.date))))
              .append(el("link", c.link == null ? "" : c.link));
            if (c.pollId == null) {
                sb.append(el("verifiedUser", String.valueOf(c.verified)));
            }
            sb.append("</").append(tag).append(">\n");
        }
        return sb.append("</").append(root).append(">\n").toString();
    }

    /** Start-up alerts: one plain message and one with a link (shown once each by the app). */
    private static String alertsXml() {
        return "<alerts>\n"
             + "<alert>" + el("id", "alert-welcome") + el("message", "Welcome to the Inter fan app!")
             + el("date", "Wed, 1 May 2024 08:00:00 GMT") + "</alert>\n"
             + "<alert>" + el("id", "alert-tickets") + el("message", "Derby tickets are on sale now.")
             + el("link", "http://www.feeds.example/pages/tickets.html")
             + el("date", "Thu, 2 May 2024 08:00:00 GMT") + "</alert>\n"
             + "</alerts>\n";
    }

    private static <T> List<T> page(List<T> list, int min, int size) {
        int from = Math.min(Math.max(min, 0), list.size());
        return list.subList(from, Math.min(from + size, list.size()));
    }

    private static int min(Map<String, String> q) {
        try {
            return Integer.parseInt(q.getOrDefault("min", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String el(String name, String text) {
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + escaped + "</" + name + ">";
    }

    // ---------------------------------------------------------------- plumbing

    private void sendFile(HttpExchange ex, String host, String path) throws Exception {
        Path file = data.resolve(host).resolve(path.substring(1)).normalize();
        if (!Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png"
                    : name.endsWith(".jpg") ? "image/jpeg"
                    : name.endsWith(".gif") ? "image/gif"
                    : name.endsWith(".html") ? "text/html; charset=UTF-8"
                    : name.endsWith(".json") ? "application/json"
                    : name.endsWith(".txt") ? "text/plain; charset=UTF-8"
                    : name.endsWith(".mp4") ? "video/mp4"
                    : "application/xml";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static void sendXml(HttpExchange ex, String body) throws Exception {
        send(ex, 200, "application/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws Exception {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static String blankToNull(String s) {
        return s == null || s.isBlank() ? null : s;
    }
}

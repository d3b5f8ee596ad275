// Stands in for the app's backend server, which can't be had: answers core/AppService's requests from seed.json (or a store it saved), in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Every form POST goes to /api.php and is dispatched on action and step. Files it hands out are
 * under /files/. Handlers run under one lock, the StubServer instance; a test reading data()
 * synchronizes on the server too.
 */
public class StubServer {
    public static class User { public String id, mobile, username, password, name = "", email = "", sex = "", birthDate = "", userImage, code; public boolean active = true; }
    public static class Singer { public String id, title, bio = ""; }
    public static class Album { public String id, title, singer; public List<String> music = new ArrayList<>(); }
    public static class Track { public String id, title, singer, album, lyric = "", ispodcast = "0"; public List<String> genres = new ArrayList<>(); public int play, downloads; public boolean video; }
    public static class Genre { public String id, title; }
    public static class Playlist { public String id, title, owner; public List<String> music = new ArrayList<>(); }
    public static class Category { public String id, title; public List<Playlist> playlists = new ArrayList<>(); }
    public static class News { public int newsId; public String NewsTitle, newsDesc, newsLink; }
    public static class Question { public String qid, title, q1, q2, q3, q4; public int correct; }
    /** answers: user id -> (qid -> chosen option index 0..3); scores: user id -> correct answers. */
    public static class Competition { public String id, title, detail; public List<Question> question = new ArrayList<>(); public Map<String, Map<String, Integer>> answers = new LinkedHashMap<>(); public Map<String, Integer> scores = new LinkedHashMap<>(); }
    public static class Ticket { public String mobile, title, code, date; }
    public static class BankTx { public String userid, status, refrenceId, createdAt, transactiontype, amount; }
    public static class NonBankTx { public String mobile, price, credit, datetime, endtime; }
    public static class Banner { public String title, action; }
    public static class Section { public int type; public String title = "", action = "", from; }
    public static class Comment { public int id; public String userid, itemid, type, comment, servertime; }
    public static class Download { public String userid, musicid, time; }

    /** The whole store: seed data, then what requests recorded. */
    public static class Data {
        public int version, seq = 100;
        public String about, intro;
        public List<User> users = new ArrayList<>();
        public List<Singer> singers = new ArrayList<>();
        public List<Album> albums = new ArrayList<>();
        public List<Track> musics = new ArrayList<>(), videos = new ArrayList<>();
        public List<Genre> genres = new ArrayList<>();
        public List<Category> categories = new ArrayList<>();
        public List<News> news = new ArrayList<>();
        public List<Competition> competitions = new ArrayList<>();
        public List<Ticket> tickets = new ArrayList<>();
        public List<BankTx> bank = new ArrayList<>();
        public List<NonBankTx> nonbank = new ArrayList<>();
        public List<Banner> banners = new ArrayList<>();
        public List<Section> home = new ArrayList<>();
        /** User playlists; owner = user id. */
        public List<Playlist> folders = new ArrayList<>();
        /** item id -> (user id -> 1 like, -1 dislike). */
        public Map<String, Map<String, Integer>> likes = new HashMap<>();
        /** user id -> music ids, most recent first. */
        public Map<String, List<String>> history = new HashMap<>();
        public List<Download> downloads = new ArrayList<>();
        public List<Comment> comments = new ArrayList<>();
        /** type + "/" + item id -> (user id -> rate). */
        public Map<String, Map<String, Float>> ratings = new HashMap<>();
        /** mobile -> last code "sent". */
        public Map<String, String> smsCodes = new HashMap<>();
        /** uploaded file name -> bytes, served under /files/user/. */
        public Map<String, byte[]> uploads = new HashMap<>();
        /** push registrations: the form fields plus the id given. */
        public List<Map<String, String>> players = new ArrayList<>();
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The app's site, whose links the app opens itself (HomeActivity's intent filter). */
    private static final String SITE = "http://musicapp.example";
    private final HttpServer server;
    private final Data d;
    private final Random random = new Random();

    private StubServer(int port, Path data) throws IOException {
        d = GSON.fromJson(new String(Files.readAllBytes(data), UTF_8), Data.class);
        for (Track t : d.videos) t.video = true;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) {
        return start(port, Paths.get("stubs/server/seed.json"));
    }

    /** Starts from the seed, or from a store that save wrote. */
    public static StubServer start(int port, Path data) {
        try {
            return new StubServer(port, data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the store to a file that start can begin from. */
    public synchronized void save(Path file) throws IOException {
        Files.write(file, GSON.toJson(d).getBytes(UTF_8));
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String smsCode(String mobile) {
        return d.smsCodes.get(mobile);
    }

    /** The live store. Read it inside synchronized (server) { ... }. */
    public Data data() {
        return d;
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8765).address());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                route(ex, ex.getRequestURI().getPath(), body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, byte[] body) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1), id = name.replaceFirst("(-0)?\\.[a-z0-9]+$", "");
        Track t = track(id);
        if (path.equals("/api.php")) {
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> f = new LinkedHashMap<>();
            byte[] file = ct != null && ct.startsWith("multipart/") ? multipart(body, ct, f) : null;
            if (file == null) f = form(new String(body, UTF_8));
            int[] status = {200};
            Object reply = f.getOrDefault("key", "").isEmpty() ? err("error_key", status, 403) : api(f, file, status);
            send(ex, status[0], "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF_8));
        } else if (path.equals("/version.php")) {
            send(ex, 200, "application/json", String.valueOf(d.version).getBytes(UTF_8));
        } else if (path.equals("/players")) {
            Map<String, String> f = form(new String(body, UTF_8));
            f.put("id", UUID.randomUUID().toString());
            d.players.add(f);
            send(ex, 200, "application/json", GSON.toJson(m("success", true, "id", f.get("id"))).getBytes(UTF_8));
        } else if (path.equals("/pay")) {
            send(ex, 200, "text/html; charset=utf-8", "<html><body dir=\"rtl\"><p>پرداخت انجام نشد.</p></body></html>".getBytes(UTF_8));
        } else if (path.startsWith("/files/img/") && name.endsWith(".png")) {
            send(ex, 200, "image/png", png(name));
        } else if (path.startsWith("/files/user/") && d.uploads.containsKey(name)) {
            send(ex, 200, "image/jpeg", d.uploads.get(name));
        } else if (path.startsWith("/files/audio/") && name.endsWith(".mp3") && t != null && !t.video) {
            send(ex, 200, "audio/mpeg", mp3());
        } else if (path.startsWith("/files/video/") && name.endsWith(".m3u8") && t != null && t.video) {
            String hls = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:1.0,\n"
                    + address() + "/files/video/" + id + "-0.ts\n#EXT-X-ENDLIST\n";
            send(ex, 200, "application/vnd.apple.mpegurl", hls.getBytes(UTF_8));
        } else if (path.startsWith("/files/video/") && name.endsWith("-0.ts") && t != null && t.video) {
            send(ex, 200, "video/mp2t", ts());
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> f = new LinkedHashMap<>();
        for (String p : s.split("&")) {
            int i = p.indexOf('=');
            if (!p.isEmpty()) f.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return f;
    }

    /** Puts the text parts into f and returns the bytes of the file part (null if none). */
    private static byte[] multipart(byte[] body, String ct, Map<String, String> f) {
        String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
        byte[] file = null;
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!n.find()) continue;
            String value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, h).contains("filename=")) file = value.getBytes(ISO_8859_1);
            else f.put(n.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
        }
        return file;
    }

    // ---------------------------------------------------------------- API

    private Object api(Map<String, String> f, byte[] file, int[] status) {
        String action = f.getOrDefault("action", ""), step = f.getOrDefault("step", ""), uid = f.getOrDefault("userid", ""), id = f.get("id");
        User user = user(uid);
        switch (action) {
            case "newhomepage":
                return m("error", 0, "result", home(uid));
            case "genre": {
                List<Object> l = new ArrayList<>();
                for (Genre g : d.genres) l.add(item(g.id, g.title, "genre", null));
                return ok(l);
            }
            case "search":
            case "completed_search":
                return ok(page(search(f.getOrDefault("type", ""), id, f.getOrDefault("title", "")), f));
            case "singer": {
                if (step.equals("list")) {
                    List<Singer> l = new ArrayList<>(d.singers);
                    l.sort((a, b) -> a.title.compareTo(b.title));
                    List<Object> r = new ArrayList<>();
                    for (Singer s : l) r.add(item(s.id, s.title, "singer", null));
                    return m("error", 0, "result", r);
                }
                Singer s = singer(id);
                if (s == null) return err(1, status, 404);
                return m("error", 0, "result", m("music", singerTracks(s.id, d.musics), "album", singerAlbums(s.id, null)));
            }
            case "singerstep": {
                Singer s = singer(id);
                if (s == null) return err(1, status, 404);
                return m("error", 0, "result", m("singer", m("id", s.id, "title", s.title, "bio", s.bio, "image", img(s.id)),
                        "album", singerAlbums(s.id, null), "music", singerTracks(s.id, d.musics), "musicvideo", singerTracks(s.id, d.videos)));
            }
            case "news": {
                List<Object> l = new ArrayList<>();
                for (News n : d.news) l.add(m("newsId", n.newsId, "NewsTitle", n.NewsTitle, "newsDesc", n.newsDesc, "newsImage", img("N" + n.newsId), "newsLink", n.newsLink));
                return m("error", 0, "result", l);
            }
            case "album": {
                Album a = album(id);
                if (a == null) return err(1, status, 404);
                Map<String, Object> r = item(a.id, a.title, "album", a.singer);
                r.put("singer_image", img(a.singer));
                r.put("share", SITE + "/album/s/" + a.id + "/" + a.title.replace(' ', '-'));
                List<Object> music = new ArrayList<>();
                for (String mid : a.music) {
                    Track t = track(mid);
                    music.add(m("id", t.id, "title", t.title, "main_file", audio(t), "download", audio(t)));
                }
                r.put("music", music);
                List<Object> vitrin = new ArrayList<>();
                List<Object> others = singerAlbums(a.singer, a.id);
                if (!others.isEmpty()) vitrin.add(row(2, "آلبوم‌های دیگر " + name(a.singer), "singer", a.singer, others));
                List<Object> works = new ArrayList<>();
                for (Object o : singerTracks(a.singer, d.musics)) if (!a.music.contains(((Map<?, ?>) o).get("id"))) works.add(o);
                if (!works.isEmpty()) vitrin.add(row(2, "آثار دیگر " + name(a.singer), "singer", a.singer, works));
                r.put("vitrin", vitrin);
                return m("error", 0, "result", r);
            }
            case "music":
            case "musicvideo": {
                Track t = track(id);
                if (t == null || t.video != action.equals("musicvideo")) return err(1, status, 404);
                return m("error", 0, "result", detail(t, uid, f.get("from"), f.get("itemid")));
            }
            case "register":
                return register(step, f.getOrDefault("mobile", ""), f.get("code"));
            case "login":
                for (User u : d.users) {
                    if (u.active && u.password != null && !u.password.isEmpty() && u.password.equals(f.get("password"))
                            && (Objects.equals(u.username, f.get("username")) || Objects.equals(u.mobile, f.get("username"))))
                        return ok(u.id);
                }
                return err("error_username_password_incorrect", status, 200);
            case "profile":
                if (user == null) return m("error", "error_user");
                if (step.equals("update")) {
                    user.sex = f.get("sex");
                    user.name = f.get("name");
                    user.email = f.get("email");
                    user.birthDate = f.get("birthDate");
                    if (f.containsKey("password")) user.password = f.get("password");
                    return ok("1");
                }
                if (step.equals("image")) {
                    if (file == null) return err("error_image", status, 200);
                    String name = user.id + "-" + (++d.seq) + ".jpg";
                    d.uploads.put(name, file);
                    user.userImage = address() + "/files/user/" + name;
                    return ok(user.userImage);
                }
                return ok(m("mobile", user.mobile, "name", user.name, "email", user.email, "sex", user.sex, "birthDate", user.birthDate, "userImage", user.userImage));
            case "comment": {
                if (user == null) return err("error_user", status, 200);
                Comment c = new Comment();
                c.id = ++d.seq;
                c.userid = uid;
                c.itemid = f.get("itemid");
                c.type = f.get("type");
                c.comment = f.get("comment");
                c.servertime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                d.comments.add(c);
                return ok(String.valueOf(c.id));
            }
            case "commentlist": {
                List<Object> l = new ArrayList<>();
                for (int i = d.comments.size() - 1; i >= 0; i--) {
                    Comment c = d.comments.get(i);
                    User u = user(c.userid);
                    if (Objects.equals(c.itemid, f.get("itemid")) && Objects.equals(c.type, f.get("type")) && u != null)
                        l.add(m("id", c.id, "name", u.name.isEmpty() ? u.username : u.name, "comment", c.comment, "image", u.userImage, "servertime", c.servertime));
                }
                return ok(l);
            }
            case "rate": {
                float rate;
                try {
                    rate = Float.parseFloat(f.get("rate"));
                } catch (RuntimeException e) {
                    return m("error", "error_rate");
                }
                if (user == null) return m("error", "error_user");
                Map<String, Float> rates = d.ratings.computeIfAbsent(f.get("type") + "/" + f.get("itemid"), k -> new LinkedHashMap<>());
                rates.put(uid, rate);
                float sum = 0;
                for (float r : rates.values()) sum += r;
                return m("error", "0", "result", sum / rates.size());
            }
            case "competition":
                return competition(step, id, user, f.get("useranswers"));
            case "about":
                return ok(d.about);
            case "intro":
                return ok(d.intro);
            case "player":
                return player(step, id, user, f, status);
            case "playlist":
                return playlist(step, uid, f);
            case "musichistory": {
                List<Object> l = new ArrayList<>();
                for (String mid : d.history.getOrDefault(uid, new ArrayList<>())) l.add(trackItem(track(mid)));
                return ok(page(l, f));
            }
            case "musicdownload": {
                if (step.equals("removesync")) {
                    d.downloads.removeIf(x -> x.userid.equals(uid) && x.musicid.equals(f.get("musicid")));
                    return ok("1");
                }
                Track t = track(f.get("musicid"));
                if (t == null) return err("error_nodata", status, 200);
                Download x = new Download();
                x.userid = uid;
                x.musicid = t.id;
                x.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                d.downloads.add(x);
                t.downloads++;
                return ok("1");
            }
            case "ticket": {
                List<Object> l = new ArrayList<>();
                for (Ticket x : d.tickets) if (x.mobile.equals(f.get("mobile"))) l.add(x);
                return ok(page(l, f));
            }
            case "nonbanktransaction": {
                List<Object> l = new ArrayList<>();
                for (NonBankTx x : d.nonbank) if (x.mobile.equals(f.get("mobile"))) l.add(m("price", x.price, "credit", x.credit, "datetime", x.datetime, "endtime", x.endtime));
                return ok(page(l, f));
            }
            case "banktransaction": {
                List<Object> l = new ArrayList<>();
                for (BankTx x : d.bank) if (x.userid.equals(uid)) l.add(m("status", x.status, "refrenceId", x.refrenceId, "createdAt", x.createdAt, "transactiontype", x.transactiontype, "amount", x.amount));
                return ok(page(l, f));
            }
            case "payment":
                return ok(address() + "/pay?userid=" + uid);
        }
        return err("error_action", status, 400);
    }

    private Object register(String step, String mobile, String code) {
        User u = null;
        for (User x : d.users) if (x.mobile.equals(mobile)) u = x;
        if (step.equals("2")) {
            if (u == null || u.code == null || !u.code.equals(code)) return m("error", "error_code_incorrect", "result", "");
            u.active = true;
            u.code = null;
            return ok(u.id);
        }
        if (mobile.isEmpty() || (step.equals("4") && u == null) || !(step.equals("1") || step.equals("4"))) return m("error", "error_mobile", "result", "0");
        if (u == null) {
            u = new User();
            u.id = "U" + (++d.seq);
            u.mobile = mobile;
            u.username = mobile;
            u.active = false;
            d.users.add(u);
        }
        u.code = String.valueOf(10000 + random.nextInt(90000));
        d.smsCodes.put(mobile, u.code);
        System.out.println("[stub server] SMS to " + mobile + ": code " + u.code);
        return ok("1");
    }

    private Object competition(String step, String id, User user, String answers) {
        if (step.equals("list")) {
            List<Object> l = new ArrayList<>();
            for (Competition c : d.competitions) l.add(item(c.id, c.title, "competition", null));
            return ok(l);
        }
        Competition c = null;
        for (Competition x : d.competitions) if (x.id.equals(id)) c = x;
        if (c == null) return m("error", "error_nodata");
        if (step.equals("competition")) {
            List<Object> q = new ArrayList<>();
            for (Question x : c.question) q.add(m("qid", x.qid, "title", x.title, "q1", x.q1, "q2", x.q2, "q3", x.q3, "q4", x.q4));
            return ok(m("image", img(c.id), "title", c.title, "detail", c.detail,
                    "participation", user != null && c.answers.containsKey(user.id) ? "1" : "0", "question", q));
        }
        if (user == null) return m("error", "ابتدا ثبت نام کنید", "result", "");
        if (c.answers.containsKey(user.id)) return m("error", "شما قبلاً در این مسابقه شرکت کرده‌اید", "result", "");
        List<Map<String, String>> list = GSON.fromJson(answers, new TypeToken<List<Map<String, String>>>() {}.getType());
        Map<String, Integer> chosen = new LinkedHashMap<>();
        int score = 0;
        for (Map<String, String> a : list) chosen.put(a.get("qid"), Integer.parseInt(a.get("switch")));
        for (Question x : c.question) if (Integer.valueOf(x.correct).equals(chosen.get(x.qid))) score++;
        c.answers.put(user.id, chosen);
        c.scores.put(user.id, score);
        return ok(String.valueOf(score));
    }

    private Object player(String step, String id, User user, Map<String, String> f, int[] status) {
        Track t = track(id);
        if (t == null) return step.startsWith("like") || step.startsWith("dlike") || step.startsWith("remove_") ? err(1, status, 404) : ok(step.equals("share") ? "" : "0");
        switch (step) {
            case "next":
            case "back":
            case "random": {
                List<String> l = context(t, f.get("from"), f.get("itemid"));
                int i = l.indexOf(t.id), n = l.size();
                if (i < 0 || n < 2) return ok("0");
                int j = step.equals("next") ? (i + 1) % n : step.equals("back") ? (i + n - 1) % n : (i + 1 + random.nextInt(n - 1)) % n;
                return ok(l.get(j));
            }
            case "share":
                return ok(t.title + " - " + name(t.singer) + "\n" + SITE + "/music/s/" + t.id + "/" + t.title.replace(' ', '-'));
            case "play":
                t.play++;
                if (user != null && !t.video) {
                    List<String> h = d.history.computeIfAbsent(user.id, k -> new ArrayList<>());
                    h.remove(t.id);
                    h.add(0, t.id);
                }
                return ok(String.valueOf(t.play));
        }
        String s = step.replace("musicvideo", "");
        if (!Arrays.asList("like", "remove_like", "dlike", "remove_dlike").contains(s) || t.video != step.endsWith("musicvideo"))
            return err(1, status, 400);
        Map<String, Integer> likes = d.likes.computeIfAbsent(t.id, k -> new HashMap<>());
        if (user != null) {
            Integer was = likes.get(user.id);
            if (s.equals("like") || s.equals("dlike")) likes.put(user.id, s.equals("like") ? 1 : -1);
            else if (Objects.equals(was, s.equals("remove_like") ? 1 : -1)) likes.remove(user.id);
        }
        return m("error", 0, "result", detail(t, user == null ? "" : user.id, null, null));
    }

    private Object playlist(String step, String uid, Map<String, String> f) {
        String itemid = f.get("itemid");
        Playlist folder = null;
        for (Playlist p : d.folders) if (p.owner.equals(uid) && (p.id.equals(itemid) || p.id.equals(f.get("folderId")))) folder = p;
        List<Object> l = new ArrayList<>();
        switch (step) {
            case "playlistCategory":
                for (Category c : d.categories) l.add(item(c.id, c.title, "admin_category_item", null));
                return ok(l);
            case "systemfolderList":
                for (Category c : d.categories)
                    if (c.id.equals(f.get("category"))) for (Playlist p : c.playlists) l.add(playlistItem(p, "admin_play_list_item"));
                return ok(l);
            case "systemMusicList":
            case "playListImage": {
                Playlist p = playlist(itemid);
                if (p == null || p.owner != null) return m("error", "error_nodata", "result", step.equals("playListImage") ? "" : l);
                if (step.equals("playListImage")) return ok(img(p.id + "-head"));
                for (String mid : p.music) l.add(trackItem(track(mid)));
                return ok(l);
            }
            case "folderList":
                for (Playlist p : d.folders) if (p.owner.equals(uid)) l.add(playlistItem(p, "user_play_list_item"));
                return ok(l);
            case "addFolder": {
                if (user(uid) == null) return m("error", "error_user", "result", "");
                Playlist p = new Playlist();
                p.id = "F" + (++d.seq);
                p.owner = uid;
                p.title = f.get("title");
                d.folders.add(p);
                return ok(p.id);
            }
        }
        if (folder == null) return m("error", "error_nodata", "result", step.equals("musicList") ? l : "");
        switch (step) {
            case "musicList":
                for (String mid : folder.music) l.add(trackItem(track(mid)));
                return ok(l);
            case "removeFolder":
                d.folders.remove(folder);
                return ok("1");
            case "addMusic":
                if (track(f.get("musicId")) == null) return m("error", "error_nodata", "result", "");
                if (folder.music.contains(f.get("musicId")) && !"1".equals(f.get("forceAdd"))) return m("error", "error_duplicate", "result", "");
                folder.music.add(f.get("musicId"));
                return ok("1");
            case "removeMusic":
                folder.music.removeIf(x -> x.equals(f.get("itemId")));
                return ok("1");
        }
        return m("error", "error_action", "result", "");
    }

    // ---------------------------------------------------------------- replies built from the store

    private Map<String, Object> detail(Track t, String uid, String from, String itemid) {
        Map<String, Object> r = trackItem(t);
        Map<String, Integer> likes = d.likes.getOrDefault(t.id, new HashMap<>());
        int like = 0, dlike = 0;
        for (int v : likes.values()) if (v > 0) like++; else dlike++;
        r.put("main_file", t.video ? address() + "/files/video/" + t.id + ".m3u8" : audio(t));
        r.put("download", r.get("main_file"));
        r.put("lyric", t.lyric);
        r.put("share", t.title + " - " + name(t.singer) + "\n" + SITE + (t.video ? "/musicvideo/v/" : "/music/s/") + t.id + "/" + t.title.replace(' ', '-'));
        r.put("like", String.valueOf(like));
        r.put("dlike", String.valueOf(dlike));
        r.put("play", String.valueOf(t.play));
        r.put("userlikestatus", Integer.valueOf(1).equals(likes.get(uid)) ? "1" : "0");
        r.put("userdlikestatus", Integer.valueOf(-1).equals(likes.get(uid)) ? "1" : "0");
        r.put("ispodcast", t.ispodcast);
        List<Object> vitrin = new ArrayList<>(), first = new ArrayList<>(), more = new ArrayList<>();
        for (String mid : context(t, from, itemid)) if (first.size() < 10) first.add(trackItem(track(mid)));
        vitrin.add(row(7, "", "", "-1", first));
        for (Object o : singerTracks(t.singer, t.video ? d.videos : d.musics)) if (!t.id.equals(((Map<?, ?>) o).get("id"))) more.add(o);
        if (!more.isEmpty()) vitrin.add(row(2, "آثار دیگر " + name(t.singer), "singer", t.singer, more));
        r.put("vitrin", vitrin);
        return r;
    }

    /** The ordered track ids a track is played among: the album or playlist named, else its album, else all of its kind. */
    private List<String> context(Track t, String from, String itemid) {
        Album a = album("album".equals(from) ? itemid : t.album);
        Playlist p = "playlist".equals(from) ? playlist(itemid) : null;
        if (p != null) return p.music;
        if (a != null) return a.music;
        List<String> l = new ArrayList<>();
        for (Track o : t.video ? d.videos : d.musics) if (o.ispodcast.equals(t.ispodcast)) l.add(o.id);
        return l;
    }

    private List<Object> home(String uid) {
        List<Object> rows = new ArrayList<>();
        for (Section s : d.home) {
            List<Object> items = new ArrayList<>();
            switch (s.from) {
                case "albums":
                    for (Album a : d.albums) items.add(item(a.id, a.title, "album", a.singer));
                    break;
                case "songs":
                case "podcasts":
                    for (Track t : d.musics) if (t.ispodcast.equals(s.from.equals("podcasts") ? "1" : "0")) items.add(trackItem(t));
                    break;
                case "popular": {
                    List<Track> l = new ArrayList<>();
                    for (Track t : d.musics) if (t.ispodcast.equals("0")) l.add(t);
                    l.sort((a, b) -> b.play - a.play);
                    for (Track t : l) items.add(trackItem(t));
                    break;
                }
                case "videos":
                    for (Track t : d.videos) items.add(trackItem(t));
                    break;
                case "recent":
                    for (String mid : d.history.getOrDefault(uid, new ArrayList<>())) items.add(trackItem(track(mid)));
                    break;
                case "singers":
                    for (Singer x : d.singers) items.add(item(x.id, x.title, "singer", null));
                    break;
                case "genres":
                    for (Genre g : d.genres) items.add(item(g.id, g.title, "genre", null));
                    break;
                case "categories":
                    for (Category c : d.categories) items.add(item(c.id, c.title, "admin_category_item", null));
                    break;
                case "playlists":
                    for (Category c : d.categories) for (Playlist p : c.playlists) items.add(playlistItem(p, "admin_play_list_item"));
                    break;
                case "banners":
                    for (Banner b : d.banners) {
                        Map<String, Object> i = item("0", b.title, b.action, null);
                        i.put("image", img("banner-" + b.action));
                        items.add(i);
                    }
                    break;
            }
            if (!items.isEmpty()) rows.add(row(s.type, s.title, s.action, "-1", items.subList(0, Math.min(10, items.size()))));
        }
        return rows;
    }

    private List<Object> search(String type, String id, String title) {
        boolean all = type.equals("search"), anyId = id == null || Arrays.asList("", "null", "0", "-1").contains(id);
        String q = type.equals("genre") && !anyId ? "" : title.trim().toLowerCase();
        List<Object> r = new ArrayList<>();
        if (all || type.equals("singer")) for (Singer s : d.singers) r.add(item(s.id, s.title, "singer", null));
        if (all || type.equals("album")) for (Album a : d.albums) r.add(item(a.id, a.title, "album", a.singer));
        for (Track t : d.musics) {
            boolean pod = t.ispodcast.equals("1");
            if (all || type.equals(pod ? "podcast" : "music") || (type.equals("genre") && !pod && (anyId || t.genres.contains(id)))) r.add(trackItem(t));
        }
        if (all || type.equals("musicvideo")) for (Track t : d.videos) r.add(trackItem(t));
        r.removeIf(o -> !(((Map<?, ?>) o).get("title") + " " + Objects.toString(((Map<?, ?>) o).get("singer"), "")).toLowerCase().contains(q));
        return r;
    }

    private List<Object> singerTracks(String singer, List<Track> from) {
        List<Object> l = new ArrayList<>();
        for (Track t : from) if (Objects.equals(t.singer, singer)) l.add(trackItem(t));
        return l;
    }

    private List<Object> singerAlbums(String singer, String except) {
        List<Object> l = new ArrayList<>();
        for (Album a : d.albums) if (a.singer.equals(singer) && !a.id.equals(except)) l.add(item(a.id, a.title, "album", a.singer));
        return l;
    }

    /** An ItemResultModel-shaped object; it also serves as a VitrinResultItem (id, title, action, image, singer_title). */
    private Map<String, Object> item(String id, String title, String action, String singer) {
        Map<String, Object> m = m("itemId", id, "id", id, "title", title, "image", img(id), "action", action);
        if (singer != null) {
            m.put("singer", name(singer));
            m.put("singer_title", name(singer));
        }
        return m;
    }

    private Map<String, Object> trackItem(Track t) {
        return item(t.id, t.title, t.video ? "musicvideo" : t.ispodcast.equals("1") ? "podcast" : "music", t.singer);
    }

    private Map<String, Object> playlistItem(Playlist p, String action) {
        Map<String, Object> m = item(p.id, p.title, action, null);
        if (p.owner == null) m.put("image2", img(p.id + "-head"));
        else if (!p.music.isEmpty()) m.put("image", img(p.music.get(0)));
        return m;
    }

    private static Map<String, Object> row(int type, String title, String action, String id, List<Object> items) {
        return m("type", type, "title", title, "action", action, "id", id, "items", items);
    }

    private static Map<String, Object> ok(Object result) {
        return m("error", "0", "result", result);
    }

    /** An error reply with the given error value (int-typed models get a number), sent with the given HTTP status. */
    private static Map<String, Object> err(Object error, int[] status, int http) {
        status[0] = http;
        return m("error", error, "result", error instanceof String ? "" : null);
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------- lookups

    private User user(String id) {
        for (User u : d.users) if (u.active && u.id.equals(id)) return u;
        return null;
    }

    private Track track(String id) {
        for (Track t : d.musics) if (t.id.equals(id)) return t;
        for (Track t : d.videos) if (t.id.equals(id)) return t;
        return null;
    }

    private Album album(String id) {
        for (Album a : d.albums) if (a.id.equals(id)) return a;
        return null;
    }

    private Singer singer(String id) {
        for (Singer s : d.singers) if (s.id.equals(id)) return s;
        return null;
    }

    /** A system playlist (owner null) or a user's one. */
    private Playlist playlist(String id) {
        for (Category c : d.categories) for (Playlist p : c.playlists) if (p.id.equals(id)) return p;
        for (Playlist p : d.folders) if (p.id.equals(id)) return p;
        return null;
    }

    private String name(String singer) {
        Singer s = singer(singer);
        return s == null ? "" : s.title;
    }

    // ---------------------------------------------------------------- placeholder files

    private String img(String id) {
        return address() + "/files/img/" + id + ".png";
    }

    private String audio(Track t) {
        return address() + "/files/audio/" + t.id + ".mp3";
    }

    private static <T> List<Object> page(List<T> l, Map<String, String> f) {
        int start = Math.min(l.size(), Integer.parseInt(f.getOrDefault("start", "0")));
        long end = f.containsKey("end") ? start + Long.parseLong(f.get("end")) : l.size();
        return new ArrayList<>(l.subList(start, (int) Math.min(l.size(), end)));
    }

    /** A 64x64 PNG of one colour chosen by the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.8f);
        for (int i = 0; i < 64 * 64; i++) image.setRGB(i % 64, i / 64, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** About a second of silence: 40 MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono) with empty side info. */
    private static byte[] mp3() {
        byte[] b = new byte[417 * 40];
        for (int i = 0; i < b.length; i += 417) {
            b[i] = (byte) 0xFF;
            b[i + 1] = (byte) 0xFB;
            b[i + 2] = (byte) 0x90;
            b[i + 3] = (byte) 0xC4;
        }
        return b;
    }

    /** An MPEG-TS segment holding a PAT, a PMT (one H.264 stream) and three null packets, without samples. */
    private static byte[] ts() {
        byte[] b = new byte[188 * 5];
        Arrays.fill(b, (byte) 0xFF);
        tsSection(b, 0, 0x0000, new int[]{0x00, 0xB0, 13, 0x00, 0x01, 0xC1, 0, 0, 0x00, 0x01, 0xF0, 0x00});
        tsSection(b, 188, 0x1000, new int[]{0x02, 0xB0, 18, 0x00, 0x01, 0xC1, 0, 0, 0xE1, 0x00, 0xF0, 0x00, 0x1B, 0xE1, 0x00, 0xF0, 0x00});
        for (int o = 376; o < b.length; o += 188) {
            b[o] = 0x47;
            b[o + 1] = 0x1F;
            b[o + 3] = 0x10;
        }
        return b;
    }

    private static void tsSection(byte[] b, int o, int pid, int[] section) {
        b[o] = 0x47;
        b[o + 1] = (byte) (0x40 | pid >> 8);
        b[o + 2] = (byte) pid;
        b[o + 3] = 0x10;
        b[o + 4] = 0;
        int crc = -1;
        for (int i = 0; i < section.length; i++) {
            b[o + 5 + i] = (byte) section[i];
            crc ^= section[i] << 24;
            for (int k = 0; k < 8; k++) crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        for (int k = 0; k < 4; k++) b[o + 5 + section.length + k] = (byte) (crc >>> (24 - 8 * k));
    }
}

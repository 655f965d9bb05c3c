// Stand-in for the quiz game's own server (the /global, /match and /player endpoints, the ad-zone
// files and the avatar and flag images): a small in-process HTTP server on loopback that answers
// from the data files under /server/ on the class path and from in-memory state (players,
// matches, notifications, scores). Used by the tests and the start command.
package com.teldezo.quiz.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * One synchronized instance serves every request: handle runs on daemon pool threads, merges the
 * query and the body into one form map and hands it to answer, which logs the fields and routes
 * them by path and by the method field to onGlobal, onMatch or onPlayer. Players, matches and
 * notifications live only in this object, so each start begins empty, and the test hooks read and
 * change the same state the endpoints do. A RuntimeException or JSONException while answering
 * becomes error_code 1 with null data, not an HTTP error.
 */
public class QuizServer {

    public static final String PROPERTY = "quiz.server";
    public static final String GUEST_ID = "GUEST_ID";
    private static final int PAGE_SIZE = 10;
    private static final int MATCH_SIZE = 17;
    private static final int OPEN = 0;
    private static final int COMPLETED = 1;
    private static final int CANCELLED = 2;
    private static final Pattern ZONE = Pattern.compile(".*/ads/zone/([A-Za-z0-9_-]+)");

    private static class Player {
        String id, name, avatar;
        long singleScore, challengeScore, lastSeen;
        int bestScore, winNum, tieNum, loseNum, cancelNum;
        final Set<String> devices = new LinkedHashSet<>();
        final List<long[]> scores = new ArrayList<>(); // {time ms, score} of each scored round
    }

    private static class Round {
        final String player;
        int right, score, bonus; // 0 until the round is played
        boolean stop;
        Round(String player) { this.player = player; }
    }

    private static class Match {
        String id, kind, lang; // kind: trial, single or challenge
        int type, status;
        long quizId, created, finished;
        Round round1, round2;
        JSONArray questions;
    }

    private static class Notify {
        String id, owner, who;
        int type;
        long created;
        Match match;
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    private final JSONArray languages = new JSONArray(resource("languages.json"));
    private final JSONObject money = new JSONObject(resource("money.json"));
    private final JSONArray levels = new JSONArray(resource("levels.json"));
    private final Map<String, List<JSONObject>> bank = new LinkedHashMap<>();

    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Match> matches = new LinkedHashMap<>();
    private final List<Notify> notifies = new ArrayList<>();
    private final List<Map<String, String>> requests = new ArrayList<>();
    private int matchCount, notifyCount;
    private boolean down;
    private String updateVersion = "";
    private boolean updateForce;

    private QuizServer() throws IOException, JSONException {
        JSONObject questions = new JSONObject(resource("questions.json"));
        int id = 0;
        for (Iterator<String> it = questions.keys(); it.hasNext(); ) {
            String lang = it.next();
            JSONArray rows = questions.getJSONArray(lang);
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                JSONArray q = rows.getJSONArray(i);
                list.add(obj("id", ++id, "level", q.getInt(0), "content", q.getString(1), "option_a", q.getString(2),
                        "option_b", q.getString(3), "option_c", q.getString(4), "option_d", q.getString(5)));
            }
            bank.put(lang, list);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "quiz-server");
            t.setDaemon(true);
            return t;
        });
        // Port 0 lets the system pick a free loopback port, so several servers can run side by
        // side; baseUrl is read back from the bound address.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        baseUrl = "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    /** Starts a fresh server and points the app at it (system property quiz.server). */
    public static QuizServer start() {
        try {
            QuizServer server = new QuizServer();
            server.http.start();
            // The property is set only once the server is listening; UnifiedNativeAd.getIcon in
            // these stubs reads it too, to point ad icons at /img/.
            System.setProperty(PROPERTY, server.baseUrl);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad server data", e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        // Cleared only while it still names this server, so stopping an older server leaves a
        // newer one's address in place.
        if (baseUrl.equals(System.getProperty(PROPERTY))) {
            System.clearProperty(PROPERTY);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    // ---- test hooks: plain state ----

    /** While down, every request answers HTTP 503 with an empty body. */
    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    /** What getAppConfig answers. */
    public synchronized void setUpdate(String version, boolean force) {
        updateVersion = version == null ? "" : version;
        updateForce = force;
    }

    /** Creates or updates a player as getPlayerInfo does; returns it as player(id) does. */
    public synchronized Map<String, Object> addPlayer(String id, String name, String avatar) {
        signIn(id, name, avatar);
        return player(id);
    }

    /** Records a scored single round for the player now (created if unknown), as endSingleMatch does. */
    public synchronized void addScore(String id, long score) {
        Player p = players.get(known(id));
        p.singleScore += score;
        p.scores.add(new long[]{System.currentTimeMillis(), score});
    }

    /** The form fields of each request of that method, in order. */
    public synchronized List<Map<String, String>> requests(String method) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> f : requests) {
            if (method.equals(f.get("method"))) list.add(new LinkedHashMap<>(f));
        }
        return list;
    }

    /** The player as the server answers it, plus "devices"; null when unknown. */
    public synchronized Map<String, Object> player(String id) {
        Player p = players.get(id);
        if (p == null) return null;
        Map<String, Object> map = toMap(playerJson(p));
        map.put("devices", new ArrayList<>(p.devices));
        return map;
    }

    /** The notifications of a player as getPlayerNotify answers them, newest first. */
    public synchronized List<Map<String, Object>> notifications(String id) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Notify n : notifiesOf(id)) list.add(toMap(notifyJson(n)));
        return list;
    }

    /** The kept matches in creation order, with their questions. */
    public synchronized List<Map<String, Object>> matches() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Match m : matches.values()) list.add(toMap(matchJson(m, true)));
        return list;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body;
            String type = "application/json; charset=utf-8";
            // Checked before any form is parsed, so while down no request is added to the log that
            // requests(method) reads.
            if (isDown()) {
                ex.sendResponseHeaders(503, -1);
                return;
            }
            if ("GET".equals(ex.getRequestMethod())) {
                Matcher zone = ZONE.matcher(path);
                if (zone.matches()) {
                    String text = resource("zone/" + zone.group(1) + ".json");
                    // An unknown zone still answers HTTP 200, with {"code":1} as the body.
                    body = (text != null ? text : "{\"code\":1}").getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/img/")) {
                    type = "image/png";
                    // The colour comes from the path's hashCode, so the same image path always
                    // gives the same bytes.
                    body = png(path.hashCode());
                } else {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
            } else {
                Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
                // Body fields overwrite query fields of the same name.
                form.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                body = answer(path, form).toString().getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private synchronized boolean isDown() {
        return down;
    }

    private synchronized JSONObject answer(String path, Map<String, String> f) {
        // Logged before routing, so unknown methods and calls that fail are recorded as well.
        requests.add(f);
        Object data;
        try {
            String method = value(f, "method");
            if ("/global".equals(path)) data = onGlobal(method, f);
            else if ("/match".equals(path)) data = onMatch(method, f);
            else if ("/player".equals(path)) data = onPlayer(method, f);
            else data = null;
        } catch (RuntimeException | JSONException e) {
            data = null; // a missing or malformed field
        }
        return obj("error_code", data == null ? 1 : 0, "data", data == null ? JSONObject.NULL : data);
    }

    // ---- /global ----

    private Object onGlobal(String method, Map<String, String> f) throws JSONException {
        String lang = lang(value(f, "lang"));
        JSONArray list = new JSONArray();
        switch (method) {
            case "getAppConfig":
                return obj("config", obj("update_version", updateVersion, "update_force", updateForce,
                        "update_store", "market://details?id=" + value(f, "package")));
            case "getGameLanguage":
                for (int i = 0; i < languages.length(); i++) {
                    JSONObject l = new JSONObject(languages.getJSONObject(i).toString());
                    l.put("flag", image(l.getString("flag")));
                    list.put(l);
                }
                return obj("game_language", list);
            case "getGameLevel":
                for (int i = 0; i < levels.length(); i++) {
                    JSONObject l = levels.getJSONObject(i);
                    JSONObject names = l.getJSONObject("name");
                    list.put(obj("id", l.getInt("id"), "name", names.optString(lang, names.optString(firstLang())),
                            "score_min", l.getLong("score_min"), "score_max", l.getLong("score_max")));
                }
                return obj("game_level", list);
            case "getGameMoney":
                JSONArray ladder = money.has(lang) ? money.getJSONArray(lang) : money.getJSONArray(firstLang());
                for (int i = 0; i < ladder.length(); i++) list.put(obj("num", i + 1, "money", ladder.getInt(i)));
                return obj("game_money", list);
            default:
                return null;
        }
    }

    // ---- /match ----

    private Object onMatch(String method, Map<String, String> f) throws JSONException {
        switch (method) {
            case "startTrialMatch":
                return obj("trial_match", matchJson(newMatch("trial", need(f, "guest"), null, f), true));
            case "startSingleMatch":
                return obj("single_match", matchJson(newMatch("single", need(f, "player"), null, f), true));
            case "startChallengeMatch": {
                Match m = newMatch("challenge", need(f, "player_1"), need(f, "player_2"), f);
                addNotify(m.round2.player, m.round1.player, m, 1);
                return obj("challenge_match", matchJson(m, true));
            }
            case "joinChallengeMatch": {
                Match m = find(f, "challenge");
                if (m == null || m.status == CANCELLED || !m.round1.player.equals(value(f, "player_1"))
                        || !m.round2.player.equals(value(f, "player_2"))) {
                    return null;
                }
                return obj("challenge_match", matchJson(m, true));
            }
            case "endTrialMatch":
                return end("trial_match", find(f, "trial"), need(f, "guest"), false, f);
            case "endSingleMatch":
                return end("single_match", find(f, "single"), need(f, "player"), false, f);
            case "endChallengeMatch1":
                return end("challenge_match", find(f, "challenge"), need(f, "player_1"), false, f);
            case "endChallengeMatch2":
                return end("challenge_match", find(f, "challenge"), need(f, "player_2"), true, f);
            case "cancelChallengeMatch":
                return cancel(find(f, "challenge"), need(f, "player_2"));
            case "deleteTrialMatch":
            case "deleteSingleMatch":
            case "deleteChallengeMatch":
                return delete(value(f, "match"));
            default:
                return null;
        }
    }

    private Match newMatch(String kind, String player1, String player2, Map<String, String> f) {
        Match m = new Match();
        m.quizId = ++matchCount;
        m.id = "m" + m.quizId;
        m.kind = kind;
        m.type = "challenge".equals(kind) ? 2 : 1;
        m.status = OPEN;
        m.created = now();
        m.lang = lang(value(f, "lang"));
        m.round1 = new Round(known(player1));
        m.round2 = player2 != null ? new Round(known(player2)) : null;
        List<JSONObject> pick = new ArrayList<>(bank.get(bank.containsKey(m.lang) ? m.lang : firstLang()));
        Collections.shuffle(pick);
        pick = new ArrayList<>(pick.subList(0, Math.min(MATCH_SIZE, pick.size())));
        pick.sort(Comparator.comparingInt(q -> q.optInt("level")));
        m.questions = new JSONArray(pick);
        matches.put(m.id, m);
        return m;
    }

    private Match find(Map<String, String> f, String kind) {
        Match m = matches.get(value(f, "match"));
        return m != null && m.kind.equals(kind) ? m : null;
    }

    private Object end(String key, Match m, String who, boolean second, Map<String, String> f) throws JSONException {
        Round r = m == null ? null : second ? m.round2 : m.round1;
        if (r == null || !r.player.equals(who)) return null;
        if (m.status == OPEN && !r.stop) {
            // right is clamped to 0..15 (20 becomes 15, -3 becomes 0); a missing or non-numeric
            // value throws before stop is set, so the call answers error_code 1 and the round
            // stays open.
            r.right = Math.max(0, Math.min(15, Integer.parseInt(value(f, "right"))));
            r.stop = true;
            r.score = prize(m.lang, r.right);
            r.bonus = 0;
            Player p = players.get(who);
            if (p != null && !"trial".equals(m.kind)) {
                if ("single".equals(m.kind)) p.singleScore += r.score;
                else p.challengeScore += r.score;
                p.bestScore = Math.max(p.bestScore, r.score);
                if (r.score > 0) p.scores.add(new long[]{System.currentTimeMillis(), r.score});
            }
            // A trial or single match completes on its only round; a challenge waits for both
            // rounds, and only then are results settled and the other player sent a type 2
            // notification.
            if (m.round2 == null || (m.round1.stop && m.round2.stop)) {
                m.status = COMPLETED;
                m.finished = now();
            }
            if (m.round2 != null && m.status == COMPLETED) {
                settle(m);
                Round other = second ? m.round1 : m.round2;
                addNotify(other.player, who, m, 2);
            }
        }
        return obj(key, matchJson(m, false));
    }

    /** Win, tie or lose for both players of a completed challenge, by right answers. */
    private void settle(Match m) {
        Player p1 = players.get(m.round1.player);
        Player p2 = players.get(m.round2.player);
        if (p1 == null || p2 == null) return;
        int diff = Integer.compare(m.round1.right, m.round2.right);
        if (diff == 0) {
            p1.tieNum++;
            p2.tieNum++;
        } else {
            (diff > 0 ? p1 : p2).winNum++;
            (diff > 0 ? p2 : p1).loseNum++;
        }
    }

    /** The challenged player declines an open challenge; the challenger hears of it. */
    private Object cancel(Match m, String player2) throws JSONException {
        if (m == null || (!player2.equals(m.round1.player) && !player2.equals(m.round2.player))) return null;
        if (m.status == OPEN && !m.round2.stop) {
            m.status = CANCELLED;
            m.finished = now();
            Player decliner = players.get(m.round2.player);
            if (decliner != null) decliner.cancelNum++;
            addNotify(m.round1.player, m.round2.player, m, 3);
        }
        return obj("challenge_match", matchJson(m, false));
    }

    private Object delete(String id) {
        Match m = matches.remove(id);
        if (m == null) return false;
        notifies.removeIf(n -> n.match == m);
        return true;
    }

    private void addNotify(String owner, String who, Match m, int type) {
        Notify n = new Notify();
        n.id = "n" + (++notifyCount);
        n.owner = owner;
        n.who = who;
        n.match = m;
        n.type = type;
        n.created = now();
        notifies.add(n);
    }

    private int prize(String lang, int right) {
        if (right <= 0) return 0;
        JSONArray ladder = money.optJSONArray(lang);
        if (ladder == null) ladder = money.optJSONArray(firstLang());
        // A count beyond the ladder takes its last rung: with a 15-entry ladder, right 15 reads
        // index 14.
        return ladder.optInt(Math.min(right, ladder.length()) - 1);
    }

    // ---- /player ----

    private Object onPlayer(String method, Map<String, String> f) throws JSONException {
        String id = value(f, "id");
        Player p = players.get(id);
        JSONArray list = new JSONArray();
        switch (method) {
            case "getPlayerInfo":
                p = signIn(need(f, "id"), value(f, "name"), value(f, "avatar"));
                p.lastSeen = now();
                return obj("player_info", playerJson(p));
            case "getPlayerInfos":
                for (String one : value(f, "ids").split(",")) {
                    Player q = players.get(one.trim());
                    if (q != null) list.put(playerJson(q));
                }
                return obj("player_info", list);
            case "getPlayerTopWeek":
                return obj("top_week", top(value(f, "week"), Calendar.WEEK_OF_YEAR, page(f)));
            case "getPlayerTopMonth":
                return obj("top_month", top(value(f, "month"), Calendar.MONTH, page(f)));
            case "getPlayerTopYear":
                return obj("top_year", top(value(f, "year"), -1, page(f)));
            case "getPlayerChallengeWorld":
            case "getPlayerChallengeSimilar": {
                boolean similar = "getPlayerChallengeSimilar".equals(method);
                int level = similar ? Integer.parseInt(value(f, "level")) : 0;
                List<Player> found = new ArrayList<>();
                for (Player q : players.values()) {
                    if (!similar || (level(q) == level && !q.id.equals(id))) found.add(q);
                }
                for (Player q : page(found, page(f))) list.put(playerJson(q));
                return obj("player_info", list);
            }
            case "getPlayerNotify":
                for (Notify n : page(notifiesOf(id), page(f))) list.put(notifyJson(n));
                return obj("player_notify", list);
            case "deletePlayerNotify":
                String notify = value(f, "notify");
                return notifies.removeIf(n -> n.owner.equals(id) && n.id.equals(notify));
            case "addPlayerDevice":
            case "removePlayerDevice":
                String device = value(f, "device");
                if (p == null || device.isEmpty()) return false;
                if ("addPlayerDevice".equals(method)) p.devices.add(device);
                else p.devices.remove(device);
                return true;
            case "getPlayerScoreWeek":
            case "getPlayerScoreMonth": {
                boolean week = "getPlayerScoreWeek".equals(method);
                int year = Integer.parseInt(value(f, "year"));
                Map<Integer, Long> sums = new TreeMap<>();
                for (long[] s : p == null ? new ArrayList<long[]>() : p.scores) {
                    Calendar c = calendar(s[0]);
                    if (c.get(Calendar.YEAR) != year) continue;
                    int unit = week ? c.get(Calendar.WEEK_OF_YEAR) : c.get(Calendar.MONTH) + 1;
                    sums.merge(unit, s[1], Long::sum);
                }
                for (Map.Entry<Integer, Long> e : sums.entrySet()) {
                    if (e.getValue() != 0) list.put(obj(week ? "week" : "month", e.getKey(), "score", e.getValue()));
                }
                return obj(week ? "score_week" : "score_month", list);
            }
            default:
                return null;
        }
    }

    private Player signIn(String id, String name, String avatar) {
        Player p = players.get(known(id));
        if (!name.isEmpty()) p.name = name;
        if (!avatar.isEmpty()) p.avatar = avatar;
        return p;
    }

    /** Makes sure a (non-guest) player has a record; returns the id. */
    private String known(String id) {
        if (!GUEST_ID.equals(id) && !players.containsKey(id)) {
            Player p = new Player();
            p.id = id;
            p.name = id;
            p.avatar = image("avatar-" + id);
            players.put(id, p);
        }
        return id;
    }

    /** Players with a score in the period ("W-YYYY", "M-YYYY" or "YYYY"), best first, as Friends. */
    private JSONArray top(String period, int field, int page) throws JSONException {
        String[] parts = period.split("-");
        int year = Integer.parseInt(parts[parts.length - 1]);
        int unit = field < 0 ? 0 : Integer.parseInt(parts[0]);
        List<Object[]> rows = new ArrayList<>();
        for (Player p : players.values()) {
            long sum = 0;
            for (long[] s : p.scores) {
                Calendar c = calendar(s[0]);
                int u = field < 0 ? 0 : c.get(field) + (field == Calendar.MONTH ? 1 : 0);
                // Weeks are matched against the week-based year, so a score on the last days of
                // December can count as week 1 of the next year; months and the whole year use the
                // calendar year.
                int y = field == Calendar.WEEK_OF_YEAR ? c.getWeekYear() : c.get(Calendar.YEAR);
                if (y == year && u == unit) sum += s[1];
            }
            if (sum > 0) rows.add(new Object[]{p, sum});
        }
        rows.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
        JSONArray list = new JSONArray();
        for (Object[] row : page(rows, page)) {
            Player p = (Player) row[0];
            list.put(obj("id", p.id, "name", p.name, "avatar", p.avatar, "score", row[1]));
        }
        return list;
    }

    private List<Notify> notifiesOf(String id) {
        List<Notify> list = new ArrayList<>();
        for (Notify n : notifies) {
            // Inserting at the front reverses creation order, so the newest notification comes
            // first.
            if (n.owner.equals(id)) list.add(0, n);
        }
        return list;
    }

    private int level(Player p) {
        long total = p.singleScore + p.challengeScore;
        int id = 1;
        for (int i = 0; i < levels.length(); i++) {
            JSONObject l = levels.optJSONObject(i);
            if (total >= l.optLong("score_min") && total <= l.optLong("score_max")) id = l.optInt("id");
        }
        return id;
    }

    // ---- JSON shapes ----

    private JSONObject playerJson(Player p) {
        return obj("id", p.id, "name", p.name, "avatar", p.avatar, "level", level(p), "status", 0,
                "single_score", p.singleScore, "challenge_score", p.challengeScore, "best_score", p.bestScore,
                "win_num", p.winNum, "tie_num", p.tieNum, "lose_num", p.loseNum, "cancel_num", p.cancelNum,
                "last_seen", p.lastSeen);
    }

    private JSONObject roundJson(Round r) {
        return obj("player", r.player, "right", r.right, "stop", r.stop, "score", r.score, "bonus", r.bonus);
    }

    private JSONObject matchJson(Match m, boolean withQuestions) {
        JSONObject json = obj("id", m.id, "type", m.type, "status", m.status, "created", m.created,
                "finished", m.finished, "round_1", roundJson(m.round1));
        if (m.round2 != null) put(json, "round_2", roundJson(m.round2));
        if (withQuestions) {
            put(json, "questions", obj("id", m.quizId, "created", m.created, "questions", m.questions));
        }
        return json;
    }

    private JSONObject notifyJson(Notify n) {
        return obj("id", n.id, "who", n.who, "match", n.match.id, "type", n.type, "visible", true,
                "created", n.created, "info_1", infoJson(n.match.round1.player),
                "info_2", infoJson(n.match.round2.player), "round_1", roundJson(n.match.round1),
                "round_2", roundJson(n.match.round2));
    }

    private JSONObject infoJson(String id) {
        return playerJson(players.get(known(id)));
    }

    // ---- helpers ----

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) put(json, (String) keysAndValues[i], keysAndValues[i + 1]);
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, plain(json.opt(key)));
        }
        return map;
    }

    private static Object plain(Object value) {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value == JSONObject.NULL) return null;
        if (!(value instanceof JSONArray)) return value;
        JSONArray array = (JSONArray) value;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(plain(array.opt(i)));
        return list;
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = page * PAGE_SIZE;
        // Page 0 holds the first ten; with 25 items, page 2 gives items 20 to 24, while page 3 or
        // a negative page gives an empty list.
        if (page < 0 || from >= all.size()) return new ArrayList<>();
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static int page(Map<String, String> f) {
        String page = value(f, "page");
        return page.isEmpty() ? 0 : Integer.parseInt(page);
    }

    private static String value(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null ? "" : v;
    }

    private static String need(Map<String, String> f, String key) {
        String v = value(f, key);
        // The literal text "null" counts as missing too, as does an empty value.
        if (v.isEmpty() || "null".equals(v)) throw new IllegalArgumentException("missing " + key);
        return v;
    }

    private String lang(String code) {
        return bank.containsKey(code) ? code : firstLang();
    }

    private String firstLang() {
        return languages.optJSONObject(0).optString("code");
    }

    private String image(String name) {
        return baseUrl + "/img/" + URLEncoder.encode(name, StandardCharsets.UTF_8) + ".png";
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static Calendar calendar(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return form;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String val = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(val, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String resource(String name) {
        try (InputStream in = QuizServer.class.getResourceAsStream("/server/" + name)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A 16x16 PNG of one colour taken from the seed. */
    private static byte[] png(int seed) throws IOException {
        int size = 16;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int at = y * (1 + size * 3) + 1 + x * 3;
                raw[at] = (byte) (seed >> 16);
                raw[at + 1] = (byte) (seed >> 8);
                raw[at + 2] = (byte) seed;
            }
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            z.write(raw);
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter, no interlace
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}

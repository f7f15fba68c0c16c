// Stand-in for the game's server, which is not part of this project. Runs on the JDK's HTTP server
// at 127.0.0.1, computes every reply from stubs/server/songs.json and one player's in-memory state
// (coins, cash, levels, red-pack timers, orders, lucky draw), and serves short WAV tones for the
// songs. The app reaches it through the system property sing.server (see RetrofitHttpManager).
// Start: java stubs/server/java/stubserver/GameServer.java [port]   (default 8765)
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class GameServer {

    public static final String DATA_FILE = "stubs/server/songs.json";

    private final HttpServer server;
    private final List<Map<String, Object>> songs;
    private final Map<String, Object> rules;
    private final Map<String, Object> data;
    private final Random random = new Random();

    // The player's state.
    private long coin;
    private double cash;
    private int levelsDone;              // levels finished (passed or skipped); level L = levelsDone + 1
    private boolean login;
    private String yid = "";
    private String nickName = "";
    private String master;               // bound invite code
    private int luckDrawnLevel;          // highest lucky-draw level already drawn
    private boolean noviceShown;
    private boolean questionnaireDone;
    private int videoOrders;
    private int relivesUsed;             // for the current level
    private Map<String, Object> lastResult;   // the last submitted round (question_id, passed, reward...)
    private final long[] packReadyAt;
    private final Map<String, Object[]> orders = new HashMap<>();   // task_order_num -> {amount, "coin"/"cash"}
    private final Set<String> paidOrders = new HashSet<>();
    private int orderSeq;

    private GameServer(int port) throws IOException {
        data = asMap(new Json(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).value());
        songs = list(data.get("songs"));
        rules = asMap(data.get("rules"));
        packReadyAt = new long[list(data.get("red_packs")).size()];
        long now = System.currentTimeMillis();
        for (int i = 0; i < packReadyAt.length; i++) {
            packReadyAt[i] = now + i * 10_000L;   // the first pack is ready at once, the others 10 s apart
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        GameServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Game server at " + s.getBaseUrl() + "  (app setting: -Dsing.server=" + s.getBaseUrl() + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/sing/media/") && path.endsWith(".wav")) {
                byte[] wav = media(path.substring(12, path.length() - 4));
                try {
                    send(ex, wav == null ? 404 : 200, "audio/wav", wav == null ? new byte[0] : wav);
                } catch (IOException e) {
                    // the client hung up once it had what it needed (the host reads only the header)
                }
                return;
            }
            if (path.equals("/sing/agreement/privacy.html") || path.equals("/sing/agreement/user.html")) {
                String title = path.contains("privacy") ? "隐私政策" : "用户协议";
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + title + "</h1><p>本地测试服务器提供的" + title
                        + "页面。</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String host = "http://" + ex.getRequestHeaders().getFirst("Host");
            Map<String, Object> reply;
            synchronized (this) {
                reply = route(path, p, host);
            }
            if (reply == null) {
                send(ex, 404, "text/plain", ("no such URL: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> route(String path, Map<String, String> p, String host) {
        switch (path) {
            case "/sing/navigation_config": return navigationConfig();
            case "/sing/tasks/small_list": return smallList();
            case "/sing/tasks/small_extract": return smallExtract(p);
            case "/sing/tasks/ad_reward": return adReward(p);
            case "/sing/reward/lucky_draw": return luckyDraw(p);
            case "/sing/reward/lucky_box_info": return luckyBoxInfo();
            case "/sing/game/get_question": return getQuestion(p, host);
            case "/sing/game/submit_answer": return submitAnswer(p);
            case "/sing/behaviors/config": return behaviorsConfig();
            case "/sing/behaviors/answer_summit": return answerSummit(p);
            case "/sing/behaviors/flash_coin_exchange": return flashCoinExchange(p);
            case "/sing/user/info": return ok(userInfo());
            case "/sing/user/login": return userLogin(p);
            case "/sing/user/bind_invite": return bindInvite(p);
            case "/sing/user/withdraw": return withdraw(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- endpoints

    private Map<String, Object> navigationConfig() {
        List<Object> tabs = new ArrayList<>();
        List<Map<String, Object>> defs = list(data.get("tabs"));
        for (int i = 0; i < defs.size(); i++) {
            Map<String, Object> t = defs.get(i);
            tabs.add(obj("index", i, "forbid", levelsDone < num(t.get("min_level")) ? 1 : 0,
                    "navigation_key", t.get("key"), "navigation_name", t.get("name"),
                    "selectedRes", "", "unSelectedRes", ""));
        }
        return ok(obj("navigation_list", tabs));
    }

    private Map<String, Object> smallList() {
        List<Map<String, Object>> defs = list(data.get("red_packs"));
        List<Object> packs = new ArrayList<>();
        for (int i = 0; i < defs.size(); i++) {
            packs.add(obj("index", i, "need_time", needTime(i), "total_time", num(defs.get(i).get("total_time")),
                    "reward", num(defs.get(i).get("coin")), "reward_type", "coin"));
        }
        return ok(obj("red_envelope_list", packs));
    }

    private int needTime(int i) {
        return (int) Math.max(0, (packReadyAt[i] - System.currentTimeMillis() + 999) / 1000);
    }

    private Map<String, Object> smallExtract(Map<String, String> p) {
        int i = intParam(p, "index", -1);
        List<Map<String, Object>> defs = list(data.get("red_packs"));
        if (i < 0 || i >= defs.size()) {
            return fail(-1, "红包不存在");
        }
        if (needTime(i) > 0) {
            return fail(-1, "红包还需等待" + needTime(i) + "秒");
        }
        long reward = (long) num(defs.get(i).get("coin")) * ("1".equals(p.get("if_video")) ? 2 : 1);
        coin += reward;
        packReadyAt[i] = System.currentTimeMillis() + (long) num(defs.get(i).get("total_time")) * 1000;
        String order = newOrder(reward, "coin");
        boolean video = order != null;
        return ok(obj("reward", reward, "desc", "领取小红包",
                "dialog_info", obj("dialogType", 1, "strTitleInfo", "+" + reward + "金币", "reward_type", "coin",
                        "force_video", config("red_pack_force_video", 0),
                        "pBtnsInfo", obj("strBtnType", video ? "go_ad_reward" : "go_answer", "text", video ? "看视频翻倍" : "去猜歌赚钱")),
                "ad_reward_info", obj("ad_type", "small_red_double", "task_order_num", video ? order : "",
                        "task_level", String.valueOf(i), "question_id", "")));
    }

    /** A video order that pays amount once through ad_reward, or null when today's videos are used up. */
    private String newOrder(double amount, String type) {
        if (amount <= 0 || videoOrders >= num(rules.get("video_limit"))) {
            return null;
        }
        videoOrders++;
        String id = "o" + (++orderSeq);
        orders.put(id, new Object[]{amount, type});
        return id;
    }

    private Map<String, Object> adReward(Map<String, String> p) {
        String id = p.get("task_order_num");
        Object[] order = orders.get(id);
        if (order == null) {
            return fail(-1, "订单不存在");
        }
        if (!paidOrders.add(id)) {
            return fail(-1, "奖励已领取");
        }
        double amount = (Double) order[0];
        boolean isCash = "cash".equals(order[1]);
        if (isCash) {
            cash = round2(cash + amount);
        } else {
            coin += (long) amount;
        }
        String title = isCash ? "+" + money(amount) + "元" : "+" + (long) amount + "金币";
        return ok(obj("reward", isCash ? amount : (long) amount, "desc", "看视频奖励已到账",
                "dialog_info", obj("strTitleInfo", title, "reward_type", order[1], "force_video", 0),
                "ad_reward_info", obj("ad_type", p.get("ad_type"), "task_order_num", id, "task_level", p.get("task_level"),
                        "question_id", p.get("question_id"))));
    }

    private Map<String, Object> luckyDraw(Map<String, String> p) {
        int level = intParam(p, "level", 0);
        int every = (int) num(rules.get("luck_every"));
        if (level <= 0 || level % every != 0) {
            return fail(-1, "没有这个抽奖关卡");
        }
        if (level <= luckDrawnLevel) {
            return fail(-1, "第" + level + "关的抽奖已经抽过了");
        }
        if (levelsDone < level) {
            return fail(-1, "再闯" + (level - levelsDone) + "关即可抽奖");
        }
        List<Map<String, Object>> prizes = list(data.get("lucky_draw"));
        int total = 0;
        for (Map<String, Object> prize : prizes) {
            total += (int) num(prize.get("weight"));
        }
        int pick = random.nextInt(total), index = 0;
        while (pick >= num(prizes.get(index).get("weight"))) {
            pick -= (int) num(prizes.get(index++).get("weight"));
        }
        Map<String, Object> prize = prizes.get(index);
        double amount = num(prize.get("reward"));
        if ("cash".equals(prize.get("tx_type"))) {
            cash = round2(cash + amount);
        } else {
            coin += (long) amount;
        }
        luckDrawnLevel = level;
        return ok(obj("rotary_index", index, "next_level", level + every, "tx_type", prize.get("tx_type"),
                "reward", "cash".equals(prize.get("tx_type")) ? money(amount) : String.valueOf((long) amount)));
    }

    private Map<String, Object> luckyBoxInfo() {
        List<Object> boxes = new ArrayList<>();
        for (Map<String, Object> b : maps(data.get("lucky_boxes"))) {
            int level = (int) num(b.get("level"));
            int cashNum = (int) num(b.get("cash_num"));
            List<Object> icons = new ArrayList<>();
            for (Object prize : list(b.get("prizes"))) {
                icons.add(obj("icon", "", "name", prize));
            }
            // 0 locked, 1 open now, 2 open after a video (the bigger boxes).
            int status = levelsDone < level ? 0 : cashNum <= 1 ? 1 : 2;
            boxes.add(obj("lucky_name", b.get("name"), "game_level", level, "cash_num", cashNum, "button_status", status,
                    "lucky_info", "闯过<font color='#FFE45B'>" + level + "</font>关开启" + b.get("name") + "，有机会获得：",
                    "lucky_box_icon", icons));
        }
        return ok(obj("lucky_list", boxes));
    }

    private Map<String, Object> getQuestion(Map<String, String> p, String host) {
        int maxLevel = (int) num(rules.get("max_level"));
        if (levelsDone >= maxLevel) {
            return fail(-404, "今日关卡已全部完成");
        }
        int level = levelsDone + 1;
        if ("1".equals(p.get("is_relive")) && String.valueOf(level).equals(p.get("question_id"))) {
            relivesUsed++;
        }
        Map<String, Object> song = songFor(level);
        Map<String, Object> next = songFor(level + 1);
        int every = (int) num(rules.get("luck_every"));
        int luckLevel = luckDrawnLevel + every;
        boolean canLuck = levelsDone >= luckLevel;
        int nextLuck = canLuck ? luckLevel : (levelsDone / every + 1) * every;
        int novice = 0;
        if (!noviceShown && levelsDone >= num(rules.get("withdraw_level"))) {
            noviceShown = true;
            novice = 1;
        }
        String id = (String) song.get("id");
        return ok(obj("question_id", String.valueOf(level), "music_id", id, "music_name", song.get("title"),
                "title", "第" + level + "关", "m_type", "song", "like", 0,
                "game_level", levelsDone, "total_game_count", level,
                "can_luck", canLuck ? 1 : 0, "can_luck_level", canLuck ? luckLevel : levelsDone, "next_luck_level", nextLuck,
                "next_extract", nextExtract(),
                "lyric", song.get("lrc"), "play_time", num(song.get("play_time")),
                "play_url", host + "/sing/media/" + id + "_play.wav",
                "sing_url", host + "/sing/media/" + id + "_sing.wav",
                "first_play_url", host + "/sing/media/" + id + "_first.wav",
                "next_play_ulr", host + "/sing/media/" + next.get("id") + "_play.wav",
                "next_sing_url", host + "/sing/media/" + next.get("id") + "_sing.wav",
                "perfect", obj("score", 2, "time", num(song.get("perfect_time"))),
                "beaut", obj("score", 1, "time", num(song.get("cool_time"))),
                "show_novice_extract", novice, "show_novice_draw", 0,
                "show_novice_desc", novice == 1 ? "已闯过" + levelsDone + "关，可以提现啦" : ""));
    }

    private Map<String, Object> songFor(int level) {
        return songs.get((level - 1) % songs.size());
    }

    /** Levels left until the next withdraw level (withdraw_level, then every extract_every more). */
    private int nextExtract() {
        int first = (int) num(rules.get("withdraw_level"));
        int every = (int) num(rules.get("extract_every"));
        int target = first;
        while (target <= levelsDone) {
            target += every;
        }
        return target - levelsDone;
    }

    private Map<String, Object> submitAnswer(Map<String, String> p) {
        String qid = p.get("question_id");
        int score = intParam(p, "score", Integer.MIN_VALUE);
        if (score == -1) {
            return claim(qid);
        }
        int level = levelsDone + 1;
        if (score < -2 || score > 3 || !String.valueOf(level).equals(qid)) {
            return fail(-1, "题目不存在或已作答");
        }
        int stars = Math.max(score, 0);
        boolean passed = score != 0 || level == 1;   // the first round always pays the new-user reward
        int type;
        String rewardType = "coin";
        double reward = 0, ratio = 1, adReward = 0;
        String title = "", message = "";
        if (!passed) {
            type = 2;
        } else if (score == -2) {
            type = 1;                                 // review mode: passes without reward
        } else if (level == 1) {
            type = 4;
            rewardType = "cash";
            reward = num(rules.get("new_user_cash"));
            message = "恭喜获得" + reward + "元新人红包";
        } else if (level == num(rules.get("withdraw_level"))) {
            type = 3;
            reward = stars * num(rules.get("coin_per_star"));
            title = "恭喜闯过" + level + "关，可以提现了";
        } else if (level % num(rules.get("double_every")) == 0) {
            type = 11;
            rewardType = "cash";
            reward = round2(stars * num(rules.get("cash_per_star")));
            ratio = stars >= 3 ? 3 : stars == 2 ? 2 : 1.5;
            adReward = round2(reward * (ratio - 1));
            title = "转动指针，奖励翻倍";
        } else {
            type = 1;
            reward = stars * num(rules.get("coin_per_star"));
            title = stars == 3 ? "完美演唱，获得3颗星" : "获得" + stars + "颗星";
        }
        if ("cash".equals(rewardType)) {
            cash = round2(cash + reward);
        } else {
            coin += (long) reward;
        }
        if (type == 3) {
            message = "已可提现" + money(round2(cash + coin / num(rules.get("coin_rate")))) + "元，去我的页面提现吧";
        }
        String isRelive = !passed && relivesUsed < num(rules.get("relives")) ? "1" : "0";
        String order = newOrder(type == 11 ? adReward : reward, rewardType);
        String id = (String) songFor(level).get("id");
        if (passed) {
            levelsDone++;
            relivesUsed = 0;
        }
        lastResult = obj("reward", "cash".equals(rewardType) ? reward : (long) reward, "next_extract", nextExtract(),
                "is_relive", isRelive, "stars", stars, "passed", passed,
                "dialog_info", obj("dialogType", type, "strTitleInfo", title, "strMessageInfo", message,
                        "reward_type", rewardType, "force_video", 0, "ratio", ratio, "ad_reward", money(adReward),
                        "pBtnsInfo", obj("strBtnType", order == null ? "go_answer" : "go_ad_reward",
                                "text", type == 11 ? "领取" + money(reward) + "元" : "领取奖励")),
                "ad_reward_info", obj("ad_type", "answer_double", "task_order_num", order == null ? "" : order,
                        "task_level", String.valueOf(level), "question_id", String.valueOf(level), "music_id", id));
        return ok(lastResult);
    }

    /** score -1: the player goes on from the result. A failed level is skipped without reward. */
    private Map<String, Object> claim(String qid) {
        if (lastResult == null || !asMap(lastResult.get("ad_reward_info")).get("question_id").equals(qid)) {
            return fail(-1, "没有可领取的奖励");
        }
        Map<String, Object> reply = new LinkedHashMap<>(lastResult);
        Map<String, Object> info = new LinkedHashMap<>(asMap(reply.get("dialog_info")));
        Map<String, Object> adInfo = new LinkedHashMap<>(asMap(reply.get("ad_reward_info")));
        int level = Integer.parseInt(qid);
        boolean passed = (Boolean) lastResult.get("passed");
        if (!passed && level == levelsDone + 1) {
            levelsDone++;
            relivesUsed = 0;
        }
        // Every force_video_every-th passed level makes the player watch a video for a second reward.
        String order = null;
        if (passed && level % num(rules.get("force_video_every")) == 0) {
            order = newOrder(num(lastResult.get("reward")), (String) info.get("reward_type"));
        }
        info.put("force_video", order == null ? 0 : 1);
        if (order != null) {
            adInfo.put("task_order_num", order);
        }
        reply.put("dialog_info", info);
        reply.put("ad_reward_info", adInfo);
        reply.put("next_extract", nextExtract());
        lastResult = null;
        return ok(reply);
    }

    private Map<String, Object> behaviorsConfig() {
        boolean ended = levelsDone >= num(rules.get("max_level"));
        return ok(obj("end_text", ended ? "今日已闯过<font color='#FA6400'>" + levelsDone + "</font>关，明天再来吧" : "",
                "review_mode", config("review_mode", 0), "lucky_box_switch", config("lucky_box_switch", 1),
                "withdraw_level", num(rules.get("withdraw_level")), "can_force_close", config("can_force_close", 0),
                "reward_toast_flag", config("reward_toast_flag", 1), "guide_image_url", config("guide_image_url", ""),
                "question_list", questionnaireDone ? new ArrayList<>() : data.get("questions")));
    }

    /** A value of songs.json's "config" object, or the fallback where it has none. */
    private Object config(String key, Object fallback) {
        Map<String, Object> config = asMap(data.get("config"));
        return config != null && config.containsKey(key) ? config.get(key) : fallback;
    }

    private Map<String, Object> answerSummit(Map<String, String> p) {
        Set<Long> answered = new HashSet<>();
        try {
            for (Map<String, Object> a : maps(new Json(p.getOrDefault("answer_list", "")).value())) {
                if (!list(a.get("answer_list")).isEmpty()) {
                    answered.add((long) num(a.get("id")));
                }
            }
        } catch (RuntimeException e) {
            return fail(-1, "答案格式不正确");
        }
        for (Map<String, Object> q : maps(data.get("questions"))) {
            if (!answered.contains((long) num(q.get("id")))) {
                return fail(-1, "请回答全部问题");
            }
        }
        questionnaireDone = true;
        return ok(obj("answered", answered.size()));
    }

    private Map<String, Object> flashCoinExchange(Map<String, String> p) {
        if (!yid.equals(p.getOrDefault("yid", ""))) {
            return fail(-1, "用户不存在");
        }
        long amount = intParam(p, "amount", 0);
        if (amount <= 0 || amount % 1000 != 0) {
            return fail(-1, "兑换金币须为1000的整数倍");
        }
        if (amount > coin) {
            return fail(-1, "金币不足");
        }
        double got = round2(amount / num(rules.get("coin_rate")));
        coin -= amount;
        cash = round2(cash + got);
        return ok(obj("coin", coin, "cash", cash, "exchange_cash", got));
    }

    private Map<String, Object> userInfo() {
        return obj("yid", yid, "is_login", login ? 1 : 0, "nick_name", nickName, "head_img", "",
                "coin", coin, "cash", cash, "coin_rate", (long) num(rules.get("coin_rate")),
                "invite_code", login ? "S" + yid.substring(2) : "", "master_code", master == null ? "" : master,
                "game_level", levelsDone, "withdraw_level", num(rules.get("withdraw_level")));
    }

    private Map<String, Object> userLogin(Map<String, String> p) {
        String code = p.getOrDefault("code", "");
        if (code.isEmpty()) {
            return fail(-1, "微信授权失败");
        }
        login = true;
        yid = "wx" + String.format("%06d", Math.floorMod(code.hashCode(), 1_000_000));
        nickName = "歌友" + yid.substring(yid.length() - 4);
        return ok(userInfo());
    }

    private Map<String, Object> bindInvite(Map<String, String> p) {
        String code = p.getOrDefault("invite_code", "").trim();
        if (!login) {
            return fail(-2, "请先登录");
        }
        if (master != null) {
            return fail(-1, "已经绑定过邀请码");
        }
        if (code.equalsIgnoreCase("S" + yid.substring(2))) {
            return fail(-1, "不能填写自己的邀请码");
        }
        for (Map<String, Object> m : maps(data.get("masters"))) {
            if (code.equalsIgnoreCase((String) m.get("code"))) {
                master = (String) m.get("code");
                Map<String, Object> invite = asMap(data.get("invite"));
                return ok(obj("power", num(invite.get("power")), "money", num(invite.get("money")),
                        "master_code", master, "master_name", m.get("name"), "master_head", m.get("head"),
                        "master_money", num(m.get("money"))));
            }
        }
        return fail(-1, "邀请码不存在");
    }

    private Map<String, Object> withdraw(Map<String, String> p) {
        if (!login) {
            return fail(-2, "请先登录");
        }
        double amount;
        try {
            amount = round2(Double.parseDouble(p.getOrDefault("amount", "")));
        } catch (NumberFormatException e) {
            return fail(-1, "提现金额不正确");
        }
        int needLevel = (int) num(rules.get("withdraw_level"));
        if (amount <= 0) {
            return fail(-1, "提现金额不正确");
        }
        if (levelsDone < needLevel) {
            return fail(-1, "再闯" + (needLevel - levelsDone) + "关即可提现");
        }
        if (amount > cash) {
            return fail(-1, "余额不足");
        }
        cash = round2(cash - amount);
        return ok(obj("cash_num", money(amount), "next_level", levelsDone + nextExtract(), "title", "提现成功",
                "content", money(amount) + "元已提交，将在24小时内到账微信零钱", "btn_desc", "继续闯关", "cash", cash));
    }

    // ---------------------------------------------------------------- media

    /** A mono 8 kHz 8-bit PCM WAV tone for "<songId>_<play|sing|first>", as long as the song's play_time. */
    private byte[] media(String name) {
        int cut = name.lastIndexOf('_');
        if (cut < 0) {
            return null;
        }
        String id = name.substring(0, cut), kind = name.substring(cut + 1);
        double factor = kind.equals("play") ? 1 : kind.equals("sing") ? 1.5 : kind.equals("first") ? 2 : 0;
        for (int s = 0; s < songs.size() && factor > 0; s++) {
            if (id.equals(songs.get(s).get("id"))) {
                int rate = 8000;
                int n = (int) (num(songs.get(s).get("play_time")) * rate / 1000);
                double freq = 220 * (1 + s * 0.25) * factor;
                ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n);
                out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
                le(out, 36 + n, 4);
                out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
                le(out, 16, 4);
                le(out, 1, 2);        // PCM
                le(out, 1, 2);        // mono
                le(out, rate, 4);
                le(out, rate, 4);     // bytes per second
                le(out, 1, 2);        // block align
                le(out, 8, 2);        // bits per sample
                out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
                le(out, n, 4);
                for (int i = 0; i < n; i++) {
                    double fade = Math.min(1, Math.min(i, n - i) / 400.0);
                    out.write(128 + (int) (40 * fade * Math.sin(2 * Math.PI * freq * i / rate)));
                }
                return out.toByteArray();
            }
        }
        return null;
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((v >> (8 * i)) & 0xff);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> ok(Map<String, Object> data) {
        return obj("code", 1, "message", "ok", "data", data);
    }

    private static Map<String, Object> fail(int code, String message) {
        return obj("code", code, "message", message);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Object o) {
        return o == null ? new ArrayList<>() : (List<T>) o;
    }

    private static List<Map<String, Object>> maps(Object o) {
        return list(o);
    }

    private static double num(Object o) {
        return ((Number) o).doubleValue();
    }

    private static int intParam(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    /** Minimal JSON: parses objects, arrays, strings, numbers, booleans and null; writes maps and lists. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    skip();
                    String k = (String) value();
                    skip();
                    expect(':');
                    m.put(k, value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') {
                    throw new IllegalArgumentException("bad JSON at " + i);
                }
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') {
                    throw new IllegalArgumentException("bad JSON at " + i);
                }
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        switch (ch) {
                            case 'n': ch = '\n'; break;
                            case 't': ch = '\t'; break;
                            case 'r': ch = '\r'; break;
                            case 'b': ch = '\b'; break;
                            case 'f': ch = '\f'; break;
                            case 'u': ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; break;
                            default: break;
                        }
                    }
                    b.append(ch);
                }
                i++;
                return b.toString();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw new IllegalArgumentException("bad JSON at " + i);
            }
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + i);
            }
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        private static void write(Object o, StringBuilder b) {
            if (o instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(first ? "" : ",");
                    first = false;
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (o instanceof List) {
                b.append('[');
                for (int k = 0; k < ((List<?>) o).size(); k++) {
                    b.append(k == 0 ? "" : ",");
                    write(((List<?>) o).get(k), b);
                }
                b.append(']');
            } else if (o instanceof String) {
                b.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c == '\n') {
                        b.append("\\n");
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            } else if (o instanceof Double && ((Double) o) == Math.rint((Double) o) && Math.abs((Double) o) < 1e15) {
                b.append((long) (double) (Double) o);
            } else {
                b.append(o);
            }
        }
    }
}

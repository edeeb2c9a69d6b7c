/* Part of the app's backend stand-in (stubs/server): the in-memory state, the data file loading, and the
 * shared views (BaseUser, News, Comment) that several domains answer with. Callers hold the Store's lock. */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    static final long QUESTION = 1012001, WISH = 1012002, TALK = 1012004, ADVISORY = 1012012, HELPER = 1005002;

    static final class User {
        long id, userType;
        String account, phone, pwd, nameNick, desc, photoUrl, tags, job, highSch, juniorSch, primarySch, university;
        String wxOpenId, wxNick, reportUrl, pushId, regTime;
        int gender, isAdvisor, reportState, talkNum;
        double talkSum;
        JsonObject advisor;               // advisor profile (data file): gender, workYear, city, ..., categories
        transient TreeSet<LocalDate> loginDays = new TreeSet<>();
    }

    static final class Res { long id, busiType; String imgUrl, jumpUrl, desp; }

    /** Everything listed as news: articles, questions, wishes, talks, submissions, advisory questions. */
    static final class Item {
        long id, typeId, categoryId, authorId, advisorId, claimerId;
        int newsStyle, anonymous, reads, advRead, userRead = 1;
        String title, titleSub, content, outLinks, category, typeName, time, date, address;
        List<Res> res = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        boolean closed;
    }

    static final class Comment { long id, busiType, busiId, userId; String text, time; List<String> res; }

    static final class WishMsg { long id, wishId, userId, busiType; int status; String content, time; List<String> res; }

    static final class Msg { long id, toUser, fromUser, busiId, busiType; int type, isRead; String busiTypeName, title, time; }

    static final class Score { long userId, code; int score; boolean each; String name, time; }

    static final class Fav { long userId, favType, busiId; String time; }

    static final class Rule { long id, ruleType; String ruleName, name; int score; boolean each; }

    static final class Opt { long optionId; String optionName, optionContent; }

    static final class Que { long queId, queSort; int queType, score; String queContent, answer; List<Opt> options = new ArrayList<>(); }

    static final class Paper {
        long papId, videoMinute, readMinute, testMinute, courseId, categoryId;
        String papName, categoryName, point, videoUrl, author, htmlContent, analysis, testGuide;
        List<Que> questions = new ArrayList<>();
    }

    static final class Cat { long categoryId; String name; List<Paper> papers = new ArrayList<>(); }

    static final class Course { long courseId; int style; String name, desp, img; List<Cat> categories = new ArrayList<>(); }

    static final class Work { long wkId, userId, papId; String start, end; boolean done, passed; int score; Map<Long, String> answers = new LinkedHashMap<>(); }

    static final class Upload { byte[] data; String mime; }

    /** Shape of the data file. */
    static final class Seed {
        List<String> hotKeys = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Item> items = new ArrayList<>();
        List<JsonObject> ads = new ArrayList<>(), dicts = new ArrayList<>();
        List<Rule> scoreRules = new ArrayList<>();
        List<Course> courses = new ArrayList<>();
        JsonObject appVersion;
    }

    final String base;
    long seq = 1000;
    final Seed seed;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    final Map<String, String[]> smsKeys = new HashMap<>();   // key -> {mobile, code, busiType, millis}
    final Map<String, String> lastSms = new HashMap<>();      // mobile -> last code
    final Map<Long, Item> items = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final Map<Long, WishMsg> wishMsgs = new LinkedHashMap<>();
    final Map<String, Set<Long>> votes = new HashMap<>();     // "busiType:busiId" -> voters
    final List<Fav> favs = new ArrayList<>();
    final List<long[]> follows = new ArrayList<>();           // {from, to}
    final List<Msg> msgs = new ArrayList<>();
    final List<Score> scores = new ArrayList<>();
    final List<JsonObject> feedbacks = new ArrayList<>();
    final Map<String, Integer> searches = new HashMap<>();
    final Map<Long, Course> courses = new LinkedHashMap<>();
    final Map<Long, Paper> papers = new LinkedHashMap<>();
    final Map<Long, Work> works = new LinkedHashMap<>();
    final Map<String, Upload> files = new HashMap<>();
    final Set<String> upTokens = new HashSet<>();

    Store(String base) {
        this.base = base;
        String text;
        try (InputStream in = Store.class.getResourceAsStream("/server-data.json")) {
            if (in == null) throw new IllegalStateException("server-data.json is not on the class path");
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        text = text.replace("{base}", base);
        seed = new Gson().fromJson(text, Seed.class);
        // media and pages the operators would have uploaded: the data file names them under {base}files/
        Matcher m = Pattern.compile(Pattern.quote(base + "files/") + "([\\w./-]+)").matcher(text);
        while (m.find()) files.put(m.group(1), Uploads.placeholder(m.group(1)));
        for (User u : seed.users) { users.put(u.id, u); seq = Math.max(seq, u.id); }
        for (Item it : seed.items) { items.put(it.id, it); seq = Math.max(seq, it.id); }
        for (Course c : seed.courses) {
            courses.put(c.courseId, c);
            for (Cat cat : c.categories) for (Paper p : cat.papers) {
                p.courseId = c.courseId; p.categoryId = cat.categoryId; p.categoryName = cat.name;
                papers.put(p.papId, p);
            }
        }
        seq += 1000;
    }

    long next() { return ++seq; }

    static String now() { return fmt(System.currentTimeMillis()); }

    static String fmt(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis)); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        if (s != null) for (String t : s.split(",")) if (!t.trim().isEmpty()) out.add(t.trim());
        return out;
    }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    static boolean has(String text, String key) { return text != null && text.toLowerCase().contains(key.toLowerCase()); }

    /** Newest first: by time, then by id. */
    static final Comparator<Item> NEWEST = (a, b) -> {
        int c = String.valueOf(b.time).compareTo(String.valueOf(a.time));
        return c != 0 ? c : Long.compare(b.id, a.id);
    };

    // ---- lookups

    User user(long id) { return users.get(id); }

    User needUser(long id) {
        User u = users.get(id);
        if (u == null) throw new Api.Fail("用户不存在");
        return u;
    }

    Item item(long id, long typeId, String missing) {
        Item it = items.get(id);
        if (it == null || (typeId != 0 && it.typeId != typeId)) throw new Api.Fail(missing);
        return it;
    }

    User byAccount(String account) {
        if (blank(account)) return null;
        for (User u : users.values()) if (account.equals(u.phone) || account.equals(u.account)) return u;
        return null;
    }

    List<Item> itemsOf(long typeId) {
        List<Item> out = new ArrayList<>();
        for (Item it : items.values()) if (it.typeId == typeId) out.add(it);
        out.sort(NEWEST);
        return out;
    }

    static boolean isArticle(long typeId) { return typeId != QUESTION && typeId != WISH && typeId != TALK && typeId != ADVISORY; }

    // ---- votes, favourites, follows, comments

    Set<Long> voters(long busiType, long busiId) { return votes.computeIfAbsent(busiType + ":" + busiId, k -> new LinkedHashSet<>()); }

    /** Flips the user's vote and answers whether it is now set. */
    boolean toggle(long busiType, long busiId, long userId) {
        Set<Long> s = voters(busiType, busiId);
        if (s.remove(userId)) return false;
        s.add(userId);
        return true;
    }

    Fav fav(long userId, long busiId) {
        for (Fav f : favs) if (f.userId == userId && f.busiId == busiId) return f;
        return null;
    }

    int favCount(long busiId) {
        int n = 0;
        for (Fav f : favs) if (f.busiId == busiId) n++;
        return n;
    }

    boolean follows(long from, long to) {
        for (long[] f : follows) if (f[0] == from && f[1] == to) return true;
        return false;
    }

    List<User> followList(long userId, boolean fans) {
        List<User> out = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--) {
            long[] f = follows.get(i);
            if (f[fans ? 1 : 0] == userId && users.containsKey(f[fans ? 0 : 1])) out.add(users.get(f[fans ? 0 : 1]));
        }
        return out;
    }

    List<Comment> commentsOf(long busiType, long busiId) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments.values()) if (c.busiType == busiType && c.busiId == busiId) out.add(c);
        Collections.reverse(out);
        return out;
    }

    // ---- messages and scores

    void notify(long to, long from, int type, long busiId, long busiType, String what, String title) {
        if (to == 0 || to == from || !users.containsKey(to)) return;
        Msg m = new Msg();
        m.id = next(); m.toUser = to; m.fromUser = from; m.type = type; m.busiId = busiId; m.busiType = busiType;
        m.busiTypeName = what; m.title = title; m.time = now();
        msgs.add(m);
    }

    /** Adds the points of the rule with this code (ruleName) to the user, when the data file has such a rule. */
    void award(long userId, long code) {
        for (Rule r : seed.scoreRules) {
            if (String.valueOf(code).equals(r.ruleName) && users.containsKey(userId)) {
                Score s = new Score();
                s.userId = userId; s.code = code; s.score = r.score; s.each = r.each; s.name = r.name; s.time = now();
                scores.add(s);
            }
        }
    }

    /** {total, myself, each} */
    int[] points(long userId) {
        int[] p = new int[3];
        for (Score s : scores) if (s.userId == userId) { p[0] += s.score; p[s.each ? 2 : 1] += s.score; }
        return p;
    }

    // ---- shared views

    Map<String, Object> baseUser(User u) {
        if (u == null) return null;
        return map("userId", u.id, "nickName", u.nameNick, "desc", u.desc, "photoUrl", u.photoUrl, "userType", u.userType,
                "tags", split(u.tags), "isAdvisor", u.isAdvisor, "talkNum", u.talkNum,
                "talkScore", u.talkNum == 0 ? 0.0 : Math.round(u.talkSum / u.talkNum * 10) / 10.0,
                "planetIntegral", points(u.id)[0]);
    }

    List<Map<String, Object>> baseUsers(List<User> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (User u : list) out.add(baseUser(u));
        return out;
    }

    /** The author, sent with every item: the app itself hides the name of an anonymous one (isAnonymous). */
    Map<String, Object> author(Item it) {
        return baseUser(users.get(it.authorId));
    }

    List<Map<String, Object>> resList(Item it) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Res r : it.res) out.add(map("id", r.id, "imgUrl", r.imgUrl, "jumpUrl", r.jumpUrl, "busiType", r.busiType, "desp", r.desp));
        return out;
    }

    static Res res(String url, long busiType) {
        Res r = new Res();
        r.imgUrl = url; r.busiType = busiType;
        return r;
    }

    int commentCount(Item it) {
        long type = it.typeId == QUESTION ? 1013005 : it.typeId == ADVISORY ? 1013006 : 1013004;
        return commentsOf(type, it.id).size();
    }

    int claimCount(Item it) {
        int n = 0;
        for (WishMsg w : wishMsgs.values()) if (w.wishId == it.id && w.busiType == 1005100104L) n++;
        return n;
    }

    /** An item in the app's News shape; num1/num2 follow the kind (see api.md §3). */
    Map<String, Object> news(Item it, User me) {
        long meId = me == null ? 0 : me.id;
        int style = it.newsStyle, num1, num2 = commentCount(it);
        String html = it.content, typeName = it.typeName;
        if (it.typeId == QUESTION) { style = 1011005; num1 = voters(1005200104, it.id).size(); typeName = "有问必答"; }
        else if (it.typeId == WISH) { style = 1011006; num1 = voters(1005100101, it.id).size(); num2 = claimCount(it); typeName = "心愿"; }
        else if (it.typeId == TALK) { style = 1011008; num1 = voters(1005200100, it.id).size(); typeName = it.authorId == 0 ? "坐谈" : "投稿"; }
        else if (it.typeId == ADVISORY) { style = 1011005; num1 = voters(1005200107, it.id).size(); typeName = "心理咨询"; }
        else num1 = favCount(it.id);
        return map("busiId", it.id, "newsStyle", style, "typeId", it.typeId, "typeName", typeName, "title", it.title,
                "titleSub", it.titleSub, "htmlContent", html, "outLinks", it.outLinks, "pubTime", it.time,
                "num1", num1, "num2", num2, "num3", it.reads, "favStatus", fav(meId, it.id) != null ? 1 : 0,
                "isAnonymous", it.anonymous, "category", it.category, "categoryId", it.categoryId,
                "resList", resList(it), "basUserInfo", author(it));
    }

    List<Map<String, Object>> newsList(List<Item> list, User me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Item it : list) out.add(news(it, me));
        return out;
    }

    Map<String, Object> comment(Comment c, User me, long likeType) {
        Set<Long> likes = voters(likeType, c.id);
        return map("id", c.id, "baseUserInfo", baseUser(users.get(c.userId)), "comment", c.text, "pubTime", c.time,
                "resList", c.res, "busiType", c.busiType, "likeNum", likes.size(), "isLike", me != null && likes.contains(me.id) ? 1 : 0);
    }
}

/* Part of the app's backend stand-in (stubs/server): news lists and the home feed, details, read counts,
 * related news, comments, votes and likes, favourites, search and hot keys. */
package stub.server;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;

import static stub.server.Api.check;
import static stub.server.Store.*;

final class Content {
    static final long NEWS_COMMENT = 1013004, QUESTION_COMMENT = 1013005, ADVISORY_COMMENT = 1013006;
    /** Home banners (ResInfo.busiType): top, between Q&A and submissions, before 科普卫星会. */
    static final long[] HOME_BANNERS = {1004100201L, 1004100202L, 1004100206L};

    static void register() {
        Api.add("news/newsList2", Content::newsList);
        Api.add("news/newsDetail", c -> map("newsInfo", c.st.news(c.st.item(c.l("newsId"), 0, "资讯不存在"), c.me)));
        Api.add("news/addReadNum", c -> { c.st.item(c.l("newsId"), 0, "资讯不存在").reads++; return null; });
        Api.add("news/relatedNewsList", Content::related);
        Api.add("news/searchList", Content::search);
        Api.add("social/hotKey", Content::hotKey);
        Api.add("social/myFavList", Content::favList);
        Api.add("social/addFav", Content::addFav);
        Api.add("social/queInfo", c -> map("queInfo", problem(c.st, c.st.item(c.l("busiId"), QUESTION, "问答数据不存在"), c.me)));
        Api.add("social/commentList", Content::commentList);
        Api.add("social/addComment", Content::addComment);
        Api.add("social/deleteComment", Content::deleteComment);
        Api.add("social/voteBusiLog", Content::vote);
    }

    static int heat(Store st, Item it) {
        Map<String, Object> n = st.news(it, null);
        return ((Number) n.get("num1")).intValue() + ((Number) n.get("num2")).intValue() * 2 + it.reads;
    }

    static List<Item> articles(Store st, long typeId, long categoryId) {
        List<Item> out = new ArrayList<>();
        for (Item it : st.items.values())
            if (isArticle(it.typeId) && (typeId == 0 || it.typeId == typeId) && (categoryId == 0 || it.categoryId == categoryId)) out.add(it);
        out.sort(NEWEST);
        return out;
    }

    static Map<String, Object> newsList(Api.Call c) {
        Store st = c.st;
        long type = c.l("typeId");
        int select = c.i("selectType");
        if (type == 0 && select == 0) return map("dataList", home(c));
        List<Item> list;
        if (select == 4 || isArticle(type)) list = articles(st, type, c.l("categoryId"));
        else list = st.itemsOf(type);
        list.removeIf(it -> type == WISH && select == 3 && !sameCampus(st, it, c.me)
                || type == WISH && select == 1 && it.claimerId != c.me.id
                || type == TALK && select == 2 && !st.voters(1005200100, it.id).contains(c.me.id));
        if (c.i("sortType") == 1) list.sort((a, b) -> heat(st, b) - heat(st, a));
        return map("dataList", st.newsList(c.page(list), c.me));
    }

    static boolean sameCampus(Store st, Item it, User me) {
        User author = st.user(it.authorId);
        return author != null && !blank(me.university) && me.university.equals(author.university);
    }

    /** The home feed as WebHelper.buildNewsList groups it: banners, recommended articles, Q&A, talks, 科普卫星会. */
    static List<Map<String, Object>> home(Api.Call c) {
        Store st = c.st;
        List<Map<String, Object>> out = new ArrayList<>();
        if (Math.max(1, c.i("pageNum")) == 1) {
            for (long banner : HOME_BANNERS) {
                List<JsonObject> ads = new ArrayList<>();
                for (JsonObject ad : st.seed.ads) if (ad.get("busiType").getAsLong() == banner) ads.add(ad);
                if (!ads.isEmpty()) out.add(map("busiId", 0L, "newsStyle", 1011001, "typeId", 0L, "resList", ads));
            }
            for (List<Item> part : Arrays.asList(articles(st, 1012008, 0), st.itemsOf(QUESTION), st.itemsOf(TALK)))
                out.addAll(st.newsList(part.subList(0, Math.min(3, part.size())), c.me));
        }
        out.addAll(st.newsList(c.page(articles(st, 1012010, 0)), c.me));
        return out;
    }

    static Map<String, Object> related(Api.Call c) {
        Store st = c.st;
        Item q = st.item(c.l("newsId"), 0, "问答数据不存在");
        List<String> words = new ArrayList<>(q.tags);
        Map<Item, Integer> hits = new HashMap<>();
        List<Item> all = articles(st, 0, 0);
        for (Item a : all) {
            int n = 0;
            for (String w : words) if (has(a.title, w) || has(a.titleSub, w) || has(a.category, w) || has(a.content, w)) n++;
            if (n > 0) hits.put(a, n);
        }
        List<Item> list = new ArrayList<>(hits.isEmpty() ? all : hits.keySet());
        list.sort(hits.isEmpty() ? (a, b) -> b.reads - a.reads : (a, b) -> hits.get(b) - hits.get(a));
        return map("newsList", st.newsList(list.subList(0, Math.min(hits.isEmpty() ? 3 : 5, list.size())), c.me));
    }

    static Map<String, Object> search(Api.Call c) {
        Store st = c.st;
        String key = c.s("key");
        check(!blank(key), "搜索内容不能为空！");
        key = key.trim();
        st.searches.merge(key, 1, Integer::sum);
        List<Map<String, Object>> out = new ArrayList<>();
        List<Item> found = new ArrayList<>();
        for (Item it : st.items.values())
            if (it.typeId != ADVISORY && (has(it.title, key) || has(it.titleSub, key) || has(it.content, key) || has(it.category, key))) found.add(it);
        found.sort(NEWEST);
        out.addAll(st.newsList(found, c.me));
        for (User u : st.users.values())
            if (has(u.nameNick, key) || has(u.desc, key) || has(u.tags, key))
                out.add(map("busiId", u.id, "newsStyle", 1011011, "title", u.nameNick, "titleSub", u.desc, "basUserInfo", st.baseUser(u)));
        return map("dataList", c.page(out));
    }

    static Map<String, Object> hotKey(Api.Call c) {
        List<Map.Entry<String, Integer>> counted = new ArrayList<>(c.st.searches.entrySet());
        counted.sort((a, b) -> b.getValue() - a.getValue());
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Integer> e : counted) keys.add(e.getKey());
        keys.addAll(c.st.seed.hotKeys);
        return map("keys", new ArrayList<>(keys).subList(0, Math.min(8, keys.size())));
    }

    static final long[][] FAV_TYPES = {{1005300110L, 0}, {1005300112L, WISH}, {1005300114L, QUESTION}, {1005300115L, TALK}};

    static Map<String, Object> favList(Api.Call c) {
        Store st = c.st;
        long type = c.l("busiType");
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = st.favs.size() - 1; i >= 0; i--) {
            Fav f = st.favs.get(i);
            Item it = st.items.get(f.busiId);
            if (f.userId != c.me.id || it == null || type != 0 && f.favType != type) continue;
            Map<String, Object> n = st.news(it, c.me);
            n.put("date", f.time);
            out.add(n);
        }
        return map("dataList", c.page(out));
    }

    static Map<String, Object> addFav(Api.Call c) {
        Store st = c.st;
        long type = c.l("busiType");
        Long kind = null;
        for (long[] t : FAV_TYPES) if (t[0] == type) kind = t[1];
        check(kind != null, "收藏类型错误");
        Item it = st.items.get(c.l("busiId"));
        check(it != null && (kind == 0 ? isArticle(it.typeId) : it.typeId == kind), "收藏的内容不存在");
        Fav f = st.fav(c.me.id, it.id);
        if (f != null) {
            st.favs.remove(f);
            return Api.ok("取消收藏成功");
        }
        f = new Fav();
        f.userId = c.me.id; f.favType = type; f.busiId = it.id; f.time = now();
        st.favs.add(f);
        return Api.ok("收藏成功");
    }

    static Map<String, Object> problem(Store st, Item it, User me) {
        Map<String, Object> n = st.news(it, me);
        return map("busiId", it.id, "title", it.title, "content", it.content, "basUserInfo", st.author(it),
                "isAnonymous", it.anonymous, "pubTime", it.time, "tags", it.tags, "num1", n.get("num1"), "num2", n.get("num2"),
                "favStatus", n.get("favStatus"), "askStatus", st.voters(1005200104, it.id).contains(me.id) ? 1 : 0);
    }

    static long likeType(long commentType) {
        return commentType == NEWS_COMMENT ? 1005200102L : commentType == QUESTION_COMMENT ? 1005200101L : 1005200108L;
    }

    /** The item a comment of this type belongs to. */
    static Item commented(Store st, long type, long busiId) {
        check(type == NEWS_COMMENT || type == QUESTION_COMMENT || type == ADVISORY_COMMENT, "评论类型错误");
        Item it = st.items.get(busiId);
        check(it != null && (type == NEWS_COMMENT ? isArticle(it.typeId) : it.typeId == (type == QUESTION_COMMENT ? QUESTION : ADVISORY)), "评论的内容不存在");
        return it;
    }

    static Map<String, Object> commentList(Api.Call c) {
        Store st = c.st;
        long type = c.l("busiType");
        Item it = commented(st, type, c.l("busiId"));
        List<Comment> list = st.commentsOf(type, it.id);
        if (c.i("sortType") == 1) list.sort((a, b) -> st.voters(likeType(type), b.id).size() - st.voters(likeType(type), a.id).size());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Comment cm : c.page(list)) out.add(st.comment(cm, c.me, likeType(type)));
        return map("commentList", out, "total", list.size());
    }

    static Map<String, Object> addComment(Api.Call c) {
        Store st = c.st;
        long type = c.l("busiType");
        Item it = commented(st, type, c.l("busiId"));
        check(!blank(c.s("comment")), type == ADVISORY_COMMENT ? "回复内容不能为空" : "评论内容不能为空");
        if (type == ADVISORY_COMMENT) Advisory.onReply(c, it);
        Comment cm = new Comment();
        cm.id = st.next(); cm.busiType = type; cm.busiId = it.id; cm.userId = c.me.id; cm.text = c.s("comment").trim();
        cm.res = c.list("resList"); cm.time = now();
        st.comments.put(cm.id, cm);
        if (type == QUESTION_COMMENT && it.authorId != c.me.id) {
            st.notify(it.authorId, c.me.id, 1, it.id, QUESTION_COMMENT, "回答了", it.title);
            st.award(c.me.id, 100701002);
        }
        return Api.ok("评论成功！");
    }

    static Map<String, Object> deleteComment(Api.Call c) {
        Comment cm = c.st.comments.get(c.l("commentId"));
        check(cm != null, "评论不存在");
        check(cm.userId == c.me.id, "只能删除自己的评论");
        c.st.comments.remove(cm.id);
        c.st.votes.remove(likeType(cm.busiType) + ":" + cm.id);
        return Api.ok("评论删除成功");
    }

    static boolean past(String date) {
        try {
            return date != null && new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime() < System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }

    static Map<String, Object> vote(Api.Call c) {
        Store st = c.st;
        long type = c.l("busiType"), id = c.l("busiId"), me = c.me.id;
        if (type == 1005200100L) {
            Item talk = st.item(id, TALK, "坐谈不存在");
            check(!past(talk.date), "报名已截止");
            return Api.ok(st.toggle(type, id, me) ? "报名成功" : "已取消报名");
        }
        if (type == 1005200104L || type == 1005200107L) {
            st.item(id, type == 1005200104L ? QUESTION : ADVISORY, "问答数据不存在");
            return Api.ok(st.toggle(type, id, me) ? "操作成功！" : "已取消我也想问");
        }
        if (type == 1005200101L || type == 1005200102L || type == 1005200108L) {
            Comment cm = st.comments.get(id);
            check(cm != null && likeType(cm.busiType) == type, "评论不存在");
            boolean liked = st.toggle(type, id, me);
            Item it = st.items.get(cm.busiId);
            if (liked && type == 1005200101L && it != null) st.notify(cm.userId, me, 1, it.id, type, "赞了", it.title);
            return Api.ok(liked ? "谢谢支持" : "已取消点赞");
        }
        if (type == 1005200106L) {
            st.voters(type, 0).add(me);
            return Api.ok("感谢您的热心参与");
        }
        throw new Api.Fail("操作类型错误");
    }
}

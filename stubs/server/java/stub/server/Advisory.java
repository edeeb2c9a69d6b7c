/* Part of the app's backend stand-in (stubs/server): advisors (users with isAdvisor 1 and a profile from the
 * data file) and the private questions addressed to them, with replies, read flags and inbox counts. */
package stub.server;

import com.google.gson.JsonElement;

import java.util.*;

import static stub.server.Api.check;
import static stub.server.Store.*;

final class Advisory {
    static void register() {
        Api.add("advisory/advisorList", Advisory::advisorList);
        Api.add("advisory/advisorDetail", c -> map("advisor", advisor(c.st, advisorUser(c.st, c.l("userId")))));
        Api.add("advisory/advisorQueList", c -> {
            User adv = advisorUser(c.st, c.l("advUserId"));
            return map("dataList", views(c, c.page(questions(c.st, it -> it.advisorId == adv.id))));
        });
        Api.add("advisory/advProblemDetail", Advisory::detail);
        Api.add("advisory/publishAdvisory", Advisory::publish);
        Api.add("advisory/myAdvisoryList", Advisory::myList);
        Api.add("advisory/advisorRelatedList", Advisory::inbox);
    }

    static User advisorUser(Store st, long id) {
        User u = st.user(id);
        check(u != null && u.isAdvisor == 1, "咨询师不存在");
        return u;
    }

    static List<String> categories(User u) {
        List<String> out = new ArrayList<>();
        if (u.advisor != null && u.advisor.has("categories")) for (JsonElement e : u.advisor.getAsJsonArray("categories")) out.add(e.getAsString());
        return out;
    }

    static Map<String, Object> advisor(Store st, User u) {
        Map<String, Object> m = map("basUser", st.baseUser(u));
        if (u.advisor != null) u.advisor.entrySet().forEach(e -> { if (!e.getKey().equals("categories")) m.put(e.getKey(), e.getValue()); });
        return m;
    }

    static Map<String, Object> advisorList(Api.Call c) {
        List<String> wanted = split(c.s("searchTag"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (User u : c.st.users.values())
            if (u.isAdvisor == 1 && (wanted.isEmpty() || !Collections.disjoint(wanted, categories(u)))) out.add(advisor(c.st, u));
        return map("userList", c.page(out));
    }

    interface Filter { boolean keep(Item it); }

    static List<Item> questions(Store st, Filter f) {
        List<Item> out = st.itemsOf(ADVISORY);
        out.removeIf(it -> !f.keep(it));
        return out;
    }

    static Comment lastReply(Store st, Item it) {
        for (Comment cm : st.commentsOf(Content.ADVISORY_COMMENT, it.id)) if (cm.userId == it.advisorId) return cm;
        return null;
    }

    static Map<String, Object> view(Store st, Item it, User me) {
        Comment last = lastReply(st, it);
        return map("busiId", it.id, "title", it.title, "content", it.content, "basUserInfo", st.author(it),
                "isAnonymous", it.anonymous, "pubTime", it.time, "tags", it.tags, "num1", st.voters(1005200107, it.id).size(),
                "num2", st.commentCount(it), "favStatus", 0, "askStatus", st.voters(1005200107, it.id).contains(me.id) ? 1 : 0,
                "advisor", st.baseUser(st.user(it.advisorId)), "advReadStatus", it.advRead, "userReadStatus", it.userRead,
                "lastComment", last == null ? null : st.comment(last, me, 1005200108));
    }

    static List<Map<String, Object>> views(Api.Call c, List<Item> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Item it : list) out.add(view(c.st, it, c.me));
        return out;
    }

    /** Viewing clears the viewer's red dot. */
    static Map<String, Object> detail(Api.Call c) {
        Item it = c.st.item(c.l("busiId"), ADVISORY, "问答数据不存在");
        if (c.me.id == it.authorId) it.userRead = 1;
        if (c.me.id == it.advisorId) it.advRead = 1;
        return map("data", view(c.st, it, c.me));
    }

    static Map<String, Object> publish(Api.Call c) {
        long to = c.l("advisor");
        check(to != c.me.id, "自己无法咨询自己");
        check(c.me.isAdvisor != 1, "当前用户是咨询师，无法咨询其他咨询师");
        advisorUser(c.st, to);
        Item it = WishesTalks.draft(c, ADVISORY);
        it.tags = WishesTalks.tags(c);
        it.advisorId = to;
        it.advRead = 0;
        c.st.items.put(it.id, it);
        c.st.award(c.me.id, 100701007);
        return Api.ok("发布成功!");
    }

    /** A reply through social/addComment 1013006: only the advisor and the asker write; the other side gets a red dot. */
    static void onReply(Api.Call c, Item it) {
        check(c.me.id == it.advisorId || c.me.id == it.authorId, "只有咨询师和提问者可以回复");
        if (c.me.id == it.advisorId) {
            it.userRead = 0;
            c.st.notify(it.authorId, c.me.id, 0, it.id, Content.ADVISORY_COMMENT, "回复了你的咨询", it.title);
        } else {
            it.advRead = 0;
        }
    }

    static Map<String, Object> myList(Api.Call c) {
        List<Item> mine = questions(c.st, it -> it.authorId == c.me.id);
        int unread = 0;
        for (Item it : mine) if (it.userRead == 0) unread++;
        return map("dataList", views(c, c.page(mine)), "unReadNum", unread);
    }

    /** The advisor's inbox: type 0 all, 1 not replied yet; feedNum = how many wait for a reply. */
    static Map<String, Object> inbox(Api.Call c) {
        check(c.me.isAdvisor == 1, "当前用户不是咨询师");
        List<Item> all = questions(c.st, it -> it.advisorId == c.me.id), waiting = new ArrayList<>();
        for (Item it : all) if (lastReply(c.st, it) == null) waiting.add(it);
        return map("dataList", views(c, c.page(c.i("type") == 1 ? waiting : all)), "feedNum", waiting.size());
    }
}

/* Part of the app's backend stand-in (stubs/server): publishing (questions, wishes, submissions) and the
 * owner lists, wishes with their messages, claims and state rules, and talk details. */
package stub.server;

import java.util.*;

import static stub.server.Api.check;
import static stub.server.Store.*;

final class WishesTalks {
    static final long MESSAGE = 1005100103, CLAIM = 1005100104, SUPPORT = 1005100101, ACCEPT = 1005100105,
            REJECT = 1005100106, END = 1005100107, QUIT = 1005100102;
    static final int PENDING = 1, ACCEPTED = 2, REJECTED = 3, QUITTED = 4;

    static void register() {
        Api.add("publish/publishInfo", WishesTalks::publish);
        Api.add("publish/myAskList", c -> map("problemList", mine(c, QUESTION, i -> Content.problem(c.st, i, c.me))));
        Api.add("publish/myWishList", c -> map("wishList", mine(c, WISH, i -> wish(c.st, i, c.me))));
        Api.add("publish/mySeatTalkList", c -> map("talkList", mine(c, TALK, i -> map("busiId", i.id, "title", i.title,
                "date", i.date, "address", i.address, "desc", i.content, "resList", c.st.resList(i),
                "num", c.st.voters(1005200100, i.id).size()))));
        Api.add("social/wishInfo", c -> {
            Item it = c.st.item(c.l("wishId"), WISH, "心愿不存在");
            return map("wishInfo", wish(c.st, it, c.me), "supportUsers", users(c.st, c.st.voters(SUPPORT, it.id)));
        });
        Api.add("social/wishMsgList", WishesTalks::wishMsgList);
        Api.add("social/addWishMsg", WishesTalks::addWishMsg);
        Api.add("social/wishOption", WishesTalks::wishOption);
        Api.add("social/talkInfo", WishesTalks::talkInfo);
    }

    interface View { Map<String, Object> of(Item it); }

    /** The user's own items of a type (another user's anonymous ones stay hidden), newest first. */
    static List<Map<String, Object>> mine(Api.Call c, long type, View view) {
        long uid = c.uid("userId");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Item it : c.st.itemsOf(type)) if (it.authorId == uid && (it.anonymous == 0 || uid == c.me.id)) out.add(view.of(it));
        return out;
    }

    static List<Map<String, Object>> users(Store st, Collection<Long> ids) {
        List<User> list = new ArrayList<>();
        for (long id : ids) if (st.user(id) != null) list.add(st.user(id));
        return st.baseUsers(list);
    }

    /** Tags of a question or advisory: at most 3, each at most 10 characters, no repeats. */
    static List<String> tags(Api.Call c) {
        List<String> tags = new ArrayList<>();
        for (String t : c.list("tagList")) {
            if (blank(t)) continue;
            check(t.trim().length() <= 10, "标签不能超过10个字");
            check(!tags.contains(t.trim()), "标签内容已存在！");
            tags.add(t.trim());
        }
        check(tags.size() <= 3, "最多只能输入三个标签！");
        return tags;
    }

    /** Title and content checks shared by questions, submissions and advisory questions. */
    static Item draft(Api.Call c, long type) {
        String title = c.s("title"), content = c.s("content");
        check(!blank(title), type == WISH ? "请输入心愿文字" : "标题不能为空！");
        if (type != WISH) check(!blank(content), "详细描述不能为空！");
        check(content == null || content.length() <= 400, "字数不能超过400字");
        Item it = new Item();
        it.id = c.st.next();
        it.typeId = type;
        it.authorId = c.me.id;
        it.time = now();
        it.title = title.trim();
        it.content = content;
        it.anonymous = c.i("anonymous") == 1 ? 1 : 0;
        for (String url : c.list("resIds")) it.res.add(res(url, 1004100108L));
        return it;
    }

    static Map<String, Object> publish(Api.Call c) {
        long type = c.l("busiType");
        if (type == ADVISORY) return Advisory.publish(c);
        check(type == QUESTION || type == WISH || type == TALK, "不支持的发布类型");
        Item it = draft(c, type);
        if (type == QUESTION) it.tags = tags(c);
        else it.anonymous = 0;
        if (type == TALK) it.date = it.time;
        c.st.items.put(it.id, it);
        c.st.award(c.me.id, type == QUESTION ? 100701001 : type == WISH ? 100701003 : 100701005);
        return Api.ok("发布成功!");
    }

    static Map<String, Object> wish(Store st, Item it, User me) {
        Map<String, Object> n = st.news(it, me);
        return map("busiId", it.id, "title", it.title, "pubTime", it.time, "resList", n.get("resList"),
                "basUserInfo", n.get("basUserInfo"), "status", it.claimerId != 0 && it.claimerId == me.id ? 2 : 0,
                "num1", n.get("num1"), "num2", n.get("num2"), "favStatus", n.get("favStatus"));
    }

    static Map<String, Object> wishMsgList(Api.Call c) {
        Store st = c.st;
        Item it = st.item(c.l("busiId"), WISH, "心愿不存在");
        List<WishMsg> list = new ArrayList<>();
        for (WishMsg m : st.wishMsgs.values()) if (m.wishId == it.id) list.add(0, m);
        List<Map<String, Object>> out = new ArrayList<>();
        for (WishMsg m : c.page(list))
            out.add(map("busiId", m.id, "busiType", m.busiType, "content", m.content, "pubTime", m.time, "status", m.status,
                    "resList", m.res, "baseUserInfo", st.baseUser(st.user(m.userId))));
        return map("commentList", out);
    }

    static Map<String, Object> addWishMsg(Api.Call c) {
        Store st = c.st;
        long type = c.l("busiType"), me = c.me.id;
        Item it = st.item(c.l("busiId"), WISH, "心愿不存在");
        check(!it.closed, "心愿已结束");
        WishMsg m = new WishMsg();
        m.id = st.next(); m.wishId = it.id; m.userId = me; m.busiType = type; m.time = now(); m.res = c.list("resList");
        if (type == CLAIM) {
            check(it.authorId != me, "不能认领自己的心愿");
            check(it.claimerId == 0, "心愿已被认领");
            for (WishMsg w : st.wishMsgs.values())
                check(!(w.wishId == it.id && w.userId == me && w.busiType == CLAIM && w.status == PENDING), "您已申请认领，请等待心愿发布者处理");
            m.status = PENDING;
            st.notify(it.authorId, me, 2, it.id, CLAIM, "申请认领了你的心愿", it.title);
        } else if (type == MESSAGE) {
            check(me == it.authorId || me == it.claimerId, "只有心愿发布者和认领者可以留言");
            check(!blank(c.s("comment")), "文字描述不能为空！");
            m.content = c.s("comment").trim();
            st.notify(me == it.authorId ? it.claimerId : it.authorId, me, 2, it.id, MESSAGE, "给心愿留言", it.title);
        } else {
            throw new Api.Fail("留言类型错误");
        }
        st.wishMsgs.put(m.id, m);
        return Api.ok(type == CLAIM ? "申请认领成功！" : "心愿留言成功！");
    }

    static Map<String, Object> wishOption(Api.Call c) {
        Store st = c.st;
        long type = c.l("busiType"), me = c.me.id;
        if (type == ACCEPT || type == REJECT) {
            WishMsg m = st.wishMsgs.get(c.l("busiId"));
            check(m != null && m.busiType == CLAIM, "认领请求不存在");
            Item it = st.items.get(m.wishId);
            check(it.authorId == me, "只有心愿发布者可以处理认领请求");
            check(!it.closed, "心愿已结束");
            check(m.status == PENDING, "该认领请求已处理");
            if (type == ACCEPT) {
                check(it.claimerId == 0, "心愿已被认领");
                m.status = ACCEPTED;
                it.claimerId = m.userId;
                st.award(m.userId, 100701004);
            } else {
                m.status = REJECTED;
            }
            st.notify(m.userId, me, 0, it.id, CLAIM, type == ACCEPT ? "同意了你的认领请求" : "拒绝了你的认领请求", it.title);
            return Api.ok(type == ACCEPT ? "已同意认领请求" : "已拒绝认领请求");
        }
        Item it = st.item(c.l("busiId"), WISH, "心愿不存在");
        check(!it.closed, "心愿已结束");
        if (type == SUPPORT) {
            boolean on = st.toggle(SUPPORT, it.id, me);
            if (on) st.notify(it.authorId, me, 2, it.id, SUPPORT, "支持了你的心愿", it.title);
            return Api.ok(on ? "支持成功" : "已取消支持");
        }
        if (type == END) {
            check(it.authorId == me, "只有心愿发布者可以结束心愿");
            it.closed = true;
            return Api.ok("结束心愿成功");
        }
        if (type == QUIT) {
            check(it.claimerId != 0 && it.claimerId == me, "只有发布者或认领成功的用户才可以退出心愿");
            it.claimerId = 0;
            for (WishMsg m : st.wishMsgs.values()) if (m.wishId == it.id && m.userId == me && m.status == ACCEPTED) m.status = QUITTED;
            return Api.ok("退出心愿成功");
        }
        throw new Api.Fail("操作类型错误");
    }

    static Map<String, Object> talkInfo(Api.Call c) {
        Store st = c.st;
        Item it = st.item(c.l("busiId"), TALK, "坐谈不存在");
        Set<Long> signed = st.voters(1005200100, it.id);
        return map("talkObj", map("title", it.title, "desc", it.content, "date", it.date, "address", it.address,
                "num", signed.size(), "status", signed.contains(c.me.id) ? 1 : 0, "baseUserInfo", st.baseUser(st.user(it.authorId)),
                "resList", st.resList(it)), "supportUsers", users(st, signed));
    }
}

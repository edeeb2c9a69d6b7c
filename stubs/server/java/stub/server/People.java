/* Part of the app's backend stand-in (stubs/server): the follow graph, fans and following lists, people you
 * may know, the helper (答人) list and helper ratings. */
package stub.server;

import java.util.*;

import static stub.server.Api.check;
import static stub.server.Store.*;

final class People {
    static void register() {
        Api.add("social/focusOn", People::focusOn);
        Api.add("social/fansList", c -> follows(c, true));
        Api.add("social/concernedList", c -> follows(c, false));
        Api.add("social/maybeUserList", People::maybe);
        Api.add("user/mentalHelperList", People::helpers);
        Api.add("social/scoreToTalker", People::rate);
    }

    static Map<String, Object> focusOn(Api.Call c) {
        Store st = c.st;
        User u = st.needUser(c.l("userId"));
        check(u.id != c.me.id, "不能关注自己");
        boolean following = st.follows(c.me.id, u.id);
        if (c.i("status") == 1) {
            check(!following, "您已关注该用户");
            st.follows.add(new long[]{c.me.id, u.id});
            return Api.ok("关注成功!");
        }
        check(following, "您未关注该用户");
        st.follows.removeIf(f -> f[0] == c.me.id && f[1] == u.id);
        return Api.ok("取消关注成功!");
    }

    static Map<String, Object> follows(Api.Call c, boolean fans) {
        List<User> list = c.st.followList(c.st.needUser(c.uid("userId")).id, fans);
        return map("userList", c.st.baseUsers(c.page(list)), "total", list.size());
    }

    /** Users the person does not follow yet, those followed by the people they follow first. */
    static Map<String, Object> maybe(Api.Call c) {
        Store st = c.st;
        long uid = c.uid("userId");
        List<User> following = st.followList(uid, false);
        Map<User, Integer> rank = new LinkedHashMap<>();
        for (User u : st.users.values()) {
            if (u.id == uid || st.follows(uid, u.id)) continue;
            int n = 0;
            for (User f : following) if (st.follows(f.id, u.id)) n++;
            rank.put(u, n * 10 + (u.userType == HELPER || u.isAdvisor == 1 ? 1 : 0));
        }
        List<User> list = new ArrayList<>(rank.keySet());
        list.sort((a, b) -> {
            int d = rank.get(b) - rank.get(a);
            return d != 0 ? d : Long.compare(b.id, a.id);
        });
        return map("userList", st.baseUsers(c.page(list)));
    }

    /** Helpers (userType 1005002): sortType 0 newest, 1 most popular (fans, then ratings). */
    static Map<String, Object> helpers(Api.Call c) {
        Store st = c.st;
        List<User> list = new ArrayList<>();
        for (User u : st.users.values()) if (u.userType == HELPER) list.add(u);
        Collections.reverse(list);
        if (c.l("sortType") == 1)
            list.sort((a, b) -> (st.followList(b.id, true).size() * 100 + b.talkNum) - (st.followList(a.id, true).size() * 100 + a.talkNum));
        return map("userList", st.baseUsers(c.page(list)));
    }

    static Map<String, Object> rate(Api.Call c) {
        User u = c.st.needUser(c.l("userId"));
        check(u.id != c.me.id, "不能给自己评分");
        int useful = c.i("usefulScore"), warm = c.i("warmScore"), timely = c.i("timelyScore");
        for (int s : new int[]{useful, warm, timely}) check(s >= 1 && s <= 5, "请对当前谈心者进行赞赏！");
        u.talkSum += (useful + warm + timely) / 3.0;
        u.talkNum++;
        c.st.award(u.id, 100701006);
        return Api.ok("赞赏成功！");
    }
}

/* Part of the app's backend stand-in (stubs/server): app version, dictionaries, ads, the Qiniu upload token,
 * score rules, score history and rankings, feedback and reports. */
package stub.server;

import com.google.gson.JsonObject;

import java.util.*;

import static stub.server.Api.check;
import static stub.server.Store.*;

final class SystemApi {
    static void register() {
        Api.add("sys/appVer", SystemApi::appVer);
        Api.add("sys/dictList", SystemApi::dictList);
        Api.add("sys/feedbackReportStatus", c -> { c.me.reportState = 1; return null; });
        Api.add("qiniu/getQiniuToken", c -> map("qiniuToken", Uploads.newToken(c.st), "url", c.st.base + "files/"));
        Api.add("user/advList", c -> map("advList", c.st.seed.ads));
        Api.add("user/pointRuleList", SystemApi::rules);
        Api.add("user/addUserPoint", SystemApi::addPoint);
        Api.add("user/getUserScoreList", SystemApi::scoreList);
        Api.add("user/scoreRankList", SystemApi::rank);
        Api.add("user/feedback", SystemApi::feedback);
    }

    /** data only when the data file holds a newer build than the client's versionCode (verNum). */
    static Map<String, Object> appVer(Api.Call c) {
        JsonObject v = c.st.seed.appVersion;
        boolean newer = v != null && v.get("appNo").getAsLong() > c.l("verNum");
        return newer ? map("data", v) : null;
    }

    static Map<String, Object> dictList(Api.Call c) {
        List<String> gids = c.list("gids");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : c.st.seed.dicts) if (gids.isEmpty() || gids.contains(d.get("gid").getAsString())) out.add(d);
        return map("dataList", out);
    }

    static Map<String, Object> rules(Api.Call c) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Rule r : c.st.seed.scoreRules) out.add(map("id", r.id, "ruleType", r.ruleType, "ruleName", r.ruleName, "score", r.score));
        return map("pointList", out);
    }

    /** Share rewards (rules of ruleType 21) for the token user. */
    static Map<String, Object> addPoint(Api.Call c) {
        check(c.uid("userId") == c.me.id, "无权操作");
        boolean found = false;
        for (Rule r : c.st.seed.scoreRules) found |= r.ruleType == 21 && r.ruleName.equals(String.valueOf(c.l("busiType")));
        check(found, "该积分规则不存在");
        c.st.award(c.me.id, c.l("busiType"));
        return null;
    }

    static Map<String, Object> scoreList(Api.Call c) {
        Store st = c.st;
        long uid = st.needUser(c.uid("userId")).id;
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = st.scores.size() - 1; i >= 0; i--) {
            Score s = st.scores.get(i);
            if (s.userId == uid)
                out.add(map("type", 100701L, "score", s.score, "timeCreate", s.time, "busiType", s.code, "busiTypeName", s.name));
        }
        int[] p = st.points(uid);
        return map("scoreList", c.page(out), "totalScore", p[0], "myselfScore", p[1], "eachScore", p[2]);
    }

    /** rankType 0 total, 1 own actions, 2 mutual; planetIntegral carries the ranked score. */
    static Map<String, Object> rank(Api.Call c) {
        Store st = c.st;
        int kind = (int) c.l("rankType");
        check(kind >= 0 && kind <= 2, "排行类型错误");
        List<User> list = new ArrayList<>(st.users.values());
        list.sort((a, b) -> {
            int d = st.points(b.id)[kind] - st.points(a.id)[kind];
            return d != 0 ? d : Long.compare(a.id, b.id);
        });
        List<Map<String, Object>> out = new ArrayList<>();
        for (User u : c.page(list)) {
            Map<String, Object> b = st.baseUser(u);
            b.put("planetIntegral", st.points(u.id)[kind]);
            out.add(b);
        }
        return map("userList", out, "myRank", list.indexOf(c.me) + 1, "myScore", st.points(c.me.id)[kind]);
    }

    static Map<String, Object> feedback(Api.Call c) {
        long type = c.l("busiType");
        if (type == 1013003) {
            Comment cm = c.st.comments.get(c.l("busiId"));
            check(cm != null, "评论不存在");
            check(cm.userId != c.me.id, "不能举报自己的评论！");
            for (JsonObject f : c.st.feedbacks)
                check(!(f.get("busiType").getAsLong() == type && f.get("busiId").getAsLong() == cm.id && f.get("userId").getAsLong() == c.me.id), "您已举报过该评论");
        } else {
            check(type == 1013001 || type == 1013002, "反馈类型错误");
            check(!blank(c.s("comment")), "请输入反馈内容");
        }
        JsonObject f = c.q.deepCopy();
        long id = c.st.next();
        f.addProperty("fbId", id);
        f.addProperty("userId", c.me.id);
        f.addProperty("busiId", c.l("busiId"));
        f.addProperty("time", now());
        c.st.feedbacks.add(f);
        System.out.println("[feedback] " + f);
        return map("fbId", id, "rtnMsg", type == 1013003 ? "举报成功" : "意见反馈成功！");
    }
}

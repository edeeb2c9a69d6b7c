/* Part of the app's backend stand-in (stubs/server): accounts. SMS codes go to the log instead of a phone;
 * passwords are kept and compared exactly as the client sends them (its lower-case hex MD5). */
package stub.server;

import java.time.LocalDate;
import java.util.*;

import static stub.server.Api.check;
import static stub.server.Store.blank;
import static stub.server.Store.map;

final class Accounts {
    static final long REGISTER = 1002001, RESET = 1001002, CHANGE_PHONE = 1001014, WECHAT = 1003002;

    static void register() {
        Api.open("regist/verifyCodeSend", Accounts::sendCode);
        Api.open("regist/userCheck", Accounts::userCheck);
        Api.open("regist/userRegist", Accounts::userRegist);
        Api.open("regist/thirdRegist", Accounts::thirdRegist);
        Api.open("login/userLogin", Accounts::login);
        // Verified by the SMS code; the app calls it from the logged-out "forgot password" page.
        Api.open("user/userPwdReset", Accounts::pwdReset);
        Api.add("user/userPwdUpdate", Accounts::pwdUpdate);
        Api.add("user/updateMobile", Accounts::updateMobile);
        Api.add("user/bindThirdAccount", Accounts::bindThird);
        Api.add("user/unbindThirdAccount", Accounts::unbindThird);
        Api.add("user/userInfoGet", Accounts::userInfoGet);
        Api.add("user/userInfoGetByIm", c -> map("user", c.st.baseUser(c.st.needUser(c.uid("userId")))));
        Api.add("user/userUpdate", Accounts::userUpdate);
    }

    static String random() { return UUID.randomUUID().toString().replace("-", ""); }

    static void checkMobile(String mobile) { check(mobile != null && mobile.matches("1\\d{10}"), "请输入正确的手机号"); }

    static Map<String, Object> sendCode(Api.Call c) {
        String mobile = c.s("mobile");
        long type = c.l("busiType");
        checkMobile(mobile);
        boolean known = c.st.byAccount(mobile) != null;
        if (type == REGISTER) check(!known, "该手机号已注册");
        else if (type == RESET) check(known, "账号不存在！");
        else if (type == CHANGE_PHONE) check(!known, "该手机号已被其他账号使用");
        else throw new Api.Fail("验证码类型错误");
        String code = String.format("%06d", new Random().nextInt(1000000)), key = random();
        c.st.smsKeys.put(key, new String[]{mobile, code, String.valueOf(type), String.valueOf(System.currentTimeMillis())});
        c.st.lastSms.put(mobile, code);
        System.out.println("[sms] " + mobile + " code " + code + " key " + key);
        return map("key", key, "rtnMsg", "验证码已发送");
    }

    /** Checks key + code for this mobile and purpose, then spends the key. */
    static void useCode(Api.Call c, String mobile, long type) {
        String code = c.s("code");
        String[] k = c.s("key") == null ? null : c.st.smsKeys.get(c.s("key"));
        check(!blank(code), "请输入验证码");
        check(k != null && k[0].equals(mobile) && k[2].equals(String.valueOf(type)), "请先获取短信验证码");
        check(System.currentTimeMillis() - Long.parseLong(k[3]) < 10 * 60_000L, "验证码已过期，请重新获取");
        check(k[1].equals(code.trim()), "验证码错误");
        c.st.smsKeys.remove(c.s("key"));
    }

    static Store.User newUser(Store st, String nick) {
        Store.User u = new Store.User();
        u.id = st.next();
        u.nameNick = nick;
        u.regTime = Store.now();
        st.users.put(u.id, u);
        return u;
    }

    static Map<String, Object> userCheck(Api.Call c) {
        return map("status", c.st.byAccount(c.s("account")) == null ? -1 : 1, "isCheck", 0);
    }

    static Map<String, Object> userRegist(Api.Call c) {
        String phone = c.s("account");
        checkMobile(phone);
        check(c.st.byAccount(phone) == null, "该手机号已注册");
        useCode(c, phone, REGISTER);
        Store.User u = newUser(c.st, "用户" + phone.substring(7));
        u.account = phone;
        u.phone = phone;
        u.pwd = c.s("pwd");
        return map("userObj", userInfo(c.st, u, u), "rtnMsg", "注册成功");
    }

    static Store.User byOpenId(Store st, String openId) {
        for (Store.User u : st.users.values()) if (openId.equals(u.wxOpenId)) return u;
        return null;
    }

    static Store.User wechatUser(Store st, String openId, String nick, String photo) {
        check(!blank(openId), "微信登录失败");
        Store.User u = byOpenId(st, openId);
        if (u == null) {
            u = newUser(st, blank(nick) ? "微信用户" + openId.substring(Math.max(0, openId.length() - 4)) : nick);
            u.account = openId;
            u.wxOpenId = openId;
            u.wxNick = u.nameNick;
            u.photoUrl = photo;
        }
        return u;
    }

    static Map<String, Object> thirdRegist(Api.Call c) {
        wechatUser(c.st, c.s("wxId"), c.s("nickName"), c.s("wxPhoto"));
        return null;
    }

    static Map<String, Object> login(Api.Call c) {
        Store st = c.st;
        long type = c.l("loginType");
        Store.User u;
        if (type == WECHAT) {
            u = wechatUser(st, c.s("account"), c.s("nickName"), c.s("photoUrl"));
        } else if (type == 1003001 || type == 1003003) {
            u = st.byAccount(c.s("account"));
            check(u != null, "账号不存在");
            check(u.pwd != null && u.pwd.equals(c.s("pwd")), "账号或密码错误");
        } else {
            throw new Api.Fail("不支持的登录方式");
        }
        if (c.s("pushId") != null) u.pushId = c.s("pushId");
        if (u.loginDays.add(LocalDate.now())) {
            int days = streak(u);
            st.award(u.id, days == 1 ? 100701012 : days == 2 ? 100701013 : 100701014);
        }
        String tid = random();
        st.sessions.put(tid, u.id);
        return map("tid", tid, "userSig", random(), "user", userInfo(st, u, u), "rtnMsg", "登录成功");
    }

    /** Consecutive login days up to the latest one, when that is today or yesterday. */
    static int streak(Store.User u) {
        if (u.loginDays.isEmpty() || u.loginDays.last().isBefore(LocalDate.now().minusDays(1))) return 0;
        int n = 0;
        for (LocalDate d = u.loginDays.last(); u.loginDays.contains(d); d = d.minusDays(1)) n++;
        return n;
    }

    static Map<String, Object> userInfo(Store st, Store.User u, Store.User viewer) {
        int[] p = st.points(u.id);
        boolean self = viewer != null && viewer.id == u.id;
        List<Map<String, Object>> contacts = new ArrayList<>();
        if (self && u.wxOpenId != null) contacts.add(map("accountType", WECHAT, "isCheck", true, "account", u.wxOpenId, "remark", u.wxNick));
        return map("id", u.id, "account", self ? u.account : null, "phone", self ? u.phone : null, "nameNick", u.nameNick,
                "desc", u.desc, "photoUrl", u.photoUrl, "gender", u.gender, "tags", u.tags, "job", u.job, "highSch", u.highSch,
                "juniorSch", u.juniorSch, "primarySch", u.primarySch, "university", u.university, "score", p[0],
                "myselfScore", p[1], "eachScore", p[2], "contacts", self ? contacts : null, "userType", u.userType,
                "isAdvisor", u.isAdvisor, "continueLoginDay", streak(u), "timeUpdate", u.regTime,
                "reportUrl", self ? u.reportUrl : null, "reportState", self ? u.reportState : null);
    }

    static Map<String, Object> pwdReset(Api.Call c) {
        String account = c.s("account");
        Store.User u = c.st.byAccount(account);
        check(u != null, "账号不存在！");
        useCode(c, account, RESET);
        check(!blank(c.s("pwd")), "密码不能为空");
        u.pwd = c.s("pwd");
        return Api.ok("密码重置成功");
    }

    static Map<String, Object> pwdUpdate(Api.Call c) {
        String newPwd = c.s("newPwd"), oldPwd = c.s("oldPwd");
        check(c.me.pwd != null && c.me.pwd.equals(oldPwd), "原密码错误");
        check(!blank(newPwd), "新密码不能为空");
        check(!newPwd.equals(oldPwd), "新密码不能与原密码相同");
        c.me.pwd = newPwd;
        return Api.ok("密码修改成功");
    }

    static Map<String, Object> updateMobile(Api.Call c) {
        String mobile = c.s("mobile");
        checkMobile(mobile);
        check(!mobile.equals(c.me.phone), "要更换的手机号不能与已绑定账号相同");
        check(c.st.byAccount(mobile) == null, "该手机号已被其他账号使用");
        useCode(c, mobile, CHANGE_PHONE);
        if (c.me.account == null || c.me.account.equals(c.me.phone)) c.me.account = mobile;
        c.me.phone = mobile;
        return Api.ok("手机号修改成功");
    }

    static Map<String, Object> bindThird(Api.Call c) {
        check(c.l("type") == WECHAT, "不支持的第三方账号类型");
        String openId = c.s("contact");
        check(!blank(openId), "微信账号信息缺失");
        Store.User other = byOpenId(c.st, openId);
        check(other == null || other == c.me, "该微信已绑定其他账号");
        c.me.wxOpenId = openId;
        c.me.wxNick = c.s("nickName");
        if (blank(c.me.photoUrl)) c.me.photoUrl = c.s("userImgUrl");
        return Api.ok("绑定成功");
    }

    static Map<String, Object> unbindThird(Api.Call c) {
        check(c.l("type") == WECHAT, "不支持的第三方账号类型");
        check(c.me.wxOpenId != null, "尚未绑定微信");
        check(c.me.phone != null, "请先绑定手机号再解绑微信");
        c.me.wxOpenId = null;
        c.me.wxNick = null;
        return Api.ok("解绑成功");
    }

    static Map<String, Object> userInfoGet(Api.Call c) {
        Store.User u = c.st.needUser(c.uid("userId"));
        return map("user", userInfo(c.st, u, c.me), "followStatus", c.st.follows(c.me.id, u.id) ? 1 : 0);
    }

    static Map<String, Object> userUpdate(Api.Call c) {
        check(c.l("userId") == 0 || c.l("userId") == c.me.id, "无权修改他人资料");
        Store.User u = c.me;
        if (c.q.has("nameNick")) { check(!blank(c.s("nameNick")), "昵称不能为空！"); u.nameNick = c.s("nameNick").trim(); }
        if (c.q.has("tags")) { check(Store.split(c.s("tags")).size() <= 3, "最多只能输入三个标签！"); u.tags = c.s("tags"); }
        if (c.q.has("desc")) u.desc = c.s("desc");
        if (c.q.has("photoUrl")) u.photoUrl = c.s("photoUrl");
        if (c.q.has("job")) u.job = c.s("job");
        if (c.q.has("juniorSch")) u.juniorSch = c.s("juniorSch");
        if (c.q.has("highSch")) u.highSch = c.s("highSch");
        if (c.q.has("primarySch")) u.primarySch = c.s("primarySch");
        return Api.ok("修改成功");
    }
}

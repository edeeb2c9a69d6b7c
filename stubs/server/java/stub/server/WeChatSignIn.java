/* Part of the app's backend stand-in (stubs/server): a plain stand-in for WeChat's sign-in API (GET
 * /sns/oauth2/access_token and /sns/userinfo, which the app calls on api.weixin.qq.com, unreachable here). There is
 * no WeChat account behind it: the openid ("wx-" + code), the nickname and the access token are derived from the code
 * that WeChat's app handed the client; a blank code or a token that does not match the openid gets WeChat's errcode. */
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class WeChatSignIn {
    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String path = ex.getRequestURI().getPath(), code = q.get("code"), openId = q.get("openid");
        Map<String, Object> answer;
        if (path.equals("/sns/oauth2/access_token")) {
            // WeChat also checks appid and secret and returns a refresh_token; this stub does
            // neither.
            answer = Store.blank(code) ? Store.map("errcode", 40029, "errmsg", "invalid code")
                    : Store.map("access_token", "at-wx-" + code, "expires_in", 7200, "openid", "wx-" + code, "scope", "snsapi_userinfo");
        } else if (path.equals("/sns/userinfo")) {
            // WeChat's userinfo also returns sex, city, unionid and more; here only three fields
            // come back.
            answer = openId == null || !("at-" + openId).equals(q.get("access_token")) ? Store.map("errcode", 40001, "errmsg", "invalid credential")
                    : Store.map("openid", openId, "nickname", "微信" + openId.substring(3), "headimgurl", "");
        } else {
            answer = Store.map("errcode", 40066, "errmsg", "invalid url");
        }
        System.out.println("[wechat] " + path + " -> " + answer);
        StandInServer.send(ex, 200, "application/json", StandInServer.json(answer));
    }
}

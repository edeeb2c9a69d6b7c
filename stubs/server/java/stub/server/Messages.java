/* Part of the app's backend stand-in (stubs/server): the notification feed built from what other users did to
 * the token user's content (type 0 system notices, 1 replies and likes, 2 wish events) and the read marks. */
package stub.server;

import java.util.*;

import static stub.server.Api.check;
import static stub.server.Store.*;

final class Messages {
    static void register() {
        Api.add("msg/getSysMessages", Messages::list);
        Api.add("msg/messageBack", Messages::read);
    }

    static Map<String, Object> list(Api.Call c) {
        Store st = c.st;
        int type = c.i("type"), unread = 0, unreadAll = 0;
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = st.msgs.size() - 1; i >= 0; i--) {
            Msg m = st.msgs.get(i);
            if (m.toUser != c.me.id) continue;
            if (m.isRead == 0) unreadAll++;
            if (m.type != type) continue;
            if (m.isRead == 0) unread++;
            out.add(map("msgId", m.id, "busiId", m.busiId, "busiType", m.busiType, "busiTypeName", m.busiTypeName,
                    "title", m.title, "date", m.time, "isRead", m.isRead, "basUserInfo", st.baseUser(st.user(m.fromUser))));
        }
        return map("data", c.page(out), "unReadNum", unread, "unReadTotalNum", unreadAll);
    }

    static Map<String, Object> read(Api.Call c) {
        for (Msg m : c.st.msgs)
            if (m.id == c.l("msgId") && m.toUser == c.me.id) {
                m.isRead = 1;
                return null;
            }
        check(false, "消息不存在");
        return null;
    }
}

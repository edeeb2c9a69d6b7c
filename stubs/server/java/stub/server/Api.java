/* Part of the app's backend stand-in (stubs/server): the method registry (method name -> handler), the call
 * context with the request reader and paging, and the business refusal. Domain files add their methods here. */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.*;

final class Api {
    /** One backend method: answers the payload fields (null = none) or throws Fail. */
    interface Handler { Map<String, Object> handle(Call c); }

    /** A business refusal: HTTP 200 with rtnCode 0 and this rtnMsg, which the app shows. */
    static final class Fail extends RuntimeException {
        Fail(String msg) { super(msg, null, false, false); }
    }

    static final Map<String, Handler> METHODS = new HashMap<>();
    /** Methods that need no token. */
    static final Set<String> OPEN = new HashSet<>();

    static void add(String method, Handler h) { METHODS.put(method, h); }

    static void open(String method, Handler h) { add(method, h); OPEN.add(method); }

    static {
        Accounts.register();
        Content.register();
        WishesTalks.register();
        People.register();
        Advisory.register();
        Courses.register();
        Messages.register();
        SystemApi.register();
    }

    static Map<String, Object> ok(String rtnMsg) { return Store.map("rtnMsg", rtnMsg); }

    static void check(boolean condition, String refusal) { if (!condition) throw new Fail(refusal); }

    /** One request: the JSON body, the token user (null only on open methods without a valid token). */
    static final class Call {
        final Store st;
        final JsonObject q;
        final Store.User me;

        Call(Store st, JsonObject q, Store.User me) { this.st = st; this.q = q; this.me = me; }

        private JsonElement get(String k) {
            JsonElement e = q.get(k);
            return e == null || e.isJsonNull() ? null : e;
        }

        long l(String k) {
            JsonElement e = get(k);
            try { return e == null ? 0 : e.getAsLong(); } catch (RuntimeException x) { return 0; }
        }

        int i(String k) { return (int) l(k); }

        String s(String k) {
            JsonElement e = get(k);
            return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
        }

        List<String> list(String k) {
            List<String> out = new ArrayList<>();
            JsonElement e = get(k);
            if (e instanceof JsonArray) for (JsonElement x : (JsonArray) e) if (!x.isJsonNull()) out.add(x.getAsString());
            return out;
        }

        /** A user id field; 0 or absent means the token user. */
        long uid(String k) { long v = l(k); return v != 0 ? v : me.id; }

        /** pageNum is 1-based, pageSzie (sic) defaults to 10. */
        <T> List<T> page(List<T> all) {
            int size = i("pageSzie"), num = Math.max(1, i("pageNum"));
            if (size <= 0) size = 10;
            int from = Math.min(all.size(), (num - 1) * size);
            return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
        }
    }
}

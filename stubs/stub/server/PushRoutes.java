// Stand-in for the platform's push server: push tokens and push on/off per user and game, and
// sending a push to users (what would go to FCM/ADM is kept in the outbox, one entry per token).
package stub.server;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushRoutes {
    /** Status values as the SDK sends them: 0 on, 1 unregistered (token dropped), 2 off. */
    static final int PUSH_ON = 0;
    static final int UNREGISTERED = 1;

    /** Push settings by "game_code:userkey": token, market, mcc, lan, status. */
    public static final Map<String, JSONObject> settings = new ConcurrentHashMap<>();
    /** The pushes sent so far: token, userkey, title, body. */
    public static final List<JSONObject> outbox = new CopyOnWriteArrayList<>();

    static void register(final PlatformServer server) {
        server.route("/push/setting", call -> {
            if (!server.users.containsKey(call.param("userkey"))) {
                return PlatformServer.fail(-104, "USER_NOT_FOUND");
            }
            if (call.param("token").isEmpty()) {
                return PlatformServer.fail(-301, "PUSH_TOKEN_EMPTY");
            }
            settings.put(key(call), new JSONObject().put("token", call.param("token")).put("market", call.param("market"))
                    .put("mcc", call.param("mcc")).put("lan", call.param("lan")).put("status", PUSH_ON));
            return PlatformServer.ok(new JSONObject());
        });
        server.route("/push/status/update", call -> {
            JSONObject setting = settings.get(key(call));
            if (setting == null) {
                return PlatformServer.fail(-302, "PUSH_TOKEN_NOT_FOUND");
            }
            int status = Integer.parseInt(call.param("status"));
            if (status == UNREGISTERED) {
                setting.remove("token");
            }
            setting.put("status", status);
            return PlatformServer.ok(new JSONObject());
        });
        server.route("/push/status", call -> {
            JSONObject setting = settings.get(key(call));
            return setting == null ? PlatformServer.fail(-302, "PUSH_TOKEN_NOT_FOUND")
                    : PlatformServer.ok(new JSONObject().put("status", setting.getInt("status")));
        });
        server.route("/push/send/each", call -> {
            int sent = 0;
            for (String userKey : call.param("userkey_list").split(",")) {
                JSONObject setting = settings.get(call.param("game_code") + ":" + userKey.trim());
                if (setting != null && setting.has("token") && setting.getInt("status") == PUSH_ON) {
                    outbox.add(new JSONObject().put("token", setting.getString("token")).put("userkey", userKey.trim())
                            .put("title", call.param("title")).put("body", call.param("body")));
                    sent++;
                }
            }
            return PlatformServer.ok(new JSONObject().put("sent", sent));
        });
    }

    private static String key(PlatformServer.Call call) {
        return call.param("game_code") + ":" + call.param("userkey");
    }
}

// Stand-in for the platform's common server: service URLs for a branch, key info, maintenance,
// notices, community URL, country lookup, the Google-user check and the policies.
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CommonRoutes {
    /** The maintenance notice the server answers; null for none (-700). */
    public static volatile JSONObject maintenance;
    /** The notices the server lists. */
    public static final JSONArray notices = new JSONArray();
    /** The game's policies, as /policy/list answers them. */
    public static final JSONArray policies = new JSONArray();
    /** Agreements by user key: policy type to "Y"/"N". */
    public static final Map<String, Map<String, String>> agreements = new ConcurrentHashMap<>();

    static void register(final PlatformServer server) {
        server.route("/branch", call -> {
            String base = server.baseUrl();
            if (call.param("gcode").isEmpty()) {
                return PlatformServer.fail(-100, "GAME_CODE_EMPTY");
            }
            return PlatformServer.ok(new JSONObject()
                    .put("account", base + "/account").put("common", base + "/common")
                    .put("billing", base + "/billing").put("push", base + "/push")
                    .put("content", base + "/content"));
        });
        server.route("/common/key/info", call -> {
            String secret = call.param("c");
            if (secret.isEmpty()) {
                return PlatformServer.fail(-101, "CLIENT_SECRET_EMPTY");
            }
            String hex = sha256(secret);
            return PlatformServer.ok(new JSONObject().put("t", 1).put("k", hex.substring(0, 16)).put("i", hex.substring(16, 32))
                    .put("joyple_notice_ui", 1).put("sdk_ui_account_link_flag", 1).put("aos_log_level", 1));
        });
        server.route("/common/urgent-notice/info", call -> {
            JSONObject notice = maintenance;
            return notice == null ? PlatformServer.fail(-700, "NO_MAINTENANCE") : PlatformServer.ok(notice);
        });
        server.route("/common/integrate/notice/list", call -> {
            JSONArray list = new JSONArray();
            int level = call.params.containsKey("lv") ? Integer.parseInt(call.param("lv")) : Integer.MAX_VALUE;
            for (int i = 0; i < notices.length(); i++) {
                JSONObject notice = notices.getJSONObject(i);
                if (notice.optInt("min_lv") <= level) {
                    list.put(notice);
                }
            }
            return PlatformServer.ok(new JSONObject().put("gcode", call.param("gcode")).put("lan", call.param("lan"))
                    .put("uid_sent", !call.param("uid").isEmpty()).put("list", list));
        });
        server.route("/common/community/url", call ->
                PlatformServer.ok(new JSONObject().put("url", server.baseUrl() + "/community/" + call.param("gcode") + "?lan=" + call.param("lan"))));
        server.route("/country", call ->
                PlatformServer.ok(new JSONObject().put("code", call.param("ip").startsWith("10.") ? "KR" : "US")));
        server.route("/account/user/google/exists", call -> {
            for (JSONObject user : server.users.values()) {
                JSONArray services = user.optJSONArray("services");
                if (call.param("jdid").equals(user.optString("jdid")) && services != null && services.toString().matches(".*\\b5\\b.*")) {
                    return PlatformServer.ok(new JSONObject().put("exists", true));
                }
            }
            return PlatformServer.ok(new JSONObject().put("exists", false));
        });
        server.route("/common/policy/list", call -> PlatformServer.ok(new JSONObject().put("policies", policies)));
        server.route("/common/policy/url", call -> PlatformServer.ok(new JSONObject()
                .put("url", server.baseUrl() + "/policy/terms?lan=" + call.param("lan"))
                .put("url2", server.baseUrl() + "/policy/mobile?lan=" + call.param("lan"))));
        server.route("/common/policy/user", call -> {
            Map<String, String> agreed = agreements.get(call.param("userkey"));
            if (agreed == null) {
                return PlatformServer.fail(-104, "USER_NOT_FOUND");
            }
            JSONArray list = new JSONArray();
            for (int i = 0; i < policies.length(); i++) {
                JSONObject policy = policies.getJSONObject(i);
                String type = policy.getString("type");
                list.put(new JSONObject().put("type", type).put("required", policy.optString("required"))
                        .put("agreed", agreed.containsKey(type) ? agreed.get(type) : "N"));
            }
            return PlatformServer.ok(new JSONObject().put("policies", list));
        });
        server.route("/common/policy/update", call -> {
            String userKey = call.param("userkey");
            if (userKey.isEmpty()) {
                return PlatformServer.fail(-104, "USER_NOT_FOUND");
            }
            Map<String, String> agreed = agreements.computeIfAbsent(userKey, key -> new ConcurrentHashMap<>());
            JSONArray updates = new JSONArray(call.param("policies"));
            for (int i = 0; i < updates.length(); i++) {
                agreed.put(updates.getJSONObject(i).getString("type"), updates.getJSONObject(i).getString("agreed"));
            }
            return PlatformServer.ok(new JSONObject());
        });
    }

    static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

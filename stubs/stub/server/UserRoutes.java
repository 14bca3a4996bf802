// Stand-in for the platform's friends requests: each user's friends (user key to status) kept on
// its record, the search of users by nickname and the count of users a user invited.
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;

public final class UserRoutes {
    /** A friend request's status until the other user answers it. */
    private static final int REQUESTED = 0;
    private static final int ACCEPTED = 1;

    static void register(final PlatformServer server) {
        AccountRoutes.route(server, "/account/friends", call -> {
            JSONObject user = AccountRoutes.authorized(server, call);
            JSONObject friends = user.getJSONObject("friends");
            JSONArray all = new JSONArray();
            JSONArray game = new JSONArray();
            for (Iterator<String> keys = friends.keys(); keys.hasNext(); ) {
                String userKey = keys.next();
                JSONObject friend = server.users.get(userKey);
                if (friend != null) {
                    JSONObject info = info(friend).put("status", friends.getInt(userKey));
                    all.put(info);
                    if (friends.getInt(userKey) == ACCEPTED) {
                        game.put(info);
                    }
                }
            }
            // Users who asked this one but are not on its list yet.
            JSONArray recommended = new JSONArray();
            for (JSONObject other : server.users.values()) {
                if (other.getJSONObject("friends").has(user.getString("userkey")) && !friends.has(other.getString("userkey"))) {
                    recommended.put(info(other));
                }
            }
            return new JSONObject().put("all_friends", all).put("game_friends", game).put("recommend_users", recommended);
        });
        AccountRoutes.route(server, "/account/friends/add", call -> {
            JSONObject user = AccountRoutes.authorized(server, call);
            JSONObject friend = server.users.get(call.param("f_userkey"));
            if (friend == null || friend == user) {
                throw new AccountRoutes.Refused(-100, "UNREGISTERED_USER");
            }
            if (!user.getJSONObject("friends").has(call.param("f_userkey"))) {
                user.getJSONObject("friends").put(call.param("f_userkey"), REQUESTED);
            }
            return new JSONObject();
        });
        // The answer to a friend request: the status goes on both users' lists.
        AccountRoutes.route(server, "/account/friends/status", call -> {
            JSONObject user = AccountRoutes.authorized(server, call);
            JSONObject friend = server.users.get(call.param("f_userkey"));
            String userKey = user.getString("userkey");
            if (friend == null || (!friend.getJSONObject("friends").has(userKey) && !user.getJSONObject("friends").has(call.param("f_userkey")))) {
                throw new AccountRoutes.Refused(-100, "UNREGISTERED_USER");
            }
            int status = Integer.parseInt(call.param("f_status"));
            friend.getJSONObject("friends").put(userKey, status);
            user.getJSONObject("friends").put(call.param("f_userkey"), status);
            return new JSONObject();
        });
        AccountRoutes.route(server, "/account/friends/search", call -> {
            JSONObject user = AccountRoutes.authorized(server, call);
            String keyword = call.param("nickname").toLowerCase(Locale.US);
            JSONArray users = new JSONArray();
            for (JSONObject other : server.users.values()) {
                if (!keyword.isEmpty() && other != user && other.optString("nickname").toLowerCase(Locale.US).contains(keyword)) {
                    users.put(info(other));
                }
            }
            return new JSONObject().put("users", users);
        });
        AccountRoutes.route(server, "/account/friends/invited/count", call ->
                new JSONObject().put("count", AccountRoutes.authorized(server, call).getJSONObject("friends").length()));
    }

    private static JSONObject info(JSONObject user) throws Exception {
        return new JSONObject().put("userkey", user.getString("userkey")).put("nickname", user.optString("nickname"))
                .put("profile_img", user.optString("profile_img"));
    }
}

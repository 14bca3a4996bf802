// Stand-in for the tracker's DW log servers (LIVE, QA, REVIEW): each one is the path
// /tracker/<NAME> and keeps the log records it receives ({"logs":[...]}) so a run can read them back.
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TrackerRoutes {
    /** The received log records by server name, in arrival order. */
    public static final Map<String, List<JSONObject>> logs = new ConcurrentHashMap<>();

    static void register(final PlatformServer server) {
        for (final String name : new String[] {"LIVE", "QA", "REVIEW"}) {
            logs.putIfAbsent(name, new CopyOnWriteArrayList<JSONObject>());
            server.route("/tracker/" + name, call -> {
                JSONArray records = new JSONArray(call.param("logs"));
                for (int i = 0; i < records.length(); i++) {
                    logs.get(name).add(records.getJSONObject(i));
                }
                return PlatformServer.ok(new JSONObject().put("received", records.length()));
            });
        }
    }
}

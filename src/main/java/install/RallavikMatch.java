/*
 * Holds a matched uid with its data map, and rebuilds one from the JSON cache kept in shared
 * preferences. loadCached returns null when nothing is stored or the JSON fails to parse. fromMap
 * never throws: a missing uid or data, or a failed cast, becomes a match with an empty uid and an
 * {error: message} map.
 */
package install;

import java.util.HashMap;
import java.util.Map;

import io.rallavik.sdk.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class RallavikMatch {

    public final String uid;
    public final Map data;

    public RallavikMatch(String uid, Map data) {
        this.uid = uid;
        this.data = data;
    }

    public static RallavikMatch loadCached() {
        HashMap map = null;
        // Prefs.init must have run; otherwise prefs is null here.
        String json = Prefs.prefs.getString("keyMatchCache", null);

        if (json != null) {
            try {
                map = DeviceInfo.toMap(new JSONObject(json));
            } catch (JSONException ignored) {}
        }

        if (map == null) {
            return null;
        }

        try {
            return fromMap(map);
        } catch (Exception ignored) {}

        return null;
    }

    public static RallavikMatch fromMap(Map map) {
        try {
            String uid = (String)map.get("uid");

            if (uid == null) {
                throw new Exception("Rallavik Exception: No uid to build RallavikMatch.");
            }

            Map data = (Map)map.get("data");

            if (data == null) {
                throw new Exception("Rallavik Exception: No data to build RallavikMatch.");
            }

            return new RallavikMatch(uid, data);
        } catch (Exception e) {
            HashMap errorMap = new HashMap();
            errorMap.put("error", e.getMessage());

            // This error match is still non-null, so loadCached and the callers treat it as a real
            // result.
            return new RallavikMatch("", errorMap);
        }
    }
}

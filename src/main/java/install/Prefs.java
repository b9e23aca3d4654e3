package install;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class Prefs {

    public static SharedPreferences prefs;

    /**
     * Only the first context is used, and later calls keep the existing instance.
     */
    public static void init(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("general", Context.MODE_PRIVATE);
        }
    }

    /**
     * Requires init first. apply writes in the background, but getString sees the new value
     * immediately.
     */
    public static void saveMatch(HashMap map) {
        JSONObject json = new JSONObject(map);

        prefs.edit()
                .putString("keyMatchCache", json.toString())
                .apply();
    }
}

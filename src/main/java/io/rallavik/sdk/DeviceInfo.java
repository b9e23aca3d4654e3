/*
 * Static helpers that gather device facts and convert between org.json trees and Java collections.
 * The version readers feed EventReporter's identity fields. The clipboard, screen and build
 * readers feed the init body. toJson serializes request bodies, while toMap and toList parse
 * replies and the cached match. The conversions recurse, so nested objects and arrays come out as
 * nested maps and lists.
 */
package io.rallavik.sdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceInfo {

    public static String getVersionName(Context context) {
        // Reads a string resource bundled with the library, not a value from the package manager.
        return context.getResources().getString(R.string.version_name);
    }

    public static String getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            // The int versionCode is turned into text, and any lookup failure yields "unknown".
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Returns the whole text of the last clip item only if it is at least 8 characters and begins
     * with "rallavik", case ignored. "RALLAVIK7xq" comes back as is, while "mog" yields null.
     */
    public static String readClipboardCode(Activity activity) {
        ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);

        if (!cm.hasPrimaryClip()) {
            return null;
        }

        ClipData data = cm.getPrimaryClip();

        if (data == null) {
            return null;
        }

        int count = data.getItemCount();

        if (count == 0) {
            return null;
        }

        // Only the last item of a multi-item clip is examined.
        ClipData.Item item = data.getItemAt(count - 1);

        CharSequence clipText = item.getText();

        if (clipText == null) {
            return null;
        }

        String text = clipText.toString();

        if (text.length() < 8) {
            return null;
        }

        if (!text.substring(0, 8).equalsIgnoreCase("rallavik")) {
            return null;
        }

        // A matching clip is consumed: the clipboard is overwritten with an empty plain-text clip,
        // so a later call finds no code.
        cm.setPrimaryClip(ClipData.newPlainText("", ""));

        return text;
    }

    public static HashMap getScreenInfo(Activity activity) {
        WindowManager manager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        int x = 0;
        int y = 0;

        // From API 30 the current window bounds are used. Earlier versions take the larger of the
        // app and real display metrics, so system bars are counted when getRealMetrics exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = manager.getCurrentWindowMetrics();

            x = metrics.getBounds().width();
            y = metrics.getBounds().height();
        } else {
            display = manager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            DisplayMetrics realMetrics = new DisplayMetrics();

            display.getMetrics(metrics);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(realMetrics);
            }

            // Below API 17 realMetrics stays zero, so max falls back to the app metrics, for
            // example max(1080, 0) = 1080.
            x = Math.max(metrics.widthPixels, realMetrics.widthPixels);
            y = Math.max(metrics.heightPixels, realMetrics.heightPixels);
        }

        // scale is the density factor, for example 2.75 on a 440 dpi screen (440 / 160).
        float density = activity.getResources().getDisplayMetrics().density;

        HashMap map = new HashMap();
        map.put("width", x);
        map.put("height", y);
        map.put("scale", density);

        return map;
    }

    public static HashMap getBuildInfo() {
        HashMap map = new HashMap();
        // Each key is a two-letter abbreviation of the Build field it carries.
        map.put("bo", Build.BOARD);
        map.put("br", Build.BRAND);
        map.put("de", Build.DEVICE);
        map.put("di", Build.DISPLAY);
        map.put("ha", Build.HARDWARE);
        map.put("ho", Build.HOST);
        map.put("id", Build.ID);
        map.put("ma", Build.MANUFACTURER);
        map.put("mo", Build.MODEL);
        map.put("pr", Build.PRODUCT);
        map.put("ta", Build.TAGS);
        map.put("ty", Build.TYPE);
        map.put("us", Build.USER);

        return map;
    }

    public static JSONObject toJson(Map map) throws JSONException {
        JSONObject result = new JSONObject();

        for (Object element : map.entrySet()) {
            Map.Entry entry = (Map.Entry)element;

            // Keys are converted with toString, so a non-string key is stored as its text form.
            String key = entry.getKey().toString();
            Object value = entry.getValue();

            // Only Iterator values become JSON arrays. Any other value, including a List, goes to
            // put as it is.
            if (value instanceof Iterator) {
                value = toJsonArray((Iterator)value);
            } else if (value instanceof Map) {
                value = toJson((Map)value);
            }

            result.put(key, value);
        }

        return result;
    }

    public static JSONArray toJsonArray(Iterator iterator) throws JSONException {
        JSONArray result = new JSONArray();

        while (iterator.hasNext()) {
            Object value = iterator.next();

            if (value instanceof Iterator) {
                value = toJsonArray((Iterator)value);
            } else if (value instanceof Map) {
                value = toJson((Map)value);
            }

            // Values are appended in iteration order, and the iterator is used up.
            result.put(value);
        }

        return result;
    }

    public static HashMap toMap(JSONObject json) throws JSONException {
        HashMap map = new HashMap();
        Iterator<String> iterator = json.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = json.get(key);

            // JSONObject.NULL values keep that sentinel rather than becoming Java null.
            if (value instanceof JSONArray) {
                value = toList((JSONArray)value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject)value);
            }

            map.put(key, value);
        }

        return map;
    }

    public static ArrayList toList(JSONArray json) throws JSONException {
        ArrayList list = new ArrayList();

        // The list keeps the array's index order.
        for (int i = 0; i < json.length(); i++) {
            Object value = json.get(i);

            if (value instanceof JSONArray) {
                value = toList((JSONArray)value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject)value);
            }

            list.add(value);
        }

        return list;
    }
}

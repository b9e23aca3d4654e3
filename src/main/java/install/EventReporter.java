/*
 * Builds request bodies and posts them to the backend through MatchTask on the thread-pool
 * executor. trackEvent sends an event name with an optional id. sendRequest stamps any body with
 * the cached uid and the app, SDK and package identity before posting it.
 */
package install;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

import io.rallavik.sdk.DeviceInfo;
import io.rallavik.sdk.MatchTask;

public final class EventReporter {

    public final String appKey;
    public final String appVersion;
    public final String sdkVersion;
    public final String packageName;

    public EventReporter(Context context, String appKey) {
        this.appKey = appKey;
        this.appVersion = DeviceInfo.getVersionCode(context);
        this.sdkVersion = DeviceInfo.getVersionName(context);
        this.packageName = context.getPackageName();
    }

    public final void trackEvent(String name, String rallavikId) {
        HashMap body = new HashMap();
        body.put("name", name);
        body.put("rallavikId", rallavikId);

        this.sendRequest("/api/event", body, null);
    }

    public final void sendRequest(String path, HashMap body, InitCallbackHolder callback) {
        // Prefs.init must have run first, since loadCached reads Prefs.prefs directly.
        RallavikMatch cached = RallavikMatch.loadCached();

        if (cached != null) {
            body.put("uid", cached.uid);
        }

        body.put("app_key", appKey);
        body.put("app_ver", appVersion);
        body.put("sdk_ver", sdkVersion);
        body.put("pkg", packageName);
        body.put("pf", "android");

        // The rallavik.server system property overrides the base URL, and path is appended as is,
        // giving for example base + "/api/event". A null callback means the reply is dropped.
        new MatchTask(System.getProperty("rallavik.server", "https://www.sdk-backend.example").concat(path), body, callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

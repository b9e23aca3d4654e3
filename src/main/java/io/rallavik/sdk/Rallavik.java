/*
 * Singleton entry point. init builds one instance that fetches install data and reports a launch
 * event, and later calls reuse that instance. fetchInstallData queues callbacks and answers at
 * once from a cached match. Otherwise it starts at most one init request: it gathers a link or
 * clipboard id plus screen and build info, waits for a layout to collect GPU info, then sendInit
 * posts everything. MatchTask later drains the queue and clears requestInFlight. getOpenData turns
 * a view intent's query into wakeup data.
 */
package io.rallavik.sdk;

import install.DataCallback;
import install.EmptyCallback;
import install.EventReporter;
import install.GlobalLayoutProbe;
import install.InitCallbackHolder;
import install.RallavikMatch;
import install.Prefs;
import install.SdkHolder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Rallavik {

    /**
     * Set once by init and never replaced, so later init calls with other arguments are ignored.
     */
    private static Rallavik instance;

    public static void init(Activity activity, String appKey, boolean clipboard) {
        if (instance != null) {
            return;
        }

        instance = new Rallavik(activity, appKey, clipboard);
    }

    public static void getInstallData(RallavikCallback callback) {
        if (instance == null) {
            // Calling before init fails through the callback instead of throwing.
            callback.onError(new Exception("Rallavik Exception: Initialization required."));

            return;
        }

        instance.fetchInstallData(callback);
    }

    private final boolean clipboardEnabled;
    private final Activity activity;
    private final EventReporter reporter;

    /**
     * Shared with MatchTask, which drains it and resets requestInFlight when a request finishes.
     */
    final ArrayList pendingCallbacks = new ArrayList();
    boolean requestInFlight = false;

    /**
     * Empties the queue and returns what it held, so a callback that asks again queues anew.
     */
    ArrayList<RallavikCallback> takePendingCallbacks() {
        ArrayList<RallavikCallback> callbacks = new ArrayList(pendingCallbacks);
        pendingCallbacks.clear();

        return callbacks;
    }

    private Rallavik(Activity activity, String appKey, boolean clipboard) {
        // Prefs must be ready before fetchInstallData, because it reads the cache.
        Prefs.init(activity);

        this.reporter = new EventReporter(activity, appKey);
        this.activity = activity;
        this.clipboardEnabled = clipboard;

        // The first fetch starts during init, with a no-op callback, even when no caller has asked
        // yet.
        this.fetchInstallData(new EmptyCallback());

        try {
            this.reporter.trackEvent("app_launch", null);
        } catch (Exception ignored) {}
    }

    private void fetchInstallData(RallavikCallback callback) {
        // The callback is queued first, so either a cache hit or a later response delivers to it.
        pendingCallbacks.add(callback);

        RallavikMatch match = RallavikMatch.loadCached();

        if (match != null) {
            for (RallavikCallback cb : takePendingCallbacks()) {
                cb.onData(match.data);
            }

            return;
        }

        // A call made while a request is running only waits in the queue until MatchTask drains
        // it.
        if (requestInFlight) {
            return;
        }

        requestInFlight = true;

        String rallavikId = null;
        Intent intent = this.activity.getIntent();

        // A rallavikId from the launch link takes priority. The clipboard is read only when enabled
        // and no link id was found.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();

            if (uri != null) {
                rallavikId = uri.getQueryParameter("rallavikId");
            }
        }

        if (rallavikId == null && this.clipboardEnabled) {
            rallavikId = DeviceInfo.readClipboardCode(this.activity);
        }

        // Screen and build info are captured now. GPU info arrives later through the layout probe.
        final HashMap screenInfo = DeviceInfo.getScreenInfo(this.activity);
        final HashMap buildInfo = DeviceInfo.getBuildInfo();
        final String finalizedRallavikId = rallavikId;

        DataCallback dataCallback = new DataCallback() {
            @Override
            public void onResult(Map result) {
                sendInit(screenInfo, buildInfo, finalizedRallavikId, result);
            }
        };

        // sendInit runs only after the probe reports, so nothing is posted until the activity has
        // laid out and rendered once.
        this.activity.getWindow()
                .getDecorView()
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(new GlobalLayoutProbe(this.activity, dataCallback));
    }

    public static void getOpenData(Intent intent, RallavikCallback callback) {
        if (instance == null) {
            callback.onError(new Exception("Rallavik Exception: Initialization required."));

            return;
        }

        // Intents that are not view intents, or that carry no data, return without calling the
        // callback.
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }

        Uri uri = intent.getData();

        if (uri == null) {
            return;
        }

        Map result = new HashMap();
        String rallavikId = null;

        // rallavikId is reported as the wakeup event and kept out of the result, while every other
        // query parameter is passed through. For "?rallavikId=a1&ch=x" the callback gets {ch: "x"}.
        Set<String> params = uri.getQueryParameterNames();

        for (String key : params) {
            if (key.equals("rallavikId")) {
                rallavikId = uri.getQueryParameter(key);
            } else {
                result.put(key, uri.getQueryParameter(key));
            }
        }

        // The wakeup event is sent even when no rallavikId is present, with a null id.
        try {
            instance.reporter.trackEvent("app_wakeup", rallavikId);
        } catch (Exception ignored) {}

        callback.onData(result);
    }

    /**
     * The body has the shape {info: {gpu, scr, dev}, rallavikId}, and rallavikId may be null.
     */
    private void sendInit(Map screenInfo, Map buildInfo, String rallavikId, Map graphicsInfo) {
        HashMap info = new HashMap();

        info.put("gpu", graphicsInfo);
        info.put("scr", screenInfo);
        info.put("dev", buildInfo);

        HashMap body = new HashMap();
        body.put("info", info);
        body.put("rallavikId", rallavikId);

        // The holder links the response to this instance, so MatchTask can drain its queue.
        this.reporter.sendRequest("/api/appinit", body, new InitCallbackHolder(new SdkHolder(this)));
    }
}

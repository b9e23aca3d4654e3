package io.rallavik.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import backend.BackendStub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the SDK as an app does, against the backend stand-in. Rallavik is set once per JVM, and
 * surefire gives each test class a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkHarness {

    /** A launcher Activity that starts the SDK, with the clipboard on, and asks for the install data. */
    public static class AppActivity extends Activity {
        static String appKey = "test-app-key";

        final Got installData = new Got();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Rallavik.init(this, appKey, true);
            Rallavik.getInstallData(installData);
        }
    }

    /** Keeps what a callback received. */
    static final class Got implements RallavikCallback {
        volatile Map<String, Object> data;
        volatile Exception error;

        @Override
        public void onData(Map<String, Object> data) {
            this.data = data;
        }

        @Override
        public void onError(Exception e) {
            this.error = e;
        }

        boolean done() {
            return data != null || error != null;
        }
    }

    protected BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendStub();
        System.setProperty("rallavik.server", backend.url());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Idles the main looper, where replies are handed on, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }

        assertTrue("timed out", condition.getAsBoolean());
    }

    static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    static AppActivity launch(Intent intent) {
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** The bodies the stand-in received on a path, in order. */
    List<JSONObject> received(String path) {
        List<JSONObject> bodies = new ArrayList<>();

        for (BackendStub.Request request : backend.requests) {
            if (request.path.equals(path)) {
                bodies.add(request.body);
            }
        }

        return bodies;
    }
}

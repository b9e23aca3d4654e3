/*
 * Checks the failure path: with an empty app key BackendStub answers /api/appinit with 400, and
 * the SDK passes the status and reply text to onError. A getInstallData call made from inside
 * onError then sends a fresh /api/appinit instead of reusing the failed result.
 */
package io.rallavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipData;
import android.content.Intent;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ErrorTest extends SdkHarness {

    @Test
    public void refusedRequestReachesOnErrorAndTheNextCallAsksAgain() throws Exception {
        // BackendStub replies 400 with missing app_key whenever app_key is empty.
        AppActivity.appKey = "";
        // A clip that is no code is not sent and stays on the clipboard.
        clipboard().setPrimaryClip(ClipData.newPlainText("", "mog"));

        // Only create() runs here, so onCreate has already called init and getInstallData before
        // the extra callback below is registered.
        ActivityController<AppActivity> app =
                Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_MAIN)).create();
        AppActivity activity = app.get();
        Got first = activity.installData;
        Got retry = new Got();

        // An app may ask again from onError.
        Rallavik.getInstallData(new RallavikCallback() {
            @Override
            public void onData(Map<String, Object> data) {}

            @Override
            public void onError(Exception e) {
                Rallavik.getInstallData(retry);
            }
        });

        // Drives the Activity to visible before waiting, so all start, resume and window-attach
        // work has run.
        app.start().postCreate(null).resume().visible();
        await(first::done);
        assertEquals("Http status code 400: missing app_key", first.error.getMessage());
        assertFalse(received("/api/appinit").get(0).has("rallavikId"));
        assertEquals("mog", clipboard().getPrimaryClip().getItemAt(0).getText().toString());

        // The test expects the retry to finish only after a new layout pass, so one is requested
        // here.
        activity.getWindow().getDecorView().requestLayout();
        await(retry::done);
        // A second request shows the failed reply was not cached: the retry went to BackendStub
        // again.
        assertEquals(2, received("/api/appinit").size());
        assertEquals(first.error.getMessage(), retry.error.getMessage());
    }
}

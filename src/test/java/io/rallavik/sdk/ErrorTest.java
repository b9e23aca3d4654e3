package io.rallavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipData;
import android.content.Intent;

import org.junit.Test;

public class ErrorTest extends SdkHarness {

    @Test
    public void refusedRequestReachesOnErrorAndTheNextCallAsksAgain() throws Exception {
        AppActivity.appKey = "";
        // A clip that is no code is not sent and stays on the clipboard.
        clipboard().setPrimaryClip(ClipData.newPlainText("", "mog"));

        AppActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        Got first = activity.installData;
        await(first::done);
        assertEquals("Http status code 400: missing app_key", first.error.getMessage());
        assertFalse(received("/api/appinit").get(0).has("rallavikId"));
        assertEquals("mog", clipboard().getPrimaryClip().getItemAt(0).getText().toString());

        Got retry = new Got();
        Rallavik.getInstallData(retry);
        activity.getWindow().getDecorView().requestLayout();
        await(retry::done);
        assertEquals(2, received("/api/appinit").size());
        assertEquals(first.error.getMessage(), retry.error.getMessage());
    }
}

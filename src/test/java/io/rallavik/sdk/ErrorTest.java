package io.rallavik.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class ErrorTest extends SdkHarness {

    @Test
    public void refusedRequestReachesOnErrorAndTheNextCallAsksAgain() throws Exception {
        AppActivity.appKey = "";

        AppActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        Got first = activity.installData;
        await(first::done);
        assertEquals("Http status code 400: missing app_key", first.error.getMessage());

        Got retry = new Got();
        Rallavik.getInstallData(retry);
        activity.getWindow().getDecorView().requestLayout();
        await(retry::done);
        assertEquals(2, received("/api/appinit").size());
        assertEquals(first.error.getMessage(), retry.error.getMessage());
    }
}

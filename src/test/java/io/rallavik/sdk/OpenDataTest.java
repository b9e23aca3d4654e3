/*
 * Checks getOpenData. It is refused before init and gives no callback for a launch with no link.
 * For a link it returns the query parameters without rallavikId and sends that id in an app_wakeup
 * event.
 */
package io.rallavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

public class OpenDataTest extends SdkHarness {

    @Test
    public void openDataIsTheLinkLessItsIdWhichGoesOutAsWakeup() throws Exception {
        Got early = new Got();
        Rallavik.getOpenData(link("https://app.example/open?rallavikId=a1&ch=x"), early);
        assertEquals("Rallavik Exception: Initialization required.", early.error.getMessage());

        Intent main = new Intent(Intent.ACTION_MAIN);
        launch(main);
        await(() -> received("/api/event").size() == 1);
        Got fromLauncher = new Got();
        Rallavik.getOpenData(main, fromLauncher);
        // A launcher intent has no link, so neither onData nor onError is called.
        assertFalse(fromLauncher.done());

        Got opened = new Got();
        Rallavik.getOpenData(link("https://app.example/open?rallavikId=a1&ch=x"), opened);
        // No await here: the data comes from the link itself, so rallavikId=a1&ch=x gives {ch=x}.
        assertEquals(Collections.singletonMap("ch", "x"), opened.data);

        await(() -> received("/api/event").size() == 2);
        JSONObject wakeup = received("/api/event").get(1);
        assertEquals("app_wakeup", wakeup.getString("name"));
        // The id removed from the open data reaches the server in this event instead.
        assertEquals("a1", wakeup.getString("rallavikId"));
    }
}

/*
 * Checks the first-launch flow. Install data is refused before init, then built from the launch
 * link's rallavikId through one /api/appinit request that carries the app key, SDK version, and
 * device, screen and GPU info, and an app_launch event is sent. Afterwards install data comes from
 * the cache, and opening a link sends an event but no second appinit.
 */
package io.rallavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import install.RallavikMatch;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class InstallDataTest extends SdkHarness {

    @Test
    public void installDataComesFromTheLaunchLinkThenFromTheCache() throws Exception {
        Got early = new Got();
        Rallavik.getInstallData(early);
        assertEquals("Rallavik Exception: Initialization required.", early.error.getMessage());

        Got first = launch(link("https://app.example/open?rallavikId=a1&ch=x")).installData;
        await(first::done);
        assertEquals(Collections.singletonMap("rallavikId", "a1"), first.data);

        // app_launch is not tied to the install callback, so it is awaited on its own.
        await(() -> received("/api/event").size() == 1);
        assertEquals("app_launch", received("/api/event").get(0).getString("name"));

        List<JSONObject> inits = received("/api/appinit");
        assertEquals(1, inits.size());
        JSONObject init = inits.get(0);
        assertEquals("a1", init.getString("rallavikId"));
        assertEquals("test-app-key", init.getString("app_key"));
        assertEquals("1.0.0", init.getString("sdk_ver"));
        JSONObject info = init.getJSONObject("info");
        // This is the string GpuSurfaceShadow's GL10 answers, so the GL probe finished before the
        // request was sent.
        assertEquals("Stand-in Vendor", info.getJSONObject("gpu").getString("vendor"));
        assertNotNull(info.getJSONObject("scr").get("width"));
        assertFalse(info.getJSONObject("dev").getString("mo").isEmpty());

        Got cached = new Got();
        // No await here: a cached answer must reach the callback during the call itself.
        Rallavik.getInstallData(cached);
        assertEquals(first.data, cached.data);

        Rallavik.getOpenData(link("https://app.example/open?rallavikId=a1"), new Got());
        await(() -> received("/api/event").size() == 2);
        // Still one appinit: the open only adds an event.
        assertEquals(1, received("/api/appinit").size());
        // Later events carry the uid from the cached appinit reply.
        assertEquals(RallavikMatch.loadCached().uid, received("/api/event").get(1).getString("uid"));
    }
}

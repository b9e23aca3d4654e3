/*
 * Checks that a code found on the clipboard at first launch becomes the install data, is sent to
 * /api/appinit as rallavikId, and is then cleared.
 */
package io.rallavik.sdk;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.Intent;

import java.util.Collections;

import org.junit.Test;

public class ClipboardTest extends SdkHarness {

    @Test
    public void copiedCodeIsSentOnceAndTheClipEmptied() throws Exception {
        // The ACTION_MAIN launch below carries no link, so the clip is the only source of
        // rallavikId.
        clipboard().setPrimaryClip(ClipData.newPlainText("", "RALLAVIK7xq"));

        Got got = launch(new Intent(Intent.ACTION_MAIN)).installData;
        await(got::done);

        assertEquals(Collections.singletonMap("rallavikId", "RALLAVIK7xq"), got.data);
        assertEquals("RALLAVIK7xq", received("/api/appinit").get(0).getString("rallavikId"));
        // Cleared means replaced by an empty text clip rather than removed, since getPrimaryClip
        // still has an item.
        assertEquals("", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
    }
}

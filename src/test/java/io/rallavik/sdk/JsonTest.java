/*
 * Plain JUnit checks of two conversions. DeviceInfo.toJson and toMap round-trip nested maps,
 * lists, iterators and JSON null. RallavikMatch.fromMap turns a reply that lacks uid or data into
 * a match with an empty uid and an error entry.
 */
package io.rallavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import install.RallavikMatch;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class JsonTest {

    @Test
    public void requestBodiesAndRepliesKeepNestedMapsListsAndNull() throws Exception {
        Map<String, Object> inner = new HashMap<>();
        inner.put("n", 2);
        // An Iterator rather than a list: toJson must write it as a JSON array, and it comes back
        // as a list.
        inner.put("codes", Arrays.asList("a", Collections.singletonMap("b", 1)).iterator());

        Map<String, Object> body = new HashMap<>();
        body.put("info", inner);
        // JSONObject.NULL must survive both directions, not be dropped or turned into Java null.
        body.put("none", JSONObject.NULL);

        String json = DeviceInfo.toJson(body).toString();
        Map back = DeviceInfo.toMap(new JSONObject(json));

        Map<String, Object> expectedInner = new HashMap<>();
        expectedInner.put("n", 2);
        expectedInner.put("codes", Arrays.asList("a", Collections.singletonMap("b", 1)));
        Map<String, Object> expected = new HashMap<>();
        expected.put("info", expectedInner);
        expected.put("none", JSONObject.NULL);

        assertEquals(expected, back);
        // List equality ignores the list class, so the class is checked separately: toMap must
        // yield an ArrayList.
        assertTrue(((Map) back.get("info")).get("codes") instanceof java.util.ArrayList);
    }

    @Test
    public void replyWithoutUidOrDataBecomesAnErrorMatch() {
        // A reply with data but no uid.
        RallavikMatch noUid = RallavikMatch.fromMap(Collections.singletonMap("data", new HashMap()));
        assertEquals("", noUid.uid);
        assertEquals(Collections.singletonMap("error", "Rallavik Exception: No uid to build RallavikMatch."), noUid.data);

        // A uid alone is not enough: it is blanked too when data is missing.
        RallavikMatch noData = RallavikMatch.fromMap(Collections.singletonMap("uid", "u1"));
        assertEquals("", noData.uid);
        assertEquals(Collections.singletonMap("error", "Rallavik Exception: No data to build RallavikMatch."), noData.data);
    }
}

package example;

import android.content.Intent;
import android.net.Uri;

import backend.BackendStub;

import io.rallavik.sdk.SdkHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs ExampleActivity under Robolectric, opened by a link, against the backend stand-in. Not part
 * of the test run: mvn test -Dtest=RunExample
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        BackendStub backend = new BackendStub();
        System.setProperty("rallavik.server", backend.url());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/open?rallavikId=demo1&ch=mail"));
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, link).setup().get();
        SdkHarness.await(() -> activity.printed.size() == 2);

        System.out.println("the backend stand-in received:");
        for (BackendStub.Request request : backend.requests) {
            System.out.println("  " + request);
        }

        backend.stop();
    }
}

package example;

import android.app.Activity;
import android.os.Bundle;

import io.rallavik.sdk.Rallavik;
import io.rallavik.sdk.RallavikCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An app's launcher Activity: it starts the SDK, asks which link brought the install and what the
 * link that opened it carries, and prints both.
 */
public class ExampleActivity extends Activity {

    /** Each callback's printed line by what it asked for, for RunExample to wait on. */
    public final Map<String, String> printed = new ConcurrentHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Rallavik.init(this, "example-app-key", true);
        Rallavik.getInstallData(printing("install data"));
        Rallavik.getOpenData(getIntent(), printing("open data"));
    }

    private RallavikCallback printing(final String what) {
        return new RallavikCallback() {
            @Override
            public void onData(Map<String, Object> data) {
                print(what + ": " + data);
            }

            @Override
            public void onError(Exception e) {
                print(what + " error: " + e.getMessage());
            }

            private void print(String line) {
                System.out.println(line);
                printed.put(what, line);
            }
        };
    }
}

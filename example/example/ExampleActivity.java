package example;

import android.app.Activity;
import android.os.Bundle;

import io.rallavik.sdk.Rallavik;
import io.rallavik.sdk.RallavikCallback;

import java.util.Map;

/**
 * An app's launcher Activity: it starts the SDK, asks which link brought the install and what the
 * link that opened it carries, and prints both.
 */
public class ExampleActivity extends Activity {

    /** The printed lines, for RunExample to wait on. */
    public volatile String installLine;
    public volatile String openLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Rallavik.init(this, "example-app-key", true);

        Rallavik.getInstallData(new RallavikCallback() {
            @Override
            public void onData(Map<String, Object> data) {
                installLine = print("install data: " + data);
            }

            @Override
            public void onError(Exception e) {
                installLine = print("install data error: " + e.getMessage());
            }
        });

        Rallavik.getOpenData(getIntent(), new RallavikCallback() {
            @Override
            public void onData(Map<String, Object> data) {
                openLine = print("open data: " + data);
            }

            @Override
            public void onError(Exception e) {
                openLine = print("open data error: " + e.getMessage());
            }
        });
    }

    private static String print(String line) {
        System.out.println(line);
        return line;
    }
}

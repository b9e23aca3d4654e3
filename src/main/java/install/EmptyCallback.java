/*
 * RallavikCallback that ignores both data and errors, used where no result is needed.
 */
package install;

import io.rallavik.sdk.RallavikCallback;

import java.util.Map;

public final class EmptyCallback implements RallavikCallback {
    @Override
    public final void onData(Map<String, Object> data) {}

    @Override
    public final void onError(Exception exception) {}
}

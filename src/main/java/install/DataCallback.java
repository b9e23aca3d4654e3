/*
 * Single-method listener that hands a map result back to its caller.
 */
package install;

import java.util.Map;

public interface DataCallback {
    void onResult(Map result);
}

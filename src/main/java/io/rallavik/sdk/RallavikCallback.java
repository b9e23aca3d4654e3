package io.rallavik.sdk;

import java.util.Map;

/**
 * A type of listener for capturing a result object response from an install or wakeup call.
 */

public interface RallavikCallback {

    /**
     * Provided with the result object response from any call to access install or wakeup data.
     * @param data Provided with the result object response from any call to access install or wakeup data.
     */
    void onData(Map<String, Object> data);

    /**
     * Provides an error object if there was a problem with retrieving the data.
     * @param e Provides an error object if there was a problem with retrieving the data.
     */
    void onError(Exception e);
}

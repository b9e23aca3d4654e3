package install;

import io.rallavik.sdk.Rallavik;

/**
 * Wraps the Rallavik instance whose pending callbacks a response drains.
 */
public final class SdkHolder {

    public final Rallavik sdk;

    public SdkHolder(Rallavik sdk) {
        this.sdk = sdk;
    }
}

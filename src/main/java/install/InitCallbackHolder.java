/*
 * Carries the SdkHolder whose queue MatchTask drains after an init request.
 */
package install;

public final class InitCallbackHolder {

    public final SdkHolder holder;

    public InitCallbackHolder(SdkHolder holder) {
        this.holder = holder;
    }
}

/*
 * IOException subtype that MatchTask throws for non-200 HTTP replies.
 */
package install;

import java.io.IOException;

public final class RallavikException extends IOException {

    public RallavikException(String message) {
        super(message);
    }
}

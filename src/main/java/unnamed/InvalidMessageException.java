package unnamed;

import java.io.IOException;

/** Bytes that are no well-formed message. */
public class InvalidMessageException extends IOException {
    public InvalidMessageException(String message) {
        super(message);
    }
}

// Stand-in for com.lanvatia.media.RecorderException of the native speech-evaluation engine SDK (not served).
package com.lanvatia.media;

public class RecorderException extends Exception {
    public RecorderException(String message) {
        super(message);
    }

    public RecorderException(Throwable cause) {
        super(cause);
    }
}

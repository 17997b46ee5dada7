// Stand-in for com.lanvatia.aiengine.inner.ErrIdException of the native speech-evaluation engine SDK (not served):
// an SDK failure with its error id.
package com.lanvatia.aiengine.inner;

public class ErrIdException extends Exception {
    public final int errId;

    private ErrIdException(int errId, String message) {
        super(message);
        this.errId = errId;
    }

    public static ErrIdException e(int errId, String message) {
        return new ErrIdException(errId, message);
    }
}

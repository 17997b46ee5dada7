/*
 * Static argument, null and main-thread checks that throw at once with the caller's message.
 */
package app.ui.dialog;

import android.os.Looper;

public final class Preconditions {

    private Preconditions() {
        // No instances.
        throw new AssertionError("No instances.");
    }

    public static void checkArgument(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Returns the reference unchanged, so the check can wrap an assignment.
     */
    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    public static void checkMainThread() {
        // On a thread without a looper, myLooper is null, so such threads also fail this check.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Must be called from the main thread." + " Was: " +
                    Thread.currentThread());
        }
    }
}

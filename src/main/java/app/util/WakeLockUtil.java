/*
 * Keeps the screen and CPU awake for a limited time through one static wake lock shared by the
 * process. acquireWakeLock creates the lock on first use and renews its timeout on later calls.
 * releaseWakeLock drops the lock and clears the cached PowerManager, so the next acquire starts
 * fresh.
 */
package app.util;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockUtil {
    private static PowerManager powerManager;
    private static PowerManager.WakeLock wakeLock;
    /**
     * 30 × 60 × 1000 = 1,800,000 ms; the system releases the lock after this even if
     * releaseWakeLock is never called.
     */
    private static long timeoutMillis = 30 * 60 * 1000;//30分钟

    public static void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                // Clearing powerManager makes the next acquire build a new lock instead of only
                // renewing this one.
                powerManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void acquireWakeLock(Context context) {
        try {
            if (powerManager == null) {
                powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (powerManager != null && (wakeLock == null || !wakeLock.isHeld())) {
                    wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                            context.getClass().getName());
                    // Not reference-counted, so any number of acquires is undone by a single
                    // release.
                    wakeLock.setReferenceCounted(false);
                }
            }
            if (wakeLock != null) {
                wakeLock.acquire(timeoutMillis);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

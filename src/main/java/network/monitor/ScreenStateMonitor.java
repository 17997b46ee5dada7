/*
 * start registers a BroadcastReceiver for the screen on, screen off and user present actions and
 * forwards each to the matching ScreenStateListener method; stop unregisters it. At most one
 * receiver is held at a time.
 */
package network.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports screen on/off and unlock broadcasts between start and stop.
 */
public class ScreenStateMonitor {

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    private final Context context;
    private BroadcastReceiver receiver;

    public ScreenStateMonitor(Context context) {
        this.context = context;
    }

    public void start(final ScreenStateListener listener) {
        // Unregisters any earlier receiver first, so a second start swaps the listener instead of
        // leaving the first receiver registered.
        stop();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    listener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    listener.onScreenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    listener.onUserPresent();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
    }

    public void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Cleared so that a second stop, or the stop at the beginning of start, does nothing.
            // Unregistering the same receiver twice would throw.
            receiver = null;
        }
    }
}

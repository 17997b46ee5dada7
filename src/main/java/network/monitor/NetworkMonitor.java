/*
 * Registers one NetworkCallback at construction, using a default NetworkRequest, and relays its
 * events to a NetworkListener until unregister is called. The callback keeps the currently
 * available networks in a set. onConnected fires for every network that becomes available, while
 * onDisconnected fires only when the last tracked network is lost.
 */
package network.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

import java.util.HashSet;
import java.util.Set;

/**
 * Reports network connect and disconnect through a ConnectivityManager callback until unregister.
 */
public class NetworkMonitor {

    public interface NetworkListener {
        void onConnected();

        void onDisconnected();
    }

    private final ConnectivityManager manager;
    private final ConnectivityManager.NetworkCallback callback;
    /**
     * Shared by both callbacks and touched only under its own lock; the listener is called after
     * the lock is released.
     */
    private final Set<Network> networks = new HashSet<>();

    public NetworkMonitor(Context context, final NetworkListener listener) {
        manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                synchronized (networks) {
                    networks.add(network);
                }
                listener.onConnected();
            }

            @Override
            public void onLost(Network network) {
                boolean none;
                synchronized (networks) {
                    networks.remove(network);
                    none = networks.isEmpty();
                }
                // Example: with Wi-Fi and mobile both up, losing Wi-Fi leaves one network in the
                // set, so no disconnect is reported until mobile is lost too.
                if (none) {
                    listener.onDisconnected();
                }
            }
        };
        manager.registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
    }

    public void unregister() {
        try {
            manager.unregisterNetworkCallback(callback);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}

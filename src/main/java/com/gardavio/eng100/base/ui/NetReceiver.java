/*
 * Turns connectivity-change broadcasts into NetEvents that hold network availability and Wi-Fi
 * state. Each event is built on the main thread, given first to the optional listener, then posted
 * on the default EventBus.
 */
package com.gardavio.eng100.base.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gardavio.eng100.base.bean.eventbus.NetEvent;

import app.util.AppUtils;
import app.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 功 能: 监听网络变化
 */
public class NetReceiver extends BroadcastReceiver {

    /**
     * Starts false with the no-argument constructor, so the first broadcast is dropped; passing
     * true delivers every broadcast from the start.
     */
    private boolean firstReceived;
    private OnNetWorkListener onNetWorkListener;

    public NetReceiver() {
    }

    public NetReceiver(boolean firstReceived) {
        this.firstReceived = firstReceived;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        //首次收到的广播直接忽略
        if (!firstReceived) {
            firstReceived = true;
            return;
		}
        // Broadcasts with any other action are ignored, though they still count as the first one.
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            // State is read when the main thread runs this, not when the broadcast arrived.
            AppUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    boolean enable = NetworkUtils.isNetworkAvailable();
                    boolean wifi = NetworkUtils.isWifiConnected();
                    NetEvent event = new NetEvent(enable);
                    event.setNetworkAvailable(enable);
                    event.setWifi(wifi);
                    if (onNetWorkListener != null) onNetWorkListener.onNetWorkChanged(event);
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    public void setOnNetWorkListener(OnNetWorkListener onNetWorkListener) {
        this.onNetWorkListener = onNetWorkListener;
    }

    public interface OnNetWorkListener {
        void onNetWorkChanged(NetEvent event);
    }
}

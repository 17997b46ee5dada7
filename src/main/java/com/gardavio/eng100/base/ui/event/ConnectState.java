/*
 * Connection states, each with a Chinese label returned by both getStateValue and getState.
 */
package com.gardavio.eng100.base.ui.event;

import app.common.widget.listener.StateProvider;
import app.util.NetworkUtils;

public enum ConnectState implements StateProvider {
    CONNECT_ERROR("网络错误"),
    CONNECT_FAIL("网络不稳定"),
    CONNECT_DIS("网络断开"),
    CONNECT_TRAFFIC("流量状态"),
    CONNECT_WIFI("WIFI状态");


    private String state;

    ConnectState(String state) {
        this.state = state;
    }

    @Override
    public String getStateValue() {
        return state;
    }


    /**
     * The result ignores the constant it is called on and is one of only three: available with
     * Wi-Fi gives CONNECT_WIFI, available without Wi-Fi gives CONNECT_TRAFFIC, and unavailable
     * gives CONNECT_DIS.
     */
    public ConnectState getCurrentConnectState() {
        if (NetworkUtils.isNetworkAvailable()) {
            if (NetworkUtils.isWifiConnected()) return CONNECT_WIFI;
            return CONNECT_TRAFFIC;
        }
        return CONNECT_DIS;
    }

    public String getState() {
        return state;
    }


}

/*
 * A snapshot of network state: whether it is connected, plus flags for availability, Wi-Fi, GPS,
 * Bluetooth and mobile data flow. Only isNetConnected is set by the constructor. The other five
 * start false and need their setters, and nothing keeps the flags consistent with each other.
 */
package com.gardavio.eng100.base.bean.eventbus;

public class NetEvent {

	private boolean isNetConnected;
	private boolean isNetworkAvailable;
	private boolean isWifi;
	private boolean isGPS;
	private boolean isBluetooth;
	private boolean isFlow;
	
	/**
	 * Because this constructor is declared, the class has no no-argument constructor, so each
	 * instance must be given the connected flag.
	 */
	public NetEvent(boolean isNetConnected) {
		this.isNetConnected = isNetConnected;
	}

	public boolean isBluetooth() {
		return isBluetooth;
	}

	public boolean isFlow() {
		return isFlow;
	}

	public boolean isGPS() {
		return isGPS;
	}

	/**
	 * isNetConnected and isNetworkAvailable are independent fields, so an event can report
	 * connected but not available unless both are set.
	 */
	public boolean isNetConnected() {
		return isNetConnected;
	}

	public boolean isNetworkAvailable() {
		return isNetworkAvailable;
	}

	/**
	 * Stays false unless setWifi(true) is called, even when isNetConnected is true.
	 */
	public boolean isWifi() {
		return isWifi;
	}

	public void setBluetooth(boolean isBluetooth) {
		this.isBluetooth = isBluetooth;
	}

	public void setFlow(boolean isFlow) {
		this.isFlow = isFlow;
	}

	public void setGPS(boolean isGPS) {
		this.isGPS = isGPS;
	}

	public void setNetConnected(boolean isNetConnected) {
		this.isNetConnected = isNetConnected;
	}

	public void setNetworkAvailable(boolean isNetworkAvailable) {
		this.isNetworkAvailable = isNetworkAvailable;
	}

	public void setWifi(boolean isWifi) {
		this.isWifi = isWifi;
	}
}

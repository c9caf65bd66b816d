/*
 * Stand-in for the ad service's banner controller (outside code, not rebuilt here): it only holds
 * what it is given.
 */
package com.ixrilix.android.ads.controllers;

import com.ixrilix.android.ads.AdEngine.ERecvAdStatus;

public class AdViewController {
	public CharSequence[] adserverInfo;
	public boolean applied;
	public boolean adRequestEnabled = true;
	public boolean running;
	public ERecvAdStatus recvAdStatus;

	public void setAdserverInfo(CharSequence... info) {
		adserverInfo = info;
	}

	public void applyAdserverInfo() {
		applied = true;
	}

	public void setRecvAdStatus(ERecvAdStatus status) {
		recvAdStatus = status;
	}

	public void setAdRequestEnabled(boolean enabled) {
		adRequestEnabled = enabled;
	}

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
	}
}

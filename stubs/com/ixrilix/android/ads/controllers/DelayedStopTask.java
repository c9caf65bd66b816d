/*
 * Stand-in for the ad service's delayed stop (outside code, not rebuilt here): stops the banner
 * controller attached to a full-screen controller.
 */
package com.ixrilix.android.ads.controllers;

import java.util.TimerTask;

public class DelayedStopTask extends TimerTask {
	private FullScreenAdController mController;

	public DelayedStopTask(FullScreenAdController controller) {
		mController = controller;
	}

	@Override
	public void run() {
		mController.adViewController.stop();
	}
}

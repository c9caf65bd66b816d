/*
 * Stand-in for the ad service's settings (outside code, not rebuilt here). The ad server's
 * address is a setting: the system property ixrilix.adserver, or setAdserverUrl.
 */
package com.ixrilix.android.ads;

public class AdManager {
	private static String adserverUrl = System.getProperty("ixrilix.adserver", "http://127.0.0.1:8080/ad");
	private static String adspaceId = "banner";
	private static String fullScreenAdspaceId = "fullscreen";

	public static boolean getDebugMode() {
		return false;
	}

	public static String getAdserverUrl() {
		return adserverUrl;
	}

	public static void setAdserverUrl(String url) {
		adserverUrl = url;
	}

	public static String getAdspaceId() {
		return adspaceId;
	}

	public static String getFullScreenAdspaceId() {
		return fullScreenAdspaceId;
	}
}

/*
 * Stand-in for the ad service's engine (outside code, not rebuilt here): opens a link in the
 * browser and names the states that the controllers step through.
 */
package com.ixrilix.android.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AdEngine {
	public enum ERecvAdStatus {
		EReceiveAd, EGetImgMaterial, EGetFullScreenImgMaterial, ESendImpTrack, ESendThdImpTrack, ERefreshAd,
		ESendFullScreenImpTrack, ESendFullScreenThdImpTrack, ESendVideoStartedImpTrack, ESendVideoStartedThdImpTrack,
		ESendVideoEndedImpTrack, ESendVideoEndedThdImpTrack, EIdle
	}

	public enum EClkTrack {
		EIdle, ESendClkTrack, ESendThdClkTrack, ESendBtnClkTrack, ESendBtnThdClkTrack, ESendFullScreenClkTrack,
		ESendFullScreenThdClkTrack, ESendVideoClkTrack, ESendVideoThdClkTrack, ESendVideoCloseClkTrack,
		ESendVideoCloseThdClkTrack
	}

	private static final AdEngine engine = new AdEngine();
	private Context mContext;

	public static AdEngine getAdEngine() {
		return engine;
	}

	public void setContext(Context context) {
		mContext = context.getApplicationContext();
	}

	public void openBrowser(String url) {
		mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}

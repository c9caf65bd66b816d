/*
 * Stand-in for the ad service's full-screen view (outside code, not rebuilt here): shows the
 * picture, and a click goes to its controller.
 */
package com.ixrilix.android.ads.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixrilix.android.ads.controllers.FullScreenAdController;

public class FullScreenAdView extends ImageView {
	public FullScreenAdView(Context context) {
		super(context);
	}

	public void setController(final FullScreenAdController controller) {
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				controller.onClickFullScreenAd();
			}
		});
	}
}

package com.jallatix.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad service's banner (the ad service is not rebuilt): its ad view is an empty
 * view, and having no ad server to ask, it reports an error as soon as a listener is set.
 */
public class JallaTixAdBanner {
	private final View adView;

	public JallaTixAdBanner(Context context) {
		adView = new View(context);
	}

	public View getAdView() {
		return adView;
	}

	public void setJallaTixAdBannerListener(JallaTixAdBannerListener listener) {
		if (listener != null) {
			listener.onJallaTixBannerError(this);
		}
	}

	public void destroyAdView() {
		if (adView.getParent() != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
	}
}

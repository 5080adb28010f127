package com.jallatix.android;

/**
 * Stand-in for the ad service's banner callbacks (the ad service is not rebuilt): the events a
 * JallaTixAdBanner reports.
 */
public interface JallaTixAdBannerListener {

	void onJallaTixBannerShow(JallaTixAdBanner adView);

	void onJallaTixBannerHide(JallaTixAdBanner adView);

	void onJallaTixBannerError(JallaTixAdBanner adView);

	void onJallaTixBannerClose(JallaTixAdBanner adView);

	void onJallaTixBannerClick(JallaTixAdBanner adView);

	void onJallaTixBannerHideWindow(JallaTixAdBanner adView);

	void onJallaTixBannerPopupWindow(JallaTixAdBanner adView);
}

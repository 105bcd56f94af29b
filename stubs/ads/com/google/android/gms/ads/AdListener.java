// Stand-in for Google Mobile Ads, which no registry here serves: the ad events the app listens to.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {}
	public void onAdClicked() {}
	public void onAdClosed() {}
	public void onAdLeftApplication() {}
	public void onAdOpened() {}
}

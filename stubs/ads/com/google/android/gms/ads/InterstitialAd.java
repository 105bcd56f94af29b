// Stand-in for Google Mobile Ads, which no registry here serves: an interstitial that never loads,
// so its listener is never told of an ad and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener adListener) {
	}

	public void show() {
	}
}

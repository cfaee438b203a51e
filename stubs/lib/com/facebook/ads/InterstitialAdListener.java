// Stand-in for the ads library (com.facebook.ads): no ad service is reached and no ad ever fills.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
	void onInterstitialDisplayed(Ad ad);

	void onInterstitialDismissed(Ad ad);
}

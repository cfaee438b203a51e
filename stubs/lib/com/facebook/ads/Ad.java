// Stand-in for the ads library (com.facebook.ads): no ad service is reached and no ad ever fills.
package com.facebook.ads;

public interface Ad {
	void loadAd();

	void destroy();
}

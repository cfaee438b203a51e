// Stand-in for the ads library (com.facebook.ads): no ad service is reached and no ad ever fills.
package com.facebook.ads;

public class AdError {
	public static final AdError NO_FILL = new AdError();
}

// Stand-in for the ads library (com.facebook.ads): no ad service is reached and no ad ever fills.
package com.facebook.ads;

public class AdSettings {
	/** There is no ad service to tell about test devices. */
	public static void addTestDevice(String deviceId) {
	}
}

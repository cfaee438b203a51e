/*
 * Stand-in for the push-registration service that the app registers with at start. The service
 * can't be had here, and nothing in the app receives pushes: registering does nothing.
 */
package unnamed;

import android.content.Context;

public class RegistrationManager {
	public static void register(Context context) {
	}
}

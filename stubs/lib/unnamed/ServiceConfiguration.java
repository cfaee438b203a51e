// Stand-in of the sign-in library (never a real Google account): the two endpoints the app names.
package unnamed;

import android.net.Uri;

public class ServiceConfiguration {
	public final Uri authorizationEndpoint;
	public final Uri tokenEndpoint;

	public ServiceConfiguration(Uri authorizationEndpoint, Uri tokenEndpoint) {
		this.authorizationEndpoint = authorizationEndpoint;
		this.tokenEndpoint = tokenEndpoint;
	}
}

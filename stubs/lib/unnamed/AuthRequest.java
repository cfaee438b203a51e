// Stand-in of the sign-in library (never a real Google account): an authorization request as the app builds it.
package unnamed;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class AuthRequest {
	public final ServiceConfiguration configuration;
	public final String clientId;
	public final String responseType;
	public final Uri redirectUri;
	public final String scope;
	public final Map<String, String> additionalParameters;

	private AuthRequest(AuthRequestBuilder builder) {
		configuration = builder.configuration;
		clientId = builder.clientId;
		responseType = builder.responseType;
		redirectUri = builder.redirectUri;
		scope = builder.scope;
		additionalParameters = builder.additionalParameters;
	}

	public static class AuthRequestBuilder {
		private ServiceConfiguration configuration;
		private String clientId;
		private String responseType;
		private Uri redirectUri;
		private String scope;
		private Map<String, String> additionalParameters = new HashMap<String, String>();

		public AuthRequestBuilder(ServiceConfiguration configuration, String clientId,
				String responseType, Uri redirectUri) {
			this.configuration = configuration;
			this.clientId = clientId;
			this.responseType = responseType;
			this.redirectUri = redirectUri;
		}

		public AuthRequestBuilder setScopes(Iterable<String> scopes) {
			StringBuilder sb = new StringBuilder();
			for (String s : scopes) {
				sb.append(sb.length() > 0 ? " " : "").append(s);
			}
			scope = sb.toString();
			return this;
		}

		public AuthRequestBuilder setAdditionalParameters(Map<String, String> parameters) {
			additionalParameters = new HashMap<String, String>(parameters);
			return this;
		}

		public AuthRequest build() {
			return new AuthRequest(this);
		}
	}
}

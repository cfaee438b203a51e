// Stand-in of the sign-in library (never a real Google account): the tokens the token endpoint returned.
package unnamed;

import org.json.JSONObject;

public class TokenResponse {
	public final String accessToken;
	public final String refreshToken;
	public final String idToken;
	public final Long accessTokenExpirationTime;

	TokenResponse(JSONObject json) {
		accessToken = json.optString("access_token", null);
		refreshToken = json.optString("refresh_token", null);
		idToken = json.optString("id_token", null);
		accessTokenExpirationTime = json.has("expires_in")
				? System.currentTimeMillis() + json.optLong("expires_in") * 1000L : null;
	}
}

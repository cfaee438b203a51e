// Stand-in of the sign-in library (never a real Google account): the sign-in state the app stores as JSON.
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthState {
	private String authorizationCode;
	private String error;
	private String accessToken;
	private String refreshToken;
	private String idToken;
	private long expiresAt;

	private AuthState() {
	}

	public AuthState(AuthResponse response, AuthException ex) {
		if (response != null) {
			authorizationCode = response.authorizationCode;
		}
		if (ex != null) {
			error = ex.error;
		}
	}

	public void update(TokenResponse response, AuthException ex) {
		if (ex != null) {
			error = ex.error;
			return;
		}
		if (response != null) {
			error = null;
			accessToken = response.accessToken;
			if (response.refreshToken != null) {
				refreshToken = response.refreshToken;
			}
			idToken = response.idToken;
			expiresAt = response.accessTokenExpirationTime == null ? 0 : response.accessTokenExpirationTime;
		}
	}

	public boolean isAuthorized() {
		return error == null && (accessToken != null || idToken != null);
	}

	/** Authorized and able to get a new access token. */
	public boolean isValid() {
		return isAuthorized() && refreshToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String toJsonString() {
		try {
			return new JSONObject().putOpt("code", authorizationCode).putOpt("error", error)
					.putOpt("access_token", accessToken).putOpt("refresh_token", refreshToken)
					.putOpt("id_token", idToken).put("expires_at", expiresAt).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static AuthState fromJson(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		AuthState state = new AuthState();
		state.authorizationCode = o.optString("code", null);
		state.error = o.optString("error", null);
		state.accessToken = o.optString("access_token", null);
		state.refreshToken = o.optString("refresh_token", null);
		state.idToken = o.optString("id_token", null);
		state.expiresAt = o.optLong("expires_at");
		return state;
	}
}

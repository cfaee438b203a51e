// Stand-in of the sign-in library (never a real Google account): the granted authorization (a code).
package unnamed;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class AuthResponse {
	static final String EXTRA = "unnamed.AuthResponse";
	public final String authorizationCode;
	final String tokenEndpoint;
	final String clientId;
	final String redirectUri;

	AuthResponse(String authorizationCode, String tokenEndpoint, String clientId, String redirectUri) {
		this.authorizationCode = authorizationCode;
		this.tokenEndpoint = tokenEndpoint;
		this.clientId = clientId;
		this.redirectUri = redirectUri;
	}

	String toJsonString() {
		try {
			return new JSONObject().put("code", authorizationCode).put("token_endpoint", tokenEndpoint)
					.put("client_id", clientId).put("redirect_uri", redirectUri).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static AuthResponse fromIntent(Intent intent) {
		String json = intent.getStringExtra(EXTRA);
		if (json == null) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(json);
			return new AuthResponse(o.getString("code"), o.getString("token_endpoint"),
					o.optString("client_id"), o.optString("redirect_uri"));
		} catch (JSONException e) {
			return null;
		}
	}

	public AuthService.TokenRequest createTokenExchangeRequest() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("grant_type", "authorization_code");
		params.put("code", authorizationCode);
		params.put("client_id", clientId);
		params.put("redirect_uri", redirectUri);
		return new AuthService.TokenRequest(tokenEndpoint, params);
	}
}

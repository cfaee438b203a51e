// Stand-in of the sign-in library (never a real Google account): asks the configured authorization
// endpoint for a code as if the user granted at once, and exchanges codes at the configured token
// endpoint (GoogleOAuthConfig.tokenUrl).
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class AuthService {
	private final Context context;

	public interface TokenResponseCallback {
		void onTokenRequestCompleted(TokenResponse response, AuthException ex);
	}

	public static class TokenRequest {
		final String endpoint;
		final Map<String, String> params;

		TokenRequest(String endpoint, Map<String, String> params) {
			this.endpoint = endpoint;
			this.params = params;
		}
	}

	public AuthService(Context context) {
		this.context = context;
	}

	/**
	 * Plays the browser's part: the user is taken to grant access at once, so the authorization
	 * endpoint's redirect (its code, or its error) goes straight to the pending intent.
	 */
	public void performAuthorizationRequest(final AuthRequest request, final PendingIntent completedIntent) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Intent fillIn = new Intent();
				try {
					String code = authorize(request);
					fillIn.putExtra(AuthResponse.EXTRA, new AuthResponse(code,
							request.configuration.tokenEndpoint.toString(), request.clientId,
							String.valueOf(request.redirectUri)).toJsonString());
				} catch (Exception e) {
					fillIn.putExtra(AuthException.EXTRA, String.valueOf(e.getMessage()));
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						try {
							completedIntent.send(context, 0, fillIn);
						} catch (PendingIntent.CanceledException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}).start();
	}

	private static String authorize(AuthRequest request) throws Exception {
		Uri.Builder uri = request.configuration.authorizationEndpoint.buildUpon()
				.appendQueryParameter("client_id", request.clientId)
				.appendQueryParameter("redirect_uri", String.valueOf(request.redirectUri))
				.appendQueryParameter("response_type", request.responseType)
				.appendQueryParameter("scope", request.scope);
		for (Map.Entry<String, String> e : request.additionalParameters.entrySet()) {
			uri.appendQueryParameter(e.getKey(), e.getValue());
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
		conn.setInstanceFollowRedirects(false);
		String location = conn.getHeaderField("Location");
		String code = location == null ? null : Uri.parse(location).getQueryParameter("code");
		if (code == null) {
			String error = location == null ? "access_denied" : Uri.parse(location).getQueryParameter("error");
			throw new Exception(error == null ? "http_" + conn.getResponseCode() : error);
		}
		conn.disconnect();
		return code;
	}

	public void performTokenRequest(final TokenRequest request, final TokenResponseCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				TokenResponse response = null;
				AuthException error = null;
				try {
					JSONObject json = post(request);
					if (json.has("error") || !json.has("access_token")) {
						error = new AuthException(json.optString("error", "invalid_response"));
					} else {
						response = new TokenResponse(json);
					}
				} catch (Exception e) {
					error = new AuthException("network_error: " + e);
				}
				final TokenResponse r = response;
				final AuthException x = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.onTokenRequestCompleted(r, x);
					}
				});
			}
		}).start();
	}

	private static JSONObject post(TokenRequest request) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : request.params.entrySet()) {
			body.append(body.length() > 0 ? "&" : "").append(e.getKey()).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(request.endpoint).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; in != null && (n = in.read(chunk)) > 0;) {
			buf.write(chunk, 0, n);
		}
		conn.disconnect();
		String text = buf.toString("UTF-8");
		return text.trim().startsWith("{") ? new JSONObject(text)
				: new JSONObject().put("error", "http_" + conn.getResponseCode());
	}

	public void dispose() {
	}
}

/*
 * Runs an OAuth authorization-code sign-in. onCreate reads the saved auth state and, unless it is
 * authorized or a sign-in is flagged as running, calls startAuthorization, whose PendingIntent
 * reopens this activity with the response. onStart and onNewIntent pass that intent to
 * handleAuthorizationResponse, which exchanges the code for tokens, saves the updated state as
 * JSON and calls fetchUserInfo. That method posts the access token to the user-info URL and, when
 * the answer parses as JSON, stores the name and tokens in AppPreferences and broadcasts success.
 * The running flag is set before each request and cleared when the exchange returns or
 * authorization fails.
 */
package com.landanor.light;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.light.musicinfo.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.AuthException;
import unnamed.AuthRequest;
import unnamed.AuthResponse;
import unnamed.AuthService;
import unnamed.AuthState;
import unnamed.GoogleOAuthConfig;
import unnamed.LoadTask;
import unnamed.ServiceConfiguration;
import unnamed.TokenResponse;

public class AuthActivity extends Activity{

	/**
	 * Holds the sign-in-running flag that gates startAuthorization; fetchUserInfo writes the
	 * account data through its own AppPreferences instance instead.
	 */
	AppPreferences prefs;
	AuthState authState;
	protected String loginHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.touch_main_activity);

		prefs=new AppPreferences(this);
		enablePostAuthorizationFlows();


	}
	@Override
	protected void onResume() {
		super.onResume();


	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on every stop ends this instance once another screen covers it; a response
		// arriving later through the PendingIntent then starts a fresh instance, whose onStart
		// finds it in getIntent().
		finish();

	}






	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent is not called, so getIntent() keeps the launch intent and the new intent is
		// handled only here.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				switch (action) {
					case "com.landanor.light.HANDLE_AUTHORIZATION_RESPONSE":
						// The marker goes on the same Intent object that getIntent() returns, so a
						// repeated onStart on this instance does not exchange the same code a
						// second time.
						if (!intent.hasExtra("USED_INTENT")) {
							handleAuthorizationResponse(intent);
							intent.putExtra("USED_INTENT", true);
						}
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		handleIntent(getIntent());
	}

	/**
	 * The running check stops a second request while one is outstanding: when the response
	 * relaunches this activity, onCreate finds the flag still true and skips startAuthorization,
	 * and onStart then handles the response. A state that is missing, unreadable or not authorized
	 * counts as signed out.
	 */
	private void enablePostAuthorizationFlows() {
		Log.e("MainActivity2", "enablePostAuthorizationFlows----> : ");
		authState = loadAuthState();
if (authState != null && authState.isAuthorized()) {
			Log.e("MainActivity2", "enablePostAuthorizationFlows----> true: ");

		} else {
	if (!prefs.isSignInRunning()) {
		Log.e("MainActivity2", "enablePostAuthorizationFlows----> false: false ");


		startAuthorization();
	}
}

	}

	private void handleAuthorizationResponse(Intent intent) {
		AuthResponse authResponse = AuthResponse.fromIntent(intent);
		AuthException authException = AuthException.fromIntent(intent);
		// Declared final so the token callback can update and save it; this local state, not the
		// authState field, is what gets stored.
		final AuthState authState = new AuthState(authResponse, authException);

		if (authResponse != null) {
			Log.i("MainActivity2", "Handled Authorization Response");
			AuthService service = new AuthService(this);
			service.performTokenRequest(authResponse.createTokenExchangeRequest(), new AuthService.TokenResponseCallback() {
				@Override
				public void onTokenRequestCompleted(
						TokenResponse tokenResponse, AuthException ex) {
					// Cleared before the outcome is checked, so a failed exchange also ends the
					// sign-in; on failure the exchange is only logged and nothing is saved.
					prefs.setSignInRunning(false);
					if (ex != null) {
						Log.w("MainActivity2", "Token Exchange failed", ex);

					} else {
						if (tokenResponse != null) {
							// The tokens are merged in and stored before the user-info request, so
							// the saved state holds them even if that request then fails.
							authState.update(tokenResponse, ex);
							saveAuthState(authState);

							Log.i("MainActivity2", "Token Response received");
							fetchUserInfo(authState);

						}
					}
				}
			});



			service.dispose();
		} else {
			// A refused or failed authorization ends this sign-in, so a later launch can start a new
			// one, and screens waiting for it stop waiting.
			prefs.setSignInRunning(false);
			sendBroadcast(new Intent("action.fixbug.canceel.signin.account"));
		}
	}

	/**
	 * Writes the current authorization state to the store.
	 */
	private void saveAuthState(AuthState state) {
		// commit() writes synchronously, so the state is stored by the time saveAuthState returns.
		getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE)
				.edit()
				.putString("AUTH_STATE", state.toJsonString())
				.commit();
	}

	/**
	 * Reads the current authorization state from the store.
	 */
	private AuthState loadAuthState() {
		AuthState state = null;
		String currentState = getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE)
				.getString("AUTH_STATE", null);

		// A missing or empty value and JSON that fails to parse both give null, which
		// enablePostAuthorizationFlows treats as not signed in.
		if (!TextUtils.isEmpty(currentState)) {
			try {
				state = AuthState.fromJson(currentState);
			} catch (JSONException ex) {
			}
		}

		return state;
	}

	public void startAuthorization() {
		// Set first so that the activity relaunched by the response does not start another
		// request.
		prefs.setSignInRunning(true);
		ServiceConfiguration serviceConfig =
				new ServiceConfiguration(
						Uri.parse(GoogleOAuthConfig.authUrl),
						Uri.parse(GoogleOAuthConfig.tokenUrl));
		AuthService service = new AuthService(this);

		String clientId = GoogleOAuthConfig.clientId;
		Uri redirectUri = Uri.parse(GoogleOAuthConfig.redirectUri);

		// Response type "code" asks for an authorization code, which handleAuthorizationResponse
		// later exchanges for tokens.
		AuthRequest.AuthRequestBuilder builder =
				new AuthRequest.AuthRequestBuilder(serviceConfig, clientId, "code", redirectUri);

		builder.setScopes(Arrays.asList("profile", "email","https://www.googleapis.com/auth/youtube","https://www.googleapis.com/auth/youtube.force-ssl","https://www.googleapis.com/auth/youtube.readonly"));

		if (getLoginHint() != null) {
			Map<String, String> additionalParameter = new HashMap<>();
			additionalParameter.put("login_hint", getLoginHint());
			builder.setAdditionalParameters(additionalParameter);
			Log.i("MainActivity2", String.format("login_hint: %s", getLoginHint()));
		}

		AuthRequest request = builder.build();




		String action = "com.landanor.light.HANDLE_AUTHORIZATION_RESPONSE";
		Intent postAuthorizationIntent = new Intent(action);
		// Only this activity receives the response; the intent stays mutable for the response to be
		// filled in.
		postAuthorizationIntent.setClass(this, AuthActivity.class);
		// The request's hashCode serves as request code, so a request with a different hash does
		// not reuse an earlier PendingIntent; from API 31 a mutability flag must be given, and
		// earlier versions get no flags.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				this, request.hashCode(), postAuthorizationIntent,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);

		service.performAuthorizationRequest(request, pendingIntent);
		service.dispose();
	}


	/**
	 * Null unless a subclass sets loginHint, in which case startAuthorization sends it as the
	 * login_hint parameter.
	 */
	public String getLoginHint() {
		return loginHint;
	}



	@SuppressLint("NewApi")
	public void fetchUserInfo(final AuthState state){
		AppPreferences	appPreferences=new AppPreferences(this);
		new LoadTask(this){
			JSONObject json;
			InputStream stream = null;
			String body="'Frame'";

			@Override
			protected void load() {
				HttpClient defaultClient = new DefaultHttpClient();
				try {
					HttpPost request = new HttpPost(GoogleOAuthConfig.userInfoUrl);
					// The access token comes from the state just updated with the token response.
					request.addHeader("Authorization", String.format("Bearer %s", state.getAccessToken()));
					request.setHeader("Content-Type", "application/x-www-form-urlencoded");

					final HttpResponse response = defaultClient.execute(request);

					final HttpEntity entity = response.getEntity();
					// An error answer is not read as the user, whatever its body.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) stream = entity.getContent();

				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// If the request failed or was answered with an error, stream is null and this block
				// throws; body then keeps its initial value, the JSON parse fails and json stays null.
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						// Lines are rejoined with newline characters, which the JSON parse treats
						// as whitespace.
						sb.append(line + "\n");
					}
					stream.close();
					body = sb.toString();
				} catch (Exception e) {
				} finally {
					// Runs on every path, including when stream was null, releasing the client's
					// connections.
					defaultClient.getConnectionManager().shutdown();
				}

				try {
					json = new JSONObject(body);
				} catch (JSONException e) {

				}

			}

			@Override
			protected void onLoaded() {
				super.onLoaded();
				// Tokens are stored and the connected flag set only when the user-info response
				// parsed as JSON; otherwise the user is told and waiting screens stop waiting. The
				// activity finishes either way.
				if (json != null) {
					// A missing name is stored as null rather than an empty string.
					String name = json.optString("name", null);
					appPreferences.setName(name);

					appPreferences.setAccessToken(state.getAccessToken());
					appPreferences.setRefreshAccessToken(state.getRefreshToken());

					appPreferences.setConnected(true);
					Intent intent = new Intent("action.music.ytfor.login.success");
					AuthActivity.this.sendBroadcast(intent);
				} else {
					AppUtils.showToast(AuthActivity.this, "Sign in failed. Please try again!");
					AuthActivity.this.sendBroadcast(new Intent("action.fixbug.canceel.signin.account"));
				}
				AuthActivity.this.finish();

			}
		}.start();
	}



}

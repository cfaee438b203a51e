/*
 * Holds the OAuth client id, redirect URI and Google token, authorization, user-info and revoke
 * URLs as public static strings that any code can read or reassign.
 */
package unnamed;

public class GoogleOAuthConfig {

	public static String clientId = "YOUR_CLIENT_ID.apps.googleusercontent.com";
	public static String redirectUri = "com.googleusercontent.apps.YOUR_CLIENT_ID" + ":"
			+ "/oauth2callback";
	public static String tokenUrl = "https://www.googleapis.com/oauth2/v4/token";
	public static String authUrl = "https://accounts.google.com/o/oauth2/v2/auth";
	public static String userInfoUrl = "https://www.googleapis.com/oauth2/v3/userinfo";
	public static String revokeUrl = "https://accounts.google.com/o/oauth2/revoke";
}

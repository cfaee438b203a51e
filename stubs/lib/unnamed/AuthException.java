// Stand-in of the sign-in library (never a real Google account): a refused authorization or token exchange.
package unnamed;

import android.content.Intent;

public class AuthException extends Exception {
	static final String EXTRA = "unnamed.AuthException";
	public final String error;

	public AuthException(String error) {
		super(error);
		this.error = error;
	}

	public static AuthException fromIntent(Intent intent) {
		String error = intent.getStringExtra(EXTRA);
		return error == null ? null : new AuthException(error);
	}
}

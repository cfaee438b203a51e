package unnamed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a refresh_token grant and returns the parsed JSON body, or null if the request itself
 * fails.
 */
public class TokenRefresher {
	List<NameValuePair> requestParams;
	/**
	 * These fields are static, so concurrent calls share the stream, text and result.
	 */
	static InputStream responseStream = null;
	static JSONObject responseJson = null;
	static String responseText = "";
	DefaultHttpClient httpClient;
	HttpPost httpPost;

	public TokenRefresher() {
		requestParams = new ArrayList<NameValuePair>();
	}

	public JSONObject requestToken(String url, String refreshToken) {
		try {
			httpClient = new DefaultHttpClient();
			String newurl = url;
			httpPost = new HttpPost(newurl);
			// requestParams is never cleared. A second call on the same instance sends every
			// parameter twice.
			requestParams.add(new BasicNameValuePair("refresh_token",
					refreshToken));
			requestParams.add(new BasicNameValuePair("client_id",
					GoogleOAuthConfig.clientId));
			requestParams.add(new BasicNameValuePair("grant_type",
					"refresh_token"));
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			httpPost.setEntity(new UrlEncodedFormEntity(requestParams));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			responseStream = httpEntity.getContent();
		} catch (Exception e) {
			e.printStackTrace();
			responseJson = null;
			return null;
		}

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					responseStream, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			responseStream.close();
			responseText = sb.toString();
		} catch (Exception e) {
			e.getMessage();
		}

		// If the body is not JSON, the previous static responseJson is returned unchanged.
		try {
			responseJson = new JSONObject(responseText);
		} catch (JSONException e) {

		}
		return responseJson;
	}
}

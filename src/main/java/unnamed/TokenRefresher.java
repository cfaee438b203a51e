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
 * Posts a refresh_token grant and returns the parsed JSON body, or null if the request fails or
 * its body can't be read as JSON.
 */
public class TokenRefresher {
	List<NameValuePair> requestParams;
	/**
	 * Each refresher keeps its own stream, text and result.
	 */
	InputStream responseStream = null;
	JSONObject responseJson = null;
	String responseText = "";
	DefaultHttpClient httpClient;
	HttpPost httpPost;

	public TokenRefresher() {
		requestParams = new ArrayList<NameValuePair>();
	}

	public JSONObject requestToken(String url, String refreshToken) {
		try {
			httpClient = new DefaultHttpClient();
			httpPost = new HttpPost(url);
			// Cleared first, so a second call on the same instance sends each parameter once.
			requestParams.clear();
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
			httpClient.getConnectionManager().shutdown();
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
			responseJson = null;
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		// If the body is not JSON, null is returned.
		try {
			responseJson = new JSONObject(responseText);
		} catch (JSONException e) {
			responseJson = null;
		}
		return responseJson;
	}
}

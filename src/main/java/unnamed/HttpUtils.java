/*
 * Performs one blocking HTTP GET with 15-second connect and read timeouts and applies any given
 * request headers. It returns the whole response body decoded as UTF-8. A status outside 200–299
 * becomes an IOException carrying the code and URL. Once the request is made, the finally block
 * disconnects whether reading succeeds or throws.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The app's one GET helper: returns the body of a successful response as UTF-8 text.
 */
public class HttpUtils {

	public static String fetch(String url, Map<String, String> headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		try {
			int code = connection.getResponseCode();
			// Only 2xx passes, so a 304 or 404 throws before any body is read and callers never
			// receive an error page as text.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			// Copies in 8192-byte chunks until read returns -1 at end of stream. Decoding all
			// bytes at once afterwards keeps a multi-byte UTF-8 character from being split across
			// chunks.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}

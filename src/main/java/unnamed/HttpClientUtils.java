package unnamed;

import java.io.IOException;

/**
 * GET under the name SearchApi uses; see HttpUtils.fetch.
 */
public class HttpClientUtils {

	public static String get(String url) throws IOException {
		return HttpUtils.fetch(url, null);
	}
}

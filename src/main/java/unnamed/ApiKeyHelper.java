/*
 * Returns the YouTube API key that AppPreferences.getYoutubeApiKey picks for the given context.
 */
package unnamed;

import android.content.Context;

public class ApiKeyHelper {
    public static String getApiKey(Context context) {
        return new AppPreferences(context).getYoutubeApiKey();
    }
}

/*
 * Stores app settings, ad configuration, playback options, counters and the signed-in account in
 * one private SharedPreferences file, each value under its own key string. Every getter supplies a
 * default for an unset key, so reads on a fresh install return that default. Four setters use
 * apply, which writes to disk in the background; the rest use commit, which writes before
 * returning. Both update the in-memory values at once, so a following getter sees the new value
 * either way. clearAccount resets the account fields through the individual setters.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    /**
     * Key names are public, non-final instance fields. Reassigning one on an instance sends that
     * instance's reads and writes to another preference entry, while other instances keep the
     * default names.
     */
    public String screenOffKey = "screenOff";
    public String servicesKey = "services";
    public String floatEnKey = "floatEn";
    private String fbIntKey = "fbint";
    private String fbBanKey = "fbban";
    public String timeSleepKey = "timeSleep";
    public String enableSleepKey = "enableSleep";
    public String clickedTabShowAdsKey = "clikedtabShowAds";
    private String idKey = "id";
    private String emailKey = "email";
    private String nameKey = "name";
    private String pictureKey = "picture";
    private String accessTokenKey = "access_token";
    private String refreshAccessTokenKey = "refresh_access_token";
    public String searchCountKey = "searchC";
    private SharedPreferences preferences;

    public AppPreferences(Context context) {
        // Every instance opens the same file name in private mode, whatever context it is built
        // with, so separate instances share the stored values.
        preferences = context.getSharedPreferences("MySharedPreferences", Context.MODE_PRIVATE);
    }

    public void setTimeSleep(int timeSleep) {
        // apply returns before the write reaches disk, but the new value is visible to getters
        // right away.
        preferences.edit().putInt(timeSleepKey, timeSleep).apply();
    }

    public int getTimeSleep() {
        // Returns 1800000 when the sleep time has never been set.
        return preferences.getInt(timeSleepKey, 1800000);
    }

    public boolean isSleepEnabled() {
        return preferences.getBoolean(enableSleepKey, false);
    }

    public void setSleepEnabled(boolean enabled) {
        preferences.edit().putBoolean(enableSleepKey, enabled).apply();
    }

    public void setFbInt(String key) {
        preferences.edit().putString(fbIntKey, key).apply();
    }

    public String getFbInt() {
        return preferences.getString(fbIntKey, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
    }

    public void setFbBan(String key) {
        preferences.edit().putString(fbBanKey, key).apply();
    }

    public String getFbBan() {
        return preferences.getString(fbBanKey, "YOUR_FB_BANNER_PLACEMENT_ID");
    }

    public void setFloatingSize(int index) {
        // commit blocks the calling thread until the write finishes, unlike the apply calls above.
        preferences.edit().putInt("floatingSize", index).commit();
    }

    public int getFloatingSize() {
        return preferences.getInt("floatingSize", 1);
    }

    public void setFloatEn(int en) {
        preferences.edit().putInt(floatEnKey, en).commit();
    }

    public int getFloatEn() {
        return preferences.getInt(floatEnKey, 0);
    }

    public boolean isServices() {
        return preferences.getBoolean(servicesKey, false);
    }

    public void setServices(boolean en) {
        preferences.edit().putBoolean(servicesKey, en).commit();
    }

    public void setActivity(boolean ac) {
        preferences.edit().putBoolean("activity", ac).commit();
    }

    public boolean isActivity() {
        return preferences.getBoolean("activity", false);
    }

    public void setFloatStatus(int status) {
        preferences.edit().putInt("floatStatus", status).commit();
    }

    public int getFloatStatus() {
        return preferences.getInt("floatStatus", 0);
    }

    public void setAdmobEnable(int enable) {
        preferences.edit().putInt("admobEnable", enable).commit();
    }

    public int getAdmobEnable() {
        // Ad settings default to 2 when unset, here and in getClickedTabShowAds and
        // getSearchShowAds.
        return preferences.getInt("admobEnable", 2);
    }

    public void setClickedTabShowAds(int count) {
        preferences.edit().putInt(clickedTabShowAdsKey, count).commit();
    }

    public int getClickedTabShowAds() {
        return preferences.getInt(clickedTabShowAdsKey, 2);
    }

    public void setSearchShowAds(int count) {
        preferences.edit().putInt("searchShowAds", count).commit();
    }

    public int getSearchShowAds() {
        return preferences.getInt("searchShowAds", 2);
    }

    public void setBanShow(int ban) {
        preferences.edit().putInt("banShow", ban).commit();
    }

    public int getBanShow() {
        return preferences.getInt("banShow",0);
    }

    public void setHd(int isHd) {
        preferences.edit().putInt("IsHD", isHd).commit();
    }

    public int getHd() {
        return preferences.getInt("IsHD", 0);
    }

    public void setCountPlaylistId(int id) {
        preferences.edit().putInt("countPlaylistId", id).commit();
    }

    public int getCountPlaylistId() {
        // The playlist, bookmark and history counters all start at 1 when unset.
        return preferences.getInt("countPlaylistId", 1);
    }

    public void setCountBookmark(int count) {
        preferences.edit().putInt("countBookmark", count).commit();
    }

    public int getCountBookmark() {
        return preferences.getInt("countBookmark", 1);
    }

    public void setCountHistory(int count) {
        preferences.edit().putInt("countHistory", count).commit();
    }

    public int getCountHistory() {
        return preferences.getInt("countHistory", 1);
    }

    public void setYoutubeApiKey(String key) {
        preferences.edit().putString("youtube_api_key", key).commit();
    }

    public String getYoutubeApiKey() {
        // The stored string, or the comma-separated default list when nothing is stored, is passed
        // to KeyUtils.pickKey. Its result is returned, not the raw preference.
        return KeyUtils.pickKey(preferences.getString("youtube_api_key",
                "YOUR_YOUTUBE_API_KEY_1,YOUR_YOUTUBE_API_KEY_2,YOUR_YOUTUBE_API_KEY_3"));
    }

    public void setRandom(boolean random) {
        preferences.edit().putBoolean("isRandom", random).commit();
    }

    public boolean isRandom() {
        return preferences.getBoolean("isRandom", false);
    }

    public void setRepeat(int index) {
        preferences.edit().putInt("isRepeat", index).commit();
    }

    public int getRepeat() {
        return preferences.getInt("isRepeat", 0);
    }

    public boolean isScreenOffNoticeHidden() {
        return preferences.getBoolean(screenOffKey, false);
    }

    public void setScreenOffNoticeHidden(boolean screenOff) {
        preferences.edit().putBoolean(screenOffKey, screenOff).commit();
    }

    public void setSearchCount(int c) {
        preferences.edit().putInt(searchCountKey, c).commit();
    }

    public int getSearchCount() {
        return preferences.getInt(searchCountKey, 0);
    }

    public void setConnected(boolean isConnected) {
        preferences.edit().putBoolean("connected", isConnected).commit();
    }

    public boolean isConnected() {
        return preferences.getBoolean("connected", false);
    }

    public void setUserId(String userId) {
        preferences.edit().putString(idKey, userId).commit();
    }

    public void setEmail(String email) {
        preferences.edit().putString(emailKey, email).commit();
    }

    public void setName(String name) {
        preferences.edit().putString(nameKey, name).commit();
    }

    public String getName() {
        // Account strings default to the empty string, which is the same value clearAccount
        // writes, so callers cannot tell a cleared account from one that was never set.
        return preferences.getString(nameKey, "");
    }

    public void setPicture(String picture) {
        preferences.edit().putString(pictureKey, picture).commit();
    }

    public void setAccessToken(String accessToken) {
        preferences.edit().putString(accessTokenKey, accessToken).commit();
    }

    public String getAccessToken() {
        return preferences.getString(accessTokenKey, "");
    }

    public void setRefreshAccessToken(String refreshAccessToken) {
        preferences.edit().putString(refreshAccessTokenKey, refreshAccessToken).commit();
    }

    public String getRefreshAccessToken() {
        return preferences.getString(refreshAccessTokenKey, "");
    }

    public void setSignInRunning(boolean isRunning) {
        // The flag is stored on disk, so it keeps its last value across process restarts.
        preferences.edit().putBoolean("signInRunning", isRunning).commit();
    }

    public boolean isSignInRunning() {
        return preferences.getBoolean("signInRunning", false);
    }

    /**
     * Each setter below commits its own edit, so the seven values are written one at a time rather
     * than in a single transaction, with connected set to false last.
     */
    public void clearAccount() {
        setAccessToken("");
        setUserId("");
        setEmail("");
        setName("");
        setPicture("");
        setRefreshAccessToken("");
        setConnected(false);
    }

}

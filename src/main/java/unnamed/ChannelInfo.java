/*
 * Serializable data holder for one channel as shown in lists: its id, display strings, counts,
 * rank, subscription id, selection flag and banner URL. String fields start as empty strings and
 * numbers start at zero, so a fresh instance has no null fields until a setter is passed null.
 */
package unnamed;

import android.text.Html;

import java.io.Serializable;

public class ChannelInfo implements Serializable {
    private String channelId = "";
    private String name = "";
    private String subtitle = "";
    private String thumbnail = "";
    private int sortIndex = 0;
    private int flags = 0;
    /**
     * ChannelAdapter uses this value to choose its label: values above 1 read as "videos", while 0
     * and 1 read as "video".
     */
    private int videoCount = 0;
    private String author = "";
    private String publishedAt = "";
    private long viewCount = 0;
    private int rank = 0;
    /**
     * Kept as a long and turned into ChannelAdapter's subscriber text through NumberFormatter.
     */
    private long subscriberCount = 0;
    private String subscriptionId = "";
    private boolean selected = false;
    private String bannerUrl = "";

    public String getChannelId() {
        return this.channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public String getName() {
        // The name is run through Html.fromHtml on every read, so HTML entities and tags in the
        // stored name come back as plain text. For example, a stored "Rock &amp; Roll" reads as
        // "Rock & Roll". The raw value is never returned.
        return Html.fromHtml(this.name).toString();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getVideoCount() {
        return this.videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public int getRank() {
        return this.rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getSubscriberCount() {
        return subscriberCount;
    }

    public void setSubscriberCount(long subscriberCount) {
        this.subscriberCount = subscriberCount;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getBannerUrl() {
        return this.bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

}

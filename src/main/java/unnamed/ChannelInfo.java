package unnamed;

import android.text.Html;

import java.io.Serializable;

/**
 * Channel data; all strings default to empty and numbers to zero.
 */
public class ChannelInfo implements Serializable {
    private String channelId = "";
    private String name = "";
    private String subtitle = "";
    private String thumbnail = "";
    private int sortIndex = 0;
    private int flags = 0;
    private int videoCount = 0;
    private String author = "";
    private String description = "";
    private long lastUpdated = 0;
    private int rank = 0;
    private long subscriberCount = 0;
    private String summary = "";
    private boolean selected = false;
    private String category = "";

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

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The stored name may hold HTML entities or tags; the getter returns the plain text, while the
     * setter stores the raw string.
     */
    public String getName() {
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

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

}

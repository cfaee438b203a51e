package unnamed;

/**
 * playlistId has no getter and stays 0 unless the six-argument constructor or the setter sets it.
 */
public class PlaylistEntry {
    private int playlistId;
    private int videoCount = 0;
    private String title = "";
    private String thumbnail = "";
    private String description = "";
    private int order = 0;

    public PlaylistEntry() {}

    /**
     * Leaves playlistId at 0, for entries whose id is assigned later.
     */
    public PlaylistEntry(int videoCount, String title, String thumbnail, String description, int order) {
        this.videoCount = videoCount;
        this.title = title;
        this.thumbnail = thumbnail;
        this.description = description;
        this.order = order;
    }

    public PlaylistEntry(int playlistId, int videoCount, String title, String thumbnail, String description, int order) {
        this.playlistId = playlistId;
        this.videoCount = videoCount;
        this.title = title;
        this.thumbnail = thumbnail;
        this.description = description;
        this.order = order;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}

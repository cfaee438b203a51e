/*
 * Holds one playlist's id, title, thumbnail, description and video count, plus a playlistId that
 * can be set but cannot be read back through this class.
 */
package unnamed;

public class PlaylistEntry {
    /**
     * Has no initializer, so it stays 0 unless the six-argument constructor or setPlaylistId sets
     * it.
     */
    private int playlistId;
    private int id = 0;
    private String title = "";
    private String thumbnail = "";
    private String description = "";
    private int videoCount = 0;

    /**
     * Gives id 0, empty strings and a video count of 0.
     */
    public PlaylistEntry() {}

    /**
     * Leaves playlistId at 0; use the six-argument form or setPlaylistId when it matters.
     */
    public PlaylistEntry(int id, String title, String thumbnail, String description, int videoCount) {
        this.id = id;
        this.title = title;
        this.thumbnail = thumbnail;
        this.description = description;
        this.videoCount = videoCount;
    }

    /**
     * playlistId and id are separate values, and playlistId comes first in the argument order.
     */
    public PlaylistEntry(int playlistId, int id, String title, String thumbnail, String description, int videoCount) {
        this.playlistId = playlistId;
        this.id = id;
        this.title = title;
        this.thumbnail = thumbnail;
        this.description = description;
        this.videoCount = videoCount;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }
}

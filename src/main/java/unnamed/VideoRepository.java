package unnamed;

import android.content.Context;

import com.landanor.light.VideoEntity;

import java.util.ArrayList;

/**
 * The videos table (favorites and history) through VideoDao on DatabaseManager's database.
 */
public class VideoRepository {
    private final VideoDao dao;

    public VideoRepository(Context context) {
        // The writable database is fetched once, here; every call goes through this dao.
        dao = new VideoDao(DatabaseManager.getInstance(context).getWritableDatabase(), context);
    }

    public boolean exists(String videoId) {
        return dao.hasVideo(videoId);
    }

    public VideoEntity findById(String videoId) {
        return dao.getVideo(videoId);
    }

    public long save(VideoEntity video) {
        return dao.insertVideo(video);
    }

    /** Writes the history key: 0 drops the video from history, a new key moves it to the top. */
    public int updateHistory(VideoEntity video) {
        return dao.updateHistory(video);
    }

    /** Writes the favorite key. */
    public int updateBookmark(VideoEntity video) {
        return dao.updateBookmark(video);
    }

    public boolean isFavorite(String videoId) {
        // Dereferences the stored video, so call this only for a videoId that exists.
        return dao.getVideo(videoId).getBookmarkKey() > 0;
    }

    public ArrayList<VideoEntity> getFavorites() {
        return dao.getBookmarks();
    }

    public ArrayList<VideoEntity> getHistory() {
        return dao.getHistory();
    }
}

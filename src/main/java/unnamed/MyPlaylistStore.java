package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.landanor.light.VideoEntity;

import java.util.ArrayList;

/**
 * The local playlists. A PlaylistEntry carries the playlist id, the number of its videos and its
 * name, as MyPlaylistAdapter reads them.
 */
public class MyPlaylistStore {
    private final DatabaseManager manager;
    private final SQLiteDatabase database;

    public MyPlaylistStore(DatabaseManager manager) {
        this.manager = manager;
        this.database = manager.getWritableDatabase();
    }

    public ArrayList<PlaylistEntry> getPlaylists() {
        ArrayList<PlaylistEntry> playlists = new ArrayList<PlaylistEntry>();
        // The LEFT JOIN keeps playlists without videos, with a count of 0. Rows come in id order,
        // which is creation order because ids come from an increasing counter.
        Cursor cursor = database.rawQuery("SELECT p.id, p.name, COUNT(j.videoId) FROM playlists p"
                + " LEFT JOIN VPJoiner j ON j.playlistId = p.id GROUP BY p.id ORDER BY p.id", null);
        try {
            while (cursor.moveToNext()) {
                playlists.add(new PlaylistEntry(cursor.getInt(0), cursor.getString(1), "", "", cursor.getInt(2)));
            }
        } finally {
            cursor.close();
        }
        return playlists;
    }

    /** Stores the playlist under the next id of AppPreferences.countPlaylistId and returns that id. */
    public int addPlaylist(PlaylistEntry playlist) {
        AppPreferences preferences = new AppPreferences(manager.getContext());
        // The id comes from a preference counter, not from the table. The counter moves on before
        // the insert, so an id is never handed out twice.
        int id = preferences.getCountPlaylistId();
        preferences.setCountPlaylistId(id + 1);
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", playlist.getTitle());
        database.insert("playlists", null, values);
        playlist.setId(id);
        return id;
    }

    public void renamePlaylist(int playlistId, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        database.update("playlists", values, "id = ?", new String[]{String.valueOf(playlistId)});
    }

    public void deletePlaylist(int playlistId) {
        String[] args = {String.valueOf(playlistId)};
        // Links go first, so no VPJoiner row is left pointing at a missing playlist.
        database.delete("VPJoiner", "playlistId = ?", args);
        database.delete("playlists", "id = ?", args);
    }

    /** Stores the video if it is new and links it to the playlist; false when it is already there. */
    public boolean addVideo(int playlistId, VideoEntity video) {
        new VideoDao(database, manager.getContext()).insertVideo(video);
        ContentValues values = new ContentValues();
        values.put("playlistId", playlistId);
        values.put("videoId", video.getVideoId());
        // With CONFLICT_IGNORE an ignored insert returns -1, which is how a video already in the
        // playlist reports false.
        return database.insertWithOnConflict("VPJoiner", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    public ArrayList<VideoEntity> getVideos(int playlistId) {
        return new VideoDao(database, manager.getContext()).getPlaylistVideos(playlistId);
    }
}

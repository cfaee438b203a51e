/*
 * Reads and writes videos in the tableVideos SQLite table, keyed by ytId, on a database passed in
 * by the caller. createTable defines the thirteen columns. insertVideo adds a row only if its ytId
 * is new, and updateHistory and updateBookmark then change one key column of an existing row. A
 * row counts as a bookmark or history entry when that key is above 0, and larger keys are listed
 * first. Every reader maps cursor columns back to VideoEntity by index.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.landanor.light.VideoEntity;

import java.util.ArrayList;

public class VideoDao {
    private final SQLiteDatabase database;

    Context context;

    public static void createTable(SQLiteDatabase db) {
        // This is a plain CREATE TABLE with no IF NOT EXISTS, so it must run once when the
        // database is first created; running it again throws. Only ytId carries a constraint, as
        // the primary key.
        String query = "Create Table tableVideos(idCount integer,name text,publisher text,image text,ytId text primary key,keyBookmark integer," +
                "keyHistory integer,date text,duration integer,ViewCount integer,likeCount integer,dislikeCount integer,Category text)";
        db.execSQL(query);
    }

    public VideoDao(SQLiteDatabase database,Context context) {
        this.database = database;
        this.context=context;
    }

    /**
     * Entity fields map to columns by position, not by name: getVideoId goes into ytId,
     * getPublishedAt into date, and so on. Readers must reverse exactly this mapping.
     */
    public long insertVideo(VideoEntity item) {
        // The column indexes 0 to 12 used by every reader below follow the order of the CREATE
        // TABLE statement, not the order of these puts.
        ContentValues values = new ContentValues();
        values.put("idCount", item.getIndex());
        values.put("name", item.getTitle());
        values.put("publisher", item.getChannelTitle());
        values.put("image", item.getThumbnailUrl());

        values.put("ytId", item.getVideoId());
        values.put("keyBookmark", item.getBookmarkKey());
        values.put("keyHistory", item.getHistoryKey());
        values.put("date", item.getPublishedAt());

        values.put("duration", item.getDurationMillis());
        values.put("ViewCount", item.getViewCount());
        values.put("likeCount", item.getLikeCount());
        values.put("dislikeCount", item.getDislikeCount());

        values.put("Category", item.getDescription());

        // With CONFLICT_IGNORE, an existing ytId leaves the stored row unchanged and the call
        // returns -1. Inserting a video again therefore does not refresh its bookmark or history
        // key; use the update methods for that.
        return database.insertWithOnConflict("tableVideos", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public ArrayList<VideoEntity> getBookmarks() {
        ArrayList<VideoEntity> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Bookmarked rows have keyBookmark above 0, and sorting descending puts the highest
            // key first: keys 3, 7 and 5 come out as 7, 5, 3. Rows with 0 or a negative key are
            // left out.
            cursor = database.rawQuery("SELECT * FROM tableVideos WHERE keyBookmark > 0 ORDER BY keyBookmark DESC", null);
            // An empty result skips the loop and returns an empty list.
            if (cursor.moveToFirst()) {
                do {
                    VideoEntity item = new VideoEntity();

                    item.setIndex(cursor.getInt(0));
                    item.setTitle(cursor.getString(1));
                    item.setChannelTitle(cursor.getString(2));
                    item.setThumbnailUrl(cursor.getString(3));

                    // Column 4 is the ytId primary key, read back into the video id to
                    // match insertVideo.
                    item.setVideoId(cursor.getString(4)); // ytId
                    item.setBookmarkKey(cursor.getInt(5));
                    item.setHistoryKey(cursor.getInt(6));
                    item.setPublishedAt(cursor.getString(7));// date

                    item.setDurationMillis(cursor.getInt(8)); // duration
                    item.setViewCount(cursor.getLong(9)); // ViewCount
                    item.setLikeCount(cursor.getInt(10)); // likeCount
                    item.setDislikeCount(cursor.getInt(11)); // dislikeCount

                    item.setDescription(cursor.getString(12)); // Category

                    items.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // return what was read so far
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return items;
    }


    public ArrayList<VideoEntity> getHistory() {
        ArrayList<VideoEntity> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Uses the same selection as getBookmarks but on keyHistory, so removing a video from
            // history means writing 0 or less through updateHistory.
            cursor = database.rawQuery("SELECT * FROM tableVideos WHERE keyHistory > 0 ORDER BY keyHistory DESC", null);
            if (cursor.moveToFirst()) {
                do {
                    VideoEntity item = new VideoEntity();

                    item.setIndex(cursor.getInt(0));
                    item.setTitle(cursor.getString(1));
                    item.setChannelTitle(cursor.getString(2));
                    item.setThumbnailUrl(cursor.getString(3));

                    item.setVideoId(cursor.getString(4)); // ytId
                    item.setBookmarkKey(cursor.getInt(5));
                    item.setHistoryKey(cursor.getInt(6));

                    item.setPublishedAt(cursor.getString(7));// date

                    item.setDurationMillis(cursor.getInt(8)); // duration
                    item.setViewCount(cursor.getLong(9)); // ViewCount
                    item.setLikeCount(cursor.getInt(10)); // likeCount
                    item.setDislikeCount(cursor.getInt(11)); // dislikeCount

                    item.setDescription(cursor.getString(12)); // Category

                    items.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // return what was read so far
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return items;
    }

    public ArrayList<VideoEntity> getPlaylistVideos(int playlistId) {
        ArrayList<VideoEntity> items = new ArrayList<>();

        Cursor cursor = null;
        try {
            // SELECT * over the join returns the thirteen tableVideos columns first and the
            // VPJoiner columns after them. playlistId is an int, so the concatenation only adds
            // digits. Rows come highest idCount first.
            String query = "SELECT * FROM tableVideos INNER JOIN VPJoiner ON ytId = videoId WHERE playlistId = " + playlistId + " ORDER BY idCount DESC";

            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    VideoEntity item = new VideoEntity();

                    item.setIndex(cursor.getInt(0));
                    item.setTitle(cursor.getString(1));
                    item.setChannelTitle(cursor.getString(2));
                    item.setThumbnailUrl(cursor.getString(3));

                    item.setVideoId(cursor.getString(4)); // ytId
                    item.setBookmarkKey(cursor.getInt(5));
                    item.setHistoryKey(cursor.getInt(6));
                    item.setPublishedAt(cursor.getString(7));// date

                    item.setDurationMillis(cursor.getInt(8)); // duration
                    item.setViewCount(cursor.getLong(9)); // ViewCount
                    item.setLikeCount(cursor.getInt(10)); // likeCount
                    item.setDislikeCount(cursor.getInt(11)); // dislikeCount

                    item.setDescription(cursor.getString(12)); // Category

                    // Index 13 is the first VPJoiner column, so this read depends on VPJoiner's
                    // column order.
                    item.setPlaylistId(cursor.getInt(13));

                    items.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // return what was read so far
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return items;
    }

    public int updateHistory(VideoEntity item) {
        ContentValues values = new ContentValues();
        // Only keyHistory is written; the row's other columns stay as they were inserted.
        values.put("keyHistory", item.getHistoryKey());

        String where = "ytId = ?";
        String[] args = {String.valueOf(item.getVideoId())};

        // Returns the number of rows changed, which is 0 when no row has that ytId.
        return database.update("tableVideos", values, where, args);
    }

    public int updateBookmark(VideoEntity item) {
        ContentValues values = new ContentValues();
        values.put("keyBookmark", item.getBookmarkKey());

        String where = "ytId = ?";
        String[] args = {String.valueOf(item.getVideoId())};

        // As in updateHistory, this returns 0 when the video was never inserted, so insertVideo
        // has to run first.
        return database.update("tableVideos", values, where, args);
    }

    public VideoEntity getVideo(String videoId) {
        VideoEntity item = new VideoEntity();

        Cursor cursor = null;
        try {
            String query = "SELECT * FROM tableVideos where ytId like ?";
            // LIKE with % on both sides matches any ytId that contains videoId, and SQLite's LIKE
            // ignores ASCII case. Only the first row the cursor returns is read.
            cursor = database.rawQuery(query, new String[]{"%" + videoId + "%"});
            if (cursor.moveToFirst()) {
                item.setIndex(cursor.getInt(0));
                item.setTitle(cursor.getString(1));
                item.setChannelTitle(cursor.getString(2));
                item.setThumbnailUrl(cursor.getString(3));

                item.setVideoId(cursor.getString(4)); // ytId
                item.setBookmarkKey(cursor.getInt(5));
                item.setHistoryKey(cursor.getInt(6));
                item.setPublishedAt(cursor.getString(7));// date

                item.setDurationMillis(cursor.getInt(8)); // duration
                item.setViewCount(cursor.getLong(9)); // ViewCount
                item.setLikeCount(cursor.getInt(10)); // likeCount
                item.setDislikeCount(cursor.getInt(11)); // dislikeCount

                item.setDescription(cursor.getString(12)); // Category
            }
        } catch (Exception ex) {
            // return what was read so far
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Never null: with no match, the caller gets a new VideoEntity holding only its default
        // values.
        return item;
    }

    public boolean hasVideo(String videoId) {
        String query = "SELECT * FROM tableVideos where ytId like ?";
        // rawQuery runs outside the try, so an exception from it reaches the caller; the finally
        // block only closes a cursor that was opened.
        Cursor cursor = database.rawQuery(query, new String[]{"%" + videoId + "%"});

        try {
            // Uses the same substring match as getVideo, so the result agrees with whether
            // getVideo finds a row.
            if (cursor  != null && cursor.getCount() > 0)
                return true;

            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}

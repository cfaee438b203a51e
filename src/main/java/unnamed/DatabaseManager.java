package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: the videos table (VideoDao), the local playlists and VPJoiner, which
 * links a playlist to the ytId of each of its videos.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    private static DatabaseManager instance;
    private final Context context;

    private DatabaseManager(Context context) {
        // Schema version 1. onUpgrade runs only when this number is raised.
        super(context, "videos.db", null, 1);
        this.context = context;
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        // Holding the application context keeps the singleton from keeping an activity alive.
        Context appContext = context.getApplicationContext();
        // A new helper is made only when the application context differs from the one held.
        if (instance == null || instance.context != appContext) {
            instance = new DatabaseManager(appContext);
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        VideoDao.createTable(db);
        db.execSQL("CREATE TABLE playlists(id integer primary key, name text)");
        // The composite key lets a video appear at most once per playlist; a second insert breaks
        // the constraint.
        db.execSQL("CREATE TABLE VPJoiner(playlistId integer, videoId text, PRIMARY KEY(playlistId, videoId))");
    }

    /**
     * Called only when the version is raised; it changes nothing now.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

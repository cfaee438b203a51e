/*
 * Exercises the on-device stores without a server. VideoRepository holds saved videos, favorites
 * and history; MyPlaylistStore holds local playlists; both are opened on the Robolectric
 * application. PlaylistDialogs changes these stores from the UI side and announces each change
 * with a broadcast, which lastBroadcast reads back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.landanor.light.VideoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
    private Application app;
    private VideoRepository videos;
    private MyPlaylistStore playlists;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        videos = new VideoRepository(app);
        // MyPlaylistStore works on the database handed out by DatabaseManager.getInstance.
        playlists = new MyPlaylistStore(DatabaseManager.getInstance(app));
    }

    /**
     * A historyKey of 0 keeps the video out of the history list, as the history test shows.
     */
    private static VideoEntity video(String ytId, String title, int historyKey) {
        VideoEntity video = new VideoEntity();
        video.setVideoId(ytId);
        video.setTitle(title);
        video.setChannelTitle("Some channel");
        video.setHistoryKey(historyKey);
        return video;
    }

    private List<String> ids(ArrayList<VideoEntity> list) {
        List<String> ids = new ArrayList<String>();
        for (VideoEntity video : list) {
            ids.add(video.getVideoId());
        }
        return ids;
    }

    /**
     * Returns the action of the most recent broadcast. When none has been recorded, get(-1)
     * throws.
     */
    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void videoIsSavedFoundAndToggledAsFavorite() {
        videos.save(video("abc123", "First song", 0));
        assertTrue(videos.exists("abc123"));
        assertEquals("First song", videos.findById("abc123").getTitle());
        assertFalse(videos.isFavorite("abc123"));

        // Favoriting a saved video gives it bookmark key 1 and leaves the counter at 2, the key
        // for the next favorite.
        PlaylistDialogs.updateFavorite(app, videos.findById("abc123"));
        assertTrue(videos.isFavorite("abc123"));
        assertEquals(1, videos.findById("abc123").getBookmarkKey());
        assertEquals(2, new AppPreferences(app).getCountBookmark());
        assertEquals("intent.intentfilter.add.bookmark", lastBroadcast());

        // A video that was never saved can be favorited directly. It gets the higher key and is
        // listed first, so favorites run newest first.
        PlaylistDialogs.updateFavorite(app, video("xyz789", "Second song", 0));
        assertEquals("[xyz789, abc123]", ids(videos.getFavorites()).toString());

        // Toggling again clears the favorite but keeps the video row.
        PlaylistDialogs.updateFavorite(app, videos.findById("abc123"));
        assertFalse(videos.isFavorite("abc123"));
        assertTrue(videos.exists("abc123"));
        assertEquals("intent.intentfilter.remove.bookmark", lastBroadcast());
        assertEquals("[xyz789]", ids(videos.getFavorites()).toString());
    }

    @Test
    public void historyMovesPlayedVideoToTopAndDropsRemovedOne() {
        VideoEntity first = video("v1", "One", 1);
        videos.save(first);
        videos.save(video("v2", "Two", 2));
        // History is ordered by history key, highest first: keys 2 and 1 give [v2, v1].
        assertEquals("[v2, v1]", ids(videos.getHistory()).toString());

        // Raising v1's key to 3 moves it to the top. Setting the key to 0 then drops v1 from
        // history while its row stays.
        first.setHistoryKey(3);
        videos.updateHistory(first);
        assertEquals("[v1, v2]", ids(videos.getHistory()).toString());

        first.setHistoryKey(0);
        videos.updateHistory(first);
        assertEquals("[v2]", ids(videos.getHistory()).toString());
        assertTrue(videos.exists("v1"));
    }

    @Test
    public void playlistIsListedWithItsVideoCountAndDeleted() {
        // Ids are handed out in sequence, so the second playlist's id is the first's plus one.
        int quick = playlists.addPlaylist(new PlaylistEntry(0, "Quick list", "", "", 0));
        int road = playlists.addPlaylist(new PlaylistEntry(0, "Road", "", "", 0));
        assertEquals(quick + 1, road);

        assertTrue(playlists.addVideo(quick, video("v1", "One", 0)));
        assertTrue(playlists.addVideo(quick, video("v2", "Two", 0)));
        // Adding the same video id to the same playlist again returns false and adds nothing.
        assertFalse(playlists.addVideo(quick, video("v1", "One", 0)));

        ArrayList<PlaylistEntry> listed = playlists.getPlaylists();
        assertEquals(2, listed.size());
        assertEquals("Quick list", listed.get(0).getTitle());
        assertEquals(quick, listed.get(0).getId());
        // Each listed playlist carries its own video count: 2 for the first and 0 for the second.
        assertEquals(2, listed.get(0).getVideoCount());
        assertEquals(0, listed.get(1).getVideoCount());
        ArrayList<VideoEntity> inQuick = playlists.getVideos(quick);
        assertEquals(2, inQuick.size());
        assertEquals(quick, inQuick.get(0).getPlaylistId());

        // The dialog lists playlists in getPlaylists order, so item 1 is "Road".
        PlaylistDialogs.showAddToPlaylist(app, video("v3", "Three", 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals("intent.intentfilter.add.playlist", lastBroadcast());
        assertEquals("[v3]", ids(playlists.getVideos(road)).toString());

        // Deleting a playlist also removes the videos it held.
        PlaylistDialogs.deletePlaylist(app, playlists, listed.get(0));
        assertEquals("intent.intentfilter.remove.playlist", lastBroadcast());
        assertEquals(1, playlists.getPlaylists().size());
        assertTrue(playlists.getVideos(quick).isEmpty());
    }
}

/*
 * Checks how SearchApi turns the server's replies into VideoEntity and ChannelInfo objects. The
 * calls covered are video search and its next page, playlist and channel search, suggestions,
 * channel uploads and single-video details, plus the empty results given for an unknown key. The
 * key is passed to most calls and is also stored in AppPreferences for calls that read it from
 * there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.landanor.light.VideoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchApiTest {
    private static final String KEY = "standin-key-1";
    private StandInServer server;
    private Context context;
    private SearchApi api;

    @Before
    public void setUp() {
        server = StandInServer.start();
        server.pointApp();
        context = RuntimeEnvironment.getApplication();
        new AppPreferences(context).setYoutubeApiKey(KEY);
        api = new SearchApi(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Linear search by video id; returns null when the id is absent.
     */
    private static VideoEntity find(List<VideoEntity> videos, String youtubeId) {
        for (VideoEntity video : videos) if (video.getVideoId().equals(youtubeId)) return video;
        return null;
    }

    @Test
    public void videoSearchFillsTheAdapterFieldsAndPages() {
        // Page 1 must hold 20 of the 22 results the server reports.
        ArrayList<VideoEntity> first = api.searchVideos("music", KEY, 1);
        assertEquals(20, first.size());
        assertEquals(22, api.getTotalSearchResults());
        VideoEntity top = first.get(0);
        assertEquals("classMoon01", top.getVideoId());
        assertEquals("Moonlight Sonata", top.getTitle());
        assertEquals("Classical Music", top.getChannelTitle());
        // A duration of 15 minutes 3 seconds becomes (15 × 60 + 3) × 1000 = 903000 ms.
        assertEquals((15 * 60 + 3) * 1000, top.getDurationMillis());
        assertEquals(8700000, top.getViewCount());
        assertEquals(210000, top.getLikeCount());
        assertEquals(3000, top.getDislikeCount());
        assertTrue(top.getPublishedAt().startsWith("2022-10-10"));
        assertTrue(top.getThumbnailUrl().startsWith(server.url()));
        // 3725000 ms is 1 hour 2 minutes 5 seconds, so durations of an hour or more must be
        // converted as well.
        assertEquals(3725000, find(first, "popBallad03").getDurationMillis());

        // The next page takes no query, so it relies on state kept from the previous call. It must
        // return the remaining 2 results, set pageSize to match, and repeat no id from page 1.
        ArrayList<VideoEntity> next = api.searchVideosNextPage(KEY, 1);
        assertEquals(2, next.size());
        assertEquals(2, api.pageSize);
        for (VideoEntity video : next) {
            assertEquals(null, find(first, video.getVideoId()));
            assertFalse(video.getTitle().isEmpty());
        }
    }

    @Test
    public void playlistAndChannelSearchesCarryTheirDetails() {
        ArrayList<ChannelInfo> playlists = api.searchPlaylists("summer", KEY, 0);
        assertEquals(1, playlists.size());
        ChannelInfo playlist = playlists.get(0);
        // For a playlist result, getChannelId holds the playlist id.
        assertEquals("PLsummerhits", playlist.getChannelId());
        assertEquals("Summer Hits", playlist.getName());
        assertEquals("Music", playlist.getAuthor());
        assertEquals(4, playlist.getVideoCount());
        assertEquals(2, playlist.getRank());
        // Suggestions come from a static call that needs only the typed prefix and the key.
        assertEquals("summer hits", SearchApi.searchSuggestions("summer h", KEY).get(0));

        ChannelInfo channel = api.searchChannels("jazz", KEY, 0).get(0);
        assertEquals("Jazz", channel.getName());
        assertEquals("UCjazzgenre0000000000000", channel.getSubtitle());
        assertEquals("UUjazzgenre0000000000000", channel.getChannelId());
        assertTrue(channel.getBannerUrl().contains("banner"));
        assertEquals(900000, channel.getSubscriberCount());
        assertEquals(3, channel.getRank());

        // The channel's UU id lists its uploads, and their count must equal the channel's video
        // count.
        ArrayList<VideoEntity> uploads = api.playlistVideos(channel.getChannelId(), KEY);
        assertEquals(channel.getVideoCount(), uploads.size());
        assertEquals("jazzTrio005", uploads.get(0).getVideoId());
        assertEquals("Trio in Blue", uploads.get(0).getTitle());
        assertEquals("Jazz", uploads.get(0).getChannelTitle());
    }

    @Test
    public void videoDetailsFillTheInfoFields() {
        VideoEntity video = new VideoEntity();
        video.setVideoId("jazzNight01");
        // loadVideoDetails fills the passed entity in place with description, channel data, counts
        // and category.
        api.loadVideoDetails(context, video);
        assertEquals("Smooth piano jazz music for the evening.", video.getVideoDescription());
        assertEquals("Jazz", video.getDetailsChannelTitle());
        assertEquals("UCjazzgenre0000000000000", video.getChannelId());
        assertTrue(video.getDetailsPublishedAt().startsWith("2024-01-15"));
        assertEquals(130000, video.getLikeCount());
        assertEquals(2100, video.getDislikeCount());
        assertEquals(900000, video.getSubscriberCount());
        assertTrue(video.getChannelThumbnailUrl().startsWith(server.url()));
        assertEquals("Music", video.getCategory());
    }

    @Test
    public void serviceErrorsLeaveEmptyResults() {
        // An unknown key must yield empty lists rather than an exception.
        assertTrue(api.searchVideos("music", "unknown-key", 0).isEmpty());
        assertTrue(api.searchChannels("jazz", "unknown-key", 0).isEmpty());
        assertTrue(api.videoComments("popSummer01", "unknown-key").isEmpty());
        // loadGenres takes no key argument, so the unknown key is stored in preferences first.
        new AppPreferences(context).setYoutubeApiKey("unknown-key");
        assertTrue(api.loadGenres().isEmpty());

        VideoEntity missing = new VideoEntity();
        missing.setVideoId("noSuchVideo");
        missing.setTitle("Kept title");
        // For an id the server does not know, the fields set before the call keep their values and
        // the counts stay 0.
        assertEquals("Kept title", api.loadVideoDetails(context, missing).getTitle());
        assertEquals(0, missing.getLikeCount());
    }
}

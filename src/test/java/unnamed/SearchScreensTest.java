/*
 * Drives the main activity's Genre and Search tabs, its channel screens and its video menu under
 * Robolectric, against a StandInServer. Background loads hand their results to the main looper, so
 * the helpers alternate between advancing the looper's clock and short real sleeps. idle is the
 * basic step; waitForRows, waitForName, opened and openGenre repeat it until the expected row
 * count, name or fragment appears. Fragments are found by class in a FragmentManager or by
 * container id. Screens are changed through clicks, editor actions and the app's own broadcasts.
 * One test signs in by calling the server's OAuth endpoints directly and writing the token into
 * AppPreferences.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.landanor.light.FloatMainActivityWebview;
import com.landanor.light.VideoEntity;
import com.light.musicinfo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;

import standin.StandInServer;

/** The Genre and Search tabs, the channel screen and the video menu, in the main activity. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {
	private StandInServer server;
	/**
	 * Kept so the recreation test can save the activity's state and destroy it.
	 */
	private ActivityController<FloatMainActivityWebview> controller;
	private FloatMainActivityWebview main;
	private AppPreferences prefs;

	@Before
	public void setUp() {
		server = StandInServer.start();
		server.pointApp();
		ShadowSettings.setCanDrawOverlays(true);
		// Frames run as the clock moves, so a list's smooth scroll ends as on a device.
		ShadowChoreographer.setPaused(true);
		prefs = new AppPreferences(RuntimeEnvironment.getApplication());
		prefs.setYoutubeApiKey("standin-key-1");
		controller = Robolectric.buildActivity(FloatMainActivityWebview.class).setup();
		main = controller.get();
		// 100 ms of looper time lets startup work, frames included, run before a test begins.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns the first fragment of the given class among those the manager holds, or null.
	 */
	private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
		for (Fragment fragment : manager.getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		return null;
	}

	private static ListView list(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.listview);
	}

	/**
	 * Runs five rounds of 20 ms looper time, each followed by 20 ms of real sleep. One call thus
	 * advances the clock 100 ms and gives background threads at least 100 ms to post results.
	 */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/**
	 * Gives up after 200 rounds and then asserts the exact count, so both too few and too many
	 * rows fail.
	 */
	private static void waitForRows(ListView list, int count) throws InterruptedException {
		for (int i = 0; i < 200 && list.getAdapter().getCount() != count; i++) {
			idle();
		}
		assertEquals(count, list.getAdapter().getCount());
	}

	/**
	 * Idles first so pending fragment transactions commit; returns null when the container is
	 * empty.
	 */
	private Fragment opened(int containerId) throws InterruptedException {
		idle();
		return main.getSupportFragmentManager().findFragmentById(containerId);
	}

	/**
	 * Each item is read as a GenreItem, or otherwise cast to ChannelInfo, so the helper serves the
	 * genre list and the playlist and channel search lists. It returns the first matching
	 * position.
	 */
	private static int waitForName(ListView list, String name) throws InterruptedException {
		for (int n = 0; n < 200; n++) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				if (name.equals(item instanceof GenreItem ? ((GenreItem) item).getName()
						: ((ChannelInfo) item).getName())) {
					return i;
				}
			}
			idle();
		}
		throw new AssertionError(name + " is not listed");
	}

	private ChannelDetailsFragment openGenre(String name) throws InterruptedException {
		ListView genres = list(find(main.getSupportFragmentManager(), GenreFragment.class));
		int position = waitForName(genres, name);
		genres.performItemClick(null, position, position);
		// The channel fragment reaches rootGenreFragment asynchronously, so the helper polls up to
		// 100 times.
		for (int i = 0; i < 100 && opened(R.id.rootGenreFragment) == null; i++) {
			idle();
		}
		return (ChannelDetailsFragment) opened(R.id.rootGenreFragment);
	}

	private SearchFragment openSearch() {
		main.findViewById(R.id.layout_tab_search).performClick();
		// Returns the first SearchFragment the manager holds after the tab click.
		return find(main.getSupportFragmentManager(), SearchFragment.class);
	}

	private void signIn() throws Exception {
		// Redirects are turned off, so the code can be cut from the Location header after "code="
		// and URL-decoded.
		HttpURLConnection auth = (HttpURLConnection) new URL(server.url()
				+ "o/oauth2/v2/auth?response_type=code&redirect_uri=app:/cb").openConnection();
		auth.setInstanceFollowRedirects(false);
		String code = URLDecoder.decode(auth.getHeaderField("Location").split("code=")[1], "UTF-8");
		HttpURLConnection token = (HttpURLConnection) new URL(server.url() + "oauth2/v4/token").openConnection();
		token.setDoOutput(true);
		// The code is posted as a form body; try-with-resources closes the stream before the reply
		// is read.
		try (OutputStream out = token.getOutputStream()) {
			out.write(("grant_type=authorization_code&code=" + code).getBytes("UTF-8"));
		}
		// The "\\A" delimiter makes Scanner return the whole body as one token. The access token
		// is cut out by splitting on the quoted key, which expects no space after the colon.
		String body = new Scanner(token.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		prefs.setAccessToken(body.split("\"access_token\":\"")[1].split("\"")[0]);
		// Only the access token and the connected flag are stored here; no auth state is written.
		prefs.setConnected(true);
	}

	@Test
	public void genreOpensItsChannelWithVideosAndPlaylistsAndBackReturns() throws Exception {
		ChannelDetailsFragment channel = openGenre("Jazz");
		assertEquals("Jazz", ((TextView) channel.getView().findViewById(R.id.tvChannel)).getText().toString());
		// The Jazz channel must show 5 videos in its ChannelVideosFragment and 1 playlist in its
		// ChannelPlaylistsFragment, both child fragments.
		waitForRows(list(find(channel.getChildFragmentManager(), ChannelVideosFragment.class)), 5);
		ListView playlists = list(find(channel.getChildFragmentManager(), ChannelPlaylistsFragment.class));
		waitForRows(playlists, 1);

		// The broadcast for playlist position 0 opens that playlist as a ChannelVideosFragment
		// with 2 rows, in the same container. Two backs then empty the container, and
		// GenreFragment.handleBack must still return true.
		main.sendBroadcast(new Intent("intent.intentfilter.view.video.playlistofchannel.search").putExtra("position", 0));
		Fragment playlistVideos = opened(R.id.rootGenreFragment);
		assertTrue(playlistVideos instanceof ChannelVideosFragment);
		waitForRows(list(playlistVideos), 2);

		main.onBackPressed();
		assertTrue(opened(R.id.rootGenreFragment) instanceof ChannelDetailsFragment);
		main.onBackPressed();
		assertNull(opened(R.id.rootGenreFragment));
		assertTrue(find(main.getSupportFragmentManager(), GenreFragment.class).handleBack());
	}

	@Test
	public void theChannelScreenComesBackWhenTheActivityIsRecreated() throws Exception {
		openGenre("Jazz");
		Bundle state = new Bundle();
		// The state is saved before the controller runs pause, stop and destroy, and the new
		// activity is set up from that bundle.
		controller.saveInstanceState(state).pause().stop().destroy();
		main = Robolectric.buildActivity(FloatMainActivityWebview.class).setup(state).get();
		// The channel screen must come back from the saved state with its title and 5 rows.
		Fragment channel = opened(R.id.rootGenreFragment);
		assertEquals("Jazz", ((TextView) channel.getView().findViewById(R.id.tvChannel)).getText().toString());
		waitForRows(list(find(channel.getChildFragmentManager(), ChannelVideosFragment.class)), 5);

		main.onBackPressed();
		assertNull(opened(R.id.rootGenreFragment));
		// Search must still work in the recreated activity.
		SearchFragment search = openSearch();
		AutoCompleteTextView input = (AutoCompleteTextView) search.getView().findViewById(R.id.auto_text);
		input.setText("jazz");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForRows(list(find(search.getChildFragmentManager(), VideoSearchFragment.class)), 5);
	}

	@Test
	public void theSuggestionPickedInTheFilteredDropDownIsSearched() throws Exception {
		SearchFragment search = openSearch();
		AutoCompleteTextView input = (AutoCompleteTextView) search.getView().findViewById(R.id.auto_text);
		input.setText("music");
		// The suggestion adapter is set only after suggestions arrive, so the test polls for it.
		for (int i = 0; i < 100 && input.getAdapter() == null; i++) {
			idle();
		}
		ArrayAdapter<?> shown = (ArrayAdapter<?>) input.getAdapter();
		// Filtering the shown adapter to "classical music" leaves one row. Completing with
		// selection 0 then runs the search for that suggestion.
		shown.getFilter().filter("classical music");
		for (int i = 0; i < 100 && shown.getCount() != 1; i++) {
			idle();
		}
		assertEquals("classical music", ((TextView) shown.getView(0, null, null).findViewById(R.id.tv_suggestion))
				.getText().toString());
		input.setListSelection(0);
		input.performCompletion();
		waitForRows(list(find(search.getChildFragmentManager(), VideoSearchFragment.class)), 5);
	}

	@Test
	public void searchSuggestsThenFillsTheVisibleTabPagesAndOpensDetails() throws Exception {
		SearchFragment search = openSearch();
		AutoCompleteTextView input = (AutoCompleteTextView) search.getView().findViewById(R.id.auto_text);
		VideoSearchFragment videos = find(search.getChildFragmentManager(), VideoSearchFragment.class);
		ListView videoList = list(videos);
		// A search with empty text must list nothing.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		assertEquals(0, videoList.getAdapter().getCount());

		input.setText("music");
		for (int i = 0; i < 100 && input.getAdapter() == null; i++) {
			idle();
		}
		assertTrue(input.getAdapter().getCount() > 0);
		assertTrue(((String) input.getAdapter().getItem(0)).contains("music"));

		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForRows(videoList, 20);
		// Reporting the last of 20 rows as visible, then an idle scroll state, loads the next page
		// and brings the list to 22.
		videos.onScroll(videoList, 0, 20, 20);
		videos.onScrollStateChanged(videoList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForRows(videoList, 22);

		ViewPager pager = (ViewPager) search.getView().findViewById(R.id.viewPagerSearch);
		// Pager page 1 holds the playlist tab and page 2 the channel tab; each search here fills
		// the tab that is shown.
		pager.setCurrentItem(1);
		input.setText("summer");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		int summer = waitForName(list(find(search.getChildFragmentManager(), PlaylistSearchFragment.class)),
				"Summer Hits");
		// The view-playlist broadcast, given the listed position, opens its 4 videos in
		// rootPlaylistSearch; back then empties that container.
		main.sendBroadcast(new Intent("intent.intentfilter.view.video.playlist.search").putExtra("position", summer));
		waitForRows(list(opened(R.id.rootPlaylistSearch)), 4);
		main.onBackPressed();
		assertNull(opened(R.id.rootPlaylistSearch));

		pager.setCurrentItem(2);
		input.setText("jazz");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		int jazz = waitForName(list(find(search.getChildFragmentManager(), ChannelSearchFragment.class)), "Jazz");
		// The view-channel broadcast opens the channel screen in rootChannelSearch.
		main.sendBroadcast(new Intent("intent.intentfilter.view.video.channel.search").putExtra("position", jazz));
		assertEquals("Jazz", ((TextView) opened(R.id.rootChannelSearch).getView().findViewById(R.id.tvChannel))
				.getText().toString());

		// The clear button must empty the text and hide itself.
		search.getView().findViewById(R.id.img_clear_text_search).performClick();
		assertEquals("", input.getText().toString());
		assertEquals(View.GONE, search.getView().findViewById(R.id.img_clear_text_search).getVisibility());
	}

	@Test
	public void subscribeAsksForSignInThenSubscribesAndUnsubscribes() throws Exception {
		ChannelDetailsFragment channel = openGenre("Rock Music");
		// Without a connected account, subscribe shows the sign-in prompt, which is dismissed here
		// with the negative button.
		channel.getView().findViewById(R.id.btSubscribe).performClick();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Please signin google account!",
				((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		signIn();
		// After the login broadcast, the test waits until the channel screen's progress bar is
		// GONE.
		main.sendBroadcast(new Intent("action.music.ytfor.login.success"));
		idle();
		View progress = channel.getView().findViewById(R.id.progressBar);
		for (int i = 0; i < 100 && progress.getVisibility() != View.GONE; i++) {
			idle();
		}
		VideoEntity rock = new VideoEntity();
		rock.setChannelId("UCrockgenre0000000000000");
		channel.getView().findViewById(R.id.btSubscribe).performClick();
		long longest = 0;
		// syncSubscriptions(rock) is polled until the server reports the subscription; longest
		// tracks the slowest idle round.
		for (int i = 0; i < 100 && !new PlaylistCallback(main).syncSubscriptions(rock); i++) {
			long start = System.currentTimeMillis();
			idle();
			longest = Math.max(longest, System.currentTimeMillis() - start);
		}
		assertTrue(new PlaylistCallback(main).syncSubscriptions(rock));
		for (int i = 0; i < 100 && progress.getVisibility() != View.GONE; i++) {
			long start = System.currentTimeMillis();
			idle();
			longest = Math.max(longest, System.currentTimeMillis() - start);
		}
		// Each round sleeps 100 ms in total, so a round past 900 ms means the main looper spent a
		// long time on its own work while the subscription was sent.
		assertTrue(longest < 900);
		// Once subscribed, the button asks for confirmation. The positive button unsubscribes, and
		// the test polls until the server no longer lists the subscription.
		channel.getView().findViewById(R.id.btSubscribe).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 100 && new PlaylistCallback(main).syncSubscriptions(rock); i++) {
			idle();
		}
		assertFalse(new PlaylistCallback(main).syncSubscriptions(rock));
	}

	@Test
	public void videoMenuPlaysFromThePositionAndTogglesFavorite() throws Exception {
		ChannelDetailsFragment channel = openGenre("Pop Music");
		ListView videos = list(find(channel.getChildFragmentManager(), ChannelVideosFragment.class));
		waitForRows(videos, 6);
		final ArrayList<Intent> played = new ArrayList<Intent>();
		// Records every broadcast with the clicked-item action, so the play request can be
		// inspected.
		main.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				played.add(intent);
			}
		}, new IntentFilter("intent.intentfilter.item.listview.clicked"));

		// Row 2 followed by menu item 0 must broadcast position 2 together with all 6 listed
		// videos under "ListPlay".
		videos.performItemClick(null, 2, 2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		idle();
		assertEquals(2, played.get(0).getIntExtra("position", -1));
		assertEquals(6, played.get(0).getParcelableArrayListExtra("ListPlay").size());

		VideoEntity video = ((VideoListAdapter) videos.getAdapter()).getVideos().get(2);
		videos.performItemClick(null, 2, 2);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// Menu item 3's label follows the favorite state: "Add to Favorite" before the toggle,
		// which is stored in VideoRepository, and "Remove from Favorite" after it.
		assertEquals("Add to Favorite", menu.getListView().getAdapter().getItem(3));
		menu.getListView().performItemClick(null, 3, 3);
		assertTrue(new VideoRepository(main).isFavorite(video.getVideoId()));
		videos.performItemClick(null, 2, 2);
		assertEquals("Remove from Favorite",
				((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(3));
	}
}

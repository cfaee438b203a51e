/*
 * Robolectric tests of FloatMainActivityWebview against a fresh StandInServer per test. They cover
 * the launcher's hand-off, the new-app dialog, the Playlist tab's add, view, rename and delete
 * flow, the Favorite tab's favorites and history, ad setup and the exit prompt. Each test drives
 * the UI through clicks and dialog list picks, then calls idle so posted main-thread work and
 * background results land before the assertions.
 */
package com.landanor.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.light.musicinfo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import standin.StandInServer;
import unnamed.AppPreferences;
import unnamed.NewAppDialog;
import unnamed.PlaylistDialogs;
import unnamed.PlaylistVideosFragment;
import unnamed.VideoRepository;
import unnamed.VideoFavoriteAdapter;
import unnamed.VideoHistoryAdapter;
import unnamed.VideoTabsFragment;

/** The start, the Playlist and Favorite tabs, the ads and the back key, in the main activity. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private StandInServer server;

	@Before
	public void setUp() {
		server = StandInServer.start();
		// The app is pointed at the server before any activity starts.
		server.pointApp();
		ShadowSettings.setCanDrawOverlays(true);
		ShadowChoreographer.setPaused(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Five rounds of 20 ms of looper time plus 20 ms of real sleep, about 100 ms, let replies from
	 * background threads be posted and run.
	 */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/**
	 * setup takes the activity through create, start and resume before idling.
	 */
	private static FloatMainActivityWebview startMain(Intent intent) throws InterruptedException {
		FloatMainActivityWebview main = Robolectric.buildActivity(FloatMainActivityWebview.class, intent)
				.setup().get();
		idle();
		return main;
	}

	/**
	 * Returns the first attached fragment of the type, or fails the test naming it.
	 */
	private static <T extends Fragment> T find(FloatMainActivityWebview main, Class<T> type) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		throw new AssertionError(type.getSimpleName() + " is not shown");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search for the first EditText under the view; returns null when there is none.
	 */
	private static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The dialog shown last, cast to the support AlertDialog the app builds.
	 */
	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static VideoEntity video(String id, String title) {
		VideoEntity video = new VideoEntity();
		video.setVideoId(id);
		video.setTitle(title);
		video.setChannelTitle("Pop Music");
		video.setPublishedAt("2024-01-02T00:00:00Z");
		// 185,000 ms is 3 min 5 s.
		video.setDurationMillis(185000);
		return video;
	}

	@Test
	public void startAppliesTheRemoteConfigAndOpensTheMainScreenWithFiveTabs() throws Exception {
		TouchAAMain launcher = Robolectric.buildActivity(TouchAAMain.class).setup().get();
		Intent next = null;
		// Up to 100 idle rounds, roughly ten seconds, for the launcher to start its next activity.
		for (int i = 0; i < 100 && next == null; i++) {
			idle();
			next = shadowOf(launcher).getNextStartedActivity();
		}
		assertEquals(FloatMainActivityWebview.class.getName(), next.getComponent().getClassName());
		// A version field of 0 means no new-app dialog: the check at the end finds no
		// dialogupdates fragment.
		assertTrue(next.getStringExtra("strVersionApp").startsWith("0;"));
		assertTrue(launcher.isFinishing());
		AppPreferences settings = new AppPreferences(launcher);
		// Both values come from the server's remote config, applied during start.
		assertEquals("standin-key-1", settings.getYoutubeApiKey());
		assertEquals(1, settings.getHd());

		FloatMainActivityWebview main = startMain(next);
		View root = main.findViewById(android.R.id.content);
		assertEquals("Genre Search Playlist Favorite More", text(root, R.id.tv_tab_genre) + " "
				+ text(root, R.id.tv_tab_search) + " " + text(root, R.id.tv_tab_playlist) + " "
				+ text(root, R.id.tv_tab_favorite) + " " + text(root, R.id.tv_tab_account));
		assertNull(main.getSupportFragmentManager().findFragmentByTag("dialogupdates"));
	}

	@Test
	public void aNonZeroVersionShowsTheNewAppDialogWhoseButtonOpensTheStorePage() throws Exception {
		// Fields are separated by semicolons: a non-zero version, a package name, a title, a
		// message and an image URL served by the test server.
		FloatMainActivityWebview main = startMain(new Intent().putExtra("strVersionApp",
				"3;com.example.newer;Newer app;Try our newer app;" + server.url() + "img/a.png"));
		Fragment dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			idle();
			dialog = main.getSupportFragmentManager().findFragmentByTag("dialogupdates");
		}
		assertTrue(dialog instanceof NewAppDialog);
		AlertDialog shown = (AlertDialog) ((NewAppDialog) dialog).getDialog();
		shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(main).getNextStartedActivity();
		// The second field becomes the id parameter of the store page the positive button opens.
		assertEquals("https://play.google.com/store/apps/details?id=com.example.newer",
				store.getData().toString());
	}

	@Test
	public void playlistTabListsQuickListAddsViewsRenamesAndDeletes() throws Exception {
		FloatMainActivityWebview main = startMain(new Intent());
		PlaylistVideosFragment playlists = find(main, PlaylistVideosFragment.class);
		ListView list = (ListView) playlists.getView().findViewById(R.id.listview);
		// The tab starts with a single playlist, Quick list.
		assertEquals(1, list.getAdapter().getCount());

		PlaylistDialogs.showAddToPlaylist(main, video("popSummer01", "Summer Nights"));
		assertEquals("Quick list", latestDialog().getListView().getAdapter().getItem(0));
		// Picking row 0 adds the video to Quick list, after which the Playlist tab badge reads 1.
		latestDialog().getListView().performItemClick(null, 0, 0);
		idle();
		assertEquals("1", text(main.findViewById(android.R.id.content), R.id.tv_tab_playlist_count));

		main.findViewById(R.id.layout_tab_playlist).performClick();
		idle();
		// Opening the tab hides its count badge.
		assertEquals(View.GONE, main.findViewById(R.id.layout_tab_playlist_count).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1 Video", text(row, R.id.tvNumberVideo));
		row.findViewById(R.id.bt_bookmark).performClick();
		// Row menu item 0 opens the playlist, which holds the one added video.
		latestDialog().getListView().performItemClick(null, 0, 0);
		idle();
		assertTrue(playlists.expanded);
		assertEquals(1, list.getAdapter().getCount());

		// Back first collapses the open playlist rather than asking to exit.
		main.onBackPressed();
		assertFalse(playlists.expanded);
		list.getAdapter().getView(0, null, list).findViewById(R.id.bt_bookmark).performClick();
		// Menu item 2 renames; a name made only of spaces leaves Quick list as it was.
		latestDialog().getListView().performItemClick(null, 2, 2);
		AlertDialog rename = latestDialog();
		editText(rename.getWindow().getDecorView()).setText("   ");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Quick list", text(list.getAdapter().getView(0, null, list), R.id.tvName));
		list.getAdapter().getView(0, null, list).findViewById(R.id.bt_bookmark).performClick();
		latestDialog().getListView().performItemClick(null, 2, 2);
		rename = latestDialog();
		editText(rename.getWindow().getDecorView()).setText(" Road trip ");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Surrounding spaces are trimmed from the new name.
		assertEquals("Road trip", text(list.getAdapter().getView(0, null, list), R.id.tvName));

		list.getAdapter().getView(0, null, list).findViewById(R.id.bt_bookmark).performClick();
		// Menu item 1 deletes the playlist, which leaves the list empty.
		latestDialog().getListView().performItemClick(null, 1, 1);
		idle();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void favoriteTabListsFavoritesAndHistoryRenamesTheTabAndRemovesAll() throws Exception {
		FloatMainActivityWebview main = startMain(new Intent());
		PlaylistDialogs.addFavorite(main, video("popSummer01", "Summer Nights"));
		PlaylistDialogs.addFavorite(main, video("rockAnthem01", "Anthem"));
		VideoEntity watched = video("jazzNight01", "Night Jazz");
		// A non-zero history key saved directly puts the video in history without playing it.
		watched.setHistoryKey(1);
		new VideoRepository(main).save(watched);
		idle();
		assertEquals("2", text(main.findViewById(android.R.id.content), R.id.tv_tab_favorite_count));

		main.findViewById(R.id.layout_tab_favorite).performClick();
		idle();
		View tab = find(main, VideoTabsFragment.class).getView();
		ListView list = (ListView) tab.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		// The favorite added last is listed first.
		assertEquals("Anthem", ((VideoFavoriteAdapter) list.getAdapter()).getVideos().get(0).getTitle());

		tab.findViewById(R.id.rb_history).performClick();
		idle();
		// Switching to history relabels the Favorite tab itself.
		assertEquals("History", text(main.findViewById(android.R.id.content), R.id.tv_tab_favorite));
		assertEquals("Night Jazz", ((VideoHistoryAdapter) list.getAdapter()).getVideos().get(0).getTitle());

		tab.findViewById(R.id.rb_favorite).performClick();
		idle();
		list.getAdapter().getView(0, null, list).findViewById(R.id.layout_right).performClick();
		// Item 4 of the row's video menu empties the favorites: the list clears, and even
		// popSummer01, which is not the tapped row, stops being a favorite.
		latestDialog().getListView().performItemClick(null, 4, 4);
		idle();
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(new VideoRepository(main).isFavorite("popSummer01"));
	}

	@Test
	public void adsRunTheirBannerAndInterstitialPathsAndNeverFill() throws Exception {
		AppPreferences settings = new AppPreferences(org.robolectric.RuntimeEnvironment.getApplication());
		// Both ad switches are turned on in preferences before the activity starts.
		settings.setBanShow(1);
		settings.setAdmobEnable(1);
		FloatMainActivityWebview main = startMain(new Intent());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_ads_facebook).getVisibility());
		LinearLayout container = (LinearLayout) main.findViewById(R.id.ad_container);
		assertTrue(container.getChildAt(0) instanceof AdView);
		// At least one dialog was shown, yet none remains showing.
		assertFalse(ShadowDialog.getShownDialogs().isEmpty());
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void backOnAFirstLevelTabAsksToExitAndExitFinishes() throws Exception {
		FloatMainActivityWebview main = startMain(new Intent());
		// On a first-level tab, back does not leave at once; it shows an exit dialog whose
		// positive button finishes the activity.
		main.onBackPressed();
		AlertDialog exit = latestDialog();
		assertNotNull(exit);
		assertTrue(exit.isShowing());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}
}

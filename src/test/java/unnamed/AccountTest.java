/*
 * Drives the account features of the app end to end under Robolectric, against a StandInServer
 * that is started before each test and stopped after it. Most tests begin with signIn. It launches
 * AuthActivity once to obtain the authorization response that activity starts, and once more to
 * deliver that response. It then polls AppPreferences until the account reads as connected.
 * waitFor is the shared polling loop: it drains the main looper so that callbacks posted by
 * background work run, and then checks its condition. Results are checked in three places:
 * AppPreferences, the "AuthStatePreference" shared preferences, and the broadcasts the shadow
 * application records.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.landanor.light.AuthActivity;
import com.landanor.light.FloatMainActivityWebview;
import com.landanor.light.VideoEntity;
import com.light.musicinfo.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Sign-in, token refresh, subscriptions and logout against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Started in setUp and stopped in tearDown for every test.
	 */
	private StandInServer server;
	private Application app;
	private AppPreferences prefs;

	@Before
	public void setUp() {
		server = StandInServer.start();
		server.pointApp();
		// Makes Settings.canDrawOverlays report the permission as granted for the activities built
		// in these tests.
		ShadowSettings.setCanDrawOverlays(true);
		app = RuntimeEnvironment.getApplication();
		prefs = new AppPreferences(app);
		// Stored before any test body runs, so calls that read the key from preferences find one.
		prefs.setYoutubeApiKey("standin-key-1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls up to 200 times with a 50 ms sleep between tries, so a condition gets about ten
	 * seconds of sleep time before the AssertionError. Each try first idles the main looper, so
	 * results handed to it by background threads are processed before the check.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Opens AuthActivity as the sign-in prompt does; returns the granted response it received. */
	private Intent authorize() throws Exception {
		// Launched with no intent, AuthActivity starts the response itself. The test reads it back
		// from the shadow application's queue of started activities, and getNextStartedActivity
		// removes it from that queue as it reads.
		Robolectric.buildActivity(AuthActivity.class).setup();
		// A one-element array, so the anonymous Callable can hand the intent out.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(app).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	private void deliver(Intent response) {
		// new Intent(response) copies the response, so the activity receives a separate intent
		// object carrying the same action, component and extras.
		Robolectric.buildActivity(AuthActivity.class, new Intent(response)).setup();
	}

	private Intent signIn() throws Exception {
		Intent response = authorize();
		deliver(response);
		// Delivery finishes asynchronously, so the helper waits for the connected flag instead of
		// asserting at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return prefs.isConnected();
			}
		});
		return response;
	}

	private String storedAuthState() {
		// Returns the serialized auth state JSON, or null when nothing is saved under
		// "AUTH_STATE".
		return app.getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE).getString("AUTH_STATE", null);
	}

	private boolean sent(String action) {
		// Scans every broadcast recorded since the test started, so an action sent earlier in the
		// same test still counts.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void signInExchangesTheCodeAndFetchesTheUser() throws Exception {
		Intent response = authorize();
		// The response carries the handle-response action and targets AuthActivity itself, which
		// is why deliver can launch it straight back.
		assertEquals("com.landanor.light.HANDLE_AUTHORIZATION_RESPONSE", response.getAction());
		assertEquals(AuthActivity.class.getName(), response.getComponent().getClassName());
		// The in-progress flag must already be set once the response exists, and must be cleared
		// after delivery.
		assertTrue(prefs.isSignInRunning());
		deliver(response);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return prefs.isConnected();
			}
		});
		assertEquals("Test Listener", prefs.getName());
		assertFalse(prefs.isSignInRunning());
		assertTrue(sent("action.music.ytfor.login.success"));
		// The stored JSON is parsed back; its access and refresh tokens must match the copies kept
		// in AppPreferences.
		AuthState state = AuthState.fromJson(storedAuthState());
		assertTrue(state.isAuthorized() && state.isValid());
		assertEquals(state.getAccessToken(), prefs.getAccessToken());
		assertEquals(state.getRefreshToken(), prefs.getRefreshAccessToken());
	}

	@Test
	public void aReplayedCodeIsRefusedAndNothingIsStored() throws Exception {
		Intent response = signIn();
		// Wipes both stores and resets the flags to their state before the first delivery, then
		// delivers the same response again; the already used code must be refused.
		app.getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE).edit().clear().commit();
		prefs.clearAccount();
		prefs.setConnected(false);
		prefs.setSignInRunning(true);
		deliver(response);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !prefs.isSignInRunning();
			}
		});
		// Waiting ended when sign-in stopped running. The extra 300 ms and a final idle give any
		// late callback time to run before the test asserts that nothing was connected or stored.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.isConnected());
		assertNull(storedAuthState());
	}

	@Test
	public void aRefusedAuthorizationEndsTheSignIn() throws Exception {
		authorize();
		// An error extra stands in place of a granted response. The asserts follow without any
		// waiting, so this path must finish within the activity setup.
		deliver(new Intent("com.landanor.light.HANDLE_AUTHORIZATION_RESPONSE").putExtra(AuthException.EXTRA, "access_denied"));
		assertFalse(prefs.isSignInRunning());
		assertTrue(sent("action.fixbug.canceel.signin.account"));
	}

	@Test
	public void aUserInfoErrorIsNotTakenForTheUser() throws Exception {
		signIn();
		AuthState state = AuthState.fromJson(storedAuthState());
		// Revokes the access token directly at the revoke endpoint, so the user info request that
		// follows is made with a dead token.
		HttpURLConnection revoke = (HttpURLConnection) new URL(GoogleOAuthConfig.revokeUrl + "?token=" + state.getAccessToken()).openConnection();
		assertEquals(HttpURLConnection.HTTP_OK, revoke.getResponseCode());
		// Cleared first, so a reply that was wrongly accepted would show up as connected.
		prefs.setConnected(false);
		Robolectric.buildActivity(AuthActivity.class).setup().get().fetchUserInfo(state);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for either outcome, so that the asserts below report a wrong outcome
				// instead of a timeout.
				return prefs.isConnected() || "Sign in failed. Please try again!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(prefs.isConnected());
		assertTrue(sent("action.fixbug.canceel.signin.account"));
	}

	@Test
	public void theMainScreenRefreshesTheAccessToken() throws Exception {
		signIn();
		final String old = prefs.getAccessToken();
		// Opening the main screen starts a token refresh; the wait ends once the stored access
		// token differs from the one sign-in saved.
		Robolectric.buildActivity(FloatMainActivityWebview.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return prefs.getAccessToken() != null && !old.equals(prefs.getAccessToken());
			}
		});
		// A subscriptions request made after the refresh must return rows.
		assertTrue(new PlaylistCallback(app).getSubscriptions().size() > 0);
		TokenRefresher refresher = new TokenRefresher();
		refresher.requestToken(GoogleOAuthConfig.tokenUrl, prefs.getRefreshAccessToken());
		// The refresh token is sent twice in a row, and the second reply must still contain an
		// access token.
		assertTrue(refresher.requestToken(GoogleOAuthConfig.tokenUrl, prefs.getRefreshAccessToken()).has("access_token"));
	}

	/** Taps a row's Options and picks one of them (0 View Details, 1 Unsubscribe). */
	private static void pickOption(ListView list, int option) {
		// getView with a null convertView builds a fresh row for position 0. Clicking its
		// right-hand layout opens the options dialog, whose list is then clicked at the given
		// index.
		list.getAdapter().getView(0, null, list).findViewById(R.id.layout_right).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
		// Idles so the chosen action runs before the caller checks its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void subscriptionsAreListedAndUnsubscribed() throws Exception {
		signIn();
		final FloatMainActivityWebview main = Robolectric.buildActivity(FloatMainActivityWebview.class).setup().get();
		// Opens the account tab, then row 4 of the account list, which places a PlaylistFragment
		// in rootAccountFragment.
		main.findViewById(R.id.layout_tab_account).performClick();
		ListView accountRows = (ListView) main.findViewById(R.id.listviewAccount);
		accountRows.performItemClick(null, 4, 4);
		shadowOf(Looper.getMainLooper()).idle();
		FragmentManager fragments = main.getSupportFragmentManager();
		final PlaylistFragment subscriptions = (PlaylistFragment) fragments.findFragmentById(R.id.rootAccountFragment);
		final ListView list = (ListView) subscriptions.getView().findViewById(R.id.listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		ChannelInfo jazz = (ChannelInfo) list.getAdapter().getItem(0);
		// The row must keep the UC id as its subtitle and the UU id as its channel id, and must
		// carry a non-empty subscription id.
		assertEquals("UCjazzgenre0000000000000", jazz.getSubtitle());
		assertEquals("UUjazzgenre0000000000000", jazz.getChannelId());
		assertFalse(jazz.getSubscriptionId().isEmpty());

		pickOption(list, 0);
		// View Details replaces the list with a ChannelDetailsFragment. Back must restore the very
		// same PlaylistFragment instance, visible, so that the list reference the test holds stays
		// valid.
		assertTrue(fragments.findFragmentById(R.id.rootAccountFragment) instanceof ChannelDetailsFragment);
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(subscriptions, fragments.findFragmentById(R.id.rootAccountFragment));
		assertTrue(subscriptions.isVisible());

		pickOption(list, 1);
		// Unsubscribe must empty the list within 3000 ms, and the server's subscription list must
		// then be empty as well.
		long start = System.currentTimeMillis();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 0;
			}
		});
		assertTrue(System.currentTimeMillis() - start < 3000);
		assertEquals(0, new PlaylistCallback(app).getSubscriptions().size());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("successed"));
	}

	/** Opens an account row of AccountVideosFragment and returns the videos it lists. */
	private static List<VideoEntity> accountVideos(FloatMainActivityWebview main, int row) throws Exception {
		((ListView) main.findViewById(R.id.listviewAccount)).performItemClick(null, row, row);
		// Idles so the row click's fragment transaction commits before the container is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		AccountVideosFragment videos = (AccountVideosFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.rootAccountFragment);
		final ListView list = (ListView) videos.getView().findViewById(R.id.listview);
		// Waits for at least one row; the list returned is the adapter's own list of videos.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		return ((VideoListAdapter) list.getAdapter()).getVideos();
	}

	@Test
	public void likedVideosAndWhatToWatchRowsListTitledVideos() throws Exception {
		signIn();
		FloatMainActivityWebview main = Robolectric.buildActivity(FloatMainActivityWebview.class).setup().get();
		Set<String> ids = new HashSet<String>();
		// Row 2 must list exactly the two ids below, each with a non-empty title.
		for (VideoEntity video : accountVideos(main, 2)) {
			ids.add(video.getVideoId());
			assertFalse(video.getTitle().isEmpty());
		}
		assertEquals(new HashSet<String>(Arrays.asList("jazzNight01", "popSummer01")), ids);
		// Row 0 must list more than 20 videos, none with an empty title.
		List<VideoEntity> popular = accountVideos(main, 0);
		assertTrue(popular.size() > 20);
		for (VideoEntity video : popular) {
			assertFalse(TextUtils.isEmpty(video.getTitle()));
		}
	}

	@Test
	public void aVideoIsAddedToANewAccountPlaylist() throws Exception {
		signIn();
		FloatMainActivityWebview main = Robolectric.buildActivity(FloatMainActivityWebview.class).setup().get();
		VideoEntity video = new VideoEntity();
		video.setVideoId("popSummer01");
		// The add-video broadcast opens a dialog of playlist names. The test picks the last entry,
		// which opens a second dialog with a text field for the new name.
		main.sendBroadcast(new Intent("action.fixbug.add.video.account").putExtra("videoObject", video));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView names = choose.getListView();
		names.performItemClick(null, names.getCount() - 1, names.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
		findEdit(create.getWindow().getDecorView()).setText("Road trip");
		create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final PlaylistCallback account = new PlaylistCallback(app);
		// Creating the playlist and adding the video finish in the background, so the server's
		// playlists are polled until "Road trip" holds exactly one video.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (ChannelInfo playlist : account.fetchAllPlaylists()) {
					if ("Road trip".equals(playlist.getName()) && playlist.getVideoCount() == 1) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Searches depth-first in child order and returns the first EditText found, or null when the
	 * tree has none.
	 */
	private static EditText findEdit(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText edit = findEdit(((ViewGroup) view).getChildAt(i));
				if (edit != null) {
					return edit;
				}
			}
		}
		return null;
	}

	@Test
	public void logoutClearsTheAccountAndRevokesTheGrant() throws Exception {
		signIn();
		// Read before logout, so the same refresh token can be tried against the token endpoint
		// afterwards.
		final String refreshToken = prefs.getRefreshAccessToken();
		FloatMainActivityWebview main = Robolectric.buildActivity(FloatMainActivityWebview.class).setup().get();
		main.sendBroadcast(new Intent("action.music.ytfor.signout.account"));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming the sign-out dialog must clear the connected flag and the stored auth state,
		// and send the success broadcast, before the next idle ends.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.isConnected());
		assertNull(storedAuthState());
		assertTrue(sent("action.music.ytfor.logout.account.success"));
		// Revoking the grant may finish later, so the token endpoint is polled until the saved
		// refresh token gets an error reply; a null reply counts as not yet.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				JSONObject refreshed = new TokenRefresher().requestToken(GoogleOAuthConfig.tokenUrl, refreshToken);
				return refreshed != null && refreshed.has("error");
			}
		});
	}

	@Test
	public void theSleepTimerRowStartsAndStopsTheTimer() throws Exception {
		FloatMainActivityWebview main = Robolectric.buildActivity(FloatMainActivityWebview.class).setup().get();
		ListView settingRows = (ListView) main.findViewById(R.id.listviewSetting);
		// Setting row 1 opens the sleep timer choices. Item 2 stores 30 × 60000 = 1800000 ms,
		// enables the timer and broadcasts the timer start.
		settingRows.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30 * 60000, prefs.getTimeSleep());
		assertTrue(prefs.isSleepEnabled());
		assertTrue(sent("action.floating.video.change.statusbar.timer.start"));

		// Reopening the dialog and picking item 0 turns the timer off and broadcasts the sleep
		// end.
		settingRows.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.isSleepEnabled());
		assertTrue(sent("action.floating.video.sleep.end"));
	}

	@Test
	public void thePlayerSizeRowStoresTheChosenSize() throws Exception {
		FloatMainActivityWebview main = Robolectric.buildActivity(FloatMainActivityWebview.class).setup().get();
		((ListView) main.findViewById(R.id.listviewSetting)).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 3 is only selected here; the choice is stored, as 3, once the positive button is
		// clicked.
		dialog.getListView().performItemClick(null, 3, 3);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, prefs.getFloatingSize());
		assertTrue(sent("intent.intentfilter.INTENT_PLAYER_SIZE_CHANGED"));
	}
}

/*
 * Runs the app's main screen: five fragments in a ViewPager, switched from a bottom bar of tab
 * layouts whose icons, labels and count badges selectTab keeps in step with the current page.
 * onCreate sets up the views, pager, broadcast receiver and account state in that order, then
 * starts the floating services once overlay drawing is allowed. Most behaviour after startup
 * arrives as broadcasts handled by actionReceiver, which updates badges, runs sign-in, sign-out
 * and playlist loading, locks or rotates the screen, toggles full-screen flags, hides ads or
 * closes the activity. Token refresh, token revocation and playlist fetching run on LoadTask
 * instances or plain threads, and Facebook ads SDK banners and interstitials appear only when
 * preference flags allow.
 */
package com.landanor.light;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.light.musicinfo.R;
import com.landanor.light.utils.ytube.LightServiceFloating;
import com.landanor.light.utils.ytube.LightServicePlayerFloatingWebView;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountSettingsFragment;
import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.AuthState;
import unnamed.BaseFragment;
import unnamed.ChannelInfo;
import unnamed.DatabaseManager;
import unnamed.FragmentListPagerAdapter;
import unnamed.GenreFragment;
import unnamed.GoogleOAuthConfig;
import unnamed.IntentActions;
import unnamed.LoadTask;
import unnamed.MyPlaylistStore;
import unnamed.NewAppDialog;
import unnamed.PlaylistCallback;
import unnamed.PlaylistDialogs;
import unnamed.PlaylistEntry;
import unnamed.PlaylistVideosFragment;
import unnamed.RegistrationManager;
import unnamed.SearchFragment;
import unnamed.TokenRefresher;
import unnamed.VideoTabsFragment;

/**
 * One onClick serves all five tab layouts and maps each view id to its pager position.
 */
@SuppressLint("HandlerLeak")
public class FloatMainActivityWebview extends AppCompatActivity implements
		View.OnClickListener {
	/**
	 * Set to this activity in onCreate through setHostActivity.
	 */
	Activity hostActivity;
	private Context context;
	private AppPreferences settings;
	private AlertDialog loadingDialog;
	private InputMethodManager inputMethodManager;

	private ViewPager viewPager;
	private FragmentListPagerAdapter pagerAdapter;
	private ArrayList<BaseFragment> fragments;
	/**
	 * True while lockOrientation has pinned the orientation. changeFullScreen refuses to rotate
	 * while it is set, and the INTENT_LOCK_SCREEN broadcast toggles it.
	 */
	private boolean lockScreenActive = false;

	private VideoTabsFragment favoriteFragment;
	private PlaylistVideosFragment playlistFragment;
	private AccountSettingsFragment accountFragment;
	private SearchFragment searchFragment;
	private GenreFragment genreFragment;

	private RelativeLayout searchTabLayout;
	private RelativeLayout playlistTabLayout;
	private RelativeLayout favoriteTabLayout;
	private RelativeLayout accountTabLayout;
	private RelativeLayout genreTabLayout;
	private ImageView accountIcon;
	private ImageView favoriteIcon;
	private ImageView playlistIcon;
	private ImageView searchIcon;
	private ImageView genreIcon;
	private TextView accountLabel;
	private TextView genreLabel;
	private TextView playlistLabel;
	private TextView searchLabel;
	private TextView favoriteLabel;
	private int previousTab = -1;// -1: no previous tab
	/**
	 * Tab indices double as ViewPager positions. They must match the order of the fragments list
	 * in setupViewPager and the literal cases in selectTab: genre 0, search 1, playlist 2,
	 * favorite 3, account 4.
	 */
	private int currentTab = 0; // tab 0 is the genre tab
	private int genreTab = 0;
	private int searchTab = 1;
	private int playlistTab = 2;
	private int favoriteTab = 3;
	private int accountTab = 4;
	int counter = 0;

	/**
	 * Counts additions seen while the tab was not showing. selectTab resets a count to 0 when its
	 * tab is opened, so a badge only reflects changes made elsewhere.
	 */
	private int playlistCount = 0;
	private int favoriteCount = 0;

	private TextView favoriteCountText;
	private RelativeLayout favoriteCountBadge;
	private TextView playlistCountText;
	private RelativeLayout playlistCountBadge;

	/**
	 * Dispatches on the intent's action string. It only receives actions added to the filter in
	 * registerActionReceiver. Several filtered actions, such as play.this.position or
	 * play.next.video, match no branch here and fall through with no effect.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("intent.intentfilter.add.bookmark".equals(action)) { // add
				// Counting is skipped while the favorite tab is current, because the user already
				// sees the change there. Example: three add broadcasts while the genre tab is open
				// give favoriteCount 3 and a visible badge reading "3".
				if (currentTab != favoriteTab) {
					favoriteCount++;
					if (favoriteCount > 0) {
						favoriteCountText.setText(favoriteCount + "");
						favoriteCountBadge.setVisibility(View.VISIBLE);
					} else {
						favoriteCountText.setText(favoriteCount + "");
						favoriteCountBadge.setVisibility(View.GONE);
					}
				}
			} else if ("intent.intentfilter.remove.bookmark".equals(action)) { // remove
				if (currentTab != favoriteTab) {
					// Decrements only when positive, so the count never goes below zero. Example:
					// at 1, a remove brings it to 0 and hides the badge. At 0, the broadcast is
					// ignored.
					if (favoriteCount > 0) {
						favoriteCount--;
						if (favoriteCount > 0) {
							favoriteCountText.setText(favoriteCount + "");
							favoriteCountBadge.setVisibility(View.VISIBLE);
						} else {
							favoriteCountText.setText(favoriteCount + "");
							favoriteCountBadge.setVisibility(View.GONE);
						}
					}
				}
			} else if ("intent.intentfilter.add.playlist".equals(action)) { // add
				// Same counting rule as bookmarks, applied to the playlist badge and skipped while
				// the playlist tab is current.
				if (currentTab != playlistTab) {
					playlistCount++;
					if (playlistCount > 0) {
						playlistCountText.setText(playlistCount + "");
						playlistCountBadge.setVisibility(View.VISIBLE);
					} else {
						playlistCountText.setText(playlistCount + "");
						playlistCountBadge.setVisibility(View.GONE);
					}
				}

			} else if ("intent.intentfilter.remove.playlist".equals(action)) { // remove
				if (currentTab != playlistTab) {
					// As with bookmarks, the count stops at zero, and the badge hides once it
					// reaches zero.
					if (playlistCount > 0) {
						playlistCount--;
						if (playlistCount > 0) {
							playlistCountText.setText(playlistCount + "");
							playlistCountBadge.setVisibility(View.VISIBLE);
						} else {
							playlistCountText.setText(playlistCount + "");
							playlistCountBadge.setVisibility(View.GONE);
						}
					}
				}

			} else if ("intent.intentfilter.rename.tabs".equals(action)) {// rename
																			// tabs
				String name = intent.getStringExtra("name");
				// Renaming applies only while the favorite tab is showing. "Favorite" and
				// "History" also swap the icon selector. Any other name changes only the label
				// text.
				if (currentTab == favoriteTab) {
					favoriteLabel.setText(name);
					if (name.equals("Favorite")) {
						favoriteIcon
								.setBackgroundResource(R.drawable.selector_tab_favorite);
						// Re-selects the icon after the new background is set, so the selector
						// shows its selected state for the tab that is current.
						favoriteIcon.setSelected(true);
					} else if (name.equals("History")) {
						favoriteIcon
								.setBackgroundResource(R.drawable.selector_tab_history);
						favoriteIcon.setSelected(true);
					}

				}
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					NetworkInfo info = (NetworkInfo) bundle.get(ConnectivityManager.EXTRA_NETWORK_INFO);
					// A token refresh is tried only when the broadcast network info reports
					// CONNECTED. Disconnects and missing extras do nothing.
					if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
						refreshAccessToken();
					}
				}
			} else if ("action.fixbug.canceel.signin.account".equals(action)) {
				// Clearing the flag stops the next playlist load from opening the playlist chooser
				// for a sign-in the user abandoned.
				signInPending = false;
			} else if ("action.music.ytfor.signout.account".equals(action)) {
				showLogoutDialog();
			} else if ("action.music.ytfor.login.success".equals(action)) {
				refreshAfterLogin();
			} else if ("action.music.ytfor.signin.account".equals(action)) {
				signIn();
			} else if ("action.fixbug.reload.youtube.playlist".equals(action)) {
				loadYoutubePlaylists();
			} else if ("action.fixbug.add.video.account".equals(action)) {
				// The video is kept so that, if sign-in is needed first, loadYoutubePlaylists can
				// offer the chooser for it once the playlists arrive.
				pendingVideo = intent.getParcelableExtra("videoObject");
				if (AppUtils.isNetworkAvailable(FloatMainActivityWebview.this.context)) {
					// Already connected: the chooser opens at once with the playlists currently
					// loaded. Otherwise signInPending is set and sign-in starts. The later
					// login-success broadcast reaches refreshAfterLogin, whose playlist load opens
					// the chooser.
					if (settings.isConnected()) {
						PlaylistDialogs.showChoosePlaylist(FloatMainActivityWebview.this.context,
								pendingVideo, youtubeManager, youtubePlaylists);
					} else {
						signInPending = true;
						signIn();
					}
				} else {
					AppUtils.showToast(FloatMainActivityWebview.this.context,
							"No connection. Please check your internet!");
				}
			} else if ("intent.intentfilter.is.screen".equals(action)) {
				// A missing extra counts as false, which clears the full-screen flag in
				// applyFullScreenFlags.
				isFullScreen = intent.getBooleanExtra("isScreen", false);
				applyFullScreenFlags();
			} else if ("intent.intentfilter.INTENT_LOCK_SCREEN".equals(action)) {
                // Each broadcast toggles between a pinned orientation and a free one, based on
                // lockScreenActive.
                if (!lockScreenActive) {
                    lockOrientation();
                } else {
                    unlockOrientation();
                }
            } else if ("intent.intentfilter.remove.file".equals(action)) {
                // nothing to do here
            } else if ("intent.intentfilter.INTENT_BACK_ROTATE_SCREEN".equals(action)) {
                // Frees the orientation only when system auto-rotate is on. With auto-rotate off,
                // the requested orientation stays as it is.
                if (AppUtils.isAutoRotateOn(FloatMainActivityWebview.this.context)) {
                    unlockOrientation();
                }
            } else if ("intent.intentfilter.INTENT_CHANGE_FULL_SCREEN".equals(action)) {
                changeFullScreen(intent.getBooleanExtra("full", false));
            } else if (IntentActions.forceAction.equals(action)) {
                // finish alone would leave the process running. System.exit then ends the whole
                // process, including any services in it.
                finish();
                System.exit(0);
            } else if ("action.floating.video.INTENT_SLEEP_TIMER_CLOSE_APP".equals(action)) {
                // Stops the floating player service before closing. A failure there is printed and
                // does not stop the activity from finishing.
                try {
					stopService(new Intent(getApplicationContext(), LightServicePlayerFloatingWebView.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FloatMainActivityWebview.this.finish();
            } else if ("intent.intentfilter.INTENT_HIDDEN_ADS_WHEN_PLAYING".equals(action)) {
                hideBannerAd();
            }
		}
	};

	/**
	 * Created only in createBannerAd. It is destroyed both by hideBannerAd and in onDestroy.
	 */
	private AdView bannerAdView;
	private View facebookAdLayout;
	/**
	 * Limits the page-change interstitial to the first qualifying page change for each instance of
	 * this activity.
	 */
	private boolean interstitialShown = false;

	/**
	 * Built in initAccount. Used to fetch playlists and passed to the playlist chooser dialog.
	 */
	private PlaylistCallback youtubeManager;
	AuthState authState;

	private String versionInfo = "";

	private MyPlaylistStore database;

	/**
	 * Set when a video is waiting for sign-in. Cleared by the cancel broadcast or when a playlist
	 * load finishes and shows the chooser.
	 */
	public boolean signInPending = false;

	private VideoEntity pendingVideo;
	/**
	 * Volatile because loadYoutubePlaylists replaces the reference on a background thread, while
	 * the receiver and the UI callback read it on the main thread.
	 */
	private volatile ArrayList<ChannelInfo> youtubePlaylists = new ArrayList<ChannelInfo>();

	/**
	 * Written by the is.screen broadcast and read by applyFullScreenFlags.
	 */
	private boolean isFullScreen = false;

	/**
	 * versionInfo must hold at least five semicolon-separated fields: version, package name,
	 * title, message, avatar. Example: "3;pkg;Title;Msg;img" gives version 3 and a non-cancelable
	 * dialog. A version of 0 shows nothing. The first field must parse as an int.
	 */
	private void checkUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// TextUtils.isEmpty is also true for null, which covers launches whose extras lack
				// strVersionApp.
				if (!TextUtils.isEmpty(versionInfo)) {
					String[] info = versionInfo.split(";");
					int version = Integer.parseInt(info[0]);
					String packageName = info[1];
					String title = info[2];
					String message = info[3];
					String avatar = info[4];
					if (version != 0) {
						NewAppDialog dialog = new NewAppDialog(avatar,
								packageName, message, title);
						dialog.setCancelable(false);
						dialog.show(getSupportFragmentManager(),
								"dialogupdates");
					}
				}
			}
		}).start();
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls made by initTabs, initCountViews
		// and setupViewPager.
		setContentView(R.layout.activity_main_float);
		context = this;
		this.setHostActivity(this);

		// On releases before Jelly Bean, the action bar is hidden only if one exists.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
				&& getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		settings = new AppPreferences(context);
		database = new MyPlaylistStore(DatabaseManager.getInstance(context));

		// Views are looked up before setupViewPager, because its selectTab(0) call sets icon and
		// label states. The receiver is registered after all views exist, because its branches
		// write to badges and labels.
		initTabs();
		initCountViews();
		setupViewPager();
		registerActionReceiver();
		initAccount();

		createLoadingDialog();
		// ensure a default playlist exists
		if (database.getPlaylists().size() <= 0) {
			database.addPlaylist(new PlaylistEntry(0, "Quick list", "", "", 0));
		}
		AppUtils.setup(this);

		// From Android M on, drawing over other apps needs the user's permission. Without it, the
		// settings screen opens with request code 1234, and onActivityResult starts the services
		// once permission is granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// ask for permission to draw over other apps
			if (!Settings.canDrawOverlays(this)) {
				Intent intent = new Intent(
						Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, 1234);
			} else {
				startService(new Intent(FloatMainActivityWebview.this,
						LightServiceFloating.class));
				startFloatingServices();
			}
		} else {
			startService(new Intent(FloatMainActivityWebview.this,
					LightServiceFloating.class));
			startFloatingServices();
		}

		// Registers this device with the ads SDK as a test device.
		AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");

		RegistrationManager.register(context);

		// Must run after createLoadingDialog, because the interstitial path shows and hides
		// loadingDialog.
		showStartInterstitial();
		updateFacebookAd();

		// The update string is read from the launching intent before checkUpdate runs. With no
		// extras, versionInfo stays empty and no dialog appears.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			versionInfo = bundle.getString("strVersionApp");
		}
		checkUpdate();
        if(!AppUtils.isNetworkAvailable(this)){
			showToast("No Network Available. Please check your internet");
        }
        // Marks the activity as running in preferences. onResume sets this again, while onDestroy
        // and the exit dialog clear it.
        settings.setActivity(true);
	}

    @SuppressLint("LongLogTag")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // As long as overlay permission is still missing, the settings screen reopens with the
        // same request code. The services start only once the user grants it.
        if (requestCode == 1234) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(
							Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 1234);
                } else {
                    startService(new Intent(FloatMainActivityWebview.this,
							LightServiceFloating.class));
                    startFloatingServices();
                }
            }
        }
	}

	public void setHostActivity(Activity activity) {
		this.hostActivity = activity;
	}

	/**
	 * LightServiceFloating has already been started by the caller. load waits 1500 ms, then
	 * onLoaded starts the floating player service, so the two starts are spaced about 1.5 seconds
	 * apart.
	 */
	private void startFloatingServices() {
		new LoadTask(this) {

			@Override
			protected void load() {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onLoaded() {
				super.onLoaded();
				startService(new Intent(FloatMainActivityWebview.this,
						LightServicePlayerFloatingWebView.class));
			}
		}.start();
	}

	/**
	 * Both badges start hidden to match their counts of 0.
	 */
	public void initCountViews() {
		playlistCountText = (TextView) findViewById(R.id.tv_tab_playlist_count);
		playlistCountBadge = (RelativeLayout) findViewById(R.id.layout_tab_playlist_count);
		playlistCountBadge.setVisibility(View.GONE);
		favoriteCountText = (TextView) findViewById(R.id.tv_tab_favorite_count);
		favoriteCountBadge = (RelativeLayout) findViewById(R.id.layout_tab_favorite_count);
		favoriteCountBadge.setVisibility(View.GONE);
	}

	/**
	 * Each fragment comes from FragmentListPagerAdapter.restored, keyed by the pager id and its
	 * tab index. The list built below must therefore follow the same index order.
	 */
	private void setupViewPager() {
		FragmentManager manager = getSupportFragmentManager();
		searchFragment = FragmentListPagerAdapter.restored(manager, R.id.viewPager, searchTab, SearchFragment.newInstance());
		playlistFragment = FragmentListPagerAdapter.restored(manager, R.id.viewPager, playlistTab, PlaylistVideosFragment.newInstance());
		favoriteFragment = FragmentListPagerAdapter.restored(manager, R.id.viewPager, favoriteTab, VideoTabsFragment.newInstance());
		accountFragment = FragmentListPagerAdapter.restored(manager, R.id.viewPager, accountTab, AccountSettingsFragment.newInstance());
		genreFragment = FragmentListPagerAdapter.restored(manager, R.id.viewPager, genreTab, GenreFragment.newInstance());

		fragments = new ArrayList<BaseFragment>();
		fragments.add(genreFragment);
		fragments.add(searchFragment);
		fragments.add(playlistFragment);
		fragments.add(favoriteFragment);
		fragments.add(accountFragment);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// A limit equal to the page count keeps all five fragments alive while the user swipes
		// between tabs.
		viewPager.setOffscreenPageLimit(fragments.size());
		pagerAdapter = new FragmentListPagerAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		selectTab(0);

		// Runs for both swipes and setCurrentItem calls. It updates the tab bar, then pops every
		// back-stack entry, so a screen pushed on one tab does not stay visible on another.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				int entryCount = getSupportFragmentManager()
						.getBackStackEntryCount();
				if (entryCount > 0) {
					// Calls popBackStack once per entry counted before the loop. Example: 2
					// entries lead to two pop requests.
					for (int i = 0; i < entryCount; i++) {
						getSupportFragmentManager().popBackStack();
					}
				}

				// show the interstitial once, the first time a later tab is opened
				if (position > 1 && !interstitialShown) {
					interstitialShown = true;
					showPageInterstitial();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Any drag between pages closes the soft keyboard.
				hideKeyboard();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * If no view has focus, getCurrentFocus is null and the call throws. The empty catch absorbs
	 * this, so hideKeyboard then does nothing.
	 */
	private void hideKeyboard() {
		try {
			if (inputMethodManager == null) {
				return;
			}

			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * All five tab layouts share this activity as click listener. The account tab is relabelled
	 * "More" and given the settings icon.
	 */
	private void initTabs() {
		searchTabLayout = (RelativeLayout) findViewById(R.id.layout_tab_search);
		genreTabLayout = (RelativeLayout) findViewById(R.id.layout_tab_genre);
		playlistTabLayout = (RelativeLayout) findViewById(R.id.layout_tab_playlist);
		favoriteTabLayout = (RelativeLayout) findViewById(R.id.layout_tab_favorite);
		accountTabLayout = (RelativeLayout) findViewById(R.id.layout_tab_account);

		accountTabLayout.setOnClickListener(this);
		searchTabLayout.setOnClickListener(this);
		favoriteTabLayout.setOnClickListener(this);
		playlistTabLayout.setOnClickListener(this);
		genreTabLayout.setOnClickListener(this);

		accountIcon = (ImageView) findViewById(R.id.img_tab_account);
		genreIcon = (ImageView) findViewById(R.id.img_tab_genre);
		searchIcon = (ImageView) findViewById(R.id.img_tab_search);
		favoriteIcon = (ImageView) findViewById(R.id.img_tab_favorite);
		playlistIcon = (ImageView) findViewById(R.id.img_tab_playlist);
		favoriteLabel = (TextView) findViewById(R.id.tv_tab_favorite);
		genreLabel = (TextView) findViewById(R.id.tv_tab_genre);
		searchLabel = (TextView) findViewById(R.id.tv_tab_search);
		accountLabel = (TextView) findViewById(R.id.tv_tab_account);
		playlistLabel = (TextView) findViewById(R.id.tv_tab_playlist);
		accountLabel.setText("More");
		accountIcon.setBackgroundResource(R.drawable.selector_tab_setting);
	}

	/**
	 * Records the tab as current and marks exactly one icon and label as selected. Opening the
	 * playlist or favorite tab also hides its badge and resets its count to 0. Any index outside 0
	 * to 4 only updates currentTab.
	 */
	public void selectTab(int current) {
		currentTab = current;
		switch (current) {
		case 0: // genre
			genreIcon.setSelected(true);
			searchIcon.setSelected(false);
			playlistIcon.setSelected(false);
			favoriteIcon.setSelected(false);
			accountIcon.setSelected(false);
			genreLabel.setSelected(true);
			searchLabel.setSelected(false);
			playlistLabel.setSelected(false);
			favoriteLabel.setSelected(false);
			accountLabel.setSelected(false);
			break;
		case 1: // search
			genreIcon.setSelected(false);
			searchIcon.setSelected(true);
			playlistIcon.setSelected(false);
			favoriteIcon.setSelected(false);
			accountIcon.setSelected(false);
			genreLabel.setSelected(false);
			searchLabel.setSelected(true);
			playlistLabel.setSelected(false);
			favoriteLabel.setSelected(false);
			accountLabel.setSelected(false);
			break;
		case 2: // playlist
			genreIcon.setSelected(false);
			searchIcon.setSelected(false);
			playlistIcon.setSelected(true);
			favoriteIcon.setSelected(false);
			accountIcon.setSelected(false);
			genreLabel.setSelected(false);
			searchLabel.setSelected(false);
			playlistLabel.setSelected(true);
			favoriteLabel.setSelected(false);
			accountLabel.setSelected(false);
			playlistCountBadge.setVisibility(View.GONE);
			playlistCount = 0;
			break;
		case 3: // favorite
			genreIcon.setSelected(false);
			searchIcon.setSelected(false);
			playlistIcon.setSelected(false);
			favoriteIcon.setSelected(true);
			accountIcon.setSelected(false);
			genreLabel.setSelected(false);
			searchLabel.setSelected(false);
			playlistLabel.setSelected(false);
			favoriteLabel.setSelected(true);
			accountLabel.setSelected(false);
			favoriteCountBadge.setVisibility(View.GONE);
			favoriteCount = 0;
			break;
		case 4: // account
			genreIcon.setSelected(false);
			searchIcon.setSelected(false);
			playlistIcon.setSelected(false);
			favoriteIcon.setSelected(false);
			accountIcon.setSelected(true);
			genreLabel.setSelected(false);
			searchLabel.setSelected(false);
			playlistLabel.setSelected(false);
			favoriteLabel.setSelected(false);
			accountLabel.setSelected(true);
			break;

		default:
			break;
		}
	}

	/**
	 * Pins the orientation the screen has now. Rotation 0 or 90 maps to plain portrait or
	 * landscape, and 180 or 270 to the reverse forms. Example: a landscape configuration at
	 * ROTATION_270 requests REVERSE_LANDSCAPE. A second call while locked does nothing.
	 */
	private void lockOrientation() {
        if (!lockScreenActive) {
            int currentOrientation = getResources().getConfiguration().orientation;
            int currentRotation = getWindowManager().getDefaultDisplay().getOrientation();
            // device in its natural or 90 degree rotation
            if (currentRotation == Surface.ROTATION_0
                    || currentRotation == Surface.ROTATION_90) {
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
            // device turned upside down
            else if (currentRotation == Surface.ROTATION_180
                    || currentRotation == Surface.ROTATION_270) {
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }
            // The lock flag is set even when the orientation was neither portrait nor landscape
            // and nothing was requested.
            lockScreenActive = true;
        }

	}

	private void unlockOrientation() {
		// UNSPECIFIED hands the orientation choice back to the system.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		lockScreenActive = false;
	}

	/**
	 * Only the current configuration decides the result: portrait requests landscape, and
	 * landscape requests portrait. While the orientation is locked, a toast is shown instead.
	 */
	private void changeFullScreen(boolean isFullScreen) {
        if (!lockScreenActive) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // Right after portrait is requested, UNSPECIFIED is requested, returning
                // orientation control to the system.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } else {
            Toast.makeText(context, "In lock screen mode", Toast.LENGTH_SHORT)
					.show();
        }
	}

    /**
     * Each action the receiver branches on must appear here, or its broadcast never arrives. The
     * receiver is registered through AppUtils.registerAppReceiver and removed in onDestroy.
     */
    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent.intentfilter.app.my.fail");
        intentFilter.addAction("intent.intentfilter.play.this.position");
        intentFilter.addAction("intent.intentfilter.remove.bookmark");
        intentFilter.addAction("intent.intentfilter.add.bookmark");
        intentFilter.addAction("intent.intentfilter.add.playlist");
        intentFilter.addAction("intent.intentfilter.remove.playlist");
        intentFilter.addAction("intent.intentfilter.play.back.video");
        intentFilter.addAction("intent.intentfilter.play.next.video");
        intentFilter.addAction("intent.intentfilter.rename.tabs");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // youtube
        intentFilter.addAction("action.music.ytfor.signin.account");
        intentFilter.addAction("action.fixbug.add.video.account");
        intentFilter.addAction("action.fixbug.reload.youtube.playlist");
        intentFilter.addAction("action.music.ytfor.login.success");
        intentFilter.addAction("action.fixbug.canceel.signin.account");
        intentFilter.addAction("action.music.ytfor.signout.account");

        intentFilter.addAction("intent.intentfilter.is.screen");
        intentFilter.addAction("intent.intentfilter.INTENT_LOCK_SCREEN");
        intentFilter.addAction("intent.intentfilter.remove.file");
        intentFilter.addAction("intent.intentfilter.INTENT_BACK_ROTATE_SCREEN");
        intentFilter.addAction("intent.intentfilter.INTENT_CHANGE_FULL_SCREEN");
        intentFilter.addAction(IntentActions.forceAction);
        intentFilter.addAction("action.floating.video.INTENT_SLEEP_TIMER_CLOSE_APP");
        intentFilter.addAction("intent.intentfilter.INTENT_HIDDEN_ADS_WHEN_PLAYING");

        AppUtils.registerAppReceiver(this, actionReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the running flag each time the activity comes back to the foreground.
		settings.setActivity(true);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the running flag, releases the banner view and unregisters the receiver, so no
		// broadcast reaches a destroyed activity.
		settings.setActivity(false);
		if (bannerAdView != null) {
			bannerAdView.destroy();
		}
		unregisterReceiver(actionReceiver);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * On every tab, a positive float status first sends INTENT_FLOAT_SHOW with that status instead
	 * of leaving. Otherwise the tab's own handling runs, then the shared exit rule: services on
	 * with float enabled finishes, services on with float disabled broadcasts notification.close,
	 * and services off shows the exit dialog.
	 */
	@Override
	public void onBackPressed() {
		if (currentTab == favoriteTab) {
			if (settings.getFloatStatus() > 0) {
				Intent intentTG = new Intent(
						"intent.intentfilter.INTENT_FLOAT_SHOW");
				intentTG.putExtra("showFloat", settings.getFloatStatus());
				sendBroadcast(intentTG);
			} else if (settings.isServices() && settings.getFloatEn() > 0) {
				finish();
			} else if (settings.isServices() && settings.getFloatEn() <= 0) {
				Intent it = new Intent("intent.intentfilter.notification.close");
				sendBroadcast(it);
			} else
				showExitDialog();
		} else if (currentTab == searchTab) {
			if (settings.getFloatStatus() > 0) {
				Intent intentTG = new Intent(
						"intent.intentfilter.INTENT_FLOAT_SHOW");
				intentTG.putExtra("showFloat", settings.getFloatStatus());
				sendBroadcast(intentTG);
			} else if (searchFragment.handleBack()) {
				if (settings.isServices() && settings.getFloatEn() > 0) {
					finish();
				} else if (settings.isServices() && settings.getFloatEn() <= 0) {
					Intent it = new Intent("intent.intentfilter.notification.close");
					sendBroadcast(it);
				} else
					showExitDialog();
			}
		} else if (currentTab == playlistTab) {
			if (settings.getFloatStatus() > 0) {
				Intent intentTG = new Intent(
						"intent.intentfilter.INTENT_FLOAT_SHOW");
				intentTG.putExtra("showFloat", settings.getFloatStatus());
				sendBroadcast(intentTG);
			} else if (playlistFragment.expanded) {
				playlistFragment.collapse();
			} else {
				if (settings.isServices() && settings.getFloatEn() > 0) {
					finish();
				} else if (settings.isServices() && settings.getFloatEn() <= 0) {
					Intent it = new Intent("intent.intentfilter.notification.close");
					sendBroadcast(it);
				} else
					showExitDialog();
			}
		} else if (currentTab == genreTab) {
			if (settings.getFloatStatus() > 0) {
				Intent intentTG = new Intent(
						"intent.intentfilter.INTENT_FLOAT_SHOW");
				intentTG.putExtra("showFloat", settings.getFloatStatus());
				sendBroadcast(intentTG);
			} else if (genreFragment.handleBack()) {
				if (settings.isServices() && settings.getFloatEn() > 0) {
					finish();
				} else if (settings.isServices() && settings.getFloatEn() <= 0) {
					Intent it = new Intent("intent.intentfilter.notification.close");
					sendBroadcast(it);
				} else
					showExitDialog();
			}
		} else if (currentTab == accountTab) {
			if (settings.getFloatStatus() > 0) {
				Intent intentTG = new Intent(
						"intent.intentfilter.INTENT_FLOAT_SHOW");
				intentTG.putExtra("showFloat", settings.getFloatStatus());
				sendBroadcast(intentTG);
			} else if (accountFragment.handleBack()) {
				if (settings.isServices() && settings.getFloatEn() > 0) {
					finish();
				} else if (settings.isServices() && settings.getFloatEn() <= 0) {
					Intent it = new Intent("intent.intentfilter.notification.close");
					sendBroadcast(it);
				} else
					showExitDialog();
			}
		}
	}

	/**
	 * Cancelable dialog. "Exit" clears the running flag and finishes the activity. The other
	 * button closes the dialog and opens the app's store page.
	 */
	public void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
				R.style.AppCompatAlertDialogStyle));
		builder.setTitle("Rate for us")
				.setMessage(
						context.getResources().getString(R.string.exit_app))
				.setCancelable(true)
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						settings.setActivity(false);
						finish();
					}
				})
				.setNegativeButton(
						context.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// The store page link is built from this app's own package name.
								AppUtils.openUrl(
										context,
										"https://play.google.com/store/apps/details?id="
												+ getPackageName());
							}
						});
		builder.create().show();
	}

	/**
	 * Back is routed to onBackPressed and Menu is consumed, so both report true. Every other key
	 * returns false and gets the system's default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			handled = false;
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		// Each branch marks the tab and then moves the pager. When the page actually changes,
		// onPageSelected calls selectTab again and pops the back stack.
		switch (v.getId()) {
		case R.id.layout_tab_genre:
			selectTab(genreTab);
			viewPager.setCurrentItem(genreTab);
			break;
		case R.id.layout_tab_search:
			selectTab(searchTab);
			viewPager.setCurrentItem(searchTab);
			break;
		case R.id.layout_tab_favorite:
			selectTab(favoriteTab);
			viewPager.setCurrentItem(favoriteTab);
			break;
		case R.id.layout_tab_playlist:
			selectTab(playlistTab);
			viewPager.setCurrentItem(playlistTab);
			break;
		case R.id.layout_tab_account:
			selectTab(accountTab);
			viewPager.setCurrentItem(accountTab);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the toast to the UI thread, so background threads can call this. A failure while
	 * showing it is silently dropped.
	 */
	public void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * A stored AuthState that parses and reports valid triggers a token refresh and a playlist
	 * load, and sets the sign-in-running flag. Any other state clears that flag.
	 */
	public void initAccount() {
		youtubeManager = new PlaylistCallback(FloatMainActivityWebview.this);
		authState = loadAuthState();
		if (authState != null && authState.isValid()) {
			refreshAccessToken();
			loadYoutubePlaylists();
			settings.setSignInRunning(true);
		} else {
			settings.setSignInRunning(false);
		}
	}

	/**
	 * Wipes the stored auth state and account preferences before launching AuthActivity.
	 * loadAuthState runs after the key is removed, so authState ends up null. A failure to start
	 * the activity is only printed.
	 */
	private void signIn() {
		authState = null;
		clearAuthState();
		authState = loadAuthState();
		settings.setConnected(false);
		settings.clearAccount();
		settings.setSignInRunning(false);
		try {
			startAuthActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startAuthActivity() {
		Intent intent = new Intent(FloatMainActivityWebview.this, AuthActivity.class);
		startActivity(intent);
	}

	/**
	 * The preference file and key names must match those in loadAuthState. apply updates the
	 * in-memory preferences at once, so a load right after this sees the key gone.
	 */
	private void clearAuthState() {
		final String AUTH_STATE = "AUTH_STATE";
		final String AUTH_STATE_PREF = "AuthStatePreference";
		getSharedPreferences(AUTH_STATE_PREF, Context.MODE_PRIVATE).edit()
				.remove(AUTH_STATE).apply();
	}

	private AuthState loadAuthState() {
		final String AUTH_STATE = "AUTH_STATE";
		final String AUTH_STATE_PREF = "AuthStatePreference";
		AuthState state = null;
		String currentState = getSharedPreferences(AUTH_STATE_PREF,
				Context.MODE_PRIVATE).getString(AUTH_STATE, null);
		// A missing or empty value gives null, and so does JSON that AuthState.fromJson cannot
		// parse.
		if (!TextUtils.isEmpty(currentState)) {
			try {
				state = AuthState.fromJson(currentState);
			} catch (JSONException jsonException) {
			}
		}

		return state;
	}

	/**
	 * Runs only while connected. The token request happens in load, and the result is applied in
	 * onLoaded. A null response changes nothing, while a response without access_token stores null
	 * as the access token.
	 */
	private void refreshAccessToken() {
		if (settings.isConnected()) {
			new LoadTask(FloatMainActivityWebview.this) {
				JSONObject response;

				@Override
				protected void load() {
					response = new TokenRefresher().requestToken(GoogleOAuthConfig.tokenUrl, settings.getRefreshAccessToken());
				}

				@Override
				protected void onLoaded() {
					super.onLoaded();
					if (response != null) {
						String accessToken = response.optString("access_token", null);
						settings.setAccessToken(accessToken);
					}
				}
			}.start();
		}
	}

	/**
	 * Broadcasts the data-list update first, then reloads playlists. That reload is what opens a
	 * pending playlist chooser.
	 */
	private void refreshAfterLogin() {
		broadcastDataListUpdate();
		loadYoutubePlaylists();
	}

	/**
	 * Same wipe as signIn, without starting AuthActivity. It ends with a logout-success broadcast
	 * so listeners can reset their own state.
	 */
	private void clearAccountData() {
		authState = null;
		clearAuthState();
		authState = loadAuthState();
		settings.setConnected(false);
		settings.clearAccount();
		Intent intent = new Intent("action.music.ytfor.logout.account.success");
		sendBroadcast(intent);
	}

	private void broadcastDataListUpdate() {
		Intent intent = new Intent("action.fixbug.set.data.list.manager");
		sendBroadcast(intent);
	}

	/**
	 * The access token is read on the calling thread before the worker starts. This matters
	 * because showLogoutDialog calls clearAccountData right after revokeToken. The POST sends the
	 * token as a query parameter, ignores IOException, always shuts down the connection manager,
	 * and then removes all cookies.
	 */
	public void revokeToken() {
		CookieSyncManager.createInstance(this);
		final CookieManager cookieManager = CookieManager.getInstance();
		final String accessToken = settings.getAccessToken();
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				try {
                    // revoke google account permission
					HttpPost httpPost = new HttpPost(
							GoogleOAuthConfig.revokeUrl + "?token="
									+ accessToken);
					httpClient.execute(httpPost);
				} catch (IOException e) {
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				// remove stored cookies
				cookieManager.removeAllCookie();
			}
		}).start();
	}

	/**
	 * Non-cancelable, so only Yes or No closes it. Yes revokes the token and then clears the
	 * account data.
	 */
	public void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
				R.style.AppCompatAlertDialogStyle));
		builder.setTitle("Confirm logout")
				.setMessage(
						getApplicationContext().getResources().getString(
								R.string.log_out))
				.setCancelable(false)
				.setPositiveButton(
						getApplicationContext().getResources().getString(
								R.string.yes_label),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								revokeToken();
								clearAccountData();
							}
						})
				.setNegativeButton(
						getApplicationContext().getResources().getString(
								R.string.no_label),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								dialogInterface.cancel();
							}
						});
		AlertDialog alert = builder.create();
		// The window type comes from AppUtils.overlayWindowType, applied before show.
		alert.getWindow().setType(AppUtils.overlayWindowType());
		alert.show();
	}

	/**
	 * The list is replaced with an empty one first, so a chooser opened during the fetch sees no
	 * playlists. The fetch runs on a new thread, and the result is checked on the UI thread.
	 */
	private void loadYoutubePlaylists() {
		youtubePlaylists = new ArrayList<ChannelInfo>();

		new Thread(new Runnable() {
			@Override
			public void run() {
				youtubePlaylists = youtubeManager.fetchAllPlaylists();
				Log.e("FloatMainActivityWebview.getAllPlaylistForAccount(...).new Runnable() {...}", "run---->playlistYoutube : " + youtubePlaylists.size());

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// a video was waiting for sign-in; offer the playlists now
						if (signInPending) {
							signInPending = false;
							PlaylistDialogs.showChoosePlaylist(context, pendingVideo, youtubeManager, youtubePlaylists);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Non-cancelable and transparent-backed, so the spinner view blocks the screen until
	 * hideLoading dismisses it.
	 */
	private void createLoadingDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.view_dialog_loading, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setView(view);
		loadingDialog = builder.create();
		loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private void showLoading() {
		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}

	private void hideLoading() {
		// Dismisses only a dialog that is showing, so an ad error or load that arrives with the
		// dialog closed does nothing here.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * The launch interstitial appears only when the services flag is off and the enable flag
	 * equals exactly 1.
	 */
	private void showStartInterstitial() {
		if (!settings.isServices() && settings.getAdmobEnable() == 1) {
			showLoading();
			loadInterstitialAd();
		}
	}
	
	/**
	 * Page-change interstitials use their own preference flag, also required to be exactly 1.
	 */
	private void showPageInterstitial() {
		if (!settings.isServices() && settings.getClickedTabShowAds() == 1) {
			showLoading();
			loadInterstitialAd();
		}
	}
	
	/**
	 * Shows the banner container and creates the banner only when the banner flag is 1 and
	 * services are off. Otherwise the container is hidden.
	 */
	public void updateFacebookAd() {
		facebookAdLayout = findViewById(R.id.layout_ads_facebook);
		if (settings.getBanShow() == 1 && !settings.isServices()) {
			facebookAdLayout.setVisibility(View.VISIBLE);
			createBannerAd();
		} else {
			facebookAdLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Large or bigger screens get the 90-high banner, all others the 50-high one. The banner is
	 * added to ad_container before loading. Its listener ignores every callback.
	 */
	private void createBannerAd() {
		String placementId = settings.getFbBan();
		bannerAdView = new AdView(this, placementId,
				isTablet() ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.ad_container);
		adContainer.addView(bannerAdView);

		bannerAdView.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
			}

			@Override
			public void onAdLoaded(Ad ad) {
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		});

		bannerAdView.loadAd();
	}

	private void hideBannerAd() {
		// Hides the container only when it is visible, then destroys any banner that was created.
		if (facebookAdLayout != null && facebookAdLayout.getVisibility() == View.VISIBLE) {
            facebookAdLayout.setVisibility(View.GONE);
        }
		if (bannerAdView != null) {
			bannerAdView.destroy();
		}
	}
	
	public boolean isTablet() {
		// Masks out the screen-size bits. Example: SCREENLAYOUT_SIZE_LARGE or XLARGE gives true,
		// while NORMAL or SMALL gives false.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Replaced on each loadInterstitialAd call. The listener callbacks always act on whichever
	 * instance the field holds at that moment.
	 */
	InterstitialAd interstitialAd;
	/**
	 * The loading dialog stays up until the ad either fails or loads. On failure the ad is
	 * destroyed and the dialog hidden. On load the dialog is hidden and the ad shown at once.
	 */
	public void loadInterstitialAd() {
		String placementId = settings.getFbInt();
		interstitialAd = new InterstitialAd(context, placementId);
		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				interstitialAd.destroy();
				hideLoading();
			}

			@Override
			public void onAdLoaded(Ad ad) {
				hideLoading();
				interstitialAd.show();
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		});

		interstitialAd.loadAd();
	}

	/**
	 * FLAG_FULLSCREEN is set only when full screen is requested and the configuration is
	 * landscape. Portrait, or a request for normal mode, clears the flag.
	 */
	private void applyFullScreenFlags() {
		if (isFullScreen) {
			int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

}

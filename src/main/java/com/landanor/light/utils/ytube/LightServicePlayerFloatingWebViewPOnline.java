/*
 * Runs a video player in a floating overlay window: the service adds an inflated layout to the
 * WindowManager, hosts a bundled JavaScript player page in a WebView, and drives it by injecting
 * javascript: calls such as loadVideo, playVideo and seekTo. The page reports back through a
 * JavaScript interface that posts Bundles to a message handler, while a UI handler hides controls
 * and lifts the black cover once the page is ready. Play order comes from videoList and
 * currentIndex, with repeat and shuffle read from AppSettings, and each played item is written to
 * VideoStore. Touches drag the window, open full screen on a short tap, or close it over the
 * delete area.
 */
package com.landanor.light.utils.ytube;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.light.musicinfo.R;
import com.landanor.light.FloatMainActivityWebview;
import com.landanor.light.VideoObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import unnamed.AppSettings;
import unnamed.FloatingPlayerReceiver;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import unnamed.MenuItemClickListener;
import unnamed.MenuOptionsAdapter;
import unnamed.OopsNegativeClickListener;
import unnamed.OopsPositiveClickListener;
import unnamed.PlaybackController;
import unnamed.PlayerMessageHandler;
import unnamed.RelatedItemClickListener;
import unnamed.RelatedScrollRunnable;
import unnamed.ScreenUtils;
import unnamed.SleepCountdownRunnable;
import unnamed.TimeFormatUtils;
import unnamed.VideoItemMenuClickListener;
import unnamed.VideoItemMoreClickListener;
import unnamed.VideoStore;
import unnamed.VideoUtils;
import unnamed.WeakHandler;

/**
 * Floating player service that plays videos in a WebView.
 */
@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
public class LightServicePlayerFloatingWebViewPOnline extends Service implements
		View.OnClickListener, View.OnTouchListener, HardwareReceiver.OnHardwareListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Maximum press duration in ms that still counts as a tap.
	 */
	public static int clickThresholdMs = 200;

	// Accessors used by the helper classes of the player.

	public static String currentUrlOf(LightServicePlayerFloatingWebViewPOnline online) {
		// Each static helper below reads one member of the given instance or forwards to one of
		// its methods, so collaborator classes can reach state and actions through a single call.
		return online.currentUrl;
	}

	public static VideoObject currentVideoOf(LightServicePlayerFloatingWebViewPOnline online) {
		return online.currentVideo;
	}

	public static int windowedModeOf(LightServicePlayerFloatingWebViewPOnline online) {
		return online.windowedMode;
	}

	public static VideoListAdapter relatedAdapterOf(LightServicePlayerFloatingWebViewPOnline online) {
		return online.relatedAdapter;
	}

	public static void callSkipNext(LightServicePlayerFloatingWebViewPOnline online) {
		online.skipNext();
	}

	public static void callPlayPrevious(LightServicePlayerFloatingWebViewPOnline online) {
		online.playPrevious();
	}

	public static void callHandleScreenOff(LightServicePlayerFloatingWebViewPOnline online) {
		online.handleScreenOff();
	}

	public static void callStartSleepTimer(LightServicePlayerFloatingWebViewPOnline online) {
		online.startSleepTimer();
	}

	public static boolean playerReadyOf(LightServicePlayerFloatingWebViewPOnline online) {
		return online.playerReady;
	}

	public static boolean selectedThumbOf(LightServicePlayerFloatingWebViewPOnline online) {
		return online.isSlectedThumb;
	}

	public static void callReloadCurrentVideo(LightServicePlayerFloatingWebViewPOnline online) {
		online.reloadCurrentVideo();
	}

	public static ProgressBar progressBarOf(LightServicePlayerFloatingWebViewPOnline online) {
		return online.progressBar;
	}

	public static int totalDurationOf(LightServicePlayerFloatingWebViewPOnline online) {
		return online.totalDuration;
	}

	public static SeekBar seekBarOf(LightServicePlayerFloatingWebViewPOnline online) {
		return online.seekBar;
	}

	public static ListView relatedListOf(LightServicePlayerFloatingWebViewPOnline online) {
		return online.relatedList;
	}

	public static Handler uiHandlerOf(LightServicePlayerFloatingWebViewPOnline online) {
		return online.uiHandler;
	}

	public static Context appContextOf(LightServicePlayerFloatingWebViewPOnline online) {
		return online.appContext;
	}

	public static boolean sleepTimerActiveOf(LightServicePlayerFloatingWebViewPOnline online) {
		return online.sleepTimerActive;
	}

	public static AppSettings settingsOf(LightServicePlayerFloatingWebViewPOnline online) {
		return online.settings;
	}

	public static void callLoadPlayerPage(LightServicePlayerFloatingWebViewPOnline online) {
		online.loadPlayerPage();
	}

	public static LinearLayout floatingViewOf(LightServicePlayerFloatingWebViewPOnline online) {
		return online.floatingView;
	}

	public static ArrayList videoListOf(LightServicePlayerFloatingWebViewPOnline online) {
		return online.videoList;
	}

	public static void callApplyFullScreen(LightServicePlayerFloatingWebViewPOnline online) {
		online.applyFullScreen();
	}

	public static void callSetBufferProgress(LightServicePlayerFloatingWebViewPOnline online, int progress) {
		online.setBufferProgress(progress);
	}

	public static void callSendFullScreenBroadcast(LightServicePlayerFloatingWebViewPOnline online, boolean full) {
		online.sendFullScreenBroadcast(full);
	}

	public static void callCleanUp(LightServicePlayerFloatingWebViewPOnline online, boolean keepAlive) {
		online.cleanUp(keepAlive);
	}

	// The set helpers assign the given value to the instance and return that same value, so a
	// caller can assign and test in one expression.
	public static boolean setSelectedThumb(LightServicePlayerFloatingWebViewPOnline online, boolean value) {
		online.isSlectedThumb = value;
		return value;
	}

	public static boolean setPlayerReady(LightServicePlayerFloatingWebViewPOnline online, boolean value) {
		online.playerReady = value;
		return value;
	}

	public static boolean setOopsShown(LightServicePlayerFloatingWebViewPOnline online, boolean value) {
		online.oopsShown = value;
		return value;
	}

	public static void callSetPlayingState(LightServicePlayerFloatingWebViewPOnline online, boolean playing) {
		online.setPlayingState(playing);
	}

	public static void callShowToast(LightServicePlayerFloatingWebViewPOnline online, String text) {
		online.showToast(text);
	}

	public static void callSetRelatedItems(LightServicePlayerFloatingWebViewPOnline online, ArrayList list) {
		online.setRelatedItems(list);
	}

	public static ArrayList setVideoList(LightServicePlayerFloatingWebViewPOnline online, ArrayList videoList) {
		online.videoList = videoList;
		return videoList;
	}

	public static boolean setFullScreen(LightServicePlayerFloatingWebViewPOnline online, boolean value) {
		online.isFullScreen = value;
		return value;
	}

	public static int setTotalDuration(LightServicePlayerFloatingWebViewPOnline online, int totalDuration) {
		online.totalDuration = totalDuration;
		return totalDuration;
	}

	public static void callUpdateProgress(LightServicePlayerFloatingWebViewPOnline online, int time) {
		online.updateProgress(time);
	}

	public static void callSetSleepTimer(LightServicePlayerFloatingWebViewPOnline online, int timeoutMs) {
		online.setSleepTimer(timeoutMs);
	}

	// Background sleep countdown: run blocks its own thread for timeoutMillis, then, unless
	// setCancelled(true) was called meanwhile and only while the sleep-timer setting is still on,
	// turns that setting off and broadcasts the close-app action. An interrupt ends the sleep
	// early but still falls through to the cancelled check, which is why onDestroy cancels the
	// task before interrupting its thread.
	private class SleepTimerTask implements Runnable {

		/**
		 * The timeout millis.
		 */
		public long timeoutMillis;

		/**
		 * The cancelled.
		 */
		public boolean cancelled = false;

		/**
		 * Instantiates a new sleep timer task.
		 *
		 * @param timeout
		 *            the timeout
		 */
		public SleepTimerTask(long timeout) {
			this.timeoutMillis = timeout;
		}

		/**
		 * Sets the cancelled.
		 *
		 * @param c
		 *            the new cancelled
		 */
		public void setCancelled(boolean c) {
			cancelled = c;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			try {
				Thread.sleep(timeoutMillis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!cancelled) {
				if (settings.isSleepTimerEnabled()) {
					settings.setSleepTimerEnabled(false);
					// This action is also in the filter built by registerReceivers, so the
					// service's own receiver gets the same broadcast.
					sendBroadcast(new Intent(
							"action.video.INTENT_SLEEP_TIMER_CLOSE_APP"));
				}
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		// initService already ran from onCreate, so binding only hands out the binder.
		if (!serviceCreated) initService();
		// PlayerBinder declares no members, so a bound client receives a handle to the running
		// service and nothing further to call on it.
		return binder;
	}

	/**
	 * The Class PlayerBinder.
	 */
	public class PlayerBinder extends Binder {

	}

	/**
	 * The Class VideoListAdapter.
	 */
	public class VideoListAdapter extends ArrayAdapter<VideoObject> {

		/** The items. */
		public ArrayList<VideoObject> items;

		/**
		 * Instantiates a new video list adapter.
		 *
		 * @param context
		 *            the context
		 * @param items
		 *            the items
		 */
		public VideoListAdapter(Context context, ArrayList<VideoObject> items) {
			// ArrayAdapter gets only the row layout id; rows come from the items field through the
			// overridden getCount and getView, so a new list has to be supplied through setItems
			// rather than through ArrayAdapter's add or clear.
			super(context, R.layout.item_listview_video);
			this.context = context;
			setItems(items);

			settings = new AppSettings(context);
			videoStore = new VideoStore(context);

		}

		public Context contextOf(VideoListAdapter adapter) {
			return adapter.context;
		}

		/** The settings. */
		public AppSettings settings;

		/** The video store. */
		public VideoStore videoStore;

		/** The selected index. */
		public int selectedIndex = -1;

		/** The context. */
		public Context context;

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// items must be non-null while the adapter is attached, because the count is read
			// straight from it.
			return getItems().size();
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so they change whenever the list is replaced or
			// reordered.
			return position;
		}

		/**
		 * The Class ViewHolder.
		 */
		public class ViewHolder {

			/** The thumbnail. */
			public ImageView thumbnail;

			/** The title. */
			public TextView title;

			/** The author. */
			public TextView author;

			/** The view count. */
			public TextView viewCount;

			/** The root items. */
			public LinearLayout rootItems;

			/** The layout right. */
			public LinearLayout layoutRight;

			/** The date. */
			public TextView date;

			/** The duration. */
			public TextView duration;

			/** The view date. */
			public View viewDate;

			/** The view count video. */
			public View viewCountVideo;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
			// when convertView is null, and a recycled row reuses that tag, so every field set
			// below has to be set on each call or values from another position would remain.
			ViewHolder holder; // Đối tượng ViewHolder
			if (convertView == null) { // Nếu không tìm thấy convertView được truyền vào
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Khởi tạo giao diện từ file item_listview_video.xml
				convertView = inflater.inflate(R.layout.item_listview_video,
						null);
				// Ánh xạ các thành phần trên giao diện
				holder.rootItems = (LinearLayout) convertView
						.findViewById(R.id.root_items);
				holder.title = (TextView) convertView.findViewById(R.id.tv_name);
				holder.author = (TextView) convertView
						.findViewById(R.id.tv_author);
				holder.viewCount = (TextView) convertView
						.findViewById(R.id.tv_view_count);
				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.img_thumbnail);
				holder.layoutRight = (LinearLayout) convertView
						.findViewById(R.id.layout_right);
				holder.date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.duration = (TextView) convertView
						.findViewById(R.id.tv_duration);
				holder.viewDate = convertView.findViewById(R.id.view_date);
				holder.viewCountVideo = convertView
						.findViewById(R.id.view_count_video);
				convertView.setTag(holder);
			} else {
				// Nếu tìm thấy convertView được truyền vào
				// Lấy lại holder thông qua tag đã lưu
				holder = (ViewHolder) convertView.getTag();
			}
			// Set dữ liệu từ đối tượng bài hát
			VideoObject song = getItems().get(position);
			// Loading thumbnail
			ImageView img = holder.thumbnail;
			try {
				// The thumbnail comes from the item's album value; an empty value shows the
				// placeholder shape directly, and Picasso shows the same shape while loading and
				// when loading fails. Any exception is printed and the row still binds.
				if (!TextUtils.isEmpty(song.getAlbum())) {
					RequestCreator albumFileFromSdcard = Picasso.with(context)
							.load(song.getAlbum());
					albumFileFromSdcard
							.placeholder(R.drawable.shape_thumb_background);
					albumFileFromSdcard
							.error(R.drawable.shape_thumb_background);
					albumFileFromSdcard.into(img);
				} else {
					img.setImageResource(R.drawable.shape_thumb_background);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			holder.title.setText(song.getTitle());
			holder.author.setText(song.getArtist());
			// The duration label is formatted from the item's sort index value, and the date label
			// below is filled from its thumbnail value.
			holder.duration
					.setText(TimeFormatUtils.formatTime(song.getSortIndex()));

			String date = song.getThumbnail();
			holder.date.setText(date);

			// With a date display mode above zero the date row is hidden for an empty date; at
			// zero or below it is always shown, even when the date is empty.
			if (settings.getDateDisplayMode() > 0) {
				if (!TextUtils.isEmpty(date)) {
					holder.viewDate.setVisibility(View.VISIBLE);
				} else {
					holder.viewDate.setVisibility(View.GONE);
				}
			} else {
				holder.viewDate.setVisibility(View.VISIBLE);
			}

			String viewCount = "";
			String viewHaha = TimeFormatUtils.formatCount(song.getDuration());
			// Only values above 1 get the plural suffix, so 1 reads as view and 2 as views; the
			// count row below is hidden for 0 or less, so the singular text for 0 never shows.
			if (song.getDuration() > 1) {
				viewCount = viewHaha + " views";
			} else {
				viewCount = viewHaha + " view";
			}
			holder.viewCount.setText(viewCount);

			if (song.getDuration() > 0) {
				holder.viewCountVideo.setVisibility(View.VISIBLE);
			} else {
				holder.viewCountVideo.setVisibility(View.GONE);
			}

			// Only the row at selectedIndex gets the accent title color and highlight background;
			// the else branch resets recycled rows so an old highlight does not carry over to
			// another position.
			if (selectedIndex == position) {
				holder.title
						.setTextColor(context.getResources().getColor(R.color.color_app));
				holder.rootItems.setBackgroundColor(context.getResources()
						.getColor(R.color.highlight_listview));
			} else {
				holder.title
						.setTextColor(context.getResources().getColor(R.color.white));
				holder.rootItems.setBackgroundColor(Color.TRANSPARENT);
			}
			// A new listener is attached on every bind with this row's item and position, so a
			// recycled row's overflow button acts on the item it currently shows.
			holder.layoutRight.setOnClickListener(new VideoItemMoreClickListener(this, song, position));

			return convertView;
		}

		/**
		 * Highlight position.
		 *
		 * @param position
		 *            the position
		 * @param url
		 *            the url
		 */
		public void highlightPosition(int position, String url) {
			// The highlight follows the index alone; notifyDataSetChanged rebinds the visible rows
			// so getView repaints both the old and the new selection, and an index of -1 clears
			// it.
			selectedIndex = position;
			notifyDataSetChanged();
		}

		/**
		 * Show item menu.
		 *
		 * @param item
		 *            the item
		 * @param position
		 *            the position
		 */
		public void showItemMenu(final VideoObject item,
				final int position) {
			// The stored width is copied onto the item before the menu is built, and the favorite
			// label is picked from videoStore.isFavorite for the same location; getVideo's result
			// is dereferenced, so the item's location is expected to be in the store.
			item.setWidth(videoStore.getVideo(item.getLocation()).getWidth());
			final CharSequence[] items = {
					"Add to Playlists",
					(videoStore.isFavorite(item.getLocation()) ? "Remove from Favorite"
							: "Add to Favorite"), "Share Video", "Cancel" };
			// Tạo AlertDialog:
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(
							context,
							R.style.AppCompatAlertDialogStyle));
			builder.setTitle(VideoUtils
					.formatTitle(item.getTitle()));
			builder.setCancelable(true);
			builder.setItems(items, new VideoItemMenuClickListener(this, item));
			Dialog dialog = builder.create();
			// The dialog is built from a non-activity context, so its window type is set before
			// show to one that can appear without an activity window.
			dialog.getWindow().setType(ScreenUtils.getMenuDialogWindowType());
			dialog.show();
		}

		/**
		 * Gets the items.
		 *
		 * @return the items
		 */
		public ArrayList<VideoObject> getItems() {
			return items;
		}

		/**
		 * Sets the items.
		 *
		 * @param items
		 *            the new items
		 */
		public void setItems(ArrayList<VideoObject> items) {
			// The list is kept by reference and the adapter redrawn; later changes the caller
			// makes to that list show on the next notify.
			this.items = items;
			notifyDataSetChanged();
		}

	}

	/** The application context. */
	public Context appContext;

	/** The is full screen. */
	public boolean isFullScreen = false;

	/** The drag width. */
	public int dragWidth = 0;

	/** The drag height. */
	public int dragHeight = 0;

	/** The screen height. */
	public int screenHeight = 0;

	/** The screen width. */
	public int screenWidth = 0;

	/** The binder. */
	public PlayerBinder binder = new PlayerBinder();

	/** The settings. */
	public AppSettings settings;

	/** The service created. */
	public boolean serviceCreated = false;

	/** The is playing. */
	public boolean isPlaying = false;

	/** The player ready. */
	public boolean playerReady = false;

	/** The is loaded. */
	public boolean isLoaded = false;

	/** The is locked. */
	public boolean isLocked = false;

	/** The is seeking by user. */
	public boolean isSeekingByUser = false;

	/** The Touch X. */
	public float touchRawX;

	/** The Touch Y. */
	public float touchRawY;

	/**
	 * Window X position when the touch started.
	 */
	public int startX;

	/**
	 * Window Y position when the touch started.
	 */
	public int startY;

	/** The window layout params. */
	public WindowManager.LayoutParams windowParams;

	/** The layout params used while dragging. */
	public WindowManager.LayoutParams touchParams = windowParams;

	/** The floating view and its root layout. */
	public LinearLayout floatingView, layoutRoot;

	/** The btn back. */
	public RelativeLayout btnBack;

	/** The player container and top buttons. */
	public RelativeLayout containerPlayer, btnMore, btnFull, layoutCenter;

	/** The progress bar. */
	public ProgressBar progressBar;

	/** The related list. */
	public ListView relatedList;

	/** The touch view, black view and related container. */
	public View viewTouch, blackView, containerRelated;

	/** The seek bar. */
	public SeekBar seekBar;

	/** The title and time labels. */
	public TextView tvTitle, tvCurrentTime, tvTotalTime;

	/** The playback buttons. */
	public Button btnBackPlay, btnNextPlay, btnPausePlay;

	/** The btn lock. */
	public RelativeLayout btnLock;

	/** The btn quality. */
	public Button btnQuality;

	/** The web view. */
	public WebView webView;

	/** The is over delete area. */
	public boolean isOverDeleteArea = false;

	/** The wm. */
	public WindowManager windowManager;

	/** The inflater. */
	public LayoutInflater inflater;

	/** The related list adapter. */
	public VideoListAdapter relatedAdapter;

	/** The popup. */
	public PopupWindow menuPopup;

	/** The layout bottom. */
	public RelativeLayout layoutTop, layoutBottom;

	/**
	 * The touch down time.
	 */
	public long touchDownTime;

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rotation and other configuration changes resize the overlay to the new metrics, but only
		// once initService has built the views that applyFullScreen touches.
		super.onConfigurationChanged(newConfig);
		if (serviceCreated) {
			applyFullScreen();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Setup runs here, so the overlay window and receivers exist as soon as the service
		// starts, whether or not it is bound.
		initService();
	}

	/** The hardware receiver. */
	public HardwareReceiver hardwareReceiver;

	/**
	 * Inits the service.
	 */
	public final void initService() {
		// appContext has to be set first because setupRelatedList, reached through initWindowView,
		// builds the adapter with it; serviceCreated is set only after every step so onBind and
		// onConfigurationChanged can tell whether setup finished.
		appContext = getApplicationContext();
		initManager();
		initWindowView();
		registerReceivers();
		serviceCreated = true;
	}

	public PlaybackController playbackController;

	/**
	 * Inits the manager.
	 */
	public final void initManager() {
		// The controller and both stores exist before the window views are built;
		// initHardwareReceiver registers the listener that later delivers onHomePressed.
		playbackController = new PlaybackController(this);
		settings = new AppSettings(this);
		videoStore = new VideoStore(this);
		initHardwareReceiver();
	}

	/**
	 * Creates the popup.
	 */
	public void createPopup() {
		menuPopup = createPopupMenu();
	}

	/**
	 * Inits the window view.
	 */
	public final void initWindowView() {
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The window starts at WRAP_CONTENT until applyFullScreen resizes it; FLAG_NOT_FOCUSABLE
		// keeps key input with whatever is behind the overlay and TRANSLUCENT allows a transparent
		// background. The same params object is later edited by updateWindowSize, onTouch and
		// cleanUp, so all of them move and size this one window.
		windowParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				ScreenUtils.getOverlayWindowType(),
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				PixelFormat.TRANSLUCENT);
		floatingView = (LinearLayout) inflater.inflate(
				R.layout.floating_webview_layout_onl, null);
		layoutRoot = (LinearLayout) floatingView
				.findViewById(R.id.layout_root_player);

		// Làm cho view không thể nhìn thấy.
		floatingView.setVisibility(View.GONE);
		// The view is added while hidden, so the window already exists for the updateViewLayout
		// calls made before any video is shown.
		windowManager.addView(floatingView, windowParams);
		bindViews(floatingView);
		bindRelatedContainer(floatingView);
	}

	/**
	 * Bind views.
	 */
	public final void bindViews(View view) {
		// Binds every control and routes its clicks to onClick and the seek bar's events to this
		// service; the three control bars start hidden, and the drag size starts at the default
		// dimension until updateDragSize applies the saved viewer size. setupWebView runs here
		// because every playback call goes through webView.
		blackView = view.findViewById(R.id.view_black);
		containerPlayer = (RelativeLayout) view
				.findViewById(R.id.containerPlayer);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBarPlayer);
		progressBar.setVisibility(View.GONE);
		layoutTop = (RelativeLayout) view.findViewById(R.id.layout_top_player);
		layoutCenter = (RelativeLayout) view
				.findViewById(R.id.layout_center_player);
		layoutBottom = (RelativeLayout) view
				.findViewById(R.id.layout_bottom_player);
		// Hide the control layouts
		layoutTop.setVisibility(View.GONE);
		layoutCenter.setVisibility(View.GONE);
		layoutBottom.setVisibility(View.GONE);

		// top
		btnBack = (RelativeLayout) view.findViewById(R.id.buton_back);
		btnMore = (RelativeLayout) view.findViewById(R.id.button_more);
		// center
		btnBackPlay = (Button) view.findViewById(R.id.bt_back_play);
		btnNextPlay = (Button) view.findViewById(R.id.bt_next_play);
		btnPausePlay = (Button) view.findViewById(R.id.bt_pause_play);
		// bottom
		btnLock = (RelativeLayout) view.findViewById(R.id.button_lock);
		imgLock = (ImageView) view.findViewById(R.id.image_lock);
		btnQuality = (Button) view.findViewById(R.id.btn_quality);
		btnQuality.setVisibility(View.VISIBLE);
		imgFull = (ImageView) view.findViewById(R.id.img_full);
		btnFull = (RelativeLayout) view.findViewById(R.id.bt_full);
		btnFull.setOnClickListener(this);

		btnBack.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnBackPlay.setOnClickListener(this);
		btnNextPlay.setOnClickListener(this);
		btnPausePlay.setOnClickListener(this);
		btnLock.setOnClickListener(this);
		btnQuality.setOnClickListener(this);
		seekBar = (SeekBar) view.findViewById(R.id.seekbar_player);
		seekBar.setOnSeekBarChangeListener(this);
		tvCurrentTime = (TextView) view.findViewById(R.id.tv_current_time_play);
		tvTotalTime = (TextView) view.findViewById(R.id.tv_total_time_play);
		tvTitle = (TextView) view.findViewById(R.id.tv_title_play);
		dragWidth = getResources().getDimensionPixelSize(
				R.dimen.floating_drag_width);
		dragHeight = getResources().getDimensionPixelSize(
				R.dimen.floating_drag_height);

		setupWebView(view);
		createPopup();
	}

	/** The sleep task. */
	public SleepTimerTask sleepTask;

	/**
	 * Sets the sleep timer.
	 *
	 * @param timeoutMs
	 *            the new sleep timer
	 */
	public final void setSleepTimer(int timeoutMs) {
		// Non-positive timeouts are ignored: nothing is stored or broadcast. A positive value is
		// saved as the play timer, which also makes handleScreenOff return early, and is sent
		// under the timer extra.
		if (timeoutMs > 0) {
			settings.setPlayTimer(timeoutMs);
			Intent intent = new Intent("action.floating.video.timer.sender");
			intent.putExtra("timer", timeoutMs);
			sendBroadcast(intent);
		}
	}

	/** The sleep thread. */
	public Thread sleepThread;

	/** The sleep timer active. */
	public boolean sleepTimerActive = false;

	/**
	 * Cancel sleep timer.
	 */
	public void cancelSleepTimer() {
		// Does nothing when no task is pending, so sleepTimerActive keeps its value in that case;
		// otherwise the task is flagged so its thread skips the close broadcast when its sleep
		// ends.
		if (sleepTask != null) {
			sleepTask.setCancelled(true);
			sleepTask = null;
			sleepTimerActive = false;
		}
	}

	/** The sleep handler. */
	public final Handler sleepHandler = new Handler();

	/** The sleep duration ms. */
	public int sleepDurationMs = 0;

	/** The hide delay ms. */
	public int hideDelayMs = 5000;

	/**
	 * Show sleep message.
	 */
	public final void showSleepMessage() {
		// Minutes are whole and truncated: 1,800,000 ms shows 30, and 90,000 ms shows 1. The
		// countdown runnable is first posted one second later on sleepHandler, which
		// startSleepTimer clears just before calling this.
		sleepDurationMs = settings.getSleepTimerDuration();
		Toast.makeText(
				getApplicationContext(),
				"The app will auto close in about "
						+ minutesFrom(sleepDurationMs)
						+ " minutes from now!", Toast.LENGTH_SHORT).show();
		sleepHandler.postDelayed(new SleepCountdownRunnable(this), 1000L);

	}

	/**
	 * The current index.
	 */
	public int currentIndex = 0;

	/**
	 * The random.
	 */
	public Random random = new Random();

	/**
	 * The video list.
	 */
	public ArrayList<VideoObject> videoList = new ArrayList<VideoObject>();

	/**
	 * The current video.
	 */
	public VideoObject currentVideo = null;

	/**
	 * Apply full screen.
	 */
	public final void applyFullScreen() {
		// Resizes the overlay from isFullScreen and the current orientation, so callers set the
		// flag before calling. Metrics are read fresh each time so a rotation gives the new width
		// and height, and sendScreenState broadcasts the flag before any layout change.
		displayMetrics = getApplicationContext().getResources()
				.getDisplayMetrics();
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutRoot
				.getLayoutParams();
		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;
		sendScreenState(isFullScreen);
		if (isFullScreen) {
			try {
				// Full-screen path: showing the controls also schedules their auto-hide, the
				// viewer mode is saved, and the window covers the screen; in landscape the player
				// fills the window, while in portrait the window loses the status bar height and
				// the player box takes a height computed from the screen width.
				showControls();
				layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
				layoutParams.setMargins(0, 0, 0, 0);
				settings.setViewerMode(fullscreenMode);
				if (getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					//set landscape
					updateWindowSize(screenWidth, screenHeight);
					imgFull.setBackgroundResource(R.drawable.ic_full_back);
					ViewGroup.LayoutParams lparamsContainerPlayer = containerPlayer.getLayoutParams();
					lparamsContainerPlayer.height = ViewGroup.LayoutParams.MATCH_PARENT;
					lparamsContainerPlayer.width = ViewGroup.LayoutParams.MATCH_PARENT;
					containerPlayer.setLayoutParams(lparamsContainerPlayer);
					uiHandler.removeMessages(MSG_HIDE_CONTROLS);
					uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS,
							hideDelayMs);
				} else {
					//portrait
					imgFull.setBackgroundResource(R.drawable.ic_full_none);
					updateWindowSize(screenWidth, screenHeight - ScreenUtils.getStatusBarHeight(getAppContext()));
					ViewGroup.LayoutParams lparamsContainerPlayer = containerPlayer
							.getLayoutParams();
					lparamsContainerPlayer.height = ScreenUtils
							.getPlayerHeight(screenWidth);
					lparamsContainerPlayer.width = ViewGroup.LayoutParams.MATCH_PARENT;
					containerPlayer.setLayoutParams(lparamsContainerPlayer);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Windowed path: the control bars are hidden and their pending hide message removed,
			// the window wraps its content, and the root layout gets the drag size for the saved
			// viewer size, which therefore sets the floating window's size.
			settings.setViewerMode(windowedMode);
			layoutTop.setVisibility(View.GONE);
			layoutCenter.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.GONE);
			uiHandler.removeMessages(MSG_HIDE_CONTROLS);
			updateWindowSize(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			controlsVisible = false;
			ViewGroup.LayoutParams lparamsContainerPlayer = containerPlayer
					.getLayoutParams();
			lparamsContainerPlayer.height = ViewGroup.LayoutParams.MATCH_PARENT;
			lparamsContainerPlayer.width = ViewGroup.LayoutParams.MATCH_PARENT;
			containerPlayer.setLayoutParams(lparamsContainerPlayer);
			updateDragSize();
			LinearLayout.LayoutParams content = new LinearLayout.LayoutParams(
					dragWidth, dragHeight);
			layoutRoot.setLayoutParams(content);
		}
	}

	/**
	 * Update drag size.
	 */
	public final void updateDragSize() {
		// Viewer size 0 to 3 selects the small, default, medium or large dimension pair; any other
		// value leaves dragWidth and dragHeight as they were.
		if (settings.getViewerSize() == 0) {
			dragWidth = getResources().getDimensionPixelSize(
					R.dimen.floating_drag_width_small);
			dragHeight = getResources().getDimensionPixelSize(
					R.dimen.floating_drag_height_small);
		} else if (settings.getViewerSize() == 1) {
			dragWidth = getResources().getDimensionPixelSize(
					R.dimen.floating_drag_width);
			dragHeight = getResources().getDimensionPixelSize(
					R.dimen.floating_drag_height);
		} else if (settings.getViewerSize() == 2) {
			dragWidth = getResources().getDimensionPixelSize(
					R.dimen.floating_drag_width_medium);
			dragHeight = getResources().getDimensionPixelSize(
					R.dimen.floating_drag_height_medium);
		} else if (settings.getViewerSize() == 3) {
			dragWidth = getResources().getDimensionPixelSize(
					R.dimen.floating_drag_width_large);
			dragHeight = getResources().getDimensionPixelSize(
					R.dimen.floating_drag_height_large);
		}
	}

	/**
	 * Send full screen broadcast.
	 *
	 * @param full
	 *            the full
	 */
	public final void sendFullScreenBroadcast(boolean full) {
		Intent intent = new Intent(
				"intent.intentfilter.INTENT_CHANGE_FULL_SCREEN");
		intent.putExtra("full", full);
		sendBroadcast(intent);
	}

	/**
	 * The display metrics.
	 */
	public DisplayMetrics displayMetrics;

	/**
	 * The video store.
	 */
	public VideoStore videoStore;

	/**
	 * The windowed viewer mode.
	 */
	public int windowedMode = 0;

	/**
	 * The fullscreen viewer mode.
	 */
	public int fullscreenMode = 1;

	/**
	 * Open main activity.
	 */
	public final void openMainActivity() {
		// Skipped while the app is marked in background; NEW_TASK is required to start an activity
		// from a service context, and SINGLE_TOP reuses the activity when it is already on top.
		if (!settings.isInBackground()) {
			Intent intent = new Intent(getApplicationContext(),
					FloatMainActivityWebview.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			getApplicationContext().startActivity(intent);
		}
	}

	/**
	 * Play next.
	 */
	public void playNext() {
		// Repeat mode 1 replays the same index; shuffle picks any index, possibly the current one;
		// otherwise the next index is played and playVideoAt wraps past the end, so with 5 items
		// at index 4 the request for 5 becomes 0.
		if (videoList == null || videoList.size() <= 0) {
			return;
		}
		if (settings.getRepeatMode() == 1) {
			playVideoAt(currentIndex);
		} else {
			if (settings.isShuffle()) {
				// random
				currentIndex = random.nextInt(videoList.size());
				playVideoAt(currentIndex);
			} else {
				// play next
				playVideoAt(currentIndex + 1);
			}
		}
	}

	/**
	 * Play previous.
	 */
	public void selectPrevious() {
		// Repeat mode is not consulted here; stepping back from index 0 passes -1, which
		// playVideoAt turns into the last index.
		if (videoList == null || videoList.size() <= 0) {
			return;
		}
		if (settings.isShuffle()) {
			// random
			currentIndex = random.nextInt(videoList.size());
			playVideoAt(currentIndex);
		} else {
			// play previous
			playVideoAt(currentIndex - 1);
		}
	}

	/**
	 * Play video at.
	 *
	 * @param position
	 *            the position
	 */
	public void playVideoAt(int position) {
		// Steps one past either end wrap: -1 becomes size - 1 and exactly size becomes 0, each
		// replayed through a recursive call. The list must be non-empty, which playNext and
		// selectPrevious check before calling.
		if (position < 0) {
			currentIndex = videoList.size() - 1;
			playVideoAt(currentIndex);
			return;
		}
		if (position == videoList.size()) {
			currentIndex = 0;
			playVideoAt(currentIndex);
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		// The list entry is replaced by the stored copy when VideoStore already knows this
		// location, so saved fields such as the favorite width come with it.
		currentVideo = videoList.get(position);
		currentIndex = position;
		if (videoStore.contains(currentVideo.getLocation())) {
			currentVideo = videoStore.getVideo(currentVideo.getLocation());
		}
		// Order matters: reloadIfReady loads the video only once the page is ready,
		// showPreparedVideo resets the UI and records history, and hasVideoToPlay must be true
		// before requestPlayback, which returns early without it.
		reloadIfReady();
		showPreparedVideo();
		hasVideoToPlay = true;
		requestPlayback();
	}

	/** The has video to play. */
	public boolean hasVideoToPlay = false;

	/** The needs reload. */
	public boolean needsReload = false;

	/**
	 * Request playback.
	 */
	public void requestPlayback() {
		// Hands the current video and the playing flag to the controller; the third argument is
		// false for a plain update and true, through loadCurrentVideo, when handleScreenOff has
		// set needsReload.
		if (!hasVideoToPlay) {
			return;
		}
		if (!needsReload) {
			if (isPlaying) {
				playbackController.update(getCurrentVideo(), true, false);
			} else {
				playbackController.update(getCurrentVideo(), false, false);
			}
		} else {
			loadCurrentVideo();
		}
	}

	/**
	 * Load current video.
	 */
	public void loadCurrentVideo() {
		if (isPlaying) {
			playbackController.update(getCurrentVideo(), true, true);
		} else {
			playbackController.update(getCurrentVideo(), false, true);
		}
	}

	/**
	 * Reload if ready.
	 */
	public final void reloadIfReady() {
		// Before the page calls onPlayerReady nothing is loaded here; the MSG_HIDE_BLACK_SCREEN
		// message sent from onPlayerReady later runs reloadCurrentVideo, so a video chosen early
		// still starts. Once ready, the old video is stopped before the new one loads.
		if (!playerReady) {
			return;
		}
		stopPlayback();
		if (currentVideo != null) {
			loadVideo(currentVideo.getLocation());
		}
	}

	/**
	 * Reload current video.
	 */
	public final void reloadCurrentVideo() {
		// getCurrentVideo returns a placeholder when the list is empty or the index is past its
		// end; a missing or empty location loads nothing.
		if (getCurrentVideo() != null && !TextUtils.isEmpty(getCurrentVideo().getLocation())) {
			loadVideo(getCurrentVideo().getLocation());
		}
	}

	/**
	 * Show prepared video.
	 */
	public final void showPreparedVideo() {
		// Highlights and scrolls to the row, writes history, shows the spinner, resets labels and
		// the play icon, and schedules the control auto-hide only in landscape; in portrait any
		// pending hide is just removed.
		highlightRelated(currentIndex);
		updateHistory();
		progressBar.setVisibility(View.VISIBLE);
		resetUi();
		btnPausePlay
				.setBackgroundResource(R.drawable.selector_controller_play);
		updateQualityButton();
		if (appContext.getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			uiHandler.removeMessages(MSG_HIDE_CONTROLS);
			uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS,
					hideDelayMs);
		} else {
			uiHandler.removeMessages(MSG_HIDE_CONTROLS);
		}
	}

	/**
	 * Reset ui.
	 */
	public final void resetUi() {
		// Both time labels reset to 00:00 and the seek bar to zero until the page sends its first
		// time update for the new video.
		tvTitle.setText("" + currentVideo.getTitle());
		tvCurrentTime.setText("00:00");
		tvTotalTime.setText("00:00");
		seekBar.setProgress(0);
		btnPausePlay
				.setBackgroundResource(R.drawable.selector_controller_play);
	}

	/**
	 * Update quality button.
	 */
	public final void updateQualityButton() {
		// The label follows isHd, which only the quality button flips, so the chosen quality label
		// stays the same across videos.
		if (isHd) {
			btnQuality.setText("HD");
		} else {
			btnQuality.setText("SD");
		}
	}

	/**
	 * Update history.
	 */
	public void updateHistory() {
		// The running history order from settings is stored on the video through setDuration
		// before the insert or update, then the counter is increased, so each played item gets a
		// larger value than the one before: order 41 stores 41 and leaves 42 for the next.
		getCurrentVideo().setDuration(settings.getHistoryOrder());
		if (videoStore.contains(getCurrentVideo().getLocation())) {
			videoStore.update(getCurrentVideo());
		} else {
			videoStore.insert(getCurrentVideo());
		}
		settings.setHistoryOrder(settings.getHistoryOrder() + 1);
		sendBroadcast(new Intent("intent.intentfilter.refresh.history"));
	}

	/**
	 * Creates the popup menu.
	 *
	 * @return the popup window
	 */
	public PopupWindow createPopupMenu() {
		// Width is two thirds of the action-bar dimension in integer steps: 300 px gives 300 / 3 *
		// 2 = 200, and 301 also gives 200 because the division truncates first. The content is set
		// later by showMoreMenu.
		final int actionbarWidth = (int) getApplicationContext().getResources()
				.getDimension(R.dimen.popup_actionbar_width);

		final PopupWindow popup = new PopupWindow(this);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shape_popup_floating));
		popup.setFocusable(true);
		popup.setWidth(actionbarWidth / 3 * 2);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		return popup;
	}

	/**
	 * Show controls.
	 */
	public void showControls() {
		// Shows the bars with slide-in animations, then restarts the auto-hide so the controls
		// vanish hideDelayMs after the last call; removing the pending message first means
		// repeated calls extend the delay instead of stacking hides.
		controlsVisible = true;

		layoutBottom.setVisibility(View.VISIBLE);
		Animation animationTranslate = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_bottom_to_top);
		animationTranslate.setDuration(300);
		layoutBottom.setAnimation(animationTranslate);
		layoutBottom.animate();
		animationTranslate.start();

		layoutTop.setVisibility(View.VISIBLE);
		Animation animationTranslate2 = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_top_to_bottom);
		animationTranslate2.setDuration(300);
		layoutTop.setAnimation(animationTranslate2);
		layoutTop.animate();
		animationTranslate2.start();
		layoutCenter.setVisibility(View.VISIBLE);

		uiHandler.removeMessages(MSG_HIDE_CONTROLS);
		uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS,
				hideDelayMs);
	}

	/**
	 * Messages handled by the ui handler.
	 */
	private static final int MSG_HIDE_CONTROLS = 1, MSG_SHOW_BUFFER = 2, MSG_HIDE_BLACK_SCREEN = 5;

	/** The ui handler. */
	public final Handler uiHandler = new PlayerHandler(this);

	/**
	 * Hide controls.
	 */
	public void hideControls() {
		// Mirrors showControls with slide-out animations and also dismisses the more menu if it is
		// open.
		controlsVisible = false;
		layoutBottom.setVisibility(View.GONE);
		Animation animationTranslate = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_top_to_bottom);
		animationTranslate.setDuration(300);
		layoutBottom.setAnimation(animationTranslate);
		layoutBottom.animate();
		layoutTop.setVisibility(View.GONE);
		Animation animationTranslate2 = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_bottom_to_top);
		animationTranslate2.setDuration(300);
		layoutTop.setAnimation(animationTranslate2);
		layoutTop.animate();
		layoutCenter.setVisibility(View.GONE);
		if (menuPopup != null && menuPopup.isShowing()) {
			menuPopup.dismiss();
		}
	}

	/** The controls visible. */
	public boolean controlsVisible = true;

	/** The is hd. */
	public boolean isHd = false;

	/**
	 * Gets the app context.
	 *
	 * @return the app context
	 */
	public Context getAppContext() {
		return getApplicationContext();
	}

	/**
	 * Bind related container.
	 *
	 * @param view
	 *            the view
	 */
	public final void bindRelatedContainer(View view) {
		containerRelated = (View) view.findViewById(R.id.containerRelated);
		setupRelatedList(view);
	}

	/**
	 * Setup related list.
	 *
	 * @param view
	 *            the view
	 */
	public final void setupRelatedList(View view) {

		relatedList = (ListView) view.findViewById(R.id.listview);
		// The adapter starts with the same list object as videoList; setRelatedItems later swaps
		// only the adapter's list.
		relatedAdapter = new VideoListAdapter(appContext, videoList);
		relatedList.setAdapter(relatedAdapter);
		relatedAdapter.notifyDataSetChanged();
		relatedList.setOnItemClickListener(new RelatedItemClickListener(this));
	}

	/**
	 * Highlight related.
	 *
	 * @param position
	 *            the position
	 */
	public void highlightRelated(int position) {
		// Returns early when the list has not been bound yet; otherwise the adapter highlights the
		// index and the list scrolls to it.
		if (relatedList == null || relatedAdapter == null) {
			return;
		}
		relatedAdapter.highlightPosition(position, getCurrentVideo()
				.getLocation());
		scrollToRelated(position);
	}

	/**
	 * Scroll to related.
	 *
	 * @param position
	 *            the position
	 */
	public final void scrollToRelated(final int position) {
		// Posting defers the scroll until the list has handled pending layout, so it works right
		// after notifyDataSetChanged.
		relatedList.post(new RelatedScrollRunnable(this, position));
	}

	/**
	 * Checks if is favorite.
	 *
	 * @return true, if is favorite
	 */
	public boolean isFavorite() {
		// A stored width above zero marks the current video as favorite; getVideo's result is
		// dereferenced, so the current location is expected to be stored, which updateHistory
		// ensures whenever a video is played.
		return videoStore.getVideo(currentVideo.getLocation()).getWidth() > 0;
	}

	/**
	 * Open current video.
	 */
	public void openCurrentVideo() {
		// When the stored record has the same location the saved copy is handed on; otherwise the
		// in-memory current video is treated as new.
		VideoObject video = videoStore.getVideo(currentVideo.getLocation());
		if (currentVideo.getLocation().equals(video.getLocation())) {
			VideoUtils.handleSavedVideo(appContext, video);
		} else {
			VideoUtils.handleNewVideo(appContext, currentVideo);
		}
	}

	/**
	 * Show more menu.
	 *
	 * @param view
	 *            the view
	 */
	public final void showMoreMenu(View view) {
		// Opening the menu restarts the control auto-hide, and hideControls also dismisses this
		// menu.
		uiHandler.removeMessages(MSG_HIDE_CONTROLS);
		uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS,
				hideDelayMs);
		String text1 = "Shuffle OFF";
		String text2 = "Repeat OFF";
		// Labels follow repeat mode and shuffle: repeat 1 with shuffle shows both ON, repeat 0
		// with shuffle only Shuffle ON, repeat 1 without shuffle only Repeat ON, repeat 0 without
		// shuffle keeps both OFF, and any repeat value other than 0 or 1 blanks both. The first
		// two entries stay in the list even when blank, so item positions stay fixed for
		// MenuItemClickListener.
		if (settings.getRepeatMode() == 1
				&& settings.isShuffle()) {
			text1 = "Shuffle ON";
			text2 = "Repeat ON";
		} else if (settings.getRepeatMode() == 0
				&& settings.isShuffle()) {
			text1 = "Shuffle ON";
		} else if (settings.getRepeatMode() == 1
				&& !settings.isShuffle()) {
			text2 = "Repeat ON";
		} else if (settings.getRepeatMode() != 0
				|| settings.isShuffle()) {
			text1 = "";
			text2 = "";
		}
		String[] items = { text1, text2,
				isFavorite() ? "Delete from Favorite" : "Add to Favorite",
				"Add to Playlist", "Share Video" };
		ListView listOptions = new ListView(this);
		listOptions.setDrawSelectorOnTop(true);
		listOptions.setDivider(appContext.getResources().getDrawable(
				R.color.color_line));
		listOptions.setDividerHeight(1);
		ArrayAdapter<String> adapter = createMenuAdapter(items);
		listOptions.setAdapter(adapter);
		listOptions.setOnItemClickListener(new MenuItemClickListener(this));

		// The single popup from createPopupMenu is reused; its content is replaced each time so
		// the labels reflect current settings, and it drops 5 px left of the anchor.
		menuPopup.setContentView(listOptions);
		menuPopup.update();
		menuPopup.showAsDropDown(view, -5, 0);
	}

	/**
	 * Creates the menu adapter.
	 *
	 * @param items
	 *            the items
	 * @return the array adapter
	 */
	public final ArrayAdapter<String> createMenuAdapter(String[] items) {
		return new MenuOptionsAdapter(this, this, android.R.layout.simple_list_item_1,
				items);
	}

	/** The lock and full screen images. */
	public ImageView imgLock, imgFull;

	/** The current url. */
	public String currentUrl = null;

	/**
	 * Minutes from.
	 *
	 * @param ms
	 *            the ms
	 * @return the int
	 */
	public int minutesFrom(int ms) {
		return ms / 1000 / 60;
	}

	/**
	 * Handle screen off.
	 */
	public final void handleScreenOff() {
		// A positive play timer leaves playback alone on screen-off. Otherwise a playing video is
		// flagged for reload, the notice dialog may appear, and a pause is sent; pauseVideo does
		// not clear isPlaying, so requestPlayback then reaches loadCurrentVideo with playing still
		// true, provided hasVideoToPlay is set.
		if (settings.getPlayTimer() > 0) {
			return;
		}
		if (isPlaying) {
			needsReload = true;
			showOopsDialog();
			pauseVideo();
			requestPlayback();
		}
	}

	/**
	 * Whether the oops dialog was shown.
	 */
	public boolean oopsShown = false;

	/**
	 * Show oops dialog.
	 */
	public final void showOopsDialog() {
		// Shown at most once until oopsShown is reset and never once the user chose to hide it; it
		// cannot be cancelled, so one of its two buttons closes it, and its window type lets it
		// appear from the service.
		if (settings.isOopsHidden()) {
			return;
		}
		if (oopsShown) {
			return;
		}
		oopsShown = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(appContext,
				R.style.AppCompatAlertDialogStyle));
		builder.setTitle("Oops");
		builder.setCancelable(false);
		builder.setMessage(getResources().getString(R.string.oops_message));
		builder.setNegativeButton("Don't show again",
				new OopsNegativeClickListener(this));
		builder.setPositiveButton("Ok", new OopsPositiveClickListener(this));
		Dialog dialog = builder.create();
		dialog.getWindow().setType(ScreenUtils.getDialogWindowType());
		dialog.show();
	}

	/** The is slected thumb. */
	public boolean isSlectedThumb = false;

	/** The is seek seekbar. */
	public boolean isSeekSeekbar = false;

	/**
	 * Read player html.
	 *
	 * @return the string
	 */
	public final String readPlayerHtml() {
		// Reads the raw player page as UTF-8 line by line, ending every line with a newline, so
		// CRLF line endings come back as LF. Any failure is printed and an empty string is
		// returned instead of the page.
		InputStream inputStream = null;
		BufferedReader br = null;
		try {
			inputStream = getResources().openRawResource(R.raw.player);
			try {
				br = new BufferedReader(new InputStreamReader(inputStream,
						"utf-8"));
				StringBuilder mb = new StringBuilder();
				String s = "";
				while ((s = br.readLine()) != null) {
					mb.append(s).append("\n");
				}
				inputStream.close();
				return mb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Loads the player page into the web view.
	 */
	public final void loadPlayerPage() {
		// The bundled HTML is loaded as data with an https base URL, which becomes the page's
		// origin for relative URLs and origin checks; no history URL is passed.
		webView.loadDataWithBaseURL("https://www.youtube.com", readPlayerHtml(), "text/html", "utf-8", null);
	}

	/**
	 * Load video.
	 *
	 * @param location
	 *            the location
	 */
	public void loadVideo(String location) {
		// currentUrl records what the page was asked to load, and onCurrentTimeChanged ignores
		// time reports whose current video no longer matches it. The location goes in as a quoted,
		// escaped literal so characters such as quotes stay inside the string.
		needsReload = false;
		currentUrl = location;
		webView.loadUrl(String.format(Locale.US,
				"javascript:loadVideo(%s);", toJsStringLiteral(location)));
	}

	/**
	 * Builds a quoted JavaScript string literal for the given value.
	 *
	 * @param value
	 *            the value
	 * @return the string literal
	 */
	private static String toJsStringLiteral(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length() + 2);
		sb.append('"');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		sb.append('"');
		return sb.toString();
	}

	/**
	 * Seek to.
	 *
	 * @param time
	 *            the time
	 */
	public void seekTo(int time) {
		// Sends whole seconds; Locale.US keeps the digits ASCII whatever the device locale.
		webView.loadUrl(String.format(Locale.US,
				"javascript:seekTo(%d)", time));
	}

	/**
	 * Seek to progress.
	 *
	 * @param progress
	 *            the progress
	 */
	public void seekToProgress(int progress) {
		// Seek bar values are milliseconds and integer division drops the fraction, so 95,500
		// seeks to second 95.
		seekTo(progress / 1000);
	}

	/** The handler for messages from the player page. */
	public final Handler jsHandler = new PlayerMessageHandler(this);

	/** The video total duration ms. */
	public int totalDuration = 1000;

	@Override
	public void onHomePressed() {
		// Home always marks background and collapses to windowed mode; with background play mode 0
		// or less, cleanUp also runs with isInBackground just set true, so the overlay is hidden
		// and playback stopped while the service keeps running.
		if (settings.getBackgroundPlayMode() <= 0) {
			settings.setInBackground(true);
			settings.setViewerMode(windowedMode);
			isFullScreen = false;
			applyFullScreen();
			cleanUp(settings.isInBackground());
		} else {
			settings.setInBackground(true);
			settings.setViewerMode(windowedMode);
			isFullScreen = false;
			applyFullScreen();

		}
	}

	@Override
	public void onRecentAppsPressed() {

	}

	/**
	 * Update progress.
	 *
	 * @param time
	 *            the time
	 */
	public final void updateProgress(int time) {
		// time is in milliseconds, the same unit as the seek bar progress; the total label is
		// redrawn from totalDuration on every update.
		tvCurrentTime.setText(TimeFormatUtils
				.formatTime((long) time));
		tvTotalTime
				.setText(TimeFormatUtils
						.formatTime((long) totalDuration));
		seekBar.setProgress(time);
	}

	/**
	 * Sets the buffer progress.
	 *
	 * @param progress
	 *            the new buffer progress
	 */
	public final void setBufferProgress(int progress) {
		// The buffered percentage is scaled to the same millisecond range: with totalDuration
		// 200,000 and progress 50, secondary progress is 200,000 * 50 / 100 = 100,000. Multiplying
		// first keeps precision for small percentages.
		int totalBuffer = totalDuration * progress / 100;
		seekBar.setSecondaryProgress(totalBuffer);
	}

	/**
	 * Update window size.
	 *
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 */
	public final void updateWindowSize(int width, int height) {
		// Edits the shared windowParams in place, so position, gravity and flags set elsewhere are
		// kept and only width and height change.
		WindowManager.LayoutParams params = windowParams;
		params.width = width;
		params.height = height;
		windowManager.updateViewLayout(floatingView, params);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// On down the window position and raw screen coordinates are saved; each move sets the
		// window to that start position plus the finger's raw offset, and raw coordinates stay
		// steady while the window itself moves under the finger.
		touchParams = windowParams;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownTime = System.currentTimeMillis();
			// In windowed mode a press shows the delete target and the release hides it again.
			if (!isFullScreen) {
				sendBroadcast(new Intent(
						"intent.intentfilter.show.delete.fl"));
			}
			// remember the initial position.
			startX = touchParams.x;
			startY = touchParams.y;
			// get the touch location
			touchRawX = event.getRawX();
			touchRawY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			if (!isFullScreen) {
				sendBroadcast(new Intent(
						"intent.intentfilter.hidden.delete.fl"));
				// Dropping over the delete area runs cleanUp, which hides or stops according to
				// the background flag, and clears the flag for the next drag.
				if (isOverDeleteArea) {
					cleanUp(settings.isInBackground());
					isOverDeleteArea = false;
				}
			}
			// A release sooner than clickThresholdMs after the press counts as a tap: 150 ms
			// against the 200 ms threshold opens full screen and the main activity, while a longer
			// press was a drag. In full screen each release toggles the controls instead.
			if (!isFullScreen) {
				long now = System.currentTimeMillis();
				if (now - touchDownTime < clickThresholdMs) {
					isFullScreen = true;
					applyFullScreen();
					openMainActivity();
				}
			} else {
				if (!controlsVisible) {
					showControls();
				} else {
					hideControls();
				}
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			int x = (int) (event.getRawX() - touchRawX);
			int y = (int) (event.getRawY() - touchRawY);
			// calculate the X and Y coordinates of the view.
			touchParams.x = startX + x;
			touchParams.y = startY + y;

			// update the position of the floating window
			windowManager.updateViewLayout(floatingView, touchParams);
			// With centered gravity, as cleanUp sets, a y offset of half the screen height minus
			// half the view height puts the view's bottom at the screen bottom: 1920 px and a 400
			// px view give 760. Reaching 760 enters the delete area, going below 755 leaves it,
			// and 755 to 759 keeps the previous state so the target does not flicker.
			int xy = displayMetrics.heightPixels / 2 - view.getHeight() / 2;
			if (touchParams.y >= xy) {
				// when the view reaches the bottom edge
				touchParams.y = xy;
				if (!isFullScreen) {
					sendBroadcast(new Intent(
							"intent.intentfilter.move.to.fl"));
					isOverDeleteArea = true;
				}
			} else if (touchParams.y < xy - 5) {
				if (!isFullScreen) {
					sendBroadcast(new Intent(
							"intent.intentfilter.remove.to.fl"));
					isOverDeleteArea = false;
				}
			}
			break;
		}
		// Returning false leaves the event unconsumed, so viewTouch's click listener also fires;
		// its id matches no case in onClick.
		return false;
	}

	/**
	 * The Class PlayerJavaScriptInterface.
	 */
	private class PlayerJavaScriptInterface {

		/** The player. */
		public LightServicePlayerFloatingWebViewPOnline player;

		/**
		 * Instantiates a new player java script interface.
		 *
		 * @param player
		 *            the player
		 */
		public PlayerJavaScriptInterface(
				LightServicePlayerFloatingWebViewPOnline player) {
			this.player = player;
		}

		/**
		 * Checks if is pre kit kat.
		 *
		 * @return true, if is pre kit kat
		 */
		@JavascriptInterface
		public boolean isPreKitKat() {
			return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
		}

		/**
		 * On player ready.
		 */
		@JavascriptInterface
		public void onPlayerReady() {
			// Interface methods run on a WebView thread rather than the UI thread, so no view is
			// touched here; MSG_HIDE_BLACK_SCREEN then hides the cover and loads the current video
			// on the handler's thread.
			playerReady = true;
			uiHandler.sendEmptyMessage(MSG_HIDE_BLACK_SCREEN);
		}

		/**
		 * On player state changed.
		 *
		 * @param state
		 *            the state
		 */
		@JavascriptInterface
		public void onPlayerStateChanged(int state) {
			// State changes go to jsHandler as action 3 with the page's state code passed through
			// unchanged.
			postStateMessage(3, state, 0);
		}

		/**
		 * On player error.
		 *
		 * @param error
		 *            the error
		 */
		@JavascriptInterface
		public void onPlayerError(String error) {

		}

		/**
		 * On current time changed.
		 *
		 * @param sec
		 *            the sec
		 * @param totalSec
		 *            the total sec
		 */
		@JavascriptInterface
		public void onCurrentTimeChanged(long sec, long totalSec) {
			// Reports only for the video last requested through loadVideo and only after second 0;
			// seconds become milliseconds for the seek bar, so 95 s of 300 s posts 95,000 and
			// 300,000 as action 4.
			if (currentVideo.getLocation().equals(currentUrl) && sec > 0) {
				postStateMessage(4, (int) sec * 1000,
						(int) totalSec * 1000);
			}
		}

		/**
		 * On size screen.
		 *
		 * @param w
		 *            the w
		 * @param h
		 *            the h
		 */
		@JavascriptInterface
		public void onSizeScreen(int w, int h) {
		}

	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Teardown order: cleanUp stops playback and recenters the window, receivers are released,
		// the overlay removed and the WebView destroyed, then the sleep task is flagged cancelled
		// before its thread is interrupted, so the interrupted sleep ends without the close
		// broadcast.
		super.onDestroy();

		cleanUp(false);
		if (hardwareReceiver != null) {
			hardwareReceiver.unregister();
			hardwareReceiver = null;
		}
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (floatingView != null) {
			windowManager.removeView(floatingView);
		}
		webView.destroy();
		cancelSleepTimer();
		if (sleepThread != null) sleepThread.interrupt();
		sleepHandler.removeCallbacksAndMessages(null);
		// Also stops the companion floating service and marks the viewer as not running in
		// settings.
		stopService(new Intent(this, LightServiceFloating.class));
		releaseController();
		settings.setViewerRunning(false);
	}

	/**
	 * Release controller.
	 */
	public void releaseController() {
		playbackController.release();
	}

	/**
	 * Clean up.
	 */
	public final void cleanUp(boolean keepAlive) {
		// Clearing hasVideoToPlay first makes any later requestPlayback return at once. The window
		// goes back to the center with zero offsets, the origin onTouch's delete threshold is
		// measured from; keepAlive true hides the overlay and keeps the service, false stops it
		// through stopSelf.
		hasVideoToPlay = false;
		stopQuietly();
		WindowManager.LayoutParams params = windowParams;
		params.gravity = Gravity.CENTER;
		params.x = 0;
		params.y = 0;
		windowManager.updateViewLayout(floatingView, params);
		if (keepAlive) {
			floatingView.setVisibility(View.GONE);
		} else {
			stopPlayerService();
		}
		settings.setViewerRunning(false);
		releaseController();
	}

	/**
	 * Setup web view.
	 *
	 * @param view
	 *            the view
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public final void setupWebView(View view) {
		viewTouch = view.findViewById(R.id.viewTouch);
		webView = (WebView) view.findViewById(R.id.webView);
		// This local shadows the settings field within this method only; it configures the
		// WebView, not AppSettings.
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// No caching, DOM storage for the page script, and a wide viewport at overview scale so
		// the page fits the small window with zoom turned off.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Without this, playback started from script would need a tap.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			settings.setMediaPlaybackRequiresUserGesture(false);
		}
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDisplayZoomControls(false);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		settings.setPluginState(WebSettings.PluginState.ON);
		webView.setWebViewClient(new PlayerWebViewClient());
		// The page reaches the callbacks below under the name PlayerJavaInterface; only methods
		// marked @JavascriptInterface are visible to it.
		webView.addJavascriptInterface(new PlayerJavaScriptInterface(this),
				"PlayerJavaInterface");
		webView.setWebChromeClient(new PlayerWebChromeClient());
		viewTouch.setOnClickListener(this);
		viewTouch.setOnTouchListener(this);
	}

	/**
	 * The Class PlayerWebViewClient.
	 */
	public class PlayerWebViewClient extends WebViewClient {

		/*
		 * (non-Javadoc)
		 * @see
		 * android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.
		 * WebView, java.lang.String)
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Other pages open in the browser, away from this WebView and its JavaScript bridge.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			// Returning true cancels the navigation in this WebView so it keeps the player page;
			// NEW_TASK on the intent is required because the activity is launched from a service.
			return true;
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * android.webkit.WebViewClient#onPageFinished
		 * (android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * android.webkit.WebViewClient#onPageStarted(
		 * android.webkit.WebView, java.lang.String,
		 * android.graphics.Bitmap)
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// On release the label shows the chosen time at once, the page is asked to seek in whole
		// seconds, and the spinner is shown while it seeks.
		tvCurrentTime.setText(TimeFormatUtils
				.formatTime((long) seekBar.getProgress()));
		seekToProgress(seekBar.getProgress());
		this.seekBar.setProgress(seekBar.getProgress());
		progressBar.setVisibility(View.VISIBLE);
	}

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isSeekingByUser = true;
	}

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (isSeekingByUser) {

		}
	}

	/**
	 * The Class PlayerWebChromeClient.
	 */
	class PlayerWebChromeClient extends WebChromeClient {

		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebChromeClient#onShowCustomView(android.view.View,
		 * android.webkit.WebChromeClient.CustomViewCallback)
		 */
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebChromeClient#getDefaultVideoPoster()
		 */
		@Override
		public Bitmap getDefaultVideoPoster() {
			// The parent call may return null and any exception it throws is swallowed; either way
			// a 2 by 1 RGB_565 bitmap takes its place, so the result is never null.
			Bitmap result = null;
			try {
				result = super.getDefaultVideoPoster();
			} catch (Exception e) {
			}
			if (result == null) {
				result = Bitmap.createBitmap(2, 1, Bitmap.Config.RGB_565);
			}
			return result;
		}
	}

	/**
	 * Post state message.
	 *
	 * @param action
	 *            the action
	 * @param state
	 *            the state
	 * @param totalDuration
	 *            the total duration
	 */
	public void postStateMessage(int action, int state, int totalDuration) {
		// Packs an action code, a value and a total under message1, state and totaltime: action 3
		// carries a player state, action 4 the current and total time in ms. sendMessage queues it
		// to jsHandler's thread, which is how the WebView-thread callbacks reach the UI.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("message1", action);
		bundle.putInt("state", state);
		bundle.putInt("totaltime", totalDuration);
		msg.setData(bundle);
		jsHandler.sendMessage(msg);
	}

	/**
	 * Sets the playing state.
	 *
	 * @param playing
	 *            the new playing state
	 */
	public final void setPlayingState(boolean playing) {
		// The icon and isPlaying change together; isPlaying then decides togglePlayPause and the
		// playing flag passed to the controller.
		if (!playing) {
			btnPausePlay
					.setBackgroundResource(R.drawable.selector_controller_play);
			isPlaying = false;
		} else {
			btnPausePlay
					.setBackgroundResource(R.drawable.selector_controller_pause);
			isPlaying = true;
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// top
		case R.id.buton_back:
			// Back in landscape: on a forced-landscape screen the player drops to windowed mode
			// and asks for the screen to rotate back; otherwise only a full-screen broadcast is
			// sent. In portrait it drops to windowed mode and sends the back-from-player
			// broadcast.
			if (getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (ScreenUtils
						.isForcedLandscape(LightServicePlayerFloatingWebViewPOnline.this)) {
					settings.setViewerMode(windowedMode);
					LightServicePlayerFloatingWebViewPOnline.this.isFullScreen = false;
					sendBroadcast(new Intent(
							"intent.intentfilter.INTENT_BACK_ROTATE_SCREEN"));
					applyFullScreen();
				} else {
					sendFullScreenBroadcast(true);
				}
			} else {
				settings.setViewerMode(windowedMode);
				LightServicePlayerFloatingWebViewPOnline.this.isFullScreen = false;
				applyFullScreen();
				sendBroadcast(new Intent(
						"action.viewer.INTENT_SHOW_ADS_BACK_PLAYER"));
			}
			break;
		case R.id.bt_full:
			// Same landscape handling as back; in portrait the full-screen broadcast is sent with
			// false and the local state is left as it is.
			if (getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (ScreenUtils
						.isForcedLandscape(LightServicePlayerFloatingWebViewPOnline.this)) {
					settings.setViewerMode(windowedMode);
					LightServicePlayerFloatingWebViewPOnline.this.isFullScreen = false;
					sendBroadcast(new Intent(
							"intent.intentfilter.INTENT_BACK_ROTATE_SCREEN"));
					applyFullScreen();
				} else {
					sendFullScreenBroadcast(true);
				}
			} else {
				sendFullScreenBroadcast(false);
			}
			break;
		case R.id.button_more:
			showMoreMenu(v);
			break;
		// center
		case R.id.bt_back_play:
			playPrevious();
			break;
		case R.id.bt_pause_play:
			togglePlayPause();
			break;
		case R.id.bt_next_play:
			skipNext();
			break;
		// bottom
		case R.id.button_lock:
			// The lock broadcast goes out on every press; isLocked only chooses which icon shows.
			sendBroadcast(new Intent("intent.intentfilter.INTENT_LOCK_SCREEN"));
			if (!isLocked) {
				isLocked = true;
				imgLock.setBackgroundResource(R.drawable.selector_lock_off);
			} else {
				isLocked = false;
				imgLock.setBackgroundResource(R.drawable.selector_lock_on);
			}
			break;
		case R.id.btn_quality:
			// Flips the local quality flag and label, then sends the new quality to the page.
			if (isHd) {
				btnQuality.setText("SD");
				isHd = false;
			} else {
				btnQuality.setText("HD");
				isHd = true;
			}
			setQuality(isHd);
			break;
		}
	}

	/**
	 * Skip next.
	 */
	public final void skipNext() {
		playNext();
	}

	/**
	 * Play previous.
	 */
	public final void playPrevious() {
		selectPrevious();
	}

	/**
	 * Toggle play pause.
	 */
	public void togglePlayPause() {
		if (isPlaying) {
			pauseVideo();
		} else {
			playVideo();
		}
	}

	/**
	 * Stop quietly.
	 */
	public void stopQuietly() {
		stopPlayback();
	}

	/**
	 * Stop playback.
	 */
	public void stopPlayback() {
		stopVideo();
	}

	/**
	 * Pause video.
	 */
	public void pauseVideo() {
		// Only a script call; isPlaying is not changed here, only through setPlayingState.
		webView.loadUrl("javascript:pauseVideo();");
	}

	/**
	 * Stop player service.
	 */
	public void stopPlayerService() {
		stopPlayback();
		// Playback is stopped before stopSelf; onDestroy then runs the remaining teardown.
		stopSelf();
	}

	/**
	 * Play video.
	 */
	public void playVideo() {
		// Clearing needsReload makes a later requestPlayback do a plain update rather than a
		// reload.
		needsReload = false;
		webView.loadUrl("javascript:playVideo();");
	}

	/**
	 * Stop video.
	 */
	public void stopVideo() {
		webView.loadUrl("javascript:stopVideo();");
	}

	/**
	 * Sets the quality.
	 *
	 * @param isHd
	 *            the new quality
	 */
	public void setQuality(boolean isHd) {
		displayMetrics = getApplicationContext().getResources()
				.getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		// The width is formatted into a quoted string and the flag as true or false, so a 1080 px
		// screen in HD sends setQuality("1080", true).
		webView.loadUrl(String.format(Locale.US,
				"javascript:setQuality(\"%s\", %b);", width, isHd));
	}

	/**
	 * Receiver receive broadcast.
	 */
	public BroadcastReceiver receiver = new FloatingPlayerReceiver(this);

	/**
	 * Start sleep timer.
	 */
	public final void startSleepTimer() {
		// Cancel old task if exists
		if (sleepTask != null) {
			// Any earlier task is flagged cancelled so its still-sleeping thread skips the close
			// broadcast, and clearing every sleepHandler callback stops a countdown already
			// running before showSleepMessage posts a new one.
			sleepTask.setCancelled(true);
			sleepTask = null;
		}

		sleepHandler.removeCallbacksAndMessages(null); // remove old timers

		sleepTimerActive = true;

		showSleepMessage();

		int timeoutMs = settings.getSleepTimerDuration();

		// The background task starts only for durations above one second; shorter ones still show
		// the message and leave sleepTimerActive true.
		if (timeoutMs > 1000) {
			sleepTask = new SleepTimerTask(timeoutMs);
			sleepThread = new Thread(sleepTask);
			sleepThread.start();
		}
	}

	/**
	 * Shows a short toast.
	 *
	 * @param text
	 *            the text
	 */
	public final void showToast(String text) {
		Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sets the items of the related list.
	 *
	 * @param list
	 *            the list
	 */
	public final void setRelatedItems(ArrayList<VideoObject> list) {
		// Replaces only the adapter's list; videoList and currentIndex keep their values.
		relatedAdapter.setItems(list);
	}

	/**
	 * Inits the hardware receiver.
	 */
	public final void initHardwareReceiver() {
		// Guarded so repeated calls register one receiver; onDestroy unregisters it and sets the
		// field back to null.
		if (hardwareReceiver == null) {
			hardwareReceiver = new HardwareReceiver(this);
			hardwareReceiver.setOnHardwareListener(this);
			hardwareReceiver.register();
		}
	}

	/**
	 * Register receivers.
	 */
	public void registerReceivers() {
		// One receiver handles list, navigation, notification, screen on and off, sleep-timer and
		// ad actions; it is registered once from initService and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.intentfilter.item.listview.clicked");
		filter.addAction("intent.intentfilter.INTENT_FLOAT_SHOW");
		filter.addAction("intent.intentfilter.remove.file.sus");
		filter.addAction("intent.intentfilter.play.next.video");
		filter.addAction("intent.intentfilter.play.back.video");
		filter.addAction("intent.intentfilter.notification.play.pause");
		filter.addAction("intent.intentfilter.notification.close");
		filter.addAction("intent.intentfilter.INTENT_PLAYER_SIZE_CHANGED");
		filter.addAction("action.floating.video.sleep.end");
		filter.addAction("action.video.INTENT_SLEEP_TIMER_CLOSE_APP");
		filter.addAction("action.floating.video.change.statusbar.timer.start");
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction("action.viewer.INTENT_HIDE_FLOATING_FOR_SHOW_ADS");
		filter.addAction("action.viewer.INTENT_SHOW_FLOATING_AFTER_ADS_CLOSE");
		registerReceiver(receiver, filter);

	}

	/**
	 * Send screen state.
	 *
	 * @param isFullScreen
	 *            the is full screen
	 */
	public final void sendScreenState(boolean isFullScreen) {
		Intent intent = new Intent("intent.intentfilter.is.screen");
		intent.putExtra("isScreen", isFullScreen);
		sendBroadcast(intent);
	}

	/**
	 * The Class PlayerHandler.
	 */
	private static class PlayerHandler extends WeakHandler<LightServicePlayerFloatingWebViewPOnline> {

		/**
		 * Instantiates a new player handler.
		 *
		 * @param activityRef the activity ref
		 */
		public PlayerHandler(LightServicePlayerFloatingWebViewPOnline activityRef) {
			super(activityRef);
		}

		/* (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message inputMessage) {
			// Messages are dropped when getOwner returns null, so a hide or reload queued before
			// teardown does nothing afterwards.
			final LightServicePlayerFloatingWebViewPOnline service = getOwner();
			if (service == null) {
				return;
			}
			switch (inputMessage.what) {
			case MSG_HIDE_CONTROLS:
				service.hideControls();
				break;
			case MSG_SHOW_BUFFER:
				break;
			case MSG_HIDE_BLACK_SCREEN:
				service.blackView.setVisibility(View.GONE);
				service.reloadCurrentVideo();
				break;
			}
		}
	}

	/**
	 * Gets the current video.
	 *
	 * @return the current video
	 */
	public VideoObject getCurrentVideo() {
		// Returns currentVideo only while the list is non-empty and currentIndex is inside it;
		// otherwise a fresh VideoObject, so callers such as updateHistory and reloadCurrentVideo
		// still get an object after the list shrinks.
		if (videoList != null && videoList.size() > 0
				&& currentIndex < videoList.size()) {
			return currentVideo;
		}
		return new VideoObject();
	}

}

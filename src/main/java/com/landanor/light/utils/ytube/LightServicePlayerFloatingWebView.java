/*
 * Runs a floating video player as a bound Android service: an overlay window holds a WebView that
 * plays videos through a bundled HTML page, with tabs for a related list, video details and
 * comments. A list broadcast makes it load the player page; the page then calls back through
 * JavaScriptBridge, and onPlayerReady posts UI_LOAD_VIDEO so the chosen video loads. State and
 * time callbacks are marshalled through messageHandler to update the controls, seek bar and
 * notification. Touches on the overlay switch between a small draggable window and a full-screen
 * layout through updateLayout. Pending like, dislike and subscribe flags carry a user action
 * across sign-in and background MessageThread tasks.
 */
package com.landanor.light.utils.ytube;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.light.musicinfo.R;
import com.landanor.light.FloatMainActivityWebview;
import com.landanor.light.VideoEntity;
import com.landanor.light.widget.SegmentedRadioGroup;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import unnamed.AppPreferences;
import unnamed.CommentAdapter;
import unnamed.VideoRepository;
import unnamed.YouTubeApi;
import unnamed.MessageThread;
import unnamed.NumberFormatter;
import unnamed.AppUtils;
import unnamed.WeakHandler;
import unnamed.PlaylistDialogs;
import unnamed.CommentEntry;
import unnamed.SearchApi;
import unnamed.NotificationHelper;
import com.squareup.picasso.Picasso;

/**
 * The class implements the click, touch, radio-group, seek-bar and hardware listener interfaces,
 * so one instance handles every overlay control. The lint suppressions cover a touch listener that
 * never calls performClick and views inflated with a null parent.
 */
@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
public class LightServicePlayerFloatingWebView extends Service implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, HardwareReceiver.HardwareListener {
	// Longest gap in milliseconds between ACTION_DOWN and ACTION_UP that still counts as a tap
	// that expands the window. For example, down at 1000 and up at 1150 gives 150 and counts as a
	// tap; up at 1250 gives 250 and is treated as a release after dragging.
	private static int CLICK_ACTION_THRESHOLD = 200;
	private LayoutInflater inflater;
	private LinearLayout floatingRoot,playerRoot;
	private RelativeLayout playerContainer, topControls, centerControls, bottomControls,backLayout,moreLayout;
	private Button backPlayButton, nextPlayButton, pausePlayButton;
	private RelativeLayout lockLayout;
    private ImageView lockImage;
    private SeekBar seekBar;
    private TextView currentTimeText, totalTimeText, titleText;
    private ProgressBar playerProgress;
    private Button qualityButton;
    private RelativeLayout fullLayout;
	private ImageView fullImage;
	private Context appContext;
	// The one set of overlay window parameters, used by resizeWindow, dragging and closeFloating;
	// each change takes effect only when passed to windowManager.updateViewLayout with
	// floatingRoot.
	WindowManager.LayoutParams layoutParams;
	View blackView;
	
	private ListView relatedList;
	private VideoListAdapter relatedAdapter;
	private ScrollView infoScroll;
	private TextView nameText;
	private TextView viewsText;
	private TextView likesText;
	private TextView dislikesText;
	private TextView channelText;
	private TextView subscribedText;
	private TextView infoText;
	private TextView categoryText;
	private TextView dateText;
	private ImageView thumbImage,likeImage,dislikeImage;
	private ProgressBar infoProgress;
	private SearchApi dataRepository;
	private Button subscribeButton;
	private YouTubeApi youTubeApi;
	// Window position recorded at ACTION_DOWN; each ACTION_MOVE places the window at this start
	// point plus the finger's raw displacement.
	int touchStartX, touchStartY;
	// Raw screen coordinates of the finger at ACTION_DOWN, the reference point for measuring that
	// displacement.
	float touchRawX, touchRawY;
	// Set by updateLayout and setQuality, and read by onTouch for the bottom drag limit, so a
	// layout update has to run before the first drag.
	DisplayMetrics displayMetrics;
	HardwareReceiver hardwareReceiver;
	SleepTimerTask sleepTimer;
	private WindowManager windowManager;
	private boolean fullScreen = false;
	// dragWidth and dragHeight give the size of the small floating player; updateDragSize picks
	// them from dimension resources according to the floating size preference.
	int dragWidth = 0, dragHeight = 0, screenHeight = 0, screenWidth = 0;
	private WebView webView;
	private View touchView;
	// Set once initServices has run; onBind and onConfigurationChanged check it so the window is
	// not added twice and no layout runs on views that are not yet bound.
	private boolean started = false;
	// Mirrors the play/pause icon; written only by updatePlayButton and read by togglePlayPause,
	// onScreenOff and the notification methods.
	private boolean playing = false;
	// Becomes true when the page calls onPlayerReady; until then reloadIfReady skips loading, and
	// the first video is loaded through UI_LOAD_VIDEO instead.
	private boolean playerReady = false;
	private boolean hidden = false;
	private boolean locked = false;
	// True while the user drags the seek bar thumb, so time updates from the player do not move
	// the thumb under the finger.
	private boolean seeking = false;
    
	private long touchDownTime;
	@Override
	public IBinder onBind(Intent intent) {
		// onCreate normally runs initServices already; this check keeps a bind from creating a
		// second overlay window and a second set of receivers. The returned LocalBinder exposes no
		// methods.
		if (!started) initServices();
		return binder;
	}

	public Context getAppContext() {
		return getApplicationContext();
	}
	
	
	// Preferences, history store and hardware receiver come first, then the window and views;
	// broadcast receivers are registered last so that actionReceiver finds all views bound.
	private void initServices(){
		appContext = getApplicationContext();
		initManagers();
		initWindow();
		registerReceivers();
		started = true;
	}
	
	private NotificationHelper notifier;
	// Creates the notification helper, preferences and video repository that the rest of the
	// service reads, and registers the hardware receiver once.
	private void initManagers(){
		notifier = new NotificationHelper(this);
		settings = new AppPreferences(this);
		historyStore=new VideoRepository(this);
		initHardwareReceiver();
	}
	
	// onTouch reassigns this to layoutParams on every touch event, so drag offsets are written
	// into the same object that resizeWindow and closeFloating use.
	WindowManager.LayoutParams dragParams=layoutParams;
	// Changes only the window size (pixel values or the WRAP_CONTENT constant) and applies it
	// immediately; floatingRoot must already be added to the window manager.
	private void resizeWindow(int width,int height){
		layoutParams.width=width;
		layoutParams.height=height;
		windowManager.updateViewLayout(floatingRoot, layoutParams);
	}
	
	// Creates the overlay window as WRAP_CONTENT, translucent and not focusable, so key input
	// stays with the window underneath. The root view is added while GONE and before bindViews,
	// which lets later updateViewLayout calls work on an attached view.
	private void initWindow(){
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,  AppUtils.overlayWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, PixelFormat.TRANSLUCENT);
		floatingRoot = (LinearLayout) inflater.inflate(R.layout.floating_webview_layout, null);
		
		playerRoot=(LinearLayout)floatingRoot.findViewById(R.id.layout_root_player);
		// The overlay stays hidden until a list-item broadcast arrives, which makes it visible and
		// starts playback.
		floatingRoot.setVisibility(View.GONE);
		windowManager.addView(floatingRoot, layoutParams);
		bindViews(floatingRoot);
		initTabs(floatingRoot);
	}
	
	// Binds the player controls and wires their clicks to onClick. All three control bars start
	// GONE; only showControls, reached in full screen, makes them visible.
	private void bindViews(View view) {
		blackView=view.findViewById(R.id.view_black);
		playerContainer = (RelativeLayout)view.findViewById(R.id.containerPlayer);
		
		playerProgress=(ProgressBar)view.findViewById(R.id.progressBarPlayer);
		playerProgress.setVisibility(View.GONE);
		
		topControls = (RelativeLayout)view.findViewById(R.id.layout_top_player);
    	centerControls = (RelativeLayout)view.findViewById(R.id.layout_center_player);
		bottomControls = (RelativeLayout)view.findViewById(R.id.layout_bottom_player);
		
		topControls.setVisibility(View.GONE);
		centerControls.setVisibility(View.GONE);
		bottomControls.setVisibility(View.GONE);
		backLayout = (RelativeLayout)view.findViewById(R.id.buton_back);
		moreLayout = (RelativeLayout)view.findViewById(R.id.button_more);
    	backPlayButton = (Button)view.findViewById(R.id.bt_back_play);
		nextPlayButton = (Button)view.findViewById(R.id.bt_next_play);
		pausePlayButton = (Button)view.findViewById(R.id.bt_pause_play);
		lockLayout = (RelativeLayout)view.findViewById(R.id.button_lock);
		lockImage = (ImageView)view.findViewById(R.id.image_lock);
		
		qualityButton=(Button)view.findViewById(R.id.btn_quality);
		qualityButton.setVisibility(View.VISIBLE);
		
		fullImage=(ImageView)view.findViewById(R.id.img_full);
		fullLayout=(RelativeLayout)view.findViewById(R.id.bt_full);
		
		fullLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		backPlayButton.setOnClickListener(this);
		nextPlayButton.setOnClickListener(this);
		pausePlayButton.setOnClickListener(this);
		lockLayout.setOnClickListener(this);
		qualityButton.setOnClickListener(this);
		
		seekBar = (SeekBar)view.findViewById(R.id.seekbar_player);
		seekBar.setOnSeekBarChangeListener(this);
		
    	currentTimeText = (TextView)view.findViewById(R.id.tv_current_time_play);
		totalTimeText = (TextView)view.findViewById(R.id.tv_total_time_play);
		titleText = (TextView)view.findViewById(R.id.tv_title_play);
		
		// Default floating size until updateDragSize replaces it from the size preference during
		// the next floating layout.
		dragWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width);
		dragHeight = getResources().getDimensionPixelSize(R.dimen.floating_drag_height);
		initWebView(view);
		createPopup();
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebView(View root) {
    	touchView = root.findViewById(R.id.viewTouch);
    	webView = (WebView)root.findViewById(R.id.webView);

    	WebSettings webSettings = webView.getSettings();
    	webSettings.setJavaScriptEnabled(true);
    	webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    		webSettings.setMediaPlaybackRequiresUserGesture(false);
    	}
    	webSettings.setDomStorageEnabled(true);
    	webSettings.setUseWideViewPort(true);
    	webSettings.setLoadWithOverviewMode(true);
    	webSettings.setSupportZoom(false);
    	webSettings.setBuiltInZoomControls(false);
    	webSettings.setDisplayZoomControls(false);
    	webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    	webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    	webSettings.setPluginState(WebSettings.PluginState.ON);

    	webView.setWebViewClient(new PlayerWebViewClient());
		// The page reaches the service under the name PlayerJavaInterface; only methods annotated
		// with @JavascriptInterface are callable from script on API 17 and above.
		webView.addJavascriptInterface(new JavaScriptBridge(this), "PlayerJavaInterface");
		webView.setWebChromeClient(new VideoChromeClient());
    	touchView.setOnClickListener(this);
    	touchView.setOnTouchListener(this);
	}
	
	// Supplies a fallback poster: when the platform returns null or throws, a 2x1 bitmap is
	// returned, so the WebView always receives a non-null bitmap.
	class VideoChromeClient extends WebChromeClient {
        @Override
        public Bitmap getDefaultVideoPoster() {
            Bitmap bitmap = null;
            try { bitmap = super.getDefaultVideoPoster(); }
            catch (Exception ex) {}
            if (bitmap == null) bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.RGB_565);
            return bitmap;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        	super.onShowCustomView(view, callback);
        }
	}
	
	private void loadPlayerPage() {
		String data = readPlayerHtml();
		webView.loadDataWithBaseURL("https://www.youtube.com", data, "text/html", "utf-8", null);
	}

	// Reads the raw resource line by line and appends a newline after each line, because readLine
	// strips line terminators. On any exception the stack trace is logged and an empty string is
	// returned, so the WebView gets a page without the player script.
	private String readPlayerHtml() {
		try {
			InputStream stream = getResources().openRawResource(R.raw.player);
			BufferedReader streamReader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
			StringBuilder responseStrBuilder = new StringBuilder();
			String line;
			while ((line = streamReader.readLine()) != null) {
				responseStrBuilder.append(line).append("\n");
			}
			stream.close();
			return responseStrBuilder.toString();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}
	
	// The only place that writes the playing flag, keeping it in step with the icon; false shows
	// the play drawable, true shows the pause drawable.
	private void updatePlayButton(boolean mPlaying) {
        if (!mPlaying) {
        	pausePlayButton.setBackgroundResource(R.drawable.selector_controller_play);
            this.playing = false;
        }
        else{
        	pausePlayButton.setBackgroundResource(R.drawable.selector_controller_pause);
        	this.playing = true;
        }
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		initServices();
	}
	
	// Opens the main activity only when the preferences say it is not already showing. NEW_TASK is
	// required when starting an activity from a service context, and SINGLE_TOP reuses an instance
	// already on top.
	private void openMainActivity() {
    	if (!settings.isActivity()) {
    		Intent intent = new Intent(getApplicationContext(), FloatMainActivityWebview.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
            		Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getApplicationContext().startActivity(intent);
    	}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
			case R.id.layoutLike:
				// The pending flag ignores repeated taps until the request's onMessage, the
				// sign-in dialog's No button or a cancel broadcast clears it.
				if (!likePending) {
					likePending = true;
					if (settings.isConnected()) likeVideo(currentVideo);
					else showSignInDialog();
				}
				break;
			case R.id.layoutDislike:
				if (!dislikePending) {
					dislikePending = true;
					if (settings.isConnected()) dislikeVideo(currentVideo);
					else showSignInDialog();
				}
				break;
			case R.id.btSubscribe:
				if (!subscribePending) {
					subscribePending = true;
					if (settings.isConnected()) toggleSubscribe();
					else showSignInDialog();
				}
				break;
			case R.id.btAddComment:
				if (settings.isConnected()) showCommentDialog();
				else {
					AppUtils.showToast(appContext, "You must sign in to comment");
					showSignInDialog();
				}
				break;
			// Flips the label and the hdQuality flag together, then sends the new choice to the
			// page through setQuality.
			case R.id.btn_quality:
				if(hdQuality){
					qualityButton.setText("SD");
					hdQuality=false;
				}else{
					qualityButton.setText("HD");
					hdQuality=true;
				}
				setQuality(hdQuality);
				
				break;
			// In landscape with auto-rotate on, the player drops to floating mode here and a
			// back-rotate broadcast is sent; in landscape without auto-rotate a full-screen
			// broadcast carries true, and in portrait it carries false.
			case R.id.bt_full:
				if (getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	                 if (AppUtils.isAutoRotateOn(this)) {
	                	 settings.setFloatStatus(statusOff);
	                	 fullScreen = false;
	                	 sendBroadcast(new Intent("intent.intentfilter.INTENT_BACK_ROTATE_SCREEN"));
	                	 updateLayout();
	                 } else sendFullScreenState(true);
	            } else sendFullScreenState(false);
				break;
			case R.id.bt_back_play:
				playPrevious();
				break;
			case R.id.bt_pause_play:
				togglePlayPause();
				break;
			case R.id.bt_next_play:
				playNext();
				break;
			// Same landscape handling as the full-screen button; in portrait the player returns
			// straight to the floating layout.
			case R.id.buton_back:
				 if (getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	                 if (AppUtils.isAutoRotateOn(this)) {
	                	 settings.setFloatStatus(statusOff);
	                	 fullScreen=false;
	                	 sendBroadcast(new Intent("intent.intentfilter.INTENT_BACK_ROTATE_SCREEN"));
	                	 updateLayout();
	                 }else sendFullScreenState(true);
	                 
				 }else{
					settings.setFloatStatus(statusOff);
					fullScreen=false;
					updateLayout();
				}
				
				break;
			// The lock broadcast is sent on each tap; the local flag and icon then flip, with the
			// lock_off drawable shown while locked.
			case R.id.button_lock:
				sendBroadcast(new Intent("intent.intentfilter.INTENT_LOCK_SCREEN"));
				
				if (!locked) {
					locked = true;
					lockImage.setBackgroundResource(R.drawable.selector_lock_off);
				}else{
					locked = false;
					lockImage.setBackgroundResource(R.drawable.selector_lock_on);
				}
				break;
			case R.id.button_more:
				showMoreMenu(v);
				break;
			default:
				break;
		}
	}
	
	// Broadcasts the full-screen change with the boolean extra "full" for another component to act
	// on.
	private void sendFullScreenState(boolean isFull) {
		Intent intent = new Intent("intent.intentfilter.INTENT_CHANGE_FULL_SCREEN");
        intent.putExtra("full", isFull);
        sendBroadcast(intent);
	}
	
	private void updateQualityText(){
		if(hdQuality){
			qualityButton.setText("HD");
		}else{
			qualityButton.setText("SD");
		}
	}

	// playPrevious and playNext only forward to the list-navigation methods, so buttons,
	// notification broadcasts and the ended state share one path.
	private void playPrevious() {
		playPreviousVideo();
	}
	
	private void playNext() {
		playNextVideo();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Setting this flag makes updateProgressViews stop moving the thumb until the drag ends.
		seeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		seeking = false;
		currentTimeText.setText(NumberFormatter.formatTime(seekBar.getProgress()));
		seekToMillis(seekBar.getProgress());
		this.seekBar.setProgress(seekBar.getProgress());
		playerProgress.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		dragParams = layoutParams;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	touchDownTime = System.currentTimeMillis();
            	// While floating, a press broadcasts that the delete target should appear, and the
            	// release broadcasts that it should hide.
            	if (!fullScreen) {
        			sendBroadcast(new Intent("intent.intentfilter.show.delete.fl"));
        		}
            	touchStartX = dragParams.x;
                touchStartY = dragParams.y;
                touchRawX = event.getRawX();
                touchRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            	if (!fullScreen) {
            		sendBroadcast(new Intent("intent.intentfilter.hidden.delete.fl"));
            		// dragging is set once the window has been pulled to the bottom limit;
            		// releasing in that state closes the floating player, keeping the service when
            		// the activity flag is set.
            		if (dragging) {
            			closeFloating(settings.isActivity());
            			dragging = false;
            		}
            	}
            	
            	if (!fullScreen) {
            		// The tap test uses only elapsed time, so any release within 200 ms expands
            		// the player, whether or not the finger moved.
            		if (System.currentTimeMillis() - touchDownTime < CLICK_ACTION_THRESHOLD) {
                    	fullScreen = true;
    					updateLayout();
    					openMainActivity();
                    }
            	}else {
            		if (!controlsVisible) {
                		showControls();
                	} else hideControls();
				}
                break;
            case MotionEvent.ACTION_MOVE:
                // New position equals start plus displacement; with a start y of 100 and the
                // finger moving from raw y 500 to 650, y becomes 250.
                dragParams.x = touchStartX + (int) (event.getRawX() - touchRawX);
                dragParams.y = touchStartY + (int) (event.getRawY() - touchRawY);
                
                windowManager.updateViewLayout(floatingRoot, dragParams);
                
                // Lowest allowed y, half the screen height minus half the touched view's height;
                // with heightPixels 1920 and a 300 px view this is 960 - 150 = 810.
                int bottomY = displayMetrics.heightPixels/2 -v.getHeight()/2;
                
        		// At or past the limit, y is held at the limit and, while floating, the
        		// move-to-delete broadcast fires and dragging starts; after moving back more than
        		// 5 px above the limit it is cancelled, and inside that 5 px band nothing changes.
        		if (dragParams.y >= bottomY ) {
        			dragParams.y = bottomY;
        			if (!fullScreen) {
        				sendBroadcast(new Intent("intent.intentfilter.move.to.fl"));
            			dragging = true;
        			}
        			
        		}else if (dragParams.y < bottomY-5){
        			if (!fullScreen) {
        				sendBroadcast(new Intent("intent.intentfilter.remove.to.fl"));
            			dragging = false;
            		}
        		}
                break;
            default:
                break;
        }
        return false;
	}
	
	// Stops playback and moves the window back to the centre with zero offsets. keepAlive only
	// hides the overlay and keeps the service running; otherwise stopAndExit ends it. In both
	// cases the service flag and the notification are cleared, and hasVideoToPlay is reset so
	// refreshNotification stays silent afterwards.
	private void closeFloating(boolean keepAlive) {
		hasVideoToPlay = false;
		stopPlayer();
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.x = 0;
		layoutParams.y = 0;
		windowManager.updateViewLayout(floatingRoot, layoutParams);
		if (keepAlive) floatingRoot.setVisibility(View.GONE);
		else stopAndExit();
		settings.setServices(false);
		dismissNotification();
	}
	
	@Override
    public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (started) updateLayout();
    }
	
	// Broadcasts the boolean extra "isScreen", which updateLayout sets to the current fullScreen
	// value on every call.
	private void sendScreenState(boolean isScreen) {
		Intent intent = new Intent("intent.intentfilter.is.screen");
        intent.putExtra("isScreen", isScreen);
        sendBroadcast(intent);
	}
	
	// Size preference 0 to 3 selects the small, default, medium or large dimensions; any other
	// value leaves the previous size unchanged.
	private void updateDragSize() {
		if (settings.getFloatingSize() == 0) {
			dragWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width_small);
			dragHeight = getResources().getDimensionPixelSize(R.dimen.floating_drag_height_small);
		}else if (settings.getFloatingSize() == 1) {
			dragWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width);
			dragHeight = getResources().getDimensionPixelSize(R.dimen.floating_drag_height);
		}else if (settings.getFloatingSize() == 2) {
			dragWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width_medium);
			dragHeight = getResources().getDimensionPixelSize(R.dimen.floating_drag_height_medium);
		}else if (settings.getFloatingSize() == 3) {
			dragWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width_large);
			dragHeight = getResources().getDimensionPixelSize(R.dimen.floating_drag_height_large);
		}
	}
	
	// Switches between the two layouts. Full screen fills the player root and resizes the window
	// to the whole screen in landscape, with controls hiding after hideDelay, or to the screen
	// minus the status bar in portrait, with player height derived from the width. Floating hides
	// the controls, cancels auto-hide, wraps the window to its content and sizes playerRoot to the
	// drag dimensions. Each call also refreshes displayMetrics, stores the float status and
	// broadcasts the mode.
	private void updateLayout() {
		displayMetrics=getApplicationContext().getResources().getDisplayMetrics();
		LinearLayout.LayoutParams rootParams=(LinearLayout.LayoutParams)
				playerRoot.getLayoutParams();
		screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        sendScreenState(fullScreen);
		if (fullScreen) {
			// Failures while building the full-screen layout are only logged, so the window may
			// keep its previous size.
			try {
				showControls();
				rootParams.width=LinearLayout.LayoutParams.MATCH_PARENT;
				rootParams.height=LinearLayout.LayoutParams.MATCH_PARENT;
				rootParams.setMargins(0, 0, 0, 0);
				settings.setFloatStatus(statusOn);
				if (getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					resizeWindow(screenWidth, screenHeight);
					fullImage.setBackgroundResource(R.drawable.ic_full_back);  
					ViewGroup.LayoutParams params_root=playerContainer.getLayoutParams();
					params_root.height=ViewGroup.LayoutParams.MATCH_PARENT;
					params_root.width=ViewGroup.LayoutParams.MATCH_PARENT;
					
					playerContainer.setLayoutParams(params_root);
					uiHandler.removeMessages(UI_HIDE_CONTROLS);
	            	uiHandler.sendEmptyMessageDelayed(UI_HIDE_CONTROLS, hideDelay);
				}else{
					fullImage.setBackgroundResource(R.drawable.ic_full_none); 
					resizeWindow(screenWidth, screenHeight-AppUtils.getStatusBarHeight(getAppContext()));
					ViewGroup.LayoutParams params_root=playerContainer.getLayoutParams();
					params_root.height=AppUtils.getPlayerHeight(screenWidth);
					params_root.width=ViewGroup.LayoutParams.MATCH_PARENT;
					
					playerContainer.setLayoutParams(params_root);
			}
			}catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			settings.setFloatStatus(statusOff);
			topControls.setVisibility(View.GONE);
	    	centerControls.setVisibility(View.GONE);
			bottomControls.setVisibility(View.GONE);
			uiHandler.removeMessages(UI_HIDE_CONTROLS);
			resizeWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			controlsVisible=false;
			ViewGroup.LayoutParams params_root=playerContainer.getLayoutParams();
			params_root.height=ViewGroup.LayoutParams.MATCH_PARENT;
			params_root.width=ViewGroup.LayoutParams.MATCH_PARENT;
			
			playerContainer.setLayoutParams(params_root);
			
			updateDragSize();
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(dragWidth, dragHeight);
			playerRoot.setLayoutParams(params);
		}
	}
	
	// Keeps a second notice from opening while one is already on screen; both buttons reset it.
	private boolean oopsShowing = false;
	// The dialog is typed as an overlay window because the service has no activity window to
	// attach it to; it appears only when the user has not chosen "Don't show again".
	private void showOopsDialog() {
		if (!settings.isScreenOffNoticeHidden() && !oopsShowing ) {
			oopsShowing = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(appContext, R.style.AppCompatAlertDialogStyle));
	    	builder.setTitle("Oops");
	    	builder.setCancelable(false);
			builder.setMessage(getResources().getString(R.string.oops_message));
			builder.setNegativeButton("Don't show again", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					settings.setScreenOffNoticeHidden(true);
					oopsShowing = false;
				}
			});
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					oopsShowing = false;
				}
			});
			AlertDialog dialog = builder.create();
			dialog.getWindow().setType(AppUtils.overlayWindowType());
			dialog.show();
		}
	}
	
	// Acts only when the HD preference is zero or less and a video is playing: it marks the pause
	// as caused by screen off, shows the notice, pauses the page and refreshes the notification.
	// loadVideo and playVideo clear the mark.
	private void onScreenOff() {
		if (settings.getHd() <= 0) {
			if (playing) {
				pausedByScreenOff = true;
				showOopsDialog();
				pauseVideo();
				refreshNotification();
			}
		}
	}
	
	// Every action registered here is handled by actionReceiver; the filter is registered through
	// AppUtils.registerAppReceiver.
	public void registerReceivers() {
		final IntentFilter actions = new IntentFilter();
		actions.addAction("intent.intentfilter.item.listview.clicked");
		actions.addAction("intent.intentfilter.INTENT_FLOAT_SHOW");
		
		actions.addAction("intent.intentfilter.remove.file.sus");
		actions.addAction("intent.intentfilter.play.next.video");
		actions.addAction("intent.intentfilter.play.back.video");
		actions.addAction("intent.intentfilter.notification.play.pause");
		actions.addAction("intent.intentfilter.notification.close");
		actions.addAction("intent.intentfilter.INTENT_PLAYER_SIZE_CHANGED");
		
		actions.addAction("action.floating.video.sleep.end");
		actions.addAction("action.floating.video.INTENT_SLEEP_TIMER_CLOSE_APP");
		actions.addAction("action.floating.video.change.statusbar.timer.start");
		
		actions.addAction("action.fixbug.reload.subscription.account");
        actions.addAction("action.fixbug.reload.info.root");
        actions.addAction("action.music.ytfor.login.success");
        actions.addAction("action.fixbug.canceel.signin.account");
        actions.addAction("action.music.ytfor.logout.account.success");
        actions.addAction("action.fixbug.add.comment.success");
		actions.addAction(Intent.ACTION_SCREEN_ON);
		actions.addAction(Intent.ACTION_SCREEN_OFF);
		
		AppUtils.registerAppReceiver(this, actionReceiver, actions);
	}
	

	@Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	closeFloating(false);
    	
    	if (hardwareReceiver != null) {
            hardwareReceiver.unregister();
            hardwareReceiver = null;
        }
    	
    	try {
			if (actionReceiver != null)
				unregisterReceiver(actionReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	if (floatingRoot != null) windowManager.removeView(floatingRoot);
    	webView.destroy();
    	stopSleepTimer();
    	if (sleepThread != null) sleepThread.interrupt();
    	mainHandler.removeCallbacksAndMessages(null);

		stopService(new Intent(this,LightServiceFloating.class));
		
		dismissNotification();
		settings.setServices(false);
    }
	
	// Stops the page's playback, then asks the system to stop this service, which leads to
	// onDestroy.
	public void stopAndExit() {
		stopPlayback();
		stopSelf();
	}
	
	public void stopPlayer() {
		stopPlayback();
	}
	
	// Reloads the current video only once the page has reported ready; before that, onPlayerReady
	// triggers UI_LOAD_VIDEO, which loads whatever video is current at that moment.
	private void reloadIfReady() {
		if (playerReady) {
			stopPlayback();
			if (currentVideo != null) loadVideo(currentVideo.getVideoId());
		}
	}
	private VideoEntity currentVideo = new VideoEntity();
	private String currentUrl = null;
	private boolean hdQuality=false;
	// Records the id in currentUrl, which the bridge compares with the current video to discard
	// time updates from a different video, then calls the page's loadVideo function through a
	// javascript: URL.
	public void loadVideo(String videoId) {
		pausedByScreenOff = false;
		currentUrl = videoId;
		webView.loadUrl(String.format(Locale.US, "javascript:loadVideo(%s);", toJsStringLiteral(videoId)));
	}

	private static String toJsStringLiteral(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length() + 2);
		sb.append('"');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_') {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		sb.append('"');
		return sb.toString();
	}
	
	// Each player command runs a function defined by the bundled page through a javascript: URL;
	// playVideo also clears the screen-off pause mark.
	public void playVideo() {
		pausedByScreenOff = false;
		webView.loadUrl("javascript:playVideo();");
	}
	
	public void pauseVideo() {
		webView.loadUrl("javascript:pauseVideo();");
	}
	
	public void stopVideo() {
		webView.loadUrl("javascript:stopVideo();");
	}
	
	// The page receives whole seconds, formatted with Locale.US so digits are always ASCII.
	public void seekTo(int seconds) {
		webView.loadUrl(String.format(Locale.US, "javascript:seekTo(%d)", seconds));
	}
	// Sends the current screen width as a quoted string and the HD flag as a boolean; with width
	// 1080 and hd true the URL is javascript:setQuality("1080", true);.
	public void setQuality(boolean hd){
		displayMetrics=getApplicationContext().getResources().getDisplayMetrics();
		final int width = displayMetrics.widthPixels;
		webView.loadUrl(String.format(Locale.US, "javascript:setQuality(\"%s\", %b);",width,hd));
	}
	
	// Shows the elapsed time and the stored duration; the thumb moves only while the user is not
	// dragging it.
	private void updateProgressViews(int currentTime) {
		currentTimeText.setText(NumberFormatter.formatTime(currentTime));
    	totalTimeText.setText(NumberFormatter.formatTime(this.duration));
		if (!seeking) seekBar.setProgress(currentTime);
	}

	public void togglePlayPause() {
		if (playing) pauseVideo();
		else playVideo();
	}

	public void stopPlayback() {
		stopVideo();
	}

	// Integer division truncates, so 95999 ms seeks to second 95.
	public void seekToMillis(int milliseconds) {
		seekTo(milliseconds/1000);
	}
	
	private int currentIndex = 0;
	// Callers pass values from -1 to videoList.size(): -1 wraps to the last item and size wraps to
	// 0, each by calling itself again with the wrapped index. When the history store already holds
	// the video, that stored copy becomes current, so its history and bookmark fields are kept.
	// The page is then reloaded if ready, the UI is refreshed and the notification updated.
	public void playIndex(int index) {
		if (index < 0) {
			currentIndex = videoList.size() - 1;
			playIndex(currentIndex);
		}else if (index == videoList.size()) {
			currentIndex = 0;
			playIndex(currentIndex);
		} else {
			playerProgress.setVisibility(View.VISIBLE);
			currentVideo = videoList.get(index);
			currentIndex = index;
			if(historyStore.exists(currentVideo.getVideoId())) currentVideo = historyStore.findById(currentVideo.getVideoId());

			reloadIfReady();
			showCurrentVideo();
			hasVideoToPlay = true;
			refreshNotification();
		}
	}
	
	// Refreshes everything tied to the current video: list highlight, history record, details,
	// comments, title and times, play icon and quality label. In landscape the auto-hide timer
	// restarts; in portrait it is cancelled.
	private void showCurrentVideo() {
    	highlightRelatedItem(currentIndex);
    	recordHistory();
		playerProgress.setVisibility(View.VISIBLE);
    	refreshVideoInfo();
    	reloadComments(currentVideo.getVideoId());
    	updateTitleAndTimes();
		pausePlayButton.setBackgroundResource(R.drawable.selector_controller_play);
		updateQualityText();
		if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			uiHandler.removeMessages(UI_HIDE_CONTROLS);
        	uiHandler.sendEmptyMessageDelayed(UI_HIDE_CONTROLS, hideDelay);
		}else uiHandler.removeMessages(UI_HIDE_CONTROLS);
	}
	
	// Resets the display for a new video; the real values arrive with the first time update from
	// the page.
	private void updateTitleAndTimes() {
		titleText.setText(currentVideo.getTitle()+"" );
		currentTimeText.setText("00:00");
		totalTimeText.setText("00:00");
		seekBar.setProgress(0);
		pausePlayButton.setBackgroundResource(R.drawable.selector_controller_play);
	}
	
	private VideoRepository historyStore;
	
	// Stamps the video with a running counter kept in preferences and then increments it, so a
	// counter of 41 gives the video key 41 and leaves 42. An existing record is updated, otherwise
	// a new one is saved, and a refresh-history broadcast follows.
	public void recordHistory() {
		getCurrentVideo().setHistoryKey(settings.getCountHistory());
    	if (historyStore.exists(getCurrentVideo().getVideoId())) {
    		historyStore.updateHistory(getCurrentVideo());
    	}else {
    		historyStore.save(getCurrentVideo());
    	}
        settings.setCountHistory(settings.getCountHistory() + 1);
        sendBroadcast(new Intent("intent.intentfilter.refresh.history"));
    }
	
	private Random random = new Random();
	// With repeat set to 1 the current index plays again; with shuffle a random index in [0, size)
	// is picked; otherwise the next index plays, and size wraps to 0 in playIndex. An empty or
	// null list does nothing.
	public void playNextVideo() {
		if (videoList != null && videoList.size() > 0) {
			if (settings.getRepeat() == 1 ) playIndex(currentIndex);	//repeatable or not
			else if (settings.isRandom()) {
				currentIndex = random.nextInt(videoList.size());
				playIndex(currentIndex);
			}else playIndex(currentIndex + 1);
		}
	}

	// Repeat is not checked here; shuffle picks a random index, otherwise index - 1 plays, and -1
	// wraps to the last item.
	public void playPreviousVideo() {
		if (videoList != null && videoList.size() > 0) {
			if (settings.isRandom()) {
				currentIndex = random.nextInt(videoList.size());
				playIndex(currentIndex);
			}else playIndex(currentIndex - 1);
		}
	}
	
	// Returns a new empty VideoEntity when the list is empty or the index is past its end, so
	// callers always get an object.
	public VideoEntity getCurrentVideo() {
		if (videoList != null && videoList.size() > 0  && currentIndex < videoList.size()) {
			return currentVideo;
		}

		return new VideoEntity();
	}
	
	// Converts a buffering percentage into seek bar units; a duration of 200000 ms at 25 percent
	// gives a secondary progress of 50000.
	private void updateBufferProgress(int percent) {
		int progress = this.duration * percent / 100;
		seekBar.setSecondaryProgress(progress);
	}
	
	// Hides all three bars with slide-out animations and closes the more-menu popup if it is
	// showing.
	public void hideControls() {
		controlsVisible = false;
		bottomControls.setVisibility(View.GONE);
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_top_to_bottom);
		animation.setDuration(300);
		bottomControls.setAnimation(animation);
		bottomControls.animate();
		
		topControls.setVisibility(View.GONE);
		
		 animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom_to_top);
		animation.setDuration(300);
		topControls.setAnimation(animation);
		topControls.animate();
		
		centerControls.setVisibility(View.GONE);
		if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
	}
	
	
	// Shows the bars with slide-in animations and restarts the auto-hide timer, so controls
	// disappear hideDelay milliseconds after the last call.
	public  void showControls(){
		controlsVisible = true;
		bottomControls.setVisibility(View.VISIBLE);
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom_to_top);
		animation.setDuration(300);
		bottomControls.setAnimation(animation);
		bottomControls.animate();
		animation.start();
		
		topControls.setVisibility(View.VISIBLE);
		
		
		 animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top_to_bottom);
		animation.setDuration(300);
		topControls.setAnimation(animation);
		topControls.animate();
		animation.start();
		
		centerControls.setVisibility(View.VISIBLE);
		uiHandler.removeMessages(UI_HIDE_CONTROLS);
		uiHandler.sendEmptyMessageDelayed(UI_HIDE_CONTROLS, hideDelay);
	}
	
	
	// Loads only when the current video has a non-empty id, which getCurrentVideo guarantees to be
	// an object.
	private void loadCurrentVideo() {
		if (getCurrentVideo() != null && !TextUtils.isEmpty(getCurrentVideo().getVideoId())) {
			loadVideo(getCurrentVideo().getVideoId());
		}
	}
	
	// What codes for uiHandler: one hides the controls, the other removes the black cover and
	// loads the current video.
	private final static int UI_HIDE_CONTROLS = 1;
	private final static int UI_LOAD_VIDEO = 5;
	private boolean controlsVisible = true;
	// Auto-hide delay in milliseconds for the controls.
	private int hideDelay = 5000;
	// Video length in milliseconds, replaced by the total time in each time update from the page.
	private int duration = 1000;
	public boolean pageLoaded = false;
	// Handler for delayed UI work; it holds the service through WeakHandler, so messages are
	// ignored once the service is gone.
	private final Handler uiHandler = new PlayerHandler(this);

	// Handles UI_HIDE_CONTROLS and UI_LOAD_VIDEO after checking that the owning service still
	// exists.
	static class PlayerHandler extends WeakHandler<LightServicePlayerFloatingWebView> {
		public PlayerHandler(LightServicePlayerFloatingWebView service) {
			super(service);
		}

		@Override
		public void handleMessage(Message msg) {
			LightServicePlayerFloatingWebView service = getOwner();
			if (service != null) {
				switch (msg.what) {
					case UI_HIDE_CONTROLS:
						service.hideControls();
						break;
					case UI_LOAD_VIDEO:
						service.blackView.setVisibility(View.GONE);
						service.loadCurrentVideo();
						break;
				}
			}
		}
	}


	// Applies bundles sent by postPlayerStatus. message1 3 carries a player state: 0 plays the
	// next video, 1 shows pause and hides the spinner, -1 and 2 show play and the spinner, 3 shows
	// the spinner, and 5 shows play. message1 4 carries a time update. Playing and paused states
	// also refresh the notification.
	final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			
			int message = bundle.getInt("message1");
			switch (message) {
			
				case 3: {
					int state = bundle.getInt("state");
					switch (state) {
						case 0:
							updatePlayButton(false);
							playNext();
							break;
						case -1:
							updatePlayButton(false);
							playerProgress.setVisibility(View.VISIBLE);
							break;
						case 1:
							updatePlayButton(true);
							playerProgress.setVisibility(View.GONE);
							refreshNotification();
							break;
						case 2:
							updatePlayButton(false);
							playerProgress.setVisibility(View.VISIBLE);
							refreshNotification();
							break;
						case 3:
							playerProgress.setVisibility(View.VISIBLE);
							break;
						case 5:
							updatePlayButton(false);
							break;
					}
					break;
				}
				
				// For time updates the "state" key holds the current time and "totaltime" the
				// duration, both in milliseconds; the seek bar maximum is reset on each update.
				case 4: {
						int time = bundle.getInt("state");
						duration = bundle.getInt("totaltime");
						seekBar.setMax(duration);
						updateProgressViews(time);
						break;
				
				}
				
			}
		}
	};
	
	// Bridge methods are called on a WebView thread, not the main thread, so they post their data
	// here instead of touching views directly.
	public void postPlayerStatus(int message, int state, int totalTime) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		
		bundle.putInt("message1", message);
		bundle.putInt("state", state);
		bundle.putInt("totaltime", totalTime);
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}
	
	// Binds the three tab containers and the segmented selector, selects the saved tab, then
	// builds the related list, details tab and comment tab.
	private void initTabs(View view) {
		relatedView = view.findViewById(R.id.containerRelated);
		infoView = view.findViewById(R.id.containerInfo);
		commentView = view.findViewById(R.id.containerComment);
		segmentGroup = (SegmentedRadioGroup) view.findViewById(R.id.segment_text);
		segmentGroup.setOnCheckedChangeListener(this);
		selectCurrentTab();
		initRelatedList(view);
		initInfomationTab(view);
		initCommentTab(view);
	}
	
	// Shows exactly one container for a matching index; an index that matches none leaves
	// visibility unchanged.
	private void showTab(int index) {
		if (index == relatedIndex) {
			relatedView.setVisibility(View.VISIBLE);
			infoView.setVisibility(View.GONE);
			commentView.setVisibility(View.GONE);
		} else if (index == infoIndex) {
			relatedView.setVisibility(View.GONE);
			infoView.setVisibility(View.VISIBLE);
			commentView.setVisibility(View.GONE);
		} else if (index == commentIndex) {
			relatedView.setVisibility(View.GONE);
			infoView.setVisibility(View.GONE);
			commentView.setVisibility(View.VISIBLE);
		}
	}
	
	// The listener is attached before this runs, so checking the button also calls
	// onCheckedChanged and shows the matching container.
	private void selectCurrentTab() {
		if (selectedTab == relatedIndex) {
			segmentGroup.check(R.id.rb_related);
		} else if (selectedTab == infoIndex) {
			segmentGroup.check(R.id.rb_info);
		} else if (selectedTab == commentIndex) {
			segmentGroup.check(R.id.rb_comment);
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == segmentGroup) {
			if (checkedId == R.id.rb_related) showTab(relatedIndex);
			else if (checkedId == R.id.rb_info) showTab(infoIndex);
			else if (checkedId == R.id.rb_comment) showTab(commentIndex);
		}
	}
	
	public class PlayerWebViewClient extends WebViewClient {
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        /**
         * Returning true keeps the WebView from loading the requested URL itself; the URL goes to
         * an ACTION_VIEW intent instead.
         */
        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Other pages open in the browser, away from this WebView and its JavaScript bridge.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		}
		@Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
	}
	
	// Replaced by the list from each item-click broadcast; the same list reference is then handed
	// to the adapter through setAdapterItems.
	private ArrayList<VideoEntity> videoList = new ArrayList<VideoEntity>();
	private int relatedIndex = 0;
	private int infoIndex = 1;
	private int commentIndex = 2;
	// Tab indexes 0, 1 and 2 for related, details and comments; the related tab is selected at
	// start.
	private int selectedTab = relatedIndex;
	private boolean subscribePending = false;
	private boolean likePending = false;
	private boolean dislikePending = false;
	View relatedView;
	View infoView;
	private boolean subscribed = false;
	View commentView;
	private CommentAdapter commentAdapter;
	// Parses the leading yyyy-MM-dd part of the published date; SimpleDateFormat.parse ignores
	// trailing text such as a time part.
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	// Output pattern; a three-letter year field prints the full year in SimpleDateFormat, since
	// only two letters shorten it.
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyy");
	private AppPreferences settings;
	ArrayList<CommentEntry> comments;
	private SegmentedRadioGroup segmentGroup;
	private ImageView circularImage;
	private LinearLayout likeLayout;
	private LinearLayout dislikeLayout;
	// Set by the scroll listener when the last row is visible; together with hasMoreComments it
	// triggers the next page.
	private boolean atCommentBottom = false;
	private boolean hasMoreComments = false;
	private ListView commentList;
	private TextView noDataText;
	private View footerView, headerView;
	// Tracks whether the loading footer is attached, so adding and removing it are each done only
	// once.
	private boolean footerAdded = false;
	MessageThread loadTask;
	private Button addCommentButton;
	private ProgressBar commentProgress;
	// True once a video has been chosen; refreshNotification shows nothing while it is false.
	private boolean hasVideoToPlay = false;
	private boolean pausedByScreenOff = false;
	
	// The adapter shares videoList, and tapping a row plays that position through playIndex.
	private void initRelatedList(View view) {
		relatedList = (ListView)view.findViewById(R.id.listview);
		relatedAdapter = new VideoListAdapter(appContext, videoList);
		relatedList.setAdapter(relatedAdapter);
		relatedAdapter.notifyDataSetChanged();
		relatedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				playIndex(position);
			}
		});
	}
	
	private void setAdapterItems(ArrayList<VideoEntity> items){
		relatedAdapter.setItems(items);
	}
	
	// Marks the row in the adapter and scrolls it into view; both views must already be created.
	public void highlightRelatedItem(final int index) {
		if (relatedList != null && relatedAdapter != null) {
			relatedAdapter.highlightPosition(index, getCurrentVideo().getVideoId());
			scrollRelatedTo(index);
		}
	}

	// Posted so it runs after pending layout; the row is placed 200 px below the top of the list.
	private void scrollRelatedTo(final int index) {
		relatedList.post(new Runnable() {
			@Override
			public void run() {
				relatedList.setSelectionFromTop(index, 200);
		    }
		});
	}
	
	public void initInfomationTab(View view) {
		initInfoTab(view);
	}
	
	// Creates the search and account API objects, binds the detail views, hides them behind a
	// spinner and wires the like, dislike and subscribe clicks to onClick.
	private void initInfoTab(View view) {
		dataRepository = new SearchApi(this);
		if (youTubeApi == null) youTubeApi = new YouTubeApi(appContext);

		infoScroll = (ScrollView) view.findViewById(R.id.scrollView);
		infoScroll.setVisibility(View.GONE);
		
		likeLayout = (LinearLayout)view.findViewById(R.id.layoutLike);
		dislikeLayout = (LinearLayout)view.findViewById(R.id.layoutDislike);
		
		nameText = (TextView) view.findViewById(R.id.tvNameVideo);
		viewsText = (TextView) view.findViewById(R.id.tvViews);
		likesText = (TextView) view.findViewById(R.id.tvLikes);
		dislikesText = (TextView) view.findViewById(R.id.tvDislikes);
		channelText = (TextView) view.findViewById(R.id.tvChannel);
		subscribedText = (TextView) view.findViewById(R.id.tvSubscribed);
		infoText = (TextView) view.findViewById(R.id.tvInfomation);
		categoryText = (TextView) view.findViewById(R.id.tvCategory);
		dateText = (TextView) view.findViewById(R.id.tvDateAdded);
		
		likeImage = (ImageView) view.findViewById(R.id.btLike);
		dislikeImage = (ImageView) view.findViewById(R.id.btDislike);
		thumbImage = (ImageView) view.findViewById(R.id.imgThumb);
		circularImage = (ImageView) view.findViewById(R.id.circularImageView);
		
		infoProgress = (ProgressBar) view.findViewById(R.id.progressBarInfo);
		infoProgress.setVisibility(View.GONE);

		subscribeButton = (Button) view.findViewById(R.id.btSubscribe);
		subscribeButton.setOnClickListener(this);
		
		dislikeLayout.setOnClickListener(this);
		likeLayout.setOnClickListener(this);
		refreshVideoInfo();
	}
	
	// Runs only when the current video id is longer than 3 characters. A snapshot of the video is
	// loaded in the background, and when signed in so are its subscription and rating. onMessage
	// then finishes pending actions: a like tapped while signed out leads to sign-in, a login
	// broadcast, this refresh, and then likeVideo, unless the rating is already "like".
	public void refreshVideoInfo() {
		if (currentVideo != null && (currentVideo.getVideoId().length() > 3)) {
			infoProgress.setVisibility(View.VISIBLE);
			infoScroll.setVisibility(View.GONE);
			final VideoEntity video = currentVideo;
			new MessageThread(appContext) {
				boolean videoSubscribed = false;
				@Override
				protected void work() {
					dataRepository.loadVideoDetails(appContext, video);
					if (settings.isConnected()) {
						videoSubscribed = youTubeApi.syncSubscriptions(video);
						youTubeApi.loadRating(video);
					}
				}
				@Override
				protected void onMessage() {
					super.onMessage();
					// The details of a video that is no longer current are not shown.
					if (video == currentVideo) {
						subscribed = videoSubscribed;
						infoProgress.setVisibility(View.GONE);
						bindVideoInfo(currentVideo);
						updateSubscribeButton(subscribed);
						if (subscribePending) {
							if (!subscribed) toggleSubscribe();
							else {
								updateSubscribeButton(subscribed);
								subscribePending = false;
							}
						}
						if (likePending) {
							if (!currentVideo.getMyRating().equals("like")) likeVideo(currentVideo);
							else {
								updateLikeState(currentVideo.getMyRating());
								likePending = false;
							}
						}
						if (dislikePending) {
							if (!currentVideo.getMyRating().equals("dislike")) dislikeVideo(currentVideo);
							else {
								updateLikeState(currentVideo.getMyRating());
								dislikePending = false;
							}
						}
					}
				};
			}.start();
		}
	}

	// Fills the details tab; the thumbnail comes from currentVideo and the other fields from the
	// argument, and callers pass currentVideo. When the date does not parse, the date field shows
	// the text "null".
	private void bindVideoInfo(VideoEntity videoInfo) {
		if (!TextUtils.isEmpty(videoInfo.getVideoId())) {
			String thumbnailUrl = currentVideo.getThumbnailUrl();
			infoProgress.setVisibility(View.GONE);
			infoScroll.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(thumbnailUrl)) {
				Picasso.with(appContext)
					.load(thumbnailUrl)
					.placeholder(R.drawable.shape_thumb_background)
					.error(R.drawable.shape_thumb_background)
					.into(thumbImage);
			}

			String imageUrl = videoInfo.getChannelThumbnailUrl();
			if (!TextUtils.isEmpty(imageUrl)) {
				Picasso.with(appContext).load(imageUrl).placeholder(R.drawable.shape_thumb_background).error(R.drawable.shape_thumb_background).into(circularImage);
			}
			nameText.setText(""+videoInfo.getTitle());
			viewsText.setText("Views : " + NumberFormatter.formatCount(videoInfo.getViewCount()));
			likesText.setText(""+NumberFormatter.formatCount(videoInfo.getLikeCount()));
			dislikesText.setText(""+NumberFormatter.formatCount(videoInfo.getDislikeCount()));
			channelText.setText(""+videoInfo.getDetailsChannelTitle());
			subscribedText.setText(NumberFormatter.formatCount(videoInfo.getSubscriberCount())+" subscribers");
			infoText.setText(""+videoInfo.getVideoDescription());
			categoryText.setText(""+videoInfo.getCategory());
			String date = null;
			try {
				Date mDate = dateFormat.parse(videoInfo.getDetailsPublishedAt());
				date = displayDateFormat.format(mDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			dateText.setText(""+date);
			updateLikeState(videoInfo.getMyRating());
		}
	}
	
	// Selects like or dislike to match the rating "none", "like" or "dislike"; any other value
	// leaves both images unchanged.
	private void updateLikeState(String state) {
		if (state.equals("none")) {
			likeImage.setSelected(false);
			dislikeImage.setSelected(false);
		}else if (state.equals("like")) {
			likeImage.setSelected(true);
			dislikeImage.setSelected(false);
		}else if (state.equals("dislike")) {
			likeImage.setSelected(false);
			dislikeImage.setSelected(true);
		}
	}
	
	// Subscribes directly, but unsubscribing first asks for confirmation.
	private void toggleSubscribe() {
		if (!subscribed) subscribeChannel(currentVideo);
		else confirmUnsubscribe(currentVideo);
	}
	
	// Yes switches back to the floating layout and broadcasts the sign-in action; No clears all
	// three pending flags, so no action runs later.
	public void showSignInDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(appContext, R.style.AppCompatAlertDialogStyle));
		builder.setTitle("Notification").setMessage("Please signin google account!").setCancelable(false)
				.setPositiveButton(appContext.getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						fullScreen = false;
						updateLayout();
						sendBroadcast(new Intent("action.music.ytfor.signin.account"));
					}
				}).setNegativeButton(appContext.getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						likePending = dislikePending = subscribePending = false;
						dialog.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setType(AppUtils.overlayWindowType());
		dialog.show();
	}
	
	// Stores the state and picks the icon; when signed out the normal icon is always shown,
	// whatever the stored state.
	private void updateSubscribeButton(boolean subs) {
		subscribed = subs;
		if (subscribed) subscribeButton.setBackgroundResource(R.drawable.selector_ic_subscribe_ok);
		else subscribeButton.setBackgroundResource(R.drawable.selector_ic_subscribe_normal);
		
		if (!settings.isConnected()) subscribeButton.setBackgroundResource(R.drawable.selector_ic_subscribe_normal);
	}
	
	// On success a subscription-reload broadcast is sent, which actionReceiver also handles by
	// setting subscribed and the icon; the pending flag is cleared whether or not the request
	// succeeded.
	private void subscribeChannel(final VideoEntity video) {
		infoProgress.setVisibility(View.VISIBLE);
		new MessageThread(appContext) {
			boolean success = false;
			@Override
			protected void work() {
				success = youTubeApi.subscribeToChannel(video);
			}
			@Override
			protected void onMessage() {
				super.onMessage();
				try {Thread.sleep (1000); } catch (Exception e) {e.printStackTrace();}
				infoProgress.setVisibility(View.GONE);
				if (success) {
					AppUtils.showToast(appContext, "Subscribed");
					updateSubscribeButton(success);
					Intent intent = new Intent("action.fixbug.reload.subscription.account");
					intent.putExtra("isSubscribeKey",success);
					sendBroadcast(intent);
				}else AppUtils.showToast(appContext, "Subscribe failed");
				subscribePending = false;
			};
		}.start();
	}
	
	// Asks for confirmation in an overlay dialog; only Yes starts unsubscribeChannel, and
	// cancelling leaves the subscribe pending flag as it was.
	public void confirmUnsubscribe(final VideoEntity video) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(appContext, R.style.AppCompatAlertDialogStyle));
		builder.setTitle("Notification").setMessage("You want Unsubscribe this channel?").setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						unsubscribeChannel(video);
					}
				}).setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setType(AppUtils.overlayWindowType());
		dialog.show();
	}
	
	// Unsubscribes using the subscription id stored on the video; on success a reload broadcast
	// with false is sent.
	private void unsubscribeChannel(final VideoEntity video) {
		infoProgress.setVisibility(View.VISIBLE);
		new MessageThread(appContext) {
			boolean success = false;
			@Override
			protected void work() {success = youTubeApi.unsubscribe(video.getSubscriptionId());}
			@Override
			protected void onMessage() {
				super.onMessage();
				infoProgress.setVisibility(View.GONE);
				if (success) {
					AppUtils.showToast(appContext, "Unsubscribe");
					updateSubscribeButton(!success);
					Intent intent = new Intent("action.fixbug.reload.subscription.account");
					intent.putExtra("isSubscribeKey",!success);
					sendBroadcast(intent);
				}
				else AppUtils.showToast(appContext, "Fail. Please try again!");
				subscribePending = false;
			};
		}.start();
	}
	
	// On success refreshCounts reads counts and rating from currentVideo; the pending flag is
	// cleared on both outcomes.
	private void likeVideo(final VideoEntity video) {
		infoProgress.setVisibility(View.VISIBLE);
		new MessageThread(appContext) {
			boolean success = false;
			@Override
			protected void work() {success = youTubeApi.likeVideo(video);}
			@Override
			protected void onMessage() {
					super.onMessage();
					infoProgress.setVisibility(View.GONE);
					if (success) refreshCounts();
					likePending = false;
			};
		}.start();
	}
	
	// Same flow as likeVideo for the dislike rating.
	private void dislikeVideo(final VideoEntity video) {
		infoProgress.setVisibility(View.VISIBLE);
		new MessageThread(appContext) {
			boolean success = false;
			@Override
			protected void work() {success = youTubeApi.dislikeVideo(video);}
			@Override
			protected void onMessage() {
					super.onMessage();
					infoProgress.setVisibility(View.GONE);
					if (success) refreshCounts();
					dislikePending = false;
			};
		}.start();
	}
	
	// Redraws counts and rating from currentVideo rather than from the video that was sent.
	private void refreshCounts() {
		likesText.setText(""+NumberFormatter.formatCount(currentVideo.getLikeCount()));
		dislikesText.setText(""+NumberFormatter.formatCount(currentVideo.getDislikeCount()));
		updateLikeState(currentVideo.getMyRating());
	}
	
	// Dispatches broadcasts by action string; some branches test actions that registerReceivers
	// does not add.
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			// A new play list loads the player page the first time, shows the overlay, takes the
			// list and start position from the extras, plays that item, hands the list to the
			// adapter and lays out the window. Before the page is ready, playIndex only updates
			// the UI, and onPlayerReady loads the video later.
			if ("intent.intentfilter.item.listview.clicked".equals(action)) {	/*Click item listview*/
				Log.e("LightServicePlayerFloatingWebView","ACTION_ITEM_LISTVIEW_CLICKED----> : ");
				if (settings.isActivity()) settings.setServices(true);
				if (!playerReady)   loadPlayerPage();
				if (getAppContext() != null) {
					floatingRoot.setVisibility(View.VISIBLE);
					videoList = intent.getParcelableArrayListExtra("ListPlay");	/*Update new list----*/
					int p = intent.getIntExtra("position", 0);
					if (videoList.size() > 0) {
						playIndex(p);
						setAdapterItems(videoList);
						updateLayout();
					}
				}
			}else if ("intent.intentfilter.media.ready".equals(action)) {
				getAppContext();
			}else if ("intent.intentfilter.update.seekbar".equals(action)) {
				int percent = intent.getIntExtra("percen", 0);
				if (percent > 0) updateBufferProgress(percent);
			}else if ("intent.intentfilter.media.buffering.updated".equals(action)) {
				int percent = intent.getIntExtra("percen", 0);
				if (percent > 0) {
					updateBufferProgress(percent);
				}
			}else if ("intent.intentfilter.INTENT_FLOAT_SHOW".equals(action)) {
				// Leaves full screen when the stored float status is above off, using the same
				// landscape and auto-rotate rules as the back button.
				if (settings.getFloatStatus() > statusOff) {
					if (getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if (AppUtils.isAutoRotateOn(getApplicationContext())) {
		                	 settings.setFloatStatus(statusOff);
		                	 fullScreen  = false;
		                	 sendBroadcast(new Intent("intent.intentfilter.INTENT_BACK_ROTATE_SCREEN"));
		                	 updateLayout();
		                 }else sendFullScreenState(true);
					}else {
						settings.setFloatStatus(statusOff);
						fullScreen = false;
						updateLayout();
					}         
				}
			}else if (action.equals("action.fixbug.reload.subscription.account")) {
				subscribed = intent.getBooleanExtra("isSubscribeKey", false);
				subscribePending = false;
				updateSubscribeButton(subscribed);
			}else if (action.equals("action.fixbug.reload.info.root")) {
				subscribePending = false;
				currentVideo = intent.getParcelableExtra("videoObject");
				refreshVideoInfo();
				reloadComments(currentVideo.getVideoId());
			}else if (action.equals("action.music.ytfor.login.success")) {
				currentVideo.setSubscriptionId("");
				subscribed = false;
				currentVideo.setMyRating("none");
				refreshVideoInfo();
			}else if (action.equals("action.fixbug.canceel.signin.account")) {
				subscribePending = false;
				likePending = false;
				dislikePending = false;
			}else if (action.equals("action.music.ytfor.logout.account.success")) {
				if (!settings.isConnected()) refreshVideoInfo();
			}else if (action.equals("action.fixbug.add.comment.success")) {
				loadComments();
			}else if("intent.intentfilter.string.repond.null".equals(action)){
				
			}else if("intent.intentfilter.download.video.success".equals(action)){
				
			}else if ("intent.intentfilter.remove.file.sus".equals(action)) {
				relatedAdapter.notifyDataSetChanged();
			} else if ("intent.intentfilter.play.next.video".equals(action)) {
				playNext();
			} else if ("intent.intentfilter.play.back.video".equals(action)) {
				playPrevious();
			} else if ("intent.intentfilter.notification.play.pause".equals(action)) {
				togglePlayPause();
			}else if ("intent.intentfilter.INTENT_PLAYER_SIZE_CHANGED".equals(action)) {
				updateLayout();	
			}else if ("intent.intentfilter.notification.close".equals(action)){
				closeFloating(settings.isActivity());
			}else if(Intent.ACTION_SCREEN_ON.equals(action)){
			}else if(Intent.ACTION_SCREEN_OFF.equals(action)){
				onScreenOff();
			}else if (action.equals("action.floating.video.sleep.end")) {
				stopSleepTimer();
			}else if (action.equals("action.floating.video.INTENT_SLEEP_TIMER_CLOSE_APP")) {
				closeFloating(false);
			}else if (action.equals("action.floating.video.change.statusbar.timer.start")){
				startSleepTimer();
			}
		}
	};
	
	
	boolean dragging = false;
	// Float status values stored in preferences; INTENT_FLOAT_SHOW treats anything above statusOff
	// as full screen.
	private int statusOff = 0;
	private int statusOn = 1;
	
	// Carries no methods; binding is used only to create the service and run initServices.
	public class LocalBinder extends Binder {}
	private LocalBinder binder=new LocalBinder();
	
	// Starts with an empty comment list, builds the list view and requests the first page.
	public void initCommentTab(View view) {
		comments = new ArrayList<CommentEntry>();
		initCommentList(view);
		loadComments();
	}
	
	// The header is added before any adapter is set. The scroll listener flags the bottom when
	// first visible plus visible count equals the total, and on becoming idle there it loads the
	// next page if more are expected.
	private void initCommentList(View view) {
		commentList = (ListView)view.findViewById(R.id.lvComment);
		addCommentHeader();
		commentProgress = (ProgressBar) view.findViewById(R.id.progressBarComment);
		commentAdapter = new CommentAdapter(appContext, comments);
		noDataText = (TextView) view.findViewById(R.id.tvNodata);
		noDataText.setText("");
		commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) atCommentBottom = true;
				else atCommentBottom = false;
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (atCommentBottom && (scrollState == SCROLL_STATE_IDLE)) {
					if (hasMoreComments) loadMoreComments();
				}
			}
		});
	}
	
	// Adds the footer before setAdapter and removes it afterwards so the list wraps its adapter,
	// which older platform versions require before a footer can be added later. The adapter then
	// gets an empty list.
	private void resetComments() {
		noDataText.setText("");
		addCommentFooter();
		comments = new ArrayList<CommentEntry>();
		if (commentAdapter != null) {
			commentAdapter.setComments(comments);
			commentList.setAdapter(commentAdapter);
		}
		removeCommentFooter();
	}
	
	// The id argument is not used; loadComments always reads the current video.
	public void reloadComments(String id) {
		loadComments();
	}
	
	// Needs an id longer than 3 characters. A running task is cancelled first, the list is
	// cleared, and the first page is fetched with the stored API key. A footer appears when at
	// least 24 comments arrive, for example for 24 or 25, but not for 10.
	public void loadComments() {
		comments = new ArrayList<CommentEntry>();
		if (currentVideo != null && (currentVideo.getVideoId().length() > 3)) {
			commentProgress.setVisibility(View.VISIBLE);
			if (loadTask != null) loadTask.cancel();
			resetComments();
			loadTask = new MessageThread(appContext) {
				@Override
				protected void work() {
					comments = dataRepository.videoComments(currentVideo.getVideoId(), settings.getYoutubeApiKey());
				}
				@Override
				protected void onMessage() {
					super.onMessage();
					commentAdapter.setComments(comments);
					hasMoreComments = true;
					commentProgress.setVisibility(View.GONE);
					if (comments.size() > 0) noDataText.setText("");
					else noDataText.setText("No result");
					if (comments.size() >= (25-1)) addCommentFooter();
				};
			};
			loadTask.start();
		}
	}
	
	// hasMoreComments is cleared first so repeated scroll events cannot start a second request
	// before this page arrives. When the adapter holds fewer than 24 rows there is nothing more
	// and the footer is removed; otherwise the next page is fetched and appended.
	public void loadMoreComments() {
		hasMoreComments = false;
		if (dataRepository != null) {
			if ((25 - 1) > commentAdapter.getCount()) removeCommentFooter();
			else {
				if (loadTask != null) loadTask.cancel();
				loadTask = new MessageThread(appContext) {
					private ArrayList<CommentEntry> pageComments = new ArrayList<CommentEntry>();
					@Override
					protected void work() {
						pageComments = dataRepository.videoCommentsNextPage();
						for (CommentEntry comment : pageComments) comments.add(comment);
					};
					@Override
					protected void onMessage() {
						super.onMessage();
						commentAdapter.addComments(pageComments);
						hasMoreComments = true;
						// a short page means there is nothing more to load
						if ((25-1) > pageComments.size()) removeCommentFooter();
					};
				};
				loadTask.start();
			}
		}
	}
	
	// The header row carries the add-comment button, whose click goes through onClick.
	public void addCommentHeader() {
		headerView = ((LayoutInflater)appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_add_comment, null, false);
		commentList.addHeaderView(headerView);
		addCommentButton = (Button) headerView.findViewById(R.id.btAddComment);
		addCommentButton.setOnClickListener(this);
	}
	
	// Adds the loading footer only when it is not already attached, so repeated calls do not stack
	// footers.
	@SuppressLint("InflateParams")
	public void addCommentFooter() {
		if (!footerAdded) {
			footerView = ((LayoutInflater)appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_footer, null, false);
			commentList.addFooterView(footerView);
			footerAdded = true;
		}
	}
	
	// Removes the footer only when attached, so it is safe to call after the footer is gone.
	public void removeCommentFooter() {
		if (footerAdded) {
			commentList.removeFooterView(footerView);
			footerAdded = false;
		}
	}
	
	// Posts in the background; on success the add-comment broadcast makes actionReceiver reload
	// the comment list.
	private void postComment(final String commentText) {
		noDataText.setText("");
		AppUtils.showToast(appContext, "Waiting, Your comments is being post");
		new MessageThread(appContext) {
			boolean success = false;
			@Override
			protected void work() {success = youTubeApi.postComment(currentVideo.getVideoId(), commentText);}
			@Override
			protected void onMessage() {
				super.onMessage();
				if (success) {
					appContext.sendBroadcast(new Intent("action.fixbug.add.comment.success"));
					AppUtils.showToast(appContext, "Add comment successed");
				}
				else AppUtils.showToast(appContext, "Add comment failed");
			};
		}.start();
	}
	
	// Forces the soft keyboard open, because the dialog sits in an overlay window, and uses
	// adjust-resize so the input stays visible. Add posts the trimmed text, which may be empty;
	// Cancel hides the keyboard.
	private void showCommentDialog() {
		final InputMethodManager inputManager = (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(appContext, R.style.AppCompatAlertDialogStyle));
		builder.setTitle("Write comment");
		final EditText input = new EditText(new ContextThemeWrapper(appContext, R.style.editTextStyle));
		input.requestFocus();				
		input.setTextColor(Color.BLACK);
		input.setPadding(30, 30, 30, 30);
		builder.setView(input);
		builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String text = input.getText().toString().trim();
				postComment(text);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.getWindow().setType(AppUtils.overlayWindowType());
		dialog.show();
	}
	
	PopupWindow popupWindow;
	public void createPopup() {
		popupWindow = buildPopupWindow();
	}
	
	// Popup width is two thirds of a dimension, with integer division first: 300 px gives 300 / 3
	// * 2 = 200, and 301 also gives 200. The popup is focusable, so outside touches dismiss it.
	public PopupWindow buildPopupWindow() {
        int val = (int) getApplicationContext().getResources().getDimension(R.dimen.popup_actionbar_width);
        PopupWindow mPopupPage = new PopupWindow(this);
        mPopupPage.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_popup_floating));
        mPopupPage.setFocusable(true);
        mPopupPage.setWidth(val / 3 * 2);
        mPopupPage.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        return mPopupPage;
    }
	
	// Creates a new TextView for each row without reusing convertView, storing its position in the
	// tag.
	private ArrayAdapter<String> createMenuAdapter(String[] menuArray){
		return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuArray) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				String item = getItem(position);
				TextView itemView = new TextView(LightServicePlayerFloatingWebView.this);
				itemView.setText(item);
				itemView.setTag(position);
				itemView.setTextSize(16);
				itemView.setPadding(20, 30, 20, 30);
				itemView.setTextColor(Color.BLACK);
				return itemView;
			}
		};
	}
	
	// Opening the menu restarts the control auto-hide timer. Labels follow the repeat and shuffle
	// preferences, and only repeat values 0 and 1 produce labels. Menu positions are fixed:
	// shuffle, repeat, favourite, playlist, share; every choice then closes the popup.
	private void showMoreMenu(View anchor) {
        uiHandler.removeMessages(UI_HIDE_CONTROLS);
        uiHandler.sendEmptyMessageDelayed(UI_HIDE_CONTROLS, hideDelay);

		String shuffleMenu = "";
		String repeatMenu = "";
		if (settings.getRepeat() == 1 && settings.isRandom()) {
			repeatMenu = "Repeat ON";
			shuffleMenu = "Shuffle ON";
		}else if (settings.getRepeat() == 0 && settings.isRandom()){
			repeatMenu = "Repeat OFF";
			shuffleMenu = "Shuffle ON";
		}else if (settings.getRepeat() == 1 && !settings.isRandom()){
			repeatMenu = "Repeat ON";
			shuffleMenu = "Shuffle OFF";
		}else if (settings.getRepeat() == 0 && !settings.isRandom()){
			repeatMenu = "Repeat OFF";
			shuffleMenu = "Shuffle OFF";
		}

		String favoriteMenu = isFavorite() ? "Delete from Favorite" : "Add to Favorite";
		String[] menuArray = new String[] {shuffleMenu, repeatMenu, favoriteMenu, "Add to Playlist", "Share Video"};
		
		ListView moreListView = new ListView(this); 
		moreListView.setDrawSelectorOnTop(true);
		moreListView.setDivider(appContext.getResources().getDrawable(R.color.color_line));
		moreListView.setDividerHeight(1);
		moreListView.setAdapter(createMenuAdapter(menuArray));
		moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case 0:				/* Shuffle */
						if (settings.isRandom()) {
							settings.setRandom(false);
							showToast("Shuffle OFF");
						}else {
							settings.setRandom(true);
							showToast("Shuffle ON");
						}
						break;
					case 1:				/* Repeat */
						if (settings.getRepeat() == 1) {
							settings.setRepeat(0);
							showToast("Repeat OFF");
						}else {
							settings.setRepeat(1);
							showToast("Repeat ON");
						}
						break;
					case 2:			/* Favorite */
						if (currentVideo != null) toggleFavorite();
						break;
					case 3:			/* Add to playlist */
						PlaylistDialogs.showAddToPlaylist(appContext, currentVideo);
						break;
					case 4:			/* Share */
						fullScreen = false;
       				 	updateLayout();
						AppUtils.shareVideo(appContext, currentVideo);
				}
				popupWindow.dismiss();
			}
		});
		popupWindow.setContentView(moreListView);
		popupWindow.update();
		popupWindow.showAsDropDown(anchor, -5, 0);
	}
	
	private void showToast(String message){
		Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
	}

	// A video counts as a favourite when its stored bookmark key is above zero.
	public boolean isFavorite() {
		boolean success = false;
		VideoEntity video = historyStore.findById(currentVideo.getVideoId());
		if (video.getBookmarkKey() > 0) success = true;
		return success;
	}
	
	// When the history store holds a record with the same id, that record's favourite state is
	// updated; otherwise currentVideo is added as a new favourite.
	public void toggleFavorite() {
		VideoEntity video = historyStore.findById(currentVideo.getVideoId());
		if (currentVideo.getVideoId().equals(video.getVideoId())) PlaylistDialogs.updateFavorite(appContext, video);
		else PlaylistDialogs.addFavorite(appContext, currentVideo);
	}

	public void dismissNotification() {
		notifier.cancel();
	}

	// Same as the normal refresh except the third argument is true; refreshNotification uses it
	// after a screen-off pause.
	public void updateNotification() {
		if (playing) notifier.show(getCurrentVideo(),true,true);
		else notifier.show(getCurrentVideo(),false,true);
	}

	// Does nothing until a video has been chosen; the playing flag selects the play or pause form
	// of the notification.
	public void refreshNotification() {
		if (hasVideoToPlay) {
			if (!pausedByScreenOff) {
				if (playing) notifier.show(getCurrentVideo(),true,false);
				else notifier.show(getCurrentVideo(),false,false);
			}else updateNotification();
		}
	}
	
	// Creates and registers the receiver once, with this service as listener.
	private void initHardwareReceiver() {
        if (hardwareReceiver == null) {
        	hardwareReceiver = new HardwareReceiver(this);
        	hardwareReceiver.setListener(this);
        	hardwareReceiver.register();
        }
	}

	@Override
	public void onHardwareReady() {
	}

	@Override
	public void onHardwareStop() {
		if (settings.getFloatEn() > 0) {
			settings.setActivity(true);
			settings.setFloatStatus(statusOff);
			fullScreen = false;
			updateLayout();
		}else {
			settings.setActivity(true);
			settings.setFloatStatus(statusOff);
			fullScreen = false;
			updateLayout();
			closeFloating(settings.isActivity());
		}
	}
	
	/*------------------Set time sleep-------------------------*/
	private boolean sleepActive = false;
	// Main-thread handler for the sleep countdown; startSleepTimer and onDestroy clear all of its
	// callbacks.
	final Handler mainHandler = new Handler();
	int sleepRemaining = 0;
	// Cancels the background task and clears sleepActive, so the countdown runnable stops at its
	// next tick.
	public void stopSleepTimer() {
		if (sleepTimer != null) {
			sleepTimer.setCancelled(true);
			sleepTimer = null;
			sleepActive = false;
		}
	}
	
	private Thread sleepThread;
	// Cancels any earlier timer, clears countdown callbacks, starts a new countdown from the
	// stored time and, only for more than 1000 ms, starts a thread that ends the app when the time
	// runs out.
	private void startSleepTimer() {
		if (sleepTimer != null) {
			sleepTimer.setCancelled(true);
			sleepTimer = null;
		}
		
		mainHandler.removeCallbacksAndMessages(null);
		sleepActive = true;
		showAutoCloseToast();
		
		final int milis = settings.getTimeSleep();
		if (milis > 1000) {
			sleepTimer = new SleepTimerTask(milis);
			sleepThread = new Thread(sleepTimer);
			sleepThread.start();
		}
	}
	
	// Whole minutes, truncated: 90000 ms gives 1.
	public int minutesFromMillis(int milis) {
		return milis / 60000;
	}
	
	// Announces the remaining minutes, then every second subtracts 1000, stores the new value and
	// broadcasts it, so 120000 becomes 119000 after the first tick. When sleepActive is false the
	// runnable stops repeating.
	private void showAutoCloseToast() {
		sleepRemaining = settings.getTimeSleep();
		Toast.makeText(getApplicationContext(), "The app will auto close in about " + minutesFromMillis(sleepRemaining) + " minutes from now!", Toast.LENGTH_SHORT).show();
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (sleepActive) {
					sleepRemaining -= 1000;
					broadcastSleepTimer(sleepRemaining);
					mainHandler.postDelayed(this, 1000);
				} else {
					mainHandler.removeCallbacks(this);
					broadcastSleepTimer(sleepRemaining);
				}
			}
		},1000);
	}
	
	// Only positive values are stored and broadcast, so the preference never ends up at zero or
	// below from this path.
	private void broadcastSleepTimer(final int remaining) {
		if (remaining > 0) {
			settings.setTimeSleep(remaining);
			Intent intent = new Intent("action.floating.video.timer.sender");
			intent.putExtra("timer", remaining);
			sendBroadcast(intent);
		}
	}
	
	// Sleeps on its own thread for the whole duration; an interrupt wakes it early, but the
	// cancelled check still runs. Only an uncancelled task with sleep enabled turns the setting
	// off and broadcasts the close action that actionReceiver handles.
	class SleepTimerTask implements Runnable {
		
		private long sleepMillis;
		private boolean cancelled = false;
		
		public SleepTimerTask(long millis) {
			sleepMillis = millis;
		}
		
		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}

		@Override
		public void run() {
			try { Thread.sleep(sleepMillis);}
			catch (InterruptedException e) {e.printStackTrace();}
			if (!cancelled) {
				if (settings.isSleepEnabled()) {
					settings.setSleepEnabled(false);
					sendBroadcast(new Intent("action.floating.video.INTENT_SLEEP_TIMER_CLOSE_APP"));
				}
			}		
		}
	}
	/*----------------END--------------*/
	
	class JavaScriptBridge {
    	private LightServicePlayerFloatingWebView owner;
    	/**
    	 * Exposed to the page as PlayerJavaInterface; its methods run on a WebView thread, so
    	 * anything touching views goes through uiHandler or messageHandler.
    	 */
    	public JavaScriptBridge(LightServicePlayerFloatingWebView owner) {
    		this.owner = owner;
    	}

    	@JavascriptInterface
        public boolean isPreKitKat() {
        	// Lets the page check whether the platform is below API 19.
        	return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
        }

		@JavascriptInterface
    	public void onCurrentTimeChanged(long current, long total) {
        	if (currentVideo.getVideoId().equals(currentUrl)) {
        		if (current > 0) {
        			postPlayerStatus(4, (int)current*1000, (int)total*1000);
        		}
        	}
		}
		
		@JavascriptInterface
    	public void onPlayerReady() {
			playerReady = true;
			uiHandler.sendEmptyMessage(UI_LOAD_VIDEO);
        }
		
		@JavascriptInterface
    	public void onPlayerStateChanged(int state) {
			postPlayerStatus(3, state, 0);
		}	
		
		@JavascriptInterface
    	public void onSizeScreen(int w, int h) {}
		
		@JavascriptInterface
    	public void onPlayerError(String message) {}
	}
	
	// The superclass is built without a list, so its own storage stays empty; getCount and getView
	// read the items field. selectedPosition -1 means no row is highlighted.
	public class VideoListAdapter extends ArrayAdapter<VideoEntity> {
		private Context context;
		private ArrayList<VideoEntity> items;
		private int selectedPosition = -1;
		AppPreferences settings;
		private VideoRepository historyStore;
		
		public VideoListAdapter(Context context, ArrayList<VideoEntity> items) {
			super(context, R.layout.item_listview_video);
			this.context = context;
			setItems(items);
			settings = new AppPreferences(context);
			historyStore=new VideoRepository(context);
		}
		
		@Override
		public int getCount() {
			return getItems().size();
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_listview_video, null);

				holder.rootLayout = (LinearLayout) view.findViewById(R.id.root_items);
				holder.titleText = (TextView) view.findViewById(R.id.tv_name);
				holder.authorText = (TextView) view.findViewById(R.id.tv_author);
				holder.viewCountText = (TextView) view.findViewById(R.id.tv_view_count);
				holder.thumbView = (ImageView) view.findViewById(R.id.img_thumbnail);
				holder.rightLayout = (LinearLayout) view.findViewById(R.id.layout_right);
				holder.dateText = (TextView) view.findViewById(R.id.tv_date);
				holder.durationText = (TextView) view.findViewById(R.id.tv_duration);

				view.setTag(holder);
			} else holder = (ViewHolder) view.getTag();

			final VideoEntity video = getItems().get(position);
			ImageView thumbView = holder.thumbView;

			try {
				if (!TextUtils.isEmpty(video.getThumbnailUrl())) {
					Picasso.with(context)
							.load(video.getThumbnailUrl())
							.error(R.drawable.shape_thumb_background)
							.placeholder(R.drawable.shape_thumb_background)
							.into(thumbView);
				} else thumbView.setImageResource(R.drawable.shape_thumb_background);
			}catch(Exception e) { e.printStackTrace(); }
			
			holder.titleText.setText(video.getTitle());
			holder.authorText.setText(video.getChannelTitle());
			holder.viewCountText.setText(NumberFormatter.formatCount(video.getViewCount())+ "");
			holder.durationText.setText(NumberFormatter.formatTime(video.getDurationMillis())+"");
			holder.dateText.setText(AppUtils.formatDate(video.getPublishedAt()));

			if (selectedPosition == position) {
				holder.titleText.setTextColor(context.getResources().getColor(R.color.color_app));
				holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.highlight_listview));
			} else {
				holder.titleText.setTextColor(context.getResources().getColor(R.color.black));
				holder.rootLayout.setBackgroundColor(Color.TRANSPARENT);
			}
			holder.rightLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showItemMenu(video,position);
				}
			});
			return view;
		}
		
		public class ViewHolder {
			public LinearLayout rootLayout;
			public TextView titleText;
			public TextView authorText;
			public TextView durationText;
			public TextView viewCountText;
			public TextView dateText;
			public ImageView thumbView;

			LinearLayout rightLayout;
		}
		
		public ArrayList<VideoEntity> getItems() {
			return items;
		}

		/**
		 * Replaces the backing list and redraws; the list is shared by reference with the caller.
		 */
		public void setItems(ArrayList<VideoEntity> items) {
			this.items = items;
			this.notifyDataSetChanged();
		}
		
		/**
		 * Records the highlighted row and redraws; the id argument is not read.
		 */
		public void highlightPosition(int position, String id) {
			selectedPosition = position;
			this.notifyDataSetChanged();
		}

		/**
		 * Copies the stored bookmark key onto the video before building the menu, so the favourite
		 * label matches the history store. The positions map to playlist, account, favourite,
		 * share and Cancel; Cancel only dismisses, and the account and share actions first return
		 * the player to the floating layout.
		 */
		public void showItemMenu(final VideoEntity video, final int position) {
			video.setBookmarkKey(historyStore.findById(video.getVideoId()).getBookmarkKey());
			CharSequence[] menuItems = {"Add to Playlists", "Add to Youtube Account", historyStore.isFavorite(video.getVideoId()) ? "Remove from Favorite" : "Add to Favorite" , "Share Video", "Cancel"};
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppCompatAlertDialogStyle));
			builder.setTitle(PlaylistDialogs.shortenTitle(video.getTitle()));
			builder.setCancelable(true);
			builder.setItems(menuItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:
							PlaylistDialogs.showAddToPlaylist(context, video);
							break;
						case 1: {
							fullScreen = false;
	  		       			 	updateLayout();
	  		       			 	Intent intent = new Intent("action.fixbug.add.video.account");
	                   			intent.putExtra("videoObject",video);
	                   			context.sendBroadcast(intent);
							break;
						}
						case 2:
		  		       		PlaylistDialogs.updateFavorite(context, video);
							break;
						case 3:
							fullScreen = false;
		  			   		updateLayout();
		  			   		AppUtils.shareVideo(context, video);
							break;
					}
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.getWindow().setType(AppUtils.overlayWindowType());
			dialog.show();
		}
	}
}

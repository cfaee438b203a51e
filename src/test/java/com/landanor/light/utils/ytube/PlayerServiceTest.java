/*
 * Robolectric tests of LightServicePlayerFloatingWebView, the floating player service. setUp
 * creates the service, which adds an overlay window holding a WebView. playList then broadcasts a
 * two-video list and a start position, and calls the page's JavaScriptBridge as the loaded player
 * page would. The tests check the javascript: URLs the service loads into the WebView, the
 * window's views, the notification actions, the reactions to system broadcasts, and what the
 * service writes to VideoRepository and AppPreferences.
 */
package com.landanor.light.utils.ytube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.landanor.light.VideoEntity;
import com.light.musicinfo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;
import unnamed.AppPreferences;
import unnamed.VideoRepository;

/**
 * Each test gets a new StandInServer and service; root and web are looked up once in setUp.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
	private StandInServer server;
	private Context context;
	private ServiceController<LightServicePlayerFloatingWebView> controller;
	private View root;
	private ShadowWebView web;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		server.pointApp();
		context = RuntimeEnvironment.getApplication();
		// The API key is stored before the service is created.
		new AppPreferences(context).setYoutubeApiKey("standin-key-1");
		controller = Robolectric.buildService(LightServicePlayerFloatingWebView.class).create();
		// root is the window view holding the WebView; other window views, such as a delete
		// target, are skipped.
		for (View view : windowViews()) if (view.findViewById(R.id.webView) != null) root = view;
		web = shadowOf((WebView) root.findViewById(R.id.webView));
	}

	@After
	public void tearDown() throws Exception {
		// The service is destroyed before the server it may still be calling is stopped.
		controller.destroy();
		server.stop();
	}

	private List<View> windowViews() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Robolectric's window manager shadow lists every view added as a window.
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	private static VideoEntity video(String id, String title) {
		VideoEntity video = new VideoEntity();
		video.setVideoId(id);
		video.setTitle(title);
		return video;
	}

	/**
	 * Plays the two-video list from position and returns the page's bridge. The broadcast carries
	 * the list as ListPlay and the index as position; the bridge is the object the service
	 * registered on the WebView as PlayerJavaInterface, and onPlayerReady is called as the page
	 * would once ready.
	 */
	private LightServicePlayerFloatingWebView.JavaScriptBridge playList(int position) {
		ArrayList<VideoEntity> list = new ArrayList<VideoEntity>();
		list.add(video("popSummer01", "Summer Lights (Official Video)"));
		list.add(video("rockLive001", "Thunder Road Live"));
		Intent intent = new Intent("intent.intentfilter.item.listview.clicked");
		intent.putParcelableArrayListExtra("ListPlay", list);
		intent.putExtra("position", position);
		context.sendBroadcast(intent);
		idle();
		LightServicePlayerFloatingWebView.JavaScriptBridge page =
				(LightServicePlayerFloatingWebView.JavaScriptBridge) web.getJavascriptInterface("PlayerJavaInterface");
		page.onPlayerReady();
		idle();
		return page;
	}

	/**
	 * Runs everything already due on the main looper.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls every 50 ms for up to 15 s, idling each time, then asserts once more so that a timeout
	 * fails the test.
	 */
	private void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(condition.call());
	}

	/**
	 * Counts window views that contain a WebView, so a second player window would show up.
	 */
	private int playerWindows() {
		int count = 0;
		for (View view : windowViews()) if (view.findViewById(R.id.webView) != null) count++;
		return count;
	}

	@Test
	public void playsTheListItIsSentAndRecordsHistory() {
		controller.bind();
		// Binding keeps the single player window made at create.
		assertEquals(1, playerWindows());
		playList(1);
		// The player page is loaded once as HTML data defining loadVideo; each video is then
		// started through a javascript: URL.
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("function loadVideo(id)"));
		assertEquals(View.VISIBLE, root.getVisibility());
		// Position 1 picks the second video, rockLive001.
		assertEquals("javascript:loadVideo(\"rockLive001\");", web.getLastLoadedUrl());
		assertEquals("Thunder Road Live", ((TextView) root.findViewById(R.id.tv_title_play)).getText().toString());
		assertTrue(new VideoRepository(context).exists("rockLive001"));
		// The playing video's history key is one below the history counter in preferences.
		assertEquals(1, new AppPreferences(context).getCountHistory() - new VideoRepository(context).findById("rockLive001").getHistoryKey());

		// A link tapped inside the page is not loaded there: the WebView keeps its last URL and a
		// VIEW intent for the link is started.
		web.getWebViewClient().shouldOverrideUrlLoading((WebView) root.findViewById(R.id.webView),
				"https://www.youtube.com/watch?v=rockLive001");
		assertEquals("javascript:loadVideo(\"rockLive001\");", web.getLastLoadedUrl());
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://www.youtube.com/watch?v=rockLive001", link.getDataString());
	}

	@Test
	public void controlsFollowThePageAndDriveIt() {
		LightServicePlayerFloatingWebView.JavaScriptBridge page = playList(0);
		page.onPlayerStateChanged(1);
		// 30 s of 200 s: the label shows 00:30 and the seek bar max is 200,000, so the bar works
		// in milliseconds.
		page.onCurrentTimeChanged(30, 200);
		idle();
		assertEquals("00:30", ((TextView) root.findViewById(R.id.tv_current_time_play)).getText().toString());
		SeekBar seekBar = (SeekBar) root.findViewById(R.id.seekbar_player);
		assertEquals(200000, seekBar.getMax());

		root.findViewById(R.id.bt_pause_play).performClick();
		assertEquals("javascript:pauseVideo();", web.getLastLoadedUrl());
		// 95,000 ms on the bar is sent to the page as seekTo(95), in whole seconds.
		seekBar.setProgress(95000);
		controller.get().onStopTrackingTouch(seekBar);
		assertEquals("javascript:seekTo(95)", web.getLastLoadedUrl());

		root.findViewById(R.id.bt_next_play).performClick();
		assertEquals("javascript:loadVideo(\"rockLive001\");", web.getLastLoadedUrl());
		// State 0 from the page moves to the next video; from the last of the two it wraps to
		// popSummer01.
		page.onPlayerStateChanged(0);
		idle();
		assertEquals("javascript:loadVideo(\"popSummer01\");", web.getLastLoadedUrl());
		root.findViewById(R.id.bt_back_play).performClick();
		// Back from the first video wraps to the last one.
		assertEquals("javascript:loadVideo(\"rockLive001\");", web.getLastLoadedUrl());
	}

	@Test
	public void notificationButtonsSendWhatTheServiceHandles() throws Exception {
		LightServicePlayerFloatingWebView.JavaScriptBridge page = playList(0);
		page.onPlayerStateChanged(1);
		idle();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// There are four actions; 1, 2 and 3 are tested here as pause, next and stop, and stop
		// also removes the notification.
		assertEquals(4, notification.actions.length);
		notification.actions[1].actionIntent.send();
		idle();
		assertEquals("javascript:pauseVideo();", web.getLastLoadedUrl());
		notification.actions[2].actionIntent.send();
		idle();
		assertEquals("javascript:loadVideo(\"rockLive001\");", web.getLastLoadedUrl());
		notification.actions[3].actionIntent.send();
		idle();
		assertEquals("javascript:stopVideo();", web.getLastLoadedUrl());
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}

	@Test
	public void draggingOntoTheDeleteTargetClosesThePlayer() {
		// LightServiceFloating is created alongside the player for this test and destroyed at its
		// end.
		ServiceController<LightServiceFloating> target = Robolectric.buildService(LightServiceFloating.class).create();
		playList(0);
		View deleteView = null;
		// The last window view that is not the player is taken as the delete target.
		for (View view : windowViews()) if (view != root) deleteView = view;
		View touch = root.findViewById(R.id.viewTouch);
		long t = SystemClock.uptimeMillis();
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idle();
		// Touching down on the player reveals the delete target.
		assertEquals(View.VISIBLE, deleteView.getVisibility());
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 5000, 0));
		idle();
		// Dragging far down, to y 5000, selects the target.
		assertTrue(deleteView.isSelected());
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 5000, 0));
		idle();
		assertEquals(View.GONE, deleteView.getVisibility());
		assertEquals("javascript:stopVideo();", web.getLastLoadedUrl());
		// Releasing over the selected target hides it, stops the video and makes the service stop
		// itself.
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		target.destroy();
	}

	@Test
	public void headsetUnplugClosesTheWindow() {
		playList(0);
		// The audio-becoming-noisy broadcast, which the platform sends when headphones are
		// unplugged, hides the window and stops the video.
		context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		idle();
		assertEquals(View.GONE, root.getVisibility());
		assertEquals("javascript:stopVideo();", web.getLastLoadedUrl());
	}

	@Test
	public void screenOffPausesAndWarns() {
		playList(0).onPlayerStateChanged(1);
		idle();
		// With the player in state 1, screen off pauses the video and shows a dialog.
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertEquals("javascript:pauseVideo();", web.getLastLoadedUrl());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void sleepTimerStopsThePlayer() throws Exception {
		AppPreferences settings = new AppPreferences(context);
		// A 1,500 ms timer is stored, then the start broadcast that SleepTimerDialog sends is
		// raised; the service must stop itself within the 15 s wait.
		settings.setTimeSleep(1500);
		settings.setSleepEnabled(true);
		playList(0);
		context.sendBroadcast(new Intent("action.floating.video.change.statusbar.timer.start"));
		idle();
		waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
	}

	@Test
	public void declinedSignInLetsSubscribeAskAgain() {
		playList(0);
		root.findViewById(R.id.btSubscribe).performClick();
		android.app.Dialog first = ShadowDialog.getLatestDialog();
		((android.support.v7.app.AlertDialog) first).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		root.findViewById(R.id.btSubscribe).performClick();
		assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void infoOfAnEarlierVideoDoesNotReplaceTheOnePickedSince() throws Exception {
		StandInServer second = StandInServer.start();
		final TextView channel = (TextView) root.findViewById(R.id.tvChannel);
		ListView related = (ListView) root.findViewById(R.id.listview);
		try {
			// The first server's monitor is held while the second video is picked from the related
			// list and its channel, Rock Music, arrives from the second server.
			synchronized (server) {
				playList(0);
				second.pointApp();
				related.performItemClick(null, 1, 1);
				waitFor(() -> "Rock Music".equals(channel.getText().toString()));
			}
			// The first video's details are still loading and arrive after the monitor is
			// released.
			final VideoEntity first = ((LightServicePlayerFloatingWebView.VideoListAdapter) related.getAdapter()).getItems().get(0);
			waitFor(() -> "Pop Music".equals(first.getDetailsChannelTitle()));
			// A short pause and an idle give any late reply time to reach the UI before checking
			// that the picked video and its channel still stand.
			Thread.sleep(300);
			idle();
			assertEquals("rockLive001", controller.get().getCurrentVideo().getVideoId());
			assertEquals("Rock Music", channel.getText().toString());
		} finally {
			second.stop();
		}
	}

	@Test
	public void infoAndCommentsComeFromTheServer() throws Exception {
		playList(0);
		final TextView channel = (TextView) root.findViewById(R.id.tvChannel);
		waitFor(() -> "Pop Music".equals(channel.getText().toString()));
		final ListView comments = (ListView) root.findViewById(R.id.lvComment);
		// The first page holds at least 25 comments, and loadMoreComments must add more.
		waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() >= 25);
		int firstPage = comments.getAdapter().getCount();
		controller.get().loadMoreComments();
		waitFor(() -> comments.getAdapter().getCount() > firstPage);

		// toggleFavorite on the playing video makes it a favorite in VideoRepository.
		controller.get().toggleFavorite();
		assertTrue(new VideoRepository(context).isFavorite("popSummer01"));
	}
}

/*
 * Runs the app's start path under Robolectric. StandInServer starts and the app is pointed at it,
 * then TouchAAMain is launched and polled until it starts another activity, and that intent opens
 * FloatMainActivityWebview. The test prints the five tab labels, marking the selected one, and the
 * genre names; apart from the waits it asserts nothing.
 */
package com.landanor.light;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.light.musicinfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import standin.StandInServer;
import unnamed.GenreItem;

/**
 * The start command (README): plays the host's part only. Starts the stand-in server, points the
 * app's settings at it, launches TouchAAMain, lets it open the main screen and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start();
		server.pointApp();
		// Robolectric reports the overlay permission as granted.
		ShadowSettings.setCanDrawOverlays(true);
		try {
			TouchAAMain launcher = Robolectric.buildActivity(TouchAAMain.class).setup().get();
			// The launcher's intent carries strVersionApp, which is printed with the activity
			// name.
			Intent next = waitForStartedActivity(launcher);
			System.out.println("TouchAAMain opened " + next.getComponent().getShortClassName()
					+ " (strVersionApp=" + next.getStringExtra("strVersionApp") + ")");

			FloatMainActivityWebview main = Robolectric.buildActivity(FloatMainActivityWebview.class, next)
					.setup().get();
			ListView genres = (ListView) main.findViewById(R.id.listview);
			// This may return with the list still empty, in which case the count printed is 0.
			waitUntil(genres);
			System.out.println("Main screen tabs:");
			int[] labels = {R.id.tv_tab_genre, R.id.tv_tab_search, R.id.tv_tab_playlist, R.id.tv_tab_favorite,
					R.id.tv_tab_account};
			for (int id : labels) {
				TextView label = (TextView) main.findViewById(id);
				System.out.println("  [" + (label.isSelected() ? "x" : " ") + "] " + label.getText());
			}
			System.out.println("Genre list (" + genres.getAdapter().getCount() + "):");
			for (int i = 0; i < genres.getAdapter().getCount(); i++) {
				System.out.println("  " + ((GenreItem) genres.getAdapter().getItem(i)).getName());
			}
		} finally {
			// The server is stopped even when a wait or a launch throws.
			server.stop();
		}
	}

	private static Intent waitForStartedActivity(TouchAAMain launcher) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			// Lets main-looper work posted by background threads run before checking.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(launcher).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		// 200 rounds of 50 ms give up after roughly ten seconds.
		throw new AssertionError("TouchAAMain opened nothing");
	}

	private static void waitUntil(ListView list) throws InterruptedException {
		// Stops on the first non-empty adapter, or silently after 200 rounds.
		for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}

/*
 * Posts and removes a single player notification under a fixed id, so each show call replaces the
 * previous notification instead of adding another. Its four action buttons are broadcast
 * PendingIntents limited to this app's package, and receivers elsewhere in the app act on those
 * actions. On Android O and later the constructor creates a low-importance channel, and show ties
 * the builder to it.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.landanor.light.VideoEntity;

/** The player's notification: the playing video with previous, play/pause, next and close buttons. */
public class NotificationHelper {
	/**
	 * show and cancel both use this id, so cancel removes whatever show last posted.
	 */
	public static final int NOTIFICATION_ID = 1001;
	private static final String CHANNEL_ID = "player";

	private final Context context;
	private final NotificationManager manager;

	public NotificationHelper(Context context) {
		this.context = context;
		this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26 (O); older versions build without a channel id below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Player", NotificationManager.IMPORTANCE_LOW));
		}
	}

	/** alert: the notification is raised again (ticker) instead of being updated silently. */
	public void show(VideoEntity video, boolean playing, boolean alert) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
		// The small icon shows play while playing and pause otherwise, the reverse of the middle
		// button, which offers the action the user can take next. setOngoing(playing) makes the
		// notification non-dismissable only while playing. setOnlyAlertOnce(!alert) keeps updates
		// silent unless alert is true.
		builder.setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
				.setContentTitle(video.getTitle())
				.setContentText(video.getChannelTitle())
				.setOngoing(playing)
				.setOnlyAlertOnce(!alert)
				.addAction(android.R.drawable.ic_media_previous, "Previous", broadcast(1, "intent.intentfilter.play.back.video"))
				.addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
						playing ? "Pause" : "Play", broadcast(2, "intent.intentfilter.notification.play.pause"))
				.addAction(android.R.drawable.ic_media_next, "Next", broadcast(3, "intent.intentfilter.play.next.video"))
				.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close", broadcast(4, "intent.intentfilter.notification.close"));
		// A ticker is set only for alerts, so silent refreshes of the same video don't flash the
		// title again.
		if (alert) builder.setTicker(video.getTitle());
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	public void cancel() {
		manager.cancel(NOTIFICATION_ID);
	}

	/**
	 * Each action gets its own request code (1 to 4), and FLAG_UPDATE_CURRENT reuses an existing
	 * PendingIntent for the same request. setPackage restricts delivery to this app.
	 */
	private PendingIntent broadcast(int requestCode, String action) {
		Intent intent = new Intent(action).setPackage(context.getPackageName());
		return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}

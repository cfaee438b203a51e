package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.landanor.light.VideoEntity;
import com.light.musicinfo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Small helpers shared by the screens and the player service.
 */
public class AppUtils {

	public static void setup(Activity activity) {
		// The volume keys then change media volume rather than ringer volume while this activity
		// is in front.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/** Window type for views and dialogs drawn over other apps. */
	public static int overlayWindowType() {
		// From API 26, overlays must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE is kept for older
		// releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		return WindowManager.LayoutParams.TYPE_PHONE;
	}

	/** Whether the user lets the screen follow the device's rotation. */
	public static boolean isAutoRotateOn(Context context) {
		// A missing setting reads as 0, so it counts as off.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	/**
	 * Registers a receiver of this app's own broadcasts, which other apps can't reach: not exported
	 * from API 33, and below it guarded by the app's signature permission (see the manifest).
	 */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// Context.RECEIVER_NOT_EXPORTED exists only from API 33.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter,
					context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network, which gives false.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** Has the player service play the list from the given position. */
	public static void playVideos(Context context, ArrayList<VideoEntity> videos, int position) {
		Intent intent = new Intent("intent.intentfilter.item.listview.clicked");
		// The whole list goes with the broadcast so the player can move on through it; position
		// indexes into it.
		intent.putParcelableArrayListExtra("ListPlay", videos);
		intent.putExtra("position", position);
		context.sendBroadcast(intent);
	}

	/** The menu of a video row: play the list from it, add it to playlists, favorite, share. */
	public static void showVideoMenu(final Context context, final ArrayList<VideoEntity> videos,
			final int position) {
		// position must be a valid index of videos.
		final VideoEntity video = videos.get(position);
		// The order must match the switch cases 0 to 4. "Cancel" is 5 and only dismisses. The
		// favorite label is fixed when the menu opens.
		CharSequence[] items = {"Play", "Add to Playlists", "Add to Youtube Account",
				new VideoRepository(context).isFavorite(video.getVideoId())
						? "Remove from Favorite" : "Add to Favorite", "Share", "Cancel"};
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(context, R.style.AppCompatAlertDialogStyle));
		builder.setTitle(PlaylistDialogs.shortenTitle(video.getTitle()));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					playVideos(context, videos, position);
					break;
				case 1:
					PlaylistDialogs.showAddToPlaylist(context, video);
					break;
				case 2:
					Intent intent = new Intent("action.fixbug.add.video.account");
					intent.putExtra("videoObject", video);
					context.sendBroadcast(intent);
					break;
				case 3:
					PlaylistDialogs.updateFavorite(context, video);
					break;
				case 4:
					shareVideo(context, video);
					break;
				}
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/** Offers the video's watch address to the apps that can send text. */
	public static void shareVideo(Context context, VideoEntity video) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, video.getTitle());
		send.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + video.getVideoId());
		Intent chooser = Intent.createChooser(send, "Share");
		// Needed because context may not be an activity.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	/** Turns a "yyyy-MM-dd..." date into "dd/MM/yyyy"; other text is returned as it is. */
	public static String formatDate(String date) {
		// Both null and empty give "".
		if (TextUtils.isEmpty(date)) {
			return "";
		}
		try {
			// Only the leading yyyy-MM-dd is parsed, and any time part after it is ignored.
			// Locale.US keeps the digits ASCII whatever the device language. The parse is lenient
			// by default, so an out-of-range month or day rolls over instead of returning the
			// input.
			return new SimpleDateFormat("dd/MM/yyyy", Locale.US)
					.format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	/** Sizes a list inside a scroll view to the full height of its rows. */
	public static void fixListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listView);
			// Each row is built afresh and measured unconstrained to get its natural height.
			row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += row.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers come only between rows: three rows of 100 px with 2 px dividers give 304. An
		// empty list gives 0.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** Height of a 16:9 player that fills the given width. */
	public static int getPlayerHeight(int screenWidth) {
		// Integer division rounds down: a width of 1080 gives 607.
		return screenWidth * 9 / 16;
	}

	public static int getStatusBarHeight(Context context) {
		// Looked up by name in the platform resources; 0 when the resource is absent.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** The channel id that a ChannelInfo subtitle holds, or null when it holds none. */
	public static String parseChannelId(String subtitle) {
		// Null, empty and whitespace-only give null; otherwise the whole trimmed subtitle is the
		// id.
		if (TextUtils.isEmpty(subtitle) || TextUtils.isEmpty(subtitle.trim())) {
			return null;
		}
		return subtitle.trim();
	}
}

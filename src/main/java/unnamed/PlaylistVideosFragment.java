/*
 * Shows the locally stored playlists in one ListView and, once a row is tapped or a view broadcast
 * arrives, swaps the same ListView over to that playlist's videos. collapse and expand each reload
 * from MyPlaylistStore, set the matching adapter and the empty-list text, and keep expanded and
 * playlistId in step. Clicks, back handling and the broadcast receiver use those two fields to
 * know which list is on screen. The receiver is registered in initViews and unregistered in
 * onDestroy.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.landanor.light.VideoEntity;
import com.light.musicinfo.R;

import java.util.ArrayList;

/**
 * My Playlists: the local playlists, and once one is expanded ("View Details"), its videos.
 */
public class PlaylistVideosFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Public so callers can tell which list is shown; it is true only between an expand and the
	 * next collapse.
	 */
	public boolean expanded = false;

	private MyPlaylistStore store;
	private MyPlaylistAdapter playlistAdapter;
	private VideoListAdapter videoAdapter;
	private ListView listView;
	private TextView titleText;
	private TextView emptyText;
	private Button backButton;
	/**
	 * Id of the playlist last expanded; the receiver reuses it to refresh the open playlist.
	 */
	private int playlistId;

	public static PlaylistVideosFragment newInstance() {
		return new PlaylistVideosFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_youtube_video;
	}

	@Override
	protected void initViews(View rootView) {
		store = new MyPlaylistStore(DatabaseManager.getInstance(context));
		// Rows are read from the local store synchronously, so the layout's progress bar is hidden
		// at once.
		rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
		listView = (ListView) rootView.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		titleText = (TextView) rootView.findViewById(R.id.tv_name);
		emptyText = (TextView) rootView.findViewById(R.id.tv_nodata);
		backButton = (Button) rootView.findViewById(R.id.bt_back_playlist);
		backButton.setOnClickListener(this);
		// Both adapters are made once with empty lists; collapse and expand only refill them and
		// swap which one the ListView uses.
		playlistAdapter = new MyPlaylistAdapter(context, new ArrayList<PlaylistEntry>());
		videoAdapter = new VideoListAdapter(context, new ArrayList<VideoEntity>());
		registerReceiver();
		collapse();
	}

	/** Back to the list of playlists. */
	public void collapse() {
		expanded = false;
		titleText.setText("My Playlists");
		backButton.setVisibility(View.GONE);
		playlistAdapter.setPlaylists(store.getPlaylists());
		listView.setAdapter(playlistAdapter);
		// An empty string hides the message whenever at least one playlist exists.
		emptyText.setText(playlistAdapter.getCount() > 0 ? "" : "No playlist");
	}

	public void expand(int playlistId, String name) {
		expanded = true;
		this.playlistId = playlistId;
		titleText.setText(name);
		backButton.setVisibility(View.VISIBLE);
		videoAdapter.setVideos(store.getVideos(playlistId));
		listView.setAdapter(videoAdapter);
		emptyText.setText(videoAdapter.getCount() > 0 ? "" : "No video");
	}

	/** Returns false when back only collapsed an expanded playlist. */
	public boolean handleBack() {
		if (expanded) {
			collapse();
			// false tells the caller the key was used up here; true means nothing was expanded and
			// the caller should handle back itself.
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.bt_back_playlist) {
			collapse();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (expanded) {
			// In the expanded state each row is a video, so the position indexes videoAdapter's
			// current list.
			AppUtils.playVideos(context, videoAdapter.getVideos(), position);
		} else {
			// Collapsed rows are playlists in the order getPlaylists returned them, so the same
			// position picks the entry to open.
			PlaylistEntry playlist = playlistAdapter.getPlaylists().get(position);
			expand(playlist.getId(), playlist.getTitle());
		}
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.intentfilter.view.video.channelplaylist");
		filter.addAction("intent.intentfilter.add.playlist");
		filter.addAction("intent.intentfilter.remove.playlist");
		filter.addAction(PlaylistDialogs.ACTION_RENAME_PLAYLIST);
		AppUtils.registerAppReceiver(context, receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("intent.intentfilter.view.video.channelplaylist".equals(intent.getAction())) {
				// A missing id extra falls back to 0.
				expand(intent.getIntExtra("myPlaylistId", 0), intent.getStringExtra("playlistName"));
			} else if (expanded && !"intent.intentfilter.remove.playlist".equals(intent.getAction())) {
				// Add and rename events while a playlist is open reload that playlist's videos and
				// keep the title already shown.
				expand(playlistId, titleText.getText().toString());
			} else {
				// A removal, or any event while collapsed, returns to the playlist list, reloaded
				// from the store so added, renamed or deleted playlists show up.
				collapse();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws for a receiver that is not registered; the exception is
			// printed instead of failing the destroy.
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

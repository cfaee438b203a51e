/*
 * Lists the playlists of one channel. initViews fetches the first page with
 * SearchApi.channelPlaylists on a LoadTask, and scrolling to the end fetches further pages with
 * channelPlaylistsNextPage. That call takes no channel, so it relies on the same repository object
 * that ran the first query. A tap, or a broadcast carrying a position, opens that playlist in a
 * ChannelVideosFragment added over the parent fragment's container. The receiver is registered
 * when the view is built and unregistered in onDestroyView, so the two calls must stay paired.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.light.musicinfo.R;

import java.util.ArrayList;

/**
 * The playlists of the channel whose id is in the ChannelInfo's subtitle, with paging on scroll.
 * "View Details" (or a tap) opens that playlist's videos over the channel screen.
 */
public class ChannelPlaylistsFragment extends BaseFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private ChannelInfo channelInfo;
	private SearchApi repository;
	private ChannelPlaylistOfChannelAdapter adapter;
	private ArrayList<ChannelInfo> playlists = new ArrayList<ChannelInfo>();
	private ListView listView;
	private ProgressBar progressBar;
	private TextView emptyText;
	private LinearLayout loadMoreLayout;
	private LoadTask loadTask;
	private boolean atBottom;
	private boolean loading;
	private boolean loaded;

	/** Used when the system re-creates this tab: initViews takes the channel from the arguments. */
	public ChannelPlaylistsFragment() {
	}

	/**
	 * The channel also goes into the arguments, because the system re-creates fragments through
	 * the empty constructor, which leaves channelInfo null.
	 */
	public ChannelPlaylistsFragment(ChannelInfo channelInfo) {
		this.channelInfo = channelInfo;
		keepChannel(channelInfo);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_channel_list;
	}

	@Override
	protected void initViews(View rootView) {
		// A re-created fragment has no channelInfo yet and reads it back from the arguments.
		if (channelInfo == null) channelInfo = keptChannel();
		repository = new SearchApi(context);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		emptyText = (TextView) rootView.findViewById(R.id.tv_nodata);
		loadMoreLayout = (LinearLayout) rootView.findViewById(R.id.layout_load_more_result);
		listView = (ListView) rootView.findViewById(R.id.listview);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		adapter = new ChannelPlaylistOfChannelAdapter(context, playlists);
		listView.setAdapter(adapter);
		context.registerReceiver(receiver,
				new IntentFilter("intent.intentfilter.view.video.playlistofchannel.search"));

		loaded = false;
		loadTask = new LoadTask(context) {
			@Override
			protected void load() {
				// The channel id is the trimmed subtitle; a blank subtitle gives a null id.
				playlists = repository.channelPlaylists(AppUtils.parseChannelId(channelInfo.getSubtitle()),
						ApiKeyHelper.getApiKey(context));
			}

			@Override
			protected void onLoaded() {
				super.onLoaded();
				progressBar.setVisibility(View.GONE);
				adapter.setPlaylists(playlists);
				emptyText.setText(playlists.isEmpty() ? "No result" : "");
				loaded = true;
			}
		};
		loadTask.start();
	}

	private void loadMore() {
		// Stops once the adapter holds as many rows as the reported total; with a total of 50 and
		// 50 rows shown, no request is made.
		if (repository.getTotalSearchResults() <= adapter.getCount()) {
			return;
		}
		loading = true;
		loadMoreLayout.setVisibility(View.VISIBLE);
		loadTask = new LoadTask(context) {
			ArrayList<ChannelInfo> morePlaylists = new ArrayList<ChannelInfo>();

			@Override
			protected void load() {
				morePlaylists = repository.channelPlaylistsNextPage(ApiKeyHelper.getApiKey(context));
			}

			@Override
			protected void onLoaded() {
				super.onLoaded();
				loadMoreLayout.setVisibility(View.GONE);
				adapter.addPlaylists(morePlaylists);
				loading = false;
			}
		};
		loadTask.start();
	}

	private void openPlaylist(int position) {
		// getParentFragment().getId() is the container the parent sits in, so the videos screen
		// covers the whole channel screen and back returns to it.
		new FragmentSwitcher(getActivity(), getParentFragment().getId())
				.switchTo(new ChannelVideosFragment(adapter.getPlaylist(position)), true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		atBottom = firstVisibleItem + visibleItemCount == totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// loaded keeps paging from starting before the first page arrives. Until then the list is
		// empty, and atBottom is already true because 0 + 0 == 0.
		if (atBottom && scrollState == SCROLL_STATE_IDLE && !loading && loaded) {
			loadMore();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		openPlaylist(position);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			openPlaylist(intent.getIntExtra("position", 0));
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		context.unregisterReceiver(receiver);
	}
}

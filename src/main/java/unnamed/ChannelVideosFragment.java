/*
 * Lists the videos of one playlist, whose id is the ChannelInfo's channelId. initViews fetches the
 * first page with SearchApi.playlistVideos on a LoadTask, and scrolling to the end fetches more
 * with playlistVideosNextPage. That call takes no playlist id, so it relies on the same repository
 * that ran the first query. The channel survives re-creation through keepChannel and keptChannel.
 * A tap opens the video menu over the adapter's current list.
 */
package unnamed;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.light.musicinfo.R;
import com.landanor.light.VideoEntity;

import java.util.ArrayList;

/**
 * The videos of the ChannelInfo's channelId playlist (a channel's uploads or a playlist), with
 * paging on scroll. A tap opens the video menu.
 */
public class ChannelVideosFragment extends BaseFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private ChannelInfo channelInfo;
	private SearchApi repository;
	private VideoListAdapter adapter;
	private ArrayList<VideoEntity> videos = new ArrayList<VideoEntity>();
	private ListView listView;
	private ProgressBar progressBar;
	private TextView emptyText;
	private LinearLayout loadMoreLayout;
	private LoadTask loadTask;
	private boolean atBottom;
	private boolean loading;
	private boolean loaded;

	/** Used when the system re-creates this tab: initViews takes the channel from the arguments. */
	public ChannelVideosFragment() {
	}

	public ChannelVideosFragment(ChannelInfo channelInfo) {
		this.channelInfo = channelInfo;
		// Stored in the arguments too, because a fragment the system re-creates comes back through
		// the empty constructor with channelInfo null.
		keepChannel(channelInfo);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_channel_list;
	}

	@Override
	protected void initViews(View rootView) {
		if (channelInfo == null) channelInfo = keptChannel();
		repository = new SearchApi(context);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		emptyText = (TextView) rootView.findViewById(R.id.tv_nodata);
		loadMoreLayout = (LinearLayout) rootView.findViewById(R.id.layout_load_more_result);
		listView = (ListView) rootView.findViewById(R.id.listview);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		adapter = new VideoListAdapter(context, videos);
		listView.setAdapter(adapter);

		loaded = false;
		loadTask = new LoadTask(context) {
			@Override
			protected void load() {
				videos = repository.playlistVideos(channelInfo.getChannelId(),
						ApiKeyHelper.getApiKey(context));
			}

			@Override
			protected void onLoaded() {
				super.onLoaded();
				progressBar.setVisibility(View.GONE);
				adapter.setVideos(videos);
				emptyText.setText(videos.isEmpty() ? "No result" : "");
				loaded = true;
			}
		};
		loadTask.start();
	}

	private void loadMore() {
		// Paging ends once the adapter holds the reported total; with a total of 37 and 37 rows
		// shown, nothing is fetched.
		if (repository.getTotalPlaylistResults() <= adapter.getCount()) {
			return;
		}
		loading = true;
		loadMoreLayout.setVisibility(View.VISIBLE);
		loadTask = new LoadTask(context) {
			ArrayList<VideoEntity> moreVideos = new ArrayList<VideoEntity>();

			@Override
			protected void load() {
				moreVideos = repository.playlistVideosNextPage(ApiKeyHelper.getApiKey(context));
			}

			@Override
			protected void onLoaded() {
				super.onLoaded();
				loadMoreLayout.setVisibility(View.GONE);
				adapter.addVideos(moreVideos);
				// loading is cleared only after the rows are added, so a scroll that ends during
				// the fetch cannot start a second one.
				loading = false;
			}
		};
		loadTask.start();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		atBottom = firstVisibleItem + visibleItemCount == totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// loaded blocks paging until the first page is in. Before that the list is empty, and
		// atBottom is already true because 0 + 0 == 0.
		if (atBottom && scrollState == SCROLL_STATE_IDLE && !loading && loaded) {
			loadMore();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		AppUtils.showVideoMenu(context, adapter.getVideos(), position);
	}
}

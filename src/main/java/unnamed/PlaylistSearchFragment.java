/*
 * Runs a keyword search on a background LoadTask, shows the rows through the adapter, and loads
 * further pages when the list rests scrolled to its end. A search stores its keyword, clears the
 * list, cancels any running task and starts a new one. Its onLoaded fills the list, reports to
 * listener and sets loaded, which enables paging. A tap, or the options broadcast carrying a
 * position, puts ChannelVideosFragment into this screen's container through fragmentSwitcher.
 * Subclasses change the container, broadcast action, adapter, search calls, show and open through
 * the protected hooks.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.light.musicinfo.R;
import com.landanor.light.widget.SegmentedRadioGroup;

import java.util.ArrayList;

/**
 * Playlist search results with three sort orders (relevance, title, date) and paging on scroll.
 * "View Details" (or a tap) opens the playlist's videos over the results. ChannelSearchFragment
 * is the same screen over channels.
 */
public class PlaylistSearchFragment extends BaseFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		RadioGroup.OnCheckedChangeListener {

	protected SearchApi repository;
	protected BaseAdapter adapter;
	private ArrayList<ChannelInfo> results = new ArrayList<ChannelInfo>();
	private ListView listView;
	private ProgressBar progressBar;
	private TextView emptyText;
	private LinearLayout loadMoreLayout;
	protected FragmentSwitcher fragmentSwitcher;
	/**
	 * Must be set through setListener before a search finishes, because onLoaded calls it without
	 * a null check.
	 */
	ResultListener listener;
	/**
	 * The latest search or load-more task; a new search cancels it first.
	 */
	LoadTask loadTask;
	private String query = "";
	protected int sortOrder = 0;
	/**
	 * atBottom comes from onScroll, loading is true while a next page is fetched, and loaded
	 * becomes true after the first search finishes.
	 */
	private boolean atBottom;
	private boolean loading;
	private boolean loaded;

	public static PlaylistSearchFragment newInstance() {
		return new PlaylistSearchFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_playlist_search;
	}

	@Override
	protected void initViews(View rootView) {
		// One SearchApi serves find, findMore and the total count. findMore takes no keyword, so
		// the next page continues the last search made through this instance.
		repository = new SearchApi(context);
		fragmentSwitcher = new FragmentSwitcher(getActivity(), getContainerId());
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		emptyText = (TextView) rootView.findViewById(R.id.tv_nodata);
		loadMoreLayout = (LinearLayout) rootView.findViewById(R.id.layout_load_more_result);
		listView = (ListView) rootView.findViewById(R.id.listview);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		adapter = createAdapter();
		listView.setAdapter(adapter);
		((SegmentedRadioGroup) rootView.findViewById(R.id.segment_text)).setOnCheckedChangeListener(this);
		// Registered here and unregistered in onDestroyView, so the receiver lives as long as this
		// view.
		context.registerReceiver(receiver, new IntentFilter(getDetailsAction()));
	}

	protected int getContainerId() {
		return R.id.rootPlaylistSearch;
	}

	protected String getDetailsAction() {
		return "intent.intentfilter.view.video.playlist.search";
	}

	protected BaseAdapter createAdapter() {
		return new ChannelPlaylistAdapter(context, new ArrayList<ChannelInfo>());
	}

	protected ArrayList<ChannelInfo> find(String keyword) {
		return repository.searchPlaylists(keyword, ApiKeyHelper.getApiKey(context), sortOrder);
	}

	protected ArrayList<ChannelInfo> findMore() {
		return repository.searchPlaylistsNextPage(ApiKeyHelper.getApiKey(context), sortOrder);
	}

	/** Shows the results, or adds them to those shown. */
	protected void show(ArrayList<ChannelInfo> items, boolean more) {
		if (more) {
			((ChannelPlaylistAdapter) adapter).addPlaylists(items);
		} else {
			((ChannelPlaylistAdapter) adapter).setPlaylists(items);
		}
	}

	protected void open(int position) {
		fragmentSwitcher.switchTo(new ChannelVideosFragment(((ChannelPlaylistAdapter) adapter).getPlaylist(position)), true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		// Radio ids map to sort codes: view count gives 1, published gives 2 and anything else 0.
		// The current query is then searched again in the new order.
		sortOrder = id == R.id.rb_view_count ? 1 : id == R.id.rb_published ? 2 : 0;
		search(query);
	}

	public void setQuery(String query) {
		// Hides any load-more footer left from an earlier page before the fresh search.
		loadMoreLayout.setVisibility(View.GONE);
		search(query);
	}

	private void search(final String keyword) {
		query = keyword;
		// The keyword is stored even when empty, so a later sort change reuses it; an empty
		// keyword or a detached fragment skips the request.
		if (TextUtils.isEmpty(keyword) || getActivity() == null) {
			return;
		}
		// Clears the rows at once so old results don't show while new ones load.
		show(new ArrayList<ChannelInfo>(), false);
		progressBar.setVisibility(View.VISIBLE);
		emptyText.setText("");
		if (loadTask != null) {
			loadTask.cancel();
		}
		loadTask = new LoadTask(context) {
			@Override
			protected void load() {
				// Runs off the UI thread and writes the results field, which onLoaded then reads
				// on the UI thread.
				results = find(keyword);
			}

			@Override
			protected void onLoaded() {
				super.onLoaded();
				progressBar.setVisibility(View.GONE);
				listener.onSearchDone(true);
				show(results, false);
				emptyText.setText(results.isEmpty() ? "No result" : "");
				// loaded enables scroll paging; loading is cleared as well, since a search may
				// have replaced a running load-more.
				loading = false;
				loaded = true;
			}
		};
		loadTask.start();
	}

	private void loadMore() {
		// Stops when every reported result is already shown or fewer than 20 rows are shown. For
		// example, with 20 rows shown and 57 in total a page is requested, and with 15 rows none
		// is.
		if (repository.getTotalSearchResults() <= adapter.getCount() || 20L > adapter.getCount()) {
			return;
		}
		// Blocks another load-more until this task's onLoaded clears it.
		loading = true;
		loadMoreLayout.setVisibility(View.VISIBLE);
		loadTask = new LoadTask(context) {
			// Each task holds its own page, so the first search's results field is left alone.
			ArrayList<ChannelInfo> more = new ArrayList<ChannelInfo>();

			@Override
			protected void load() {
				more = findMore();
			}

			@Override
			protected void onLoaded() {
				super.onLoaded();
				loading = false;
				loadMoreLayout.setVisibility(View.GONE);
				show(more, true);
			}
		};
		loadTask.start();
	}

	/**
	 * Back key: false when it closed a screen opened over the results.
	 */
	public boolean handleBack() {
		// With entries on the back stack the top screen is popped and false returned; true means
		// nothing over the results was open.
		if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
			fragmentSwitcher.goBack();
			return false;
		}
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last row is visible; for example, rows 10 to 19 of 20 visible gives 10 +
		// 10 == 20.
		atBottom = firstVisibleItem + visibleItemCount == totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging starts only when scrolling stops at the bottom, no page is loading, and a first
		// search has finished.
		if (atBottom && scrollState == SCROLL_STATE_IDLE && !loading && loaded) {
			loadMore();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		open(position);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// The position comes from the row options dialog; 0 is used if the extra is missing.
			open(intent.getIntExtra("position", 0));
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with registerReceiver in initViews.
		context.unregisterReceiver(receiver);
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}
}

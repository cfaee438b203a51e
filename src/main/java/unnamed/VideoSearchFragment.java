/*
 * Searches videos through SearchApi with the current query, an API key from AppPreferences and a
 * sort order picked in a segmented radio group. Results fill a VideoListAdapter, and more pages
 * are appended when a scroll stops at the bottom of the list. Each search or page runs on a
 * LoadTask; starting one cancels the previous one. The loading and loaded flags keep paging from
 * starting before the first results arrive or while a page is pending. setListener must be called
 * before a search finishes, since onLoaded reports every result to the listener.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.light.musicinfo.R;
import com.landanor.light.VideoEntity;
import com.landanor.light.widget.SegmentedRadioGroup;

import java.util.ArrayList;

public class VideoSearchFragment extends BaseFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		RadioGroup.OnCheckedChangeListener {

	private AppPreferences prefs;

	private TextView emptyText;
	/**
	 * Replaced by a new list on each search, then by the repository's result.
	 */
	public ArrayList<VideoEntity> videos;
	private VideoListAdapter adapter;
	private SearchApi repository;
	private ListView listView;
	private LinearLayout loadMoreLayout;
	private ProgressBar progressBar;
	/**
	 * Called from every finished search, so it has to be set before the first query.
	 */
	ResultListener listener;
	LoadTask loadTask;
	private SegmentedRadioGroup sortGroup;

	/**
	 * Empty by default, so the search in initViews starts nothing until setQuery supplies a
	 * keyword.
	 */
	private String query;
	/**
	 * 0 is relevance, 1 is view count and 2 is published order; the value goes straight to
	 * SearchApi.
	 */
	private int sortOrder;
	private boolean atBottom;
	private boolean loading;
	/**
	 * Stays false until the first search finishes, so scrolling can't page an empty result.
	 */
	private boolean loaded;

	public VideoSearchFragment() {
		query = "";
		sortOrder = 0;
		atBottom = false;
		loading = false;
		loaded = false;
	}

	@Override
	protected void initViews(View rootView) {
		repository = new SearchApi(context);
		prefs = new AppPreferences(context);

		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);

		listView = (ListView) rootView.findViewById(R.id.listview);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);

		emptyText = (TextView) rootView.findViewById(R.id.tv_nodata);
		emptyText.setText("No result");

		loadMoreLayout = (LinearLayout) rootView
				.findViewById(R.id.layout_load_more_result);
		loadMoreLayout.setVisibility(View.GONE);

		sortGroup = (SegmentedRadioGroup) rootView
				.findViewById(R.id.segment_text);
		sortGroup.setOnCheckedChangeListener(this);

		videos = new ArrayList<VideoEntity>();
		adapter = new VideoListAdapter(getActivity(), videos);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		registerReceiver();
		// Re-checks the button matching sortOrder, so a rebuilt view shows the order already in
		// use.
		restoreSortChecked();
		search(query);
	}

	@Override
	public void onCheckedChanged(RadioGroup sortGr, int id) {
		// Each option records its order and searches again only when a query exists; with an empty
		// query the choice is kept for the next search.
		if (sortGr == sortGroup) {
			if (id == R.id.rb_relevance) {
				sortOrder = 0;
				if (!TextUtils.isEmpty(query)) {
					search(query);
				}
			} else if (id == R.id.rb_view_count) {
				sortOrder = 1;
				if (!TextUtils.isEmpty(query)) {
					search(query);
				}
			} else if (id == R.id.rb_published) {
				sortOrder = 2;
				if (!TextUtils.isEmpty(query)) {
					search(query);
				}
			}
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.new_video_search_fragment;
	}

	public static VideoSearchFragment newInstance() {
		return new VideoSearchFragment();
	}

	/**
	 * Uses loadMoreLayout, so it is only valid after initViews has run.
	 */
	public void setQuery(String query) {
		this.query = query;
		loadMoreLayout.setVisibility(View.GONE);
		if (!this.query.equals("")) {
			search(query);
		}
	}

	private void search(final String keyword) {
		// Stored even when the search is skipped, so a later sort change can reuse it.
		query = keyword;
		if (TextUtils.isEmpty(keyword) || getActivity() == null) {
			return;
		}
		// Handing the adapter a new empty list clears the old results at once while the search
		// runs.
		videos = new ArrayList<VideoEntity>();
		adapter.setVideos(videos);
		loadMoreLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		emptyText.setText("");
		if (loadTask != null) {
			loadTask.cancel();
		}

		loadTask = new LoadTask(context) {
			@Override
			protected void load() {
				videos = repository.searchVideos(keyword,
						prefs.getYoutubeApiKey(), sortOrder);
			}

			@Override
			protected void onLoaded() {
				super.onLoaded();
				progressBar.setVisibility(View.GONE);
				listener.onSearchDone(true);
				// With no results the adapter keeps the empty list set above and only the "No
				// result" text changes.
				if (videos.size() > 0) {
					adapter.setVideos(videos);
				} else {
					emptyText.setText("No result");
				}

				loading = false;
				loaded = true;
			}
		};
		loadTask.start();
	}

	private void loadMore() {

		if (repository == null) {
			return;
		}
		// Stops when every result is shown or fewer than 20 are, e.g. total 57 with 40 shown pages
		// on, while 57 or 15 shown stops.
		if (repository.getTotalSearchResults() <= adapter.getCount()
				|| 20L > adapter.getCount()) {
			return;
		}

		listView.post(new Runnable() {

			@Override
			public void run() {
				listView.smoothScrollToPosition(adapter.getCount());
			}
		});

		loadMoreLayout.setVisibility(View.VISIBLE);
		if (loadTask != null) {
			loadTask.cancel();
		}
		// Set before start(), so a second scroll event can't pass the guard while this page loads.
		loading = true;
		loadTask = new LoadTask(context) {
			ArrayList<VideoEntity> moreVideos = new ArrayList<VideoEntity>();

			@Override
			protected void load() {
				loading = true;
				moreVideos = repository.searchVideosNextPage(
						prefs.getYoutubeApiKey(), sortOrder);
			}

			@Override
			protected void onLoaded() {
				super.onLoaded();

				loading = false;
				loaded = true;
				loadMoreLayout.setVisibility(View.GONE);
				// New results are appended after the rows already shown, not swapped in.
				adapter.addVideos(moreVideos);
			}
		};
		loadTask.start();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			atBottom = true;
		} else {
			atBottom = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// loading blocks a second page while one is pending; loaded blocks paging before the first
		// search finishes.
		if (atBottom && scrollState == SCROLL_STATE_IDLE && !loading && loaded) {
			loadMore();
		}
	}

	private void restoreSortChecked() {
		if (sortOrder == 0) {
			sortGroup.check(R.id.rb_relevance);
		} else if (sortOrder == 1) {
			sortGroup.check(R.id.rb_view_count);
		} else if (sortOrder == 2) {
			sortGroup.check(R.id.rb_published);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// The whole list goes along with the position, so the menu can act on neighboring videos
		// too.
		AppUtils.showVideoMenu(context, adapter.getVideos(), position);
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("intent.intentfilter.add.bookmark");
		AppUtils.registerAppReceiver(getActivity(), receiver, intentFilter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("intent.intentfilter.add.bookmark".equals(action)) {

			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(receiver);
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}
}

/*
 * Shows one named video list of the account, fetched page by page through
 * PlaylistCallback.fetchAccountVideos on a LoadTask. loadPlaylist records the title and page and,
 * once the views exist, starts the fetch; page 0 replaces the adapter's list and later pages are
 * appended to it. Scrolling to the bottom and stopping asks for page + 1, and the loading flag
 * keeps a second request from starting while one is still out.
 */
package unnamed;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landanor.light.VideoEntity;
import com.light.musicinfo.R;

import java.util.ArrayList;

/**
 * One of the signed-in account's video lists (What To Watch, Uploaded, Liked Videos), paged on
 * scroll; a row opens the video menu.
 */
public class AccountVideosFragment extends BaseFragment implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private PlaylistCallback account;
	private VideoListAdapter adapter;
	private ListView listView;
	private ProgressBar progressBar;
	private LinearLayout loadMoreLayout;
	private TextView titleText;
	private TextView emptyText;
	private LoadTask loadTask;
	private String title;
	private int page;
	private boolean atBottom;
	private boolean loading;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_youtube_video;
	}

	@Override
	protected void initViews(View rootView) {
		account = new PlaylistCallback(context);
		adapter = new VideoListAdapter(context, new ArrayList<VideoEntity>());
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		loadMoreLayout = (LinearLayout) rootView.findViewById(R.id.layout_load_more_result);
		loadMoreLayout.setVisibility(View.GONE);
		titleText = (TextView) rootView.findViewById(R.id.tv_name);
		emptyText = (TextView) rootView.findViewById(R.id.tv_nodata);
		emptyText.setText("");
		listView = (ListView) rootView.findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		rootView.findViewById(R.id.bt_back_playlist).setOnClickListener(this);
		// loadPlaylist may be called before the views exist; it then only stores title and page,
		// and this call replays that request.
		if (title != null) {
			loadPlaylist(title, page);
		}
	}

	/** Page 0 shows the list from its start; a later page is appended. */
	public void loadPlaylist(final String title, final int page) {
		this.title = title;
		this.page = page;
		if (adapter == null) {
			return;
		}
		titleText.setText(title);
		if (loadTask != null) {
			loadTask.cancel();
		}
		loading = true;
		(page == 0 ? progressBar : loadMoreLayout).setVisibility(View.VISIBLE);
		loadTask = new LoadTask(context) {
			ArrayList<VideoEntity> videos;

			@Override
			protected void load() {
				videos = account.fetchAccountVideos(title, page);
			}

			@Override
			protected void onLoaded() {
				progressBar.setVisibility(View.GONE);
				loadMoreLayout.setVisibility(View.GONE);
				if (page == 0) {
					adapter.setVideos(videos);
				} else {
					adapter.addVideos(videos);
				}
				emptyText.setText(adapter.getCount() > 0 ? "" : "No result");
				// An empty page leaves loading true, so the scroll handler asks for no further
				// pages. For example, if page 3 returns nothing, the list ends with page 2's rows.
				loading = videos.isEmpty();
			}
		};
		loadTask.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppUtils.showVideoMenu(context, adapter.getVideos(), position);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The totalItemCount guard keeps an empty list, where 0 + 0 == 0, from counting as
		// scrolled to the bottom.
		atBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: after page 0 has loaded, the user scrolls to the last row and lifts. The list
		// goes idle and page 1 is requested.
		if (atBottom && scrollState == SCROLL_STATE_IDLE && !loading) {
			loadPlaylist(title, page + 1);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.bt_back_playlist) {
			getFragmentManager().popBackStack();
		}
	}
}

/*
 * Shows either the favorite videos or the watch history in one ListView, chosen by a RadioGroup.
 * reload reads the chosen list from VideoRepository each time, swaps in its adapter and sets the
 * empty text. A checked change also broadcasts the new tab name, and a receiver registered in
 * initViews reloads on bookmark and history broadcasts.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.landanor.light.VideoEntity;
import com.light.musicinfo.R;

import java.util.ArrayList;

/**
 * The Favorite tab: the favorite videos or the watch history, reloaded when either changes.
 */
public class VideoTabsFragment extends BaseFragment implements
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	private VideoRepository repository;
	private VideoFavoriteAdapter favoriteAdapter;
	private VideoHistoryAdapter historyAdapter;
	private ListView listView;
	private TextView emptyText;
	/**
	 * false, the default, starts on favorites.
	 */
	private boolean showHistory = false;

	public static VideoTabsFragment newInstance() {
		return new VideoTabsFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_video_tabs;
	}

	@Override
	protected void initViews(View rootView) {
		repository = new VideoRepository(context);
		favoriteAdapter = new VideoFavoriteAdapter(context, new ArrayList<VideoEntity>());
		historyAdapter = new VideoHistoryAdapter(context, new ArrayList<VideoEntity>());
		listView = (ListView) rootView.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		emptyText = (TextView) rootView.findViewById(R.id.tv_nodata);
		((RadioGroup) rootView.findViewById(R.id.rg_video_tabs)).setOnCheckedChangeListener(this);
		registerReceiver();
		reload();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked id other than rb_history selects favorites.
		showHistory = checkedId == R.id.rb_history;
		reload();
		// The main screen's tab label follows this name: switching to history makes it read
		// History.
		Intent intent = new Intent("intent.intentfilter.rename.tabs");
		intent.putExtra("name", showHistory ? "History" : "Favorite");
		context.sendBroadcast(intent);
	}

	public void reload() {
		if (showHistory) {
			historyAdapter.setVideos(repository.getHistory());
			listView.setAdapter(historyAdapter);
		} else {
			favoriteAdapter.setVideos(repository.getFavorites());
			listView.setAdapter(favoriteAdapter);
		}
		// getAdapter returns the adapter just set, so the message matches the list on screen.
		emptyText.setText(listView.getAdapter().getCount() > 0 ? "" : "No video");
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The position indexes whichever list is showing, chosen by the same flag reload used.
		AppUtils.playVideos(context, showHistory ? historyAdapter.getVideos() : favoriteAdapter.getVideos(), position);
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.intentfilter.add.bookmark");
		filter.addAction("intent.intentfilter.remove.bookmark");
		filter.addAction("intent.intentfilter.refresh.history");
		AppUtils.registerAppReceiver(context, receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every listened action reloads the mode on screen, whichever list the event touched.
			reload();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws for a receiver that is not registered; that exception is
			// printed, not rethrown.
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

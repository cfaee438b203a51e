/*
 * Lists the signed-in user's channel subscriptions, fetched through PlaylistCallback on a
 * BackgroundTask, and appends further pages when a scroll stops at the bottom. Tapping a row opens
 * ChannelDetailsFragment in the account container, and handleBack pops it again. Broadcasts reload
 * the list, open edit or delete dialogs for a row, or unsubscribe a channel. Each new load or
 * unsubscribe cancels the task held in loadTask, so one task runs at a time. The ready, loaded,
 * atBottom and clickLocked flags gate when loads and clicks are accepted.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.light.musicinfo.R;

import java.util.ArrayList;

public class PlaylistFragment extends BaseFragment implements
		android.view.View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	private PlaylistAdapter playlistAdapter;
	/**
	 * Created once in initViews and kept if the view is rebuilt, so paging state held by the
	 * repository survives.
	 */
	private PlaylistCallback playlistRepository;
	/**
	 * The single task slot shared by reload, paging and unsubscribe; starting one cancels the one
	 * before.
	 */
	private BackgroundTask loadTask;

	private TextView emptyText;
	private ListView listView;
	private ProgressBar progressBar;
	private Button backButton;
	private TextView titleText;

	private ArrayList<ChannelInfo> subscriptions;
	private LinearLayout loadMoreLayout;
	private ChannelDetailsFragment detailFragment;
	private FragmentSwitcher fragmentSwitcher;

	/**
	 * Set at the end of initViews; reloadSubscriptions and loadMore return early before the views
	 * exist.
	 */
	private boolean ready;
	private boolean clickLocked;
	private boolean atBottom;
	/**
	 * Cleared when a page request begins and set when a load finishes; onScrollStateChanged pages
	 * only while it is true.
	 */
	private boolean loaded;

	public PlaylistFragment() {
		ready = false;
		clickLocked = false;
		atBottom = false;
		loaded = false;
	}

	@Override
	protected void initViews(View rootView) {
		fragmentSwitcher = new FragmentSwitcher(getActivity(),
				R.id.rootAccountFragment);
		playlistAdapter = new PlaylistAdapter(context);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		loadMoreLayout = (LinearLayout) rootView
				.findViewById(R.id.layout_load_more_result);
		loadMoreLayout.setVisibility(View.GONE);
		listView = (ListView) rootView.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setAdapter(playlistAdapter);
		titleText = (TextView) rootView.findViewById(R.id.tv_name);
		emptyText = (TextView) rootView.findViewById(R.id.tv_nodata);
		emptyText.setText("");
		backButton = (Button) rootView.findViewById(R.id.bt_back_playlist);
		backButton.setOnClickListener(this);
		if (playlistRepository == null) {
			playlistRepository = new PlaylistCallback(context);
		}
		registerReceivers();
		// ready is set before the first reload, which would otherwise return at once.
		ready = true;
		reloadSubscriptions();
	}

	public void reloadSubscriptions() {
		if (!ready) {
			return;
		}
		subscriptions = new ArrayList<ChannelInfo>();
		titleText.setText("Subscriptions");
		progressBar.setVisibility(View.VISIBLE);
		if (loadTask != null) {
			loadTask.cancel();
		}
		loadTask = new BackgroundTask(context) {
			@Override
			protected void doWork() {
				// onFinished reads this field, so the list the repository returns here is the one
				// shown.
				subscriptions = playlistRepository.getSubscriptions();
			}

			@Override
			protected void onFinished() {
				super.onFinished();
				progressBar.setVisibility(View.GONE);
				playlistAdapter.setItems(subscriptions);
				loaded = true;
				// The empty text is cleared on results, so a stale "No result" from an earlier
				// load doesn't remain.
				if (subscriptions.size() > 0) {
					emptyText.setText("");
				} else {
					emptyText.setText("No result");
				}
			}
		};
		loadTask.start();
	}

	public void loadMore() {
		if (!ready) {
			return;
		}
		loaded = false;
		if (playlistRepository == null) {
			return;
		}
		// Paging stops once the adapter holds the repository's total, e.g. 45 of 45, or when fewer
		// than PAGE_SIZE rows are shown, since a short first page means nothing follows.
		if (playlistRepository.getTotalCount() <= playlistAdapter.getCount()
				|| playlistAdapter.getCount() < PlaylistCallback.PAGE_SIZE) {
			return;
		}

		if (loadTask != null) {
			loadTask.cancel();
		}

		// Posted so the scroll runs after the current layout pass and brings the load-more footer
		// into view.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.smoothScrollToPosition(playlistAdapter.getCount());
			}
		});

		loadMoreLayout.setVisibility(View.VISIBLE);
		loadTask = new BackgroundTask(context) {

			// Starts empty, so addItems gets an empty list rather than null if doWork never
			// assigns it.
			private ArrayList<ChannelInfo> moreItems = new ArrayList<ChannelInfo>();

			@Override
			protected void doWork() {

				moreItems = playlistRepository.getMoreSubscriptions();
			}

			@Override
			protected void onFinished() {

				super.onFinished();

				loadMoreLayout.setVisibility(View.GONE);
				playlistAdapter.addItems(moreItems);
				loaded = true;
			}
		};
		loadTask.start();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_youtube_video;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Ignores taps while a recent one is being handled, so a quick double tap doesn't push two
		// detail screens.
		if (clickLocked) {
			return;
		}
		clickLocked = true;
		ChannelInfo channelInfo = playlistAdapter.getChannel(position);
		detailFragment = new ChannelDetailsFragment(channelInfo);

		fragmentSwitcher.switchTo(detailFragment, true);
		unlockClicksDelayed();
	}

	/**
	 * Clears the click lock on a separate thread after 1200 ms; the UI thread is never put to
	 * sleep.
	 */
	private void unlockClicksDelayed() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1200L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				clickLocked = false;
			}
		}).start();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The last row is visible when first plus visible count equals the total, e.g. 12 + 8 =
		// 20; an empty list gives 0 + 0 = 0 and counts as bottom.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			atBottom = true;
		} else {
			atBottom = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging starts only when a scroll comes to rest at the bottom and no page is pending.
		if (atBottom && scrollState == SCROLL_STATE_IDLE && loaded) {
			loadMore();
		}
	}

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.fixbug.delete.youtube.playlist");
		filter.addAction("action.fixbug.edit.youtube.playlist");
		filter.addAction("action.fixbug.reload.youtube.playlist");
		filter.addAction("action.fixbug.enable.youtube.progress");
		filter.addAction("action.fixbug.reload.video.account");
		filter.addAction("action.fixbug.remove.subscription.account");
		filter.addAction("action.fixbug.reload.subscription.account");
		filter.addAction("intent.intentfilter.view.video.channelplaylist.youtube");
		// This receiver accepts broadcasts from this app only.
		AppUtils.registerAppReceiver(getActivity(), receiver, filter);
	}

	/** Update Subscriptions **/
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// action is never null here, because only the actions listed in the filter are
			// delivered.
			if (action.equals("action.fixbug.reload.youtube.playlist")) {
				reloadSubscriptions();
			} else if (action.equals("action.fixbug.edit.youtube.playlist")) {
				// Edit and delete read the row from "key_positions", while unsubscribe and
				// open-channel read "position"; both default to row 0.
				int position = intent.getIntExtra("key_positions", 0);
				PlaylistDialogs.showEditPlaylist(context, playlistRepository,
						playlistAdapter.getChannel(position));
			} else if (action.equals("action.fixbug.delete.youtube.playlist")) {
				int position = intent.getIntExtra("key_positions", 0);
				PlaylistDialogs.confirmDeletePlaylist(context,
						playlistRepository, playlistAdapter.getChannel(position));
			} else if (action
					.equals("action.fixbug.remove.subscription.account")) {
				int position = intent.getIntExtra("position", 0);
				ChannelInfo channel = playlistAdapter.getItems()
						.get(position);
				unsubscribe(channel);
			} else if (action.equals("action.fixbug.reload.video.account")) {
				reloadSubscriptions();
			} else if (action.equals("action.fixbug.reload.subscription.account")) {
				// The reload waits 3.5 s without holding up the UI thread.
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						reloadSubscriptions();
					}
				}, 3500);
			} else if (action
					.equals("intent.intentfilter.view.video.channelplaylist.youtube")) {
				int position = intent.getIntExtra("position", 0);
				ChannelInfo channel = playlistAdapter.getItems()
						.get(position);

				// Nothing opens for a null entry in the adapter's list.
				if (channel != null) {
					detailFragment = new ChannelDetailsFragment(channel);
					fragmentSwitcher.switchTo(detailFragment, true);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {

			// Unregistered from the activity, the same context the receiver was registered on; the
			// try block absorbs the exception if it was never registered or the activity is gone.
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns false after popping an open channel screen, and true when none is visible so the
	 * parent pops this screen.
	 */
	public boolean handleBack() {
		boolean isQuit = true;
		boolean goBack = true;
		if (detailFragment == null || !detailFragment.isVisible()) {
			goBack = false;
		}
		if (goBack) {
			fragmentSwitcher.goBack();
			isQuit = false;
		}
		return isQuit;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_back_playlist:
			// The back button pops the activity's back stack directly, not through
			// fragmentSwitcher.
			getFragmentManager().popBackStack();
			break;
		}
	}

	private void unsubscribe(final ChannelInfo channel) {
		progressBar.setVisibility(View.VISIBLE);
		// An in-flight load is cancelled, so its older list can't overwrite this change.
		if (loadTask != null) {
			loadTask.cancel();
		}
		loadTask = new BackgroundTask(context) {
			// Stays false if the request fails, so the failure toast is shown.
			boolean unsubscribed = false;

			@Override
			protected void doWork() {
				unsubscribed = playlistRepository.unsubscribe(channel
						.getSubscriptionId());
			}

			@Override
			protected void onFinished() {
				super.onFinished();
				progressBar.setVisibility(View.GONE);
				if (unsubscribed) {
					// Removed from the adapter's own list in place, so only this row disappears
					// without waiting for a reload.
					playlistAdapter.getItems().remove(channel);
					playlistAdapter.notifyDataSetChanged();
					AppUtils.showToast(context, "Unsubsctiption " + channel.getName()
							+ " successed");
					// Received by this fragment's own receiver as well, which schedules a full
					// reload 3.5 s later.
					context.sendBroadcast(new Intent(
							"action.fixbug.reload.subscription.account"));
				} else {
					AppUtils.showToast(context, "Unsubsctiption " + channel.getName()
							+ " fail. Please try again!");
				}

			}
		};
		loadTask.start();
	}
}

/*
 * Shows one channel's banner, avatar, name and subscriber count above a two-tab pager of its
 * videos and playlists, and drives a subscribe button. Clicks, dialogs and broadcast actions all
 * feed toggleSubscription or refreshSubscriptionState. These run PlaylistCallback calls on
 * BackgroundTask threads and update the button in onFinished on the UI thread. The subscribing
 * flag holds one tap open from the click until its request, dialog or sign-in ends, and the
 * completion and cancel paths clear it. channelEntity carries the channel id in and the
 * subscription id between the check, subscribe and unsubscribe calls.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.light.musicinfo.R;
import com.landanor.light.VideoEntity;
import com.landanor.light.widget.CustomViewPager;
import com.landanor.light.widget.PagerSlidingTabStrip;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChannelDetailsFragment extends BaseFragment implements
		View.OnClickListener {
	private ImageView bannerView;
	private ImageView avatarView;
	private PagerSlidingTabStrip tabStrip;
	private CustomViewPager viewPager;
	private TitledFragmentPagerAdapter pagerAdapter;
	private ArrayList<BaseFragment> tabFragments;
	private ChannelVideosFragment videosTab;
	private ChannelPlaylistsFragment playlistsTab;
	private TextView channelTitleView;
	private TextView subscribersView;
	private TextView channelNameView;
	private Button subscribeButton;
	private ProgressBar progressBar;
	private AppPreferences accountPrefs;
	private PlaylistCallback channelManager;
	private String[] tabTitles = { "Videos", "Playlists" };
	/**
	 * True from a subscribe-button tap until that tap's work ends; while true, further taps are
	 * ignored.
	 */
	private boolean subscribing = false;
	private int startTab = 0;
	private ChannelInfo channelInfo;
	/**
	 * Whether the signed-in account is subscribed, as last learned from a check, a subscribe or
	 * unsubscribe, or a reload broadcast; it chooses between subscribing and unsubscribing on a
	 * tap.
	 */
	private boolean subscribed = false;
	/**
	 * Holds only the channel id and, once known, the subscription id; it is passed to the
	 * subscribe, check and unsubscribe calls.
	 */
	private VideoEntity channelEntity;

	/** Used when the system re-creates this screen: initViews takes the channel from the arguments. */
	public ChannelDetailsFragment() {
	}

	/**
	 * A rank of 10 opens on the Playlists tab. The channel id is parsed from the subtitle into the
	 * entity's channel id, which the subscription calls read.
	 */
	public ChannelDetailsFragment(ChannelInfo info) {
		channelInfo = info;
		startTab = info.getRank();
		channelEntity = new VideoEntity();
		channelEntity.setChannelId(AppUtils.parseChannelId(info.getSubtitle()));
		keepChannel(info);
	}

	@Override
	protected void initViews(View contentView) {
		// With no channel passed in, keptChannel supplies it, and the same id and start tab are
		// derived as in the one-argument constructor.
		if (channelInfo == null) {
			channelInfo = keptChannel();
			startTab = channelInfo.getRank();
			channelEntity = new VideoEntity();
			channelEntity.setChannelId(AppUtils.parseChannelId(channelInfo.getSubtitle()));
		}

		accountPrefs = new AppPreferences(context);

		// An existing PlaylistCallback is kept when the views are built again.
		if (channelManager == null) {
			channelManager = new PlaylistCallback(context);
		}
		channelTitleView = (TextView) contentView.findViewById(R.id.tvChannel);
		subscribersView = (TextView) contentView.findViewById(R.id.tvSubscribed);
		channelNameView = (TextView) contentView.findViewById(R.id.tv_name);
		contentView.findViewById(R.id.bt_back_playlist).setOnClickListener(
				this);
		progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);

		subscribeButton = (Button) contentView.findViewById(R.id.btSubscribe);
		subscribeButton.setOnClickListener(this);

		bannerView = (ImageView) contentView
				.findViewById(R.id.img_channel_banner);
		avatarView = (ImageView) contentView.findViewById(R.id.img_channel_cover);

		// An empty or null banner URL skips Picasso, whose load rejects an empty path, and sets
		// the default banner instead. Any failure is caught so the rest of the screen is still
		// filled in.
		try {
			if (!TextUtils.isEmpty(channelInfo.getBannerUrl()))
				Picasso
						.with(context)
						.load(channelInfo.getBannerUrl())
						.placeholder(R.drawable.channels4_banner)
						.error(R.drawable.channels4_banner)
						.into(bannerView);
			else
			
				
					bannerView.setImageResource(R.drawable.channels4_banner);
		} catch (Exception e) {
			e.printStackTrace();
		}


		try {
			// The avatar follows the same rule, with the default user avatar as placeholder, error
			// image and fallback.
			if (!TextUtils.isEmpty(channelInfo.getThumbnail()))
				Picasso
						.with(context)
						.load(channelInfo.getThumbnail())
						.placeholder(R.drawable.default_user_avatar)
						.error(R.drawable.default_user_avatar)
						.into(avatarView);
			else
				
			
					
					avatarView.setImageResource(R.drawable.default_user_avatar);
		} catch (Exception e) {
			e.printStackTrace();
		}


		channelTitleView.setText(channelInfo.getName());

		subscribersView.setText("Subscribers : "
				+ NumberFormatter.formatCount(channelInfo.getSubscriberCount()));

		setupTabs(contentView);

		channelNameView.setText(channelInfo.getName() + " Channel");

		// A TextView marquee only scrolls while the view is selected, so selection is set along
		// with the ellipsize mode.
		channelNameView.setSelected(true);
		channelNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);

		refreshSubscriptionState();
		// Receivers are registered last, after every view their handlers touch has been found.
		registerReceivers();
	}

	private void setupTabs(View contentView) {
		tabFragments = new ArrayList<BaseFragment>();
		videosTab = new ChannelVideosFragment(channelInfo);
		playlistsTab = new ChannelPlaylistsFragment(channelInfo);

		tabFragments.add(videosTab);
		tabFragments.add(playlistsTab);

		viewPager = (CustomViewPager) contentView
				.findViewById(R.id.viewPagerChannel);
		// An offscreen limit equal to the tab count, 2, keeps both tab fragments alive instead of
		// rebuilding them on each switch.
		viewPager.setOffscreenPageLimit(tabFragments.size());

		pagerAdapter = new TitledFragmentPagerAdapter(getChildFragmentManager(),
				tabFragments, tabTitles);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPagingEnabled(false);

		tabStrip = (PagerSlidingTabStrip) contentView
				.findViewById(R.id.tapstrip);

		tabStrip.setViewPager(viewPager);
		tabStrip.setIndicatorColorResource(R.color.white);
		tabStrip.setDividerColorResource(R.color.divider_color);
		tabStrip.setIndicatorHeight(5);
		tabStrip.setUnderlineHeight(2);
		tabStrip.setShouldExpand(true);
		tabStrip.setUnderlineColorResource(R.color.divider_color);

		tabStrip.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.tab_trip_text_size));

		tabStrip.setTextColorResource(R.color.white);
		tabStrip.setAllCaps(false);
		tabStrip.setTextStyle(Typeface.NORMAL);

		// For example, rank 10 selects index 1 (Playlists), while a rank of 0 or 3 selects index 0
		// (Videos).
		if (startTab != 10) {
			viewPager.setCurrentItem(0);
		} else {
			viewPager.setCurrentItem(1);
		}

	}

	@Override
	protected int getLayoutId() {

		return R.layout.new_details_channel_fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btSubscribe:
			// A tap while an earlier one is still pending does nothing. When signed out, the tap
			// stays pending through the sign-in dialog so that a later login can finish it.
			if (!subscribing) {
				subscribing = true;
				if (accountPrefs.isConnected())
					toggleSubscription();
				else
					showSignInDialog();
			}
			break;
		case R.id.bt_back_playlist:
			getFragmentManager().popBackStack();
			break;

		default:
			break;
		}
	}

	private void toggleSubscription() {

		// Not subscribed goes straight to the request; subscribed asks for confirmation first.
		if (!subscribed) {

			subscribe(channelEntity);
		} else {
			confirmUnsubscribe(channelEntity);

		}
	}

	private void subscribe(final VideoEntity video) {
		progressBar.setVisibility(View.VISIBLE);
		new BackgroundTask(context) {
			boolean result = false;

			@Override
			protected void onFinished() {
				super.onFinished();
				progressBar.setVisibility(View.GONE);
				// On failure the button keeps its old look, but the pending tap is still released
				// below.
				if (result) {
					AppUtils.showToast(context, "Subscribed");
					updateSubscribeButton(result);

				} else {

					AppUtils.showToast(context, "Subscribe failed");

				}
				subscribing = false;

			}

			@Override
			protected void doWork() {
				// The subscribe call also stores the new subscription id in the entity for a later
				// unsubscribe.
				result = channelManager.subscribeToChannel(video);
				try {
					// The result is shown one second later; this worker waits, not the UI thread.
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void confirmUnsubscribe(final VideoEntity video) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Notification").setMessage("You want Unsubscribe this channel?").setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						unsubscribe(video);
					}
				}).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// No ends the tap without a request.
						subscribing = false;
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Needs the subscription id stored in the entity by an earlier subscribe or
	 * check. If it is empty, the delete fails.
	 */
	private void unsubscribe(final VideoEntity video) {
		progressBar.setVisibility(View.VISIBLE);
		new BackgroundTask(context) {
			boolean result = false;

			@Override
			protected void onFinished() {
				super.onFinished();
				progressBar.setVisibility(View.GONE);
				if (result) {
					AppUtils.showToast(context, "Unsubscribe");
					// A successful delete always means not subscribed, so !result is false here
					// and in the broadcast extra. The broadcast action is also in this fragment's
					// receiver filter, which sets subscribed from that extra.
					updateSubscribeButton(!result);

					Intent intent = new Intent(
							"action.fixbug.reload.subscription.account");
					intent.putExtra("isSubscribeKey",
							!result);
					context.sendBroadcast(intent);

				} else {

					AppUtils.showToast(context, "Fail. Please try again!");

				}
				subscribing = false;

			}

			@Override
			protected void doWork() {
				result = channelManager.unsubscribe(video.getSubscriptionId());
			}
		}.start();

	}

	private void updateSubscribeButton(boolean isSubscribe) {
		subscribed = isSubscribe;
		if (isSubscribe) {
			subscribeButton
					.setBackgroundResource(R.drawable.selector_ic_subscribe_ok);
		} else {
			subscribeButton
					.setBackgroundResource(R.drawable.selector_ic_subscribe_normal);
		}

		// Signed out, the normal look wins whatever isSubscribe was, while subscribed still keeps
		// the passed value.
		if (!accountPrefs.isConnected()) {
			subscribeButton
					.setBackgroundResource(R.drawable.selector_ic_subscribe_normal);

		}
	}

	public void showSignInDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(
				"Notification").setMessage("Please signin google account!")
				.setCancelable(false)
				.setPositiveButton(getActivity().getResources().
						getString(R.string.yes), new DialogInterface.OnClickListener() {
					// Yes only broadcasts a sign-in request and leaves subscribing set; the
					// login-success or cancel broadcast ends the tap later.
					public void onClick(DialogInterface dialog, int id) {
						context.sendBroadcast(new Intent(
								"action.music.ytfor.signin.account"));

					}
				})
				.setNegativeButton(getActivity().getResources().
						getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						subscribing = false;
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Without a parsed channel id there is nothing to check, and a waiting subscribe click ends.
	 * Otherwise subscribed is written from the worker thread and read in onFinished.
	 */
	public void refreshSubscriptionState() {
		if (channelEntity.getChannelId() != null) {
			progressBar.setVisibility(View.VISIBLE);
			new BackgroundTask(context) {

				@Override
				protected void onFinished() {
					super.onFinished();
					progressBar.setVisibility(View.GONE);
					// The button is updated before the pending-tap check, so it shows the checked
					// state even when no tap waits.
					updateSubscribeButton(subscribed);
					// a subscribe click that waited for sign-in continues here
					if (subscribing) {
						if (!subscribed) {
							toggleSubscription();
						} else {
							updateSubscribeButton(subscribed);
							subscribing = false;
						}
					}

				}

				@Override
				protected void doWork() {
					subscribed = channelManager.syncSubscriptions(channelEntity);
				}
			}.start();
		} else {
			subscribing = false;
		}
	}

	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		// Reload carries the new state, login success and logout trigger a fresh check, and a
		// cancelled sign-in releases a pending tap.
		intentFilter.addAction("action.fixbug.reload.subscription.account");
		intentFilter.addAction("action.music.ytfor.login.success");
		intentFilter.addAction("action.fixbug.canceel.signin.account");
		intentFilter.addAction("action.music.ytfor.logout.account.success");

		AppUtils.registerAppReceiver(getActivity(), accountReceiver, intentFilter);

	}

	private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The extra defaults to false, so a broadcast without it shows not subscribed.
			if (action.equals("action.fixbug.reload.subscription.account")) {
				subscribed = intent.getBooleanExtra("isSubscribeKey",
						false);
				subscribing = false;
				updateSubscribeButton(subscribed);
			} else if (action.equals("action.music.ytfor.login.success")) {
				// The old subscription id and state are cleared first, because the check only
				// writes an id when it finds a subscription.
				channelEntity.setSubscriptionId("");
				subscribed = false;
				refreshSubscriptionState();

			} else if (action.equals("action.fixbug.canceel.signin.account")) {
				subscribing = false;
			} else if (action.equals("action.music.ytfor.logout.account.success")) {
				// After a logout the state is checked again as signed out.
				if (!accountPrefs.isConnected())
					refreshSubscriptionState();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {

			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the catch lets onDestroy finish.
			getActivity().unregisterReceiver(accountReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

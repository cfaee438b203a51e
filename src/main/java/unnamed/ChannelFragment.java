/*
 * Shows one channel's page: banner, avatar, name and subscriber count, a two-page pager of its
 * videos and playlists, and a subscribe button whose state is kept in isSubscribed. The channel
 * comes from the constructor or, when the field is still null at initViews, from keptChannel.
 * initViews then builds the views, checks the subscription through a background task and registers
 * for account broadcasts. A subscribe click is guarded by isSubscribing, which stays true from the
 * click until a task finishes, a dialog is declined or an account broadcast clears it. When the
 * user is not signed in, the click waits for the login broadcast and is resumed inside
 * refreshSubscriptionState.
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

public class ChannelFragment extends BaseFragment implements View.OnClickListener {

    private ChannelInfo channelInfo;
    private ImageView bannerImage;
    private ImageView coverImage;
    private TextView channelText;
    private TextView subscribersText;
    private TextView titleText;
    private Button subscribeButton;
    private ProgressBar progressBar;
    private PagerSlidingTabStrip tabStrip;
    private CustomViewPager viewPager;
    /**
     * Holds the subscription key for this channel: the channel id parsed from the subtitle. The
     * subscription id is the id passed to unsubscribe.
     */
    private VideoEntity channelEntity;
    private String[] tabTitles = {"Videos", "Playlists"};
    private ArrayList<BaseFragment> fragments;
    private ChannelVideosFragment videosFragment;
    private ChannelPlaylistsFragment playlistsFragment;
    private AppPreferences prefs;
    private PlaylistCallback subscriptionStore;

    private TitledFragmentPagerAdapter pagerAdapter;

    /**
     * True while a subscribe or unsubscribe request is running or waiting on a dialog or on
     * sign-in; onClick ignores the button while it is set, so a double tap starts only one
     * request.
     */
    private boolean isSubscribing = false;
    /**
     * Copied from the channel's rank; initViewPager opens the Playlists page only when it is
     * exactly 10.
     */
    private int initialTab = 0;

    /**
     * Last known subscription state, written by the refresh task, updateSubscribeButton and the
     * reload broadcast; toggleSubscription reads it to choose between subscribing and the
     * unsubscribe dialog.
     */
    private boolean isSubscribed = false;

    /** Used when the system re-creates this screen: initViews takes the channel from the arguments. */
    public ChannelFragment() {
    }

    public ChannelFragment(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
        this.initialTab = channelInfo.getRank();

        channelEntity = new VideoEntity();
        // If parsing yields a null channel id, refreshSubscriptionState has nothing to check.
        channelEntity.setChannelId(AppUtils.parseChannelId(channelInfo.getSubtitle()));
        // initViews reads the channel back through keptChannel when channelInfo is null, which is
        // the case after the no-argument constructor.
        keepChannel(channelInfo);
    }

    @Override
    protected void initViews(View v) {
        // Rebuilds the same state the channel constructor sets, so the rest of initViews can rely
        // on channelInfo and channelEntity being non-null.
        if (channelInfo == null) {
            channelInfo = keptChannel();
            initialTab = channelInfo.getRank();
            channelEntity = new VideoEntity();
            channelEntity.setChannelId(AppUtils.parseChannelId(channelInfo.getSubtitle()));
        }
        prefs = new AppPreferences(context);
        // Kept when already set, so a second initViews reuses the same store.
        if (subscriptionStore == null) {
            subscriptionStore = new PlaylistCallback(context);
        }

        channelText = v.findViewById(R.id.tvChannel);
        subscribersText = v.findViewById(R.id.tvSubscribed);
        titleText = v.findViewById(R.id.tv_name);
        v.findViewById(R.id.bt_back_playlist).setOnClickListener(this);
        progressBar = v.findViewById(R.id.progressBar);
        subscribeButton = v.findViewById(R.id.btSubscribe);
        subscribeButton.setOnClickListener(this);
        bannerImage = v.findViewById(R.id.img_channel_banner);
        coverImage = v.findViewById(R.id.img_channel_cover);

        try {
            // A null or empty URL shows the bundled banner at once; otherwise Picasso shows that
            // banner while loading and again if the load fails.
            if (!TextUtils.isEmpty(channelInfo.getBannerUrl())) {
                Picasso imgLoader = Picasso.with(context);
                imgLoader.load(channelInfo.getBannerUrl())
                        .placeholder(R.drawable.channels4_banner)
                        .error(R.drawable.channels4_banner)
                        .into(bannerImage);
            } else {
                bannerImage.setImageResource(R.drawable.channels4_banner);
            }

        } catch (Exception e) {
            // Any exception is printed and the image view keeps what it showed before.
            e.printStackTrace();
        }

        try {
            if (!TextUtils.isEmpty(channelInfo.getThumbnail())) {
                Picasso imgLoader = Picasso.with(context);
                imgLoader.load(channelInfo.getThumbnail())
                        .placeholder(R.drawable.default_user_avatar)
                        .error(R.drawable.default_user_avatar)
                        .into(coverImage);
            } else {
                coverImage.setImageResource(R.drawable.default_user_avatar);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        channelText.setText(channelInfo.getName());
        subscribersText.setText("Subscribers : " + NumberFormatter.formatCount(channelInfo.getSubscriberCount()));

        this.initViewPager(v);

        titleText.setText(channelInfo.getName() + " Channel");
        // A TextView marquee only scrolls while the view is selected, so setSelected(true) is what
        // makes long titles scroll.
        titleText.setSelected(true);
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        // Needs prefs, subscriptionStore and progressBar, all of which are set above.
        this.refreshSubscriptionState();

        // Registered here and unregistered only in onDestroy. If initViews runs more than once,
        // the same receiver is registered again.
        this.registerReceivers();
    }

    private void initViewPager(View view) {
        // The order of this list matches tabTitles: index 0 is Videos, index 1 is Playlists.
        fragments = new ArrayList<>();
        videosFragment = new ChannelVideosFragment(channelInfo);
        playlistsFragment = new ChannelPlaylistsFragment(channelInfo);

        fragments.add(videosFragment);
        fragments.add(playlistsFragment);

        viewPager = view.findViewById(R.id.viewPagerChannel);
        // With two pages a limit of 2 keeps both page fragments alive while either is shown.
        viewPager.setOffscreenPageLimit(fragments.size());
        pagerAdapter = new TitledFragmentPagerAdapter(this.getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPagingEnabled(false);



        tabStrip = view.findViewById(R.id.tapstrip);
        tabStrip.setViewPager(viewPager);

        tabStrip.setIndicatorColorResource(R.color.white);
        tabStrip.setDividerColorResource(R.color.divider_color);
        tabStrip.setIndicatorHeight(5);
        tabStrip.setUnderlineHeight(2);
        tabStrip.setShouldExpand(true);
        tabStrip.setUnderlineColorResource(R.color.divider_color);
        tabStrip.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.tab_trip_text_size));
        tabStrip.setTextColorResource(R.color.white);
        tabStrip.setAllCaps(false);
        tabStrip.setTextStyle(Typeface.NORMAL);

        // Example: a rank of 10 selects page 1 (Playlists); a rank of 0, 9 or 11 selects page 0
        // (Videos).
        if (initialTab != 10) {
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back_playlist:
                getFragmentManager().popBackStack();
                break;

            case R.id.btSubscribe:
                // A click while isSubscribing is true is ignored; the flag is cleared in a task's
                // onFinished, by a dialog's No button or by an account broadcast.
                if (!isSubscribing) {
                    isSubscribing = true;

                    if (prefs.isConnected()) {
                        toggleSubscription();
                    } else {
                        // isSubscribing stays true here; if sign-in succeeds, the login broadcast
                        // leads to refreshSubscriptionState, which carries on with the subscribe.
                        showSignInDialog();
                    }
                }
                break;

        }
    }

    /**
     * Decides from the cached isSubscribed: subscribe at once when false, otherwise ask for
     * confirmation first.
     */
    private void toggleSubscription() {
        if (!isSubscribed) {
            subscribe(channelEntity);
        } else {
            showUnsubscribeDialog(channelEntity);
        }
    }

    private void subscribe(final VideoEntity sub) {
        progressBar.setVisibility(View.VISIBLE);

        new BackgroundTask(context) {
            // Written by doWork and read by onFinished of this same task.
            boolean success = false;

            @Override
            protected void doWork() {
                success = subscriptionStore.subscribeToChannel(sub);
                try {
                    // The result shows one second later; this worker waits, not the UI thread.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFinished() {
                super.onFinished();

                progressBar.setVisibility(View.GONE);

                if (success) {
                    AppUtils.showToast(context, "Subscribed");
                    // success is true in this branch, so the button is marked as subscribed.
                    updateSubscribeButton(success);

                } else {
                    AppUtils.showToast(context, "Subscribe failed");

                }

                // Cleared after success and failure alike, so the button takes the next click.
                isSubscribing = false;
            }
        }.start();
    }

    public void showSignInDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Notification")
                .setMessage("Please signin google account!")
                .setCancelable(false)
                .setPositiveButton(getActivity().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes sends the sign-in broadcast and leaves isSubscribing true; the flag
                        // is later cleared by the sign-in cancel or reload broadcasts, or the
                        // click is resumed after login.
                        context.sendBroadcast(new Intent("action.music.ytfor.signin.account"));
                    }
                })
                .setNegativeButton(getActivity().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        isSubscribing = false;
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showUnsubscribeDialog(final VideoEntity sub) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Notification")
                .setMessage("You want Unsubscribe this channel?")
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // isSubscribing stays true until the unsubscribe task finishes.
                        unsubscribe(sub);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        isSubscribing = false;
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void unsubscribe(final VideoEntity sub) {
        progressBar.setVisibility(View.VISIBLE);

        new BackgroundTask(context) {
            boolean success = false;

            @Override
            protected void doWork() {
                // Uses the entity's subscription id. After logout it is set
                // to "".
                success = subscriptionStore.unsubscribe(sub.getSubscriptionId());
            }

            @Override
            protected void onFinished() {
                super.onFinished();

                progressBar.setVisibility(View.GONE);

                if (success) {
                    AppUtils.showToast(context, "Unsubscribe");
                    // !success is false in this branch, so the button shows as not subscribed.
                    updateSubscribeButton(!success);

                    // This fragment also listens for this action, so its own receiver sets
                    // isSubscribed to the extra's value (false) and clears isSubscribing once
                    // more.
                    Intent intent = new Intent("action.fixbug.reload.subscription.account");
                    intent.putExtra("isSubscribeKey", !success);
                    context.sendBroadcast(intent);


                } else {
                    AppUtils.showToast(context, "Fail. Please try again!");

                }

                isSubscribing = false;
            }
        }.start();
    }

    /**
     * The parameter shadows the field, and the first line stores it. When prefs reports no
     * connected account the button shows the normal drawable, while the field still keeps the
     * passed value.
     */
    private void updateSubscribeButton(boolean isSubscribed) {
        this.isSubscribed = isSubscribed;

        if (this.isSubscribed) {
            subscribeButton.setBackgroundResource(R.drawable.selector_ic_subscribe_ok);

        } else {
            subscribeButton.setBackgroundResource(R.drawable.selector_ic_subscribe_normal);
        }

        if (!prefs.isConnected()) {
            subscribeButton.setBackgroundResource(R.drawable.selector_ic_subscribe_normal);
        }
    }

    public void refreshSubscriptionState() {

        // syncSubscriptions' result goes into isSubscribed straight from doWork and reaches the
        // button in onFinished.
        if (channelEntity.getChannelId() != null) {
            progressBar.setVisibility(View.VISIBLE);

            new BackgroundTask(context) {
                @Override
                protected void doWork() {
                    isSubscribed = subscriptionStore.syncSubscriptions(channelEntity);
                }

                @Override
                protected void onFinished() {
                    super.onFinished();

                    progressBar.setVisibility(View.GONE);

                    updateSubscribeButton(isSubscribed);

                    // A subscribe click made before signing in is continued here
                    if (isSubscribing) {
                        if (!isSubscribed) {
                            toggleSubscription();
                        } else {
                            updateSubscribeButton(isSubscribed);
                            isSubscribing = false;
                        }
                    }

                }
            }.start();
        } else {
            // Nothing to check without a channel id, so a waiting subscribe click ends.
            isSubscribing = false;
        }
    }


    /**
     * Listens for four account actions: reload of the subscription state, logout, cancelled
     * sign-in and login.
     */
    private void registerReceivers() {
        IntentFilter filterAccount = new IntentFilter();
        filterAccount.addAction("action.fixbug.reload.subscription.account");
        filterAccount.addAction("action.music.ytfor.logout.account.success");
        filterAccount.addAction("action.fixbug.canceel.signin.account");
        filterAccount.addAction("action.music.ytfor.login.success");
        AppUtils.registerAppReceiver(getActivity(), accountReceiver, filterAccount);
    }

    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent info) {
            String action = info.getAction();
            // Sent by the unsubscribe task; the extra reads as false when it is absent.
            if (action.equals("action.fixbug.reload.subscription.account")) {
                isSubscribed = info.getBooleanExtra("isSubscribeKey", false);
                isSubscribing = false;

                updateSubscribeButton(isSubscribed);

            } else if (action.equals("action.music.ytfor.logout.account.success")) {
                // Drops the stored subscription id and state, then asks the store again for this
                // channel.
                channelEntity.setSubscriptionId("");
                isSubscribed = false;

                refreshSubscriptionState();

            } else if (action.equals("action.fixbug.canceel.signin.account")) {
                isSubscribing = false;

            } else if (action.equals("action.music.ytfor.login.success")) {
                // Refreshes only when prefs reports a connected account; the refresh also resumes
                // a subscribe click made before signing in.
                if (prefs.isConnected()) {
                    refreshSubscriptionState();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; the catch prints it so onDestroy still completes.
            getActivity().unregisterReceiver(accountReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

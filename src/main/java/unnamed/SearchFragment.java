/*
 * Runs the search screen: a text field that fetches suggestions as the user types, and a
 * three-page pager (videos, playlists, channels) whose current page receives the submitted query.
 * Each text change cancels the previous SuggestionTask and starts a new one on its own thread. A
 * result that was not cancelled is stored in suggestions and passed through messageHandler to
 * showSuggestions, which fills the dropdown. Submitting from the keyboard or picking a suggestion
 * goes through performSearch, which acts only after initViews has set ready. Child pages report
 * back through onSearchDone, which may show an interstitial ad once per submitted search,
 * depending on the stored search count.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.light.musicinfo.R;
import com.landanor.light.widget.CustomViewPager;
import com.landanor.light.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, ResultListener {


    private AutoCompleteTextView searchInput;
    private ImageView clearButton;
    private InputMethodManager inputMethodManager;
    private PagerSlidingTabStrip tabStrip;
    private CustomViewPager viewPager;
    private VideoSearchFragment videoSearchFragment;
    private PlaylistSearchFragment playlistSearchFragment;
    private ChannelSearchFragment channelSearchFragment;
    private TitledFragmentPagerAdapter pagerAdapter;
    private ArrayList<BaseFragment> fragments;
    private AppPreferences prefs;
    private AlertDialog loadingDialog;
    /**
     * Current text of the search field; it starts empty, so the equals checks never see null.
     */
    private String query = "";

    /**
     * Set only at the end of initViews. performSearch does nothing before then.
     */
    private boolean ready = false;

    /**
     * Last suggestion list from a task that was not cancelled; written on the worker thread and
     * read by showSuggestions after the handler message.
     */
    List<String> suggestions;

    /**
     * Page indices; they match the order in which initViewPager adds the pages and the order of
     * tabTitles.
     */
    private int videosTab = 0;
    private int playlistsTab = 1;
    private int channelsTab = 2;
    /**
     * Index of the shown page, changed only by onPageSelected; performSearch and handleBack branch
     * on it.
     */
    private int currentTab = 0;
    /**
     * Reset to false on each submitted search and set by onSearchDone, so at most one ad check
     * runs per search.
     */
    private boolean adShown = false;

    private String[] tabTitles = {"Videos", " Playlists ", "Channels"};

    /**
     * Holds only the most recently started thread; earlier threads keep running until their fetch
     * returns.
     */
    Thread searchThread;
    /**
     * The newest task; cancelling it stops its result from being posted but does not stop its
     * fetch.
     */
    SuggestionTask pendingSearch;

    // Loads suggestions for a keyword in the background and posts them unless cancelled
    class SuggestionTask implements Runnable {

        private String keyword;
        /**
         * Written on the UI thread and read on the worker thread, so it is volatile.
         */
        private volatile boolean cancelled = false;

        public SuggestionTask(String keyword) {
            this.keyword = keyword;
        }

        public void cancel(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public void run() {
            // Runs on searchThread rather than the UI thread, so the fetch does not block typing.
            List<String> result = SearchApi.searchSuggestions(keyword, prefs.getYoutubeApiKey());
            if (!cancelled) {

                suggestions = result;

                // Code 3 goes through messageHandler, whose thread then runs showSuggestions.
                sendStatus(3);

            }

        }
    }

    @Override
    protected void initViews(View v) {
        // Called first, since it needs only context; the dialog is shown later by
        // showInterstitialIfNeeded.
        this.createLoadingDialog();

        prefs = new AppPreferences(context);

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        searchInput = v.findViewById(R.id.auto_text);
        // Lets the dropdown open after a single typed character.
        searchInput.setThreshold(1);
        searchInput.setDropDownVerticalOffset(5);
        searchInput.setDropDownWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        searchInput.setHint("Search on Youtube");
        searchInput.setDropDownBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.content_background));
        clearButton = v.findViewById(R.id.img_clear_text_search);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);
        searchInput.setOnFocusChangeListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                query = s.toString();

                // Example: typing 'a' then 'b' starts a task for 'a'; the change to 'ab' cancels
                // it, so only the 'ab' suggestions reach the dropdown.
                if (pendingSearch != null) {
                    pendingSearch.cancel(true);
                    pendingSearch = null;
                }

                if (!TextUtils.isEmpty(query)) {
                    clearButton.setVisibility(View.VISIBLE);
                    loadSuggestions(query);

                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty query does nothing, but the action is still consumed by returning true.
                if (!TextUtils.isEmpty(query)) {
                    performSearch(query);
                    adShown = false;
                    // The count is stored in prefs and decides in showInterstitialIfNeeded whether
                    // an ad is loaded.
                    prefs.setSearchCount(prefs.getSearchCount() + 1);
                }

                return true;
            }
        });

        this.initViewPager(v);


        this.registerReceiver();

        // Set last, so performSearch cannot run against pages and views that are not created yet.
        ready = true;
    }

    private void initViewPager(View view) {

        fragments = new ArrayList<>();

        FragmentManager manager = getChildFragmentManager();
        // Each page comes from FragmentListPagerAdapter.restored with the pager id, its page index
        // and a new instance.
        videoSearchFragment = FragmentListPagerAdapter.restored(manager, R.id.viewPagerSearch, videosTab, VideoSearchFragment.newInstance());
        playlistSearchFragment = FragmentListPagerAdapter.restored(manager, R.id.viewPagerSearch, playlistsTab, PlaylistSearchFragment.newInstance());
        channelSearchFragment = FragmentListPagerAdapter.restored(manager, R.id.viewPagerSearch, channelsTab, ChannelSearchFragment.newInstance());

        // These listeners are how the pages call onSearchDone on this fragment.
        videoSearchFragment.setListener(this);
        playlistSearchFragment.setListener(this);
        channelSearchFragment.setListener(this);

        fragments.add(videoSearchFragment);
        fragments.add(playlistSearchFragment);
        fragments.add(channelSearchFragment);

        viewPager = view.findViewById(R.id.viewPagerSearch);
        // A limit of 3 for three pages keeps every page alive while another is shown.
        viewPager.setOffscreenPageLimit(fragments.size());
        pagerAdapter = new TitledFragmentPagerAdapter(this.getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPagingEnabled(true);


        tabStrip = view.findViewById(R.id.tapstrip);
        tabStrip.setViewPager(viewPager);
        tabStrip.setIndicatorColorResource(R.color.color_app);
        tabStrip.setDividerColorResource(R.color.divider_color);
        tabStrip.setIndicatorHeight(7);
        tabStrip.setUnderlineHeight(2);
        tabStrip.setShouldExpand(true);
        tabStrip.setUnderlineColorResource(R.color.divider_color);
        tabStrip.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.tab_trip_text_size));
        tabStrip.setTextColorResource(R.color.black);
        tabStrip.setAllCaps(true);
        tabStrip.setTextStyle(Typeface.NORMAL);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;

                // Example: after searching 'x' on Videos, switching to Channels calls
                // channelSearchFragment.setQuery('x'); with an empty query the newly selected page
                // is left as it is.
                if (!query.equals("")) {
                    if (currentTab == videosTab) {
                        videoSearchFragment.setQuery(query);

                    } else if (currentTab == playlistsTab) {
                        playlistSearchFragment.setQuery(query);

                    } else if (currentTab == channelsTab) {
                        channelSearchFragment.setQuery(query);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_search_fragment;
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_clear_text_search:
                // searchInput.setText("") also fires onTextChanged, which empties query and hides
                // the button before the explicit lines below repeat those steps.
                if (pendingSearch != null) {
                    pendingSearch.cancel(true);
                    pendingSearch = null;
                }

                searchInput.setText("");
                searchInput.clearFocus();
                clearButton.setVisibility(View.GONE);
                inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

                query = "";

                // Unlike performSearch, clearing pushes the empty query to all three pages, not
                // only the current one.
                videoSearchFragment.setQuery(query);
                playlistSearchFragment.setQuery(query);
                channelSearchFragment.setQuery(query);

                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

    }

    private void loadSuggestions(String query) {
        // Replaces pendingSearch; every caller has already cancelled the previous task.
        pendingSearch = new SuggestionTask(query);

        searchThread = new Thread(pendingSearch);
        searchThread.start();
    }

    public void showSuggestions() {
        try {
            // The adapter shares the suggestions list. A later fetch replaces the field but not
            // this adapter's list, so rows and clicks read the adapter's (filtered) items.
            SuggestionAdapter adapter = new SuggestionAdapter(getActivity(), R.layout.item_popup_windows, suggestions);
            searchInput.setAdapter(adapter);
            searchInput.showDropDown();
            // AutoCompleteTextView writes the picked text into the field before calling this
            // listener, which starts a new suggestion task; performSearch then cancels it.
            searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItemAtPosition reads the adapter's current, filtered items, so the
                    // clicked row's text is used.
                    query = (String) parent.getItemAtPosition(position);
                    performSearch(query);
                    adShown = false;
                    prefs.setSearchCount(prefs.getSearchCount() + 1);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public class SuggestionAdapter extends ArrayAdapter<String> {
        Context context;
        int layoutResId;
        private List<String> items;

        public SuggestionAdapter(Context context, int layoutResourceId, List<String> items) {
            super(context, layoutResourceId, items);
            this.context = context;
            this.layoutResId = layoutResourceId;
            this.items = items;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View row = convertView;
            SuggestionViewHolder holder = null;

            // Inflates only when no recycled row is passed in; the holder kept in the tag saves
            // the view lookups on reuse.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.item_popup_windows, null);
                holder = new SuggestionViewHolder();
                holder.title = (TextView) row.findViewById(R.id.tv_suggestion);
                holder.fillButton = (ImageView) row.findViewById(R.id.btn_suggestion);
                row.setTag(holder);
            } else {
                holder = (SuggestionViewHolder) row.getTag();
            }

            // getItem reads the adapter's own items, so a row shows the filtered entry at pos. The
            // click listener below is set on every call because recycled rows must capture their
            // current item.
            final String item = getItem(pos);
            holder.title.setText(item);
            // Copies the suggestion into the search field
            holder.fillButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both calls fire onTextChanged: the empty text cancels the pending task and
                    // hides the clear button, then the appended suggestion starts a lookup for the
                    // new text.
                    searchInput.setText("");
                    searchInput.append(item);
                }
            });

            return row;
        }

        class SuggestionViewHolder {
            TextView title;
            ImageView fillButton;

            private SuggestionViewHolder() {
            }
        }

    }

    protected void performSearch(String query) {

        // Does nothing until initViews has set ready, since the fields used below are created
        // there.
        if (!ready) {
            return;
        }

        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

        // Drops a pending suggestion result so the dropdown does not reopen after the search.
        if (pendingSearch != null) {
            pendingSearch.cancel(true);
            pendingSearch = null;
        }

        searchInput.dismissDropDown();
        searchInput.clearFocus();

        // Only the current page gets the query; the others get it when selected, through
        // onPageSelected.
        if (!query.equals("")) {
            if (currentTab == videosTab) {
                videoSearchFragment.setQuery(query);

            } else if (currentTab == playlistsTab) {
                playlistSearchFragment.setQuery(query);

            } else if (currentTab == channelsTab) {
                channelSearchFragment.setQuery(query);
            }
        }
    }

    public void showInterstitialIfNeeded() {
        // Example: a stored count of 1 or 3 with the ads flag at 1 loads an ad; a count of 0, 2 or
        // 4, or any other flag value, does nothing.
        if ((prefs.getSearchCount() == 1 || prefs.getSearchCount() == 3) && prefs.getSearchShowAds() == 1) {
            this.showLoadingDialog();
            this.loadInterstitialAd();
        }
    }

    InterstitialAd interstitialAd;

    private void createLoadingDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_loading, null);

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setCancelable(false);
        dialog.setView(view);

        loadingDialog = dialog.create();
        // The transparent window background leaves only the inflated loading view visible, and
        // setCancelable(false) keeps it up until hideLoadingDialog.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void loadInterstitialAd() {
        String fbInterstitial = prefs.getFbInt();
        // Each call makes a new ad object; the field keeps only the newest one for the listener
        // and onDestroy.
        interstitialAd = new InterstitialAd(context, fbInterstitial);

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // The error and loaded callbacks both close the loading dialog, so it closes
                // whichever way the load ends.
                hideLoadingDialog();

                interstitialAd.destroy();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                hideLoadingDialog();

                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The ad object is destroyed once dismissed; onDestroy destroys the last one again
                // if the field is still set.
                interstitialAd.destroy();

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        interstitialAd.loadAd();
    }

    /**
     * Created without a Looper, so it handles messages on the thread that constructed this
     * fragment; this moves showSuggestions off the worker thread. Codes other than 3 are ignored.
     */
    final Handler messageHandler = new Handler() {

        public void handleMessage(Message msg) {
            int msg1 = msg.getData().getInt("message1");
            switch (msg1) {

                // Suggestions are ready
                case 3:
                    showSuggestions();
                    break;

            }
        }

    };

    /**
     * Wraps the code in a Bundle under the key that messageHandler reads and posts it; callable
     * from any thread.
     */
    public void sendStatus(int message) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("message1", message);
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    private void registerReceiver() {
        IntentFilter filterAccount = new IntentFilter();
        getActivity().registerReceiver(receiver, filterAccount);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent info) {
            String action = info.getAction();

        }
    };

    @Override
    public void onDestroy() {
        // Cancels the pending suggestion task so its result is not posted after the fragment is
        // gone.
        if (pendingSearch != null) {
            pendingSearch.cancel(true);
            pendingSearch = null;
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        try {
            // unregisterReceiver throws when the receiver is not registered; the catch lets
            // onDestroy still reach super.onDestroy.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * The videos tab, and any tab value not matched, never consume the back key.
     */
    public boolean handleBack() {
        // Channels and Playlists return true only when their page's handleBack does; any other
        // currentTab, Videos included, returns true.
        boolean isQuit = false;

        if (currentTab == channelsTab) {
            if (channelSearchFragment.handleBack()) {
                isQuit = true;
            }

        } else if (currentTab == playlistsTab) {
            if (playlistSearchFragment.handleBack()) {
                isQuit = true;
            }
        } else {
            isQuit = true;
        }

        return isQuit;
    }

    @Override
    public void onSearchDone(boolean pageVisible) {
        // Example: after a submit adShown is false, so the first visible result calls
        // showInterstitialIfNeeded and sets adShown; later results for the same search skip it.
        if (pageVisible) {
            if (!adShown) {
                showInterstitialIfNeeded();

                adShown = true;
            }
        }
    }

}

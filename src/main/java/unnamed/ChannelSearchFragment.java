/*
 * Fills in the channel-specific hooks of PlaylistSearchFragment: its layout and container, the
 * broadcast action for View Details, a ChannelAdapter, and channel queries on the inherited
 * repository with the inherited sortOrder. show replaces the adapter's channels when more is false
 * and appends them when it is true. open adds a ChannelDetailsFragment with back stack.
 */
package unnamed;

import android.widget.BaseAdapter;

import com.light.musicinfo.R;

import java.util.ArrayList;

/**
 * Channel search results with three sort orders (relevance, rating, video count) and paging on
 * scroll. "View Details" (or a tap) opens the channel's screen over the results.
 */
public class ChannelSearchFragment extends PlaylistSearchFragment {

	public static ChannelSearchFragment newInstance() {
		return new ChannelSearchFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_channel_search;
	}

	@Override
	protected int getContainerId() {
		return R.id.rootChannelSearch;
	}

	@Override
	protected String getDetailsAction() {
		return "intent.intentfilter.view.video.channel.search";
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new ChannelAdapter(context, new ArrayList<ChannelInfo>());
	}

	@Override
	protected ArrayList<ChannelInfo> find(String keyword) {
		return repository.searchChannels(keyword, ApiKeyHelper.getApiKey(context), sortOrder);
	}

	@Override
	protected ArrayList<ChannelInfo> findMore() {
		return repository.searchChannelsNextPage(ApiKeyHelper.getApiKey(context), sortOrder);
	}

	@Override
	protected void show(ArrayList<ChannelInfo> items, boolean more) {
		if (more) {
			((ChannelAdapter) adapter).addChannels(items);
		} else {
			((ChannelAdapter) adapter).setChannels(items);
		}
	}

	@Override
	protected void open(int position) {
		// Added with back stack, so back leaves the channel screen and pops this transaction.
		fragmentSwitcher.switchTo(new ChannelDetailsFragment(((ChannelAdapter) adapter).getChannel(position)), true);
	}
}

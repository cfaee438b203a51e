/*
 * Genre tab: loads the genre list with SearchApi.loadGenres on a LoadTask and shows it in a
 * GenreAdapter. A tap turns the chosen genre into a ChannelInfo and fills in its details through
 * SearchApi.fillChannelDetails on a second LoadTask. It then adds a ChannelDetailsFragment over
 * rootGenreFragment with back stack. handleBack pops that stack on behalf of the host.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.light.musicinfo.R;

import java.util.ArrayList;

/**
 * Genre tab: the genre channels loaded by SearchApi.loadGenres. A tap opens that genre's channel
 * screen over the list; back returns to the genres.
 */
public class GenreFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private GenreAdapter adapter;
	private SearchApi repository;
	private ProgressBar progressBar;
	private TextView emptyText;
	private FragmentSwitcher fragmentSwitcher;
	private ArrayList<GenreItem> genres;

	public static GenreFragment newInstance() {
		return new GenreFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_genre;
	}

	@Override
	protected void initViews(View rootView) {
		fragmentSwitcher = new FragmentSwitcher(getActivity(), R.id.rootGenreFragment);
		repository = new SearchApi(context);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		emptyText = (TextView) rootView.findViewById(R.id.tv_nodata);
		ListView listView = (ListView) rootView.findViewById(R.id.listview);
		adapter = new GenreAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		new LoadTask(context) {
			@Override
			protected void load() {
				genres = repository.loadGenres();
			}

			@Override
			protected void onLoaded() {
				super.onLoaded();
				progressBar.setVisibility(View.GONE);
				adapter.setGenres(genres);
				emptyText.setText(genres.isEmpty() ? "No result" : "");
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		final GenreItem genre = adapter.getGenre(position);
		progressBar.setVisibility(View.VISIBLE);
		new LoadTask(context) {
			ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();

			@Override
			protected void load() {
				// Only the id, name and image come from the genre. fillChannelDetails, given a
				// one-element list, completes the rest of the channel.
				ChannelInfo channel = new ChannelInfo();
				channel.setChannelId(genre.getChannelId());
				channel.setName(genre.getName());
				channel.setThumbnail(genre.getImage());
				channels.add(channel);
				channels = SearchApi.fillChannelDetails(channels, ApiKeyHelper.getApiKey(context));
			}

			@Override
			protected void onLoaded() {
				super.onLoaded();
				progressBar.setVisibility(View.GONE);
				// Opens the first entry of the list that fillChannelDetails returned.
				fragmentSwitcher.switchTo(new ChannelDetailsFragment(channels.get(0)), true);
			}
		}.start();
	}

	/**
	 * Returns false when back was consumed by leaving a screen opened over the genres.
	 */
	public boolean handleBack() {
		// true means nothing was stacked and back is left to the host. For example, with one
		// channel screen open, back pops it and returns false.
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			fragmentSwitcher.goBack();
			return false;
		}
		return true;
	}
}

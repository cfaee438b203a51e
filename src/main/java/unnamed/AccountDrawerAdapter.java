/*
 * Drives a six-row account drawer list whose titles and icons come from one of two parallel
 * arrays. The array is picked at each call by whether AppPreferences reports a connected account.
 * ListItemAdapter inflates rows and hands them to AccountViewHolder. Its bindData fills the title,
 * icon, arrow and email views from the same position in the chosen arrays. Rows are recycled, so
 * each bind resets every view state it may have changed before.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.light.musicinfo.R;

public class AccountDrawerAdapter extends ListItemAdapter {
	/**
	 * Position order is shared: index i of a titles array goes with index i of the matching icons
	 * array.
	 */
	public String[] loggedOutTitles = { "What To Watch", "Uploaded",
			"Liked Videos", "My Playlists", "Subscriptions",
			"Login with Youtube" };
	public String[] loggedInTitles = { "What To Watch", "Uploaded",
			"Liked Videos", "My Playlists", "Subscriptions", "Logout" };
	public Integer[] loggedOutIcons = { R.drawable.ic_account_what_to_watch,
			R.drawable.ic_account_uploads, R.drawable.ic_account_likes,
			R.drawable.ic_account_playlists,
			R.drawable.ic_account_subscriptions, R.drawable.ic_account_signout };
	public Integer[] loggedInIcons = { R.drawable.ic_account_what_to_watch,
			R.drawable.ic_account_uploads, R.drawable.ic_account_likes,
			R.drawable.ic_account_playlists,
			R.drawable.ic_account_subscriptions, R.drawable.ic_account_signin };
	private Context context;
	private AppPreferences accountPrefs;

	public AccountDrawerAdapter(Context context) {
		this.context = context;
		accountPrefs = new AppPreferences(context);
	}

	@Override
	public int getCount() {
		// Both title arrays hold six entries, so this count fits whichever one getItem and
		// bindData pick.
		return loggedInTitles.length;
	}

	@Override
	public Object getItem(int position) {
		// With no prefs object the logged-out titles are returned; for example, position 5 then
		// gives "Login with Youtube" rather than "Logout".
		if (accountPrefs != null && accountPrefs.isConnected())
			return loggedInTitles[position];
		else
			return loggedOutTitles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected Context getContext() {
		return context;
	}

	@Override
	protected int getLayoutId() {

		return R.layout.youtube_drawer_list_item;
	}

	@Override
	protected ItemHolder createHolder() {
		return new AccountViewHolder();
	}

	class AccountViewHolder implements ListItemAdapter.ItemHolder {
		TextView titleView;
		TextView emailView;
		ImageView thumbView;
		RelativeLayout arrowLayout;

		@Override
		public void initViews(View contentView) {
			titleView = (TextView) contentView.findViewById(R.id.tvTitle);
			emailView = (TextView) contentView.findViewById(R.id.tvEmail);
			thumbView = (ImageView) contentView.findViewById(R.id.imageThumb);
			arrowLayout = (RelativeLayout) contentView
					.findViewById(R.id.layoutArrow);

		}

		@Override
		public void bindData(int position) {

			if (accountPrefs.isConnected()) {
				titleView.setText(loggedInTitles[position]);

				thumbView.setImageResource(loggedInIcons[position]);

				// Only the Logout row, index 5 when connected, shows the account name under the
				// title and hides the arrow.
				if (loggedInTitles[position].equals("Logout")) {
					arrowLayout.setVisibility(View.GONE);

					emailView.setVisibility(View.VISIBLE);
					emailView.setText(""+accountPrefs.getName());
				} else {
					arrowLayout.setVisibility(View.VISIBLE);

					emailView.setVisibility(View.GONE);
					// The text is cleared as well as hidden, so a recycled Logout row carries no
					// stale name into another row.
					emailView.setText("");

				}
			} else {
				// A recycled row may have been the Logout row, so the arrow is shown again.
				arrowLayout.setVisibility(View.VISIBLE);
				emailView.setVisibility(View.GONE);
				titleView.setText(loggedOutTitles[position]);
				thumbView.setImageResource(loggedOutIcons[position]);
			}
		}
	}
}

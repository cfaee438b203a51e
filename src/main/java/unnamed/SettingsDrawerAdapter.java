/*
 * Backs a fixed two-row settings drawer list (Player size and Sleep times), using the same row
 * layout as the account drawer and ListItemAdapter's row reuse.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.light.musicinfo.R;

public class SettingsDrawerAdapter extends ListItemAdapter {
	/**
	 * Titles and icons are parallel: position 0 uses the first entry of each, and position 1 the
	 * second.
	 */
	public String[] titles = { "Player size", "Sleep times" };
	public Integer[] icons = { R.drawable.ic_floating_size,
			R.drawable.ic_sleep_times };
	private Context context;
	private AppPreferences accountPrefs;

	public SettingsDrawerAdapter(Context context) {
		this.context = context;
		accountPrefs = new AppPreferences(context);
	}

	@Override
	public int getCount() {
		// The count comes from titles alone, so icons must have at least as many entries.
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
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
		return new SettingsViewHolder();
	}

	class SettingsViewHolder implements ListItemAdapter.ItemHolder {
		TextView titleView;
		TextView emailView;
		ImageView thumbView;

		@Override
		public void initViews(View contentView) {
			titleView = (TextView) contentView.findViewById(R.id.tvTitle);
			emailView = (TextView) contentView.findViewById(R.id.tvEmail);
			thumbView = (ImageView) contentView.findViewById(R.id.imageThumb);

		}

		@Override
		public void bindData(int position) {
			titleView.setText(titles[position]);

			thumbView.setImageResource(icons[position]);
			// The email line in this shared layout has no use here, so it is hidden on every bind.
			emailView.setVisibility(View.GONE);
			
		}
	}
}

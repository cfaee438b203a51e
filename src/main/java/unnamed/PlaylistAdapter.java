/*
 * List adapter for subscribed channels. It gives ListItemAdapter the row layout id and a
 * SubscriptionHolder factory, and the holder fills a row's name, subscriber and video counts and
 * thumbnail for a position. The row's right-hand area opens a dialog whose choices go out as
 * app-wide broadcasts carrying only that position. The receiver therefore has to look the channel
 * up in the same list. The items list is held and handed out by reference.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.light.musicinfo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Subscriptions rows. The options send the row position in the broadcasts that PlaylistFragment
 * handles.
 */
public class PlaylistAdapter extends ListItemAdapter {
	private Context context;
	private ArrayList<ChannelInfo> items = new ArrayList<ChannelInfo>();

	public PlaylistAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list itself, not a copy, and redraws.
	 */
	public void setItems(ArrayList<ChannelInfo> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Appends into the current list, which after setItems is the caller's own list object.
	 */
	public void addItems(ArrayList<ChannelInfo> more) {
		items.addAll(more);
		notifyDataSetChanged();
	}

	public ArrayList<ChannelInfo> getItems() {
		return items;
	}

	public ChannelInfo getChannel(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getChannel(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they don't stay with a channel across setItems or additions.
		return position;
	}

	@Override
	protected Context getContext() {
		return context;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_listview_channel;
	}

	@Override
	protected ItemHolder createHolder() {
		return new SubscriptionHolder();
	}

	/**
	 * Shows the options with the app's AlertDialog theme; "Cancel" (index 2) sends nothing and
	 * only dismisses.
	 */
	private void showOptions(final int position) {
		CharSequence[] options = { "View Details", "Unsubscribe", "Cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
				R.style.AppCompatAlertDialogStyle));
		builder.setTitle(getChannel(position).getName());
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = null;
				// Index 0 broadcasts a request to view the channel's videos and index 1 a request
				// to unsubscribe. Both carry the row position, which points at the right channel
				// only while the list is unchanged.
				if (which == 0) {
					intent = new Intent("intent.intentfilter.view.video.channelplaylist.youtube");
				} else if (which == 1) {
					intent = new Intent("action.fixbug.remove.subscription.account");
				}
				if (intent != null) {
					intent.putExtra("position", position);
					context.sendBroadcast(intent);
				}
				dialog.dismiss();
			}
		});
		builder.show();
	}

	class SubscriptionHolder implements ItemHolder {
		TextView nameView;
		TextView subscriberView;
		TextView authorView;
		TextView countView;
		ImageView thumbnailView;
		LinearLayout optionsLayout;

		@Override
		public void initViews(View contentView) {
			nameView = (TextView) contentView.findViewById(R.id.tv_name);
			subscriberView = (TextView) contentView.findViewById(R.id.tv_subscriber);
			authorView = (TextView) contentView.findViewById(R.id.tv_author);
			countView = (TextView) contentView.findViewById(R.id.tv_count_video);
			thumbnailView = (ImageView) contentView.findViewById(R.id.img_thumbnail);
			optionsLayout = (LinearLayout) contentView.findViewById(R.id.layout_right);
		}

		@Override
		public void bindData(final int position) {
			ChannelInfo channel = getChannel(position);
			nameView.setText(channel.getName());
			// The channel name fills both the name and the author views.
			authorView.setText(channel.getName());
			subscriberView.setText(NumberFormatter.formatCount(channel.getSubscriberCount()) + " subscribers");
			// For example, 1 gives "1 video" and 1500 gives "1.5K videos".
			countView.setText(NumberFormatter.formatCount(channel.getVideoCount())
					+ (channel.getVideoCount() > 1 ? " videos" : " video"));
			// A null or empty URL skips Picasso and sets the background shape directly. A failed
			// load also ends on that shape, so a reused row never keeps an old image.
			if (!TextUtils.isEmpty(channel.getThumbnail())) {
				Picasso.with(context).load(channel.getThumbnail())
						.placeholder(R.drawable.shape_thumb_background)
						.error(R.drawable.shape_thumb_background).into(thumbnailView);
			} else {
				thumbnailView.setImageResource(R.drawable.shape_thumb_background);
			}
			// A fresh listener is set on every bind because holders are reused for other rows; the
			// captured position is the one now bound.
			optionsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showOptions(position);
				}
			});
		}
	}
}

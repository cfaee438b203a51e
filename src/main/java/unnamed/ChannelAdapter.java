/*
 * Shows a list of ChannelInfo rows, each with a thumbnail, name, author, subscriber count and
 * video count, and offers an options dialog per row. The channels list held here drives the rows
 * rather than ArrayAdapter's own storage, because getCount, getItem and getView all read that
 * list. setChannels replaces the list and addChannels appends to it, and both refresh the view.
 * Tapping a row's right-hand layout opens showOptions, whose first two choices either add the
 * channel as a playlist or broadcast the row position.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.light.musicinfo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;

public class ChannelAdapter extends ArrayAdapter {
    private Context context;
    /**
     * Held by reference: setChannels keeps the caller's list and addChannels adds into it, so the
     * caller sees the additions. It must be non-null, since getCount calls size on it.
     */
    private ArrayList<ChannelInfo> channels;
    private int selectedPosition = -1;
    private String filter = "";

    /**
     * Caches one row's views in the row's tag, so recycled rows skip findViewById.
     */
    public static class ChannelViewHolder {
        public TextView name;
        public TextView subscriber;
        public TextView author;
        public TextView videoCount;
        public ImageView thumbnail;
        LinearLayout layout;
    }

    public Object getItem(int position) {
        return getChannel(position);
    }

    public ChannelAdapter(Context context, ArrayList<ChannelInfo> channels) {
        super(context, R.layout.item_listview_channel);
        this.context = context;

        setChannels(channels);
    }

    public int getCount() {
        return getChannels().size();
    }

    public long getItemId(int position) {
        return position;
    }

    public ChannelInfo getChannel(int position) {
        return getChannels().get(position);
    }

    public ArrayList<ChannelInfo> getChannels() {
        return channels;
    }

    public void setChannels(ArrayList<ChannelInfo> channels) {
        this.channels = channels;

        notifyDataSetChanged();
    }

    public void addChannels(ArrayList<ChannelInfo> arrayList) {
        Iterator it = arrayList.iterator();

        while (it.hasNext()) {
            ChannelInfo itemToAdd = (ChannelInfo) it.next();

            channels.add(itemToAdd);
        }

        notifyDataSetChanged();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ChannelViewHolder holder;

        // A new row is inflated only when there is no recycled view to reuse; otherwise the holder
        // stored in the view's tag is reused.
        if (convertView == null) {
            holder = new ChannelViewHolder();

            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_listview_channel, null);

            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.subscriber = (TextView) convertView.findViewById(R.id.tv_subscriber);
            holder.author = (TextView) convertView.findViewById(R.id.tv_author);
            holder.videoCount = (TextView) convertView.findViewById(R.id.tv_count_video);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout_right);

            convertView.setTag(holder);
        } else {
            holder = (ChannelViewHolder) convertView.getTag();
        }

        final ChannelInfo channel = getChannels().get(position);
        String thumbnailUrl = channel.getThumbnail();
        ImageView thumbnail = holder.thumbnail;

        // An empty URL sets the placeholder directly. Otherwise Picasso loads the image
        // asynchronously and shows the placeholder meanwhile. Any exception is printed and the
        // rest of the row is still bound.
        try {
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                Picasso.with(this.context).load(thumbnailUrl).placeholder(R.drawable.shape_thumb_background).error(R.drawable.shape_thumb_background).into(thumbnail);
            } else {
                thumbnail.setImageResource(R.drawable.shape_thumb_background);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        holder.name.setText(channel.getName());
        // When the author is empty, the channel name is shown in the author field instead.
        if (TextUtils.isEmpty(channel.getAuthor()))
            holder.author.setText(channel.getName());
        else {
            holder.author.setText(channel.getAuthor());
        }
        holder.subscriber.setText(NumberFormatter.formatCount(channel.getSubscriberCount()) + " subscribers");
        // Counts above 1 go through NumberFormatter with the plural word. Counts of 0 or 1 print
        // the raw number with the singular, so 1 gives "1 video" and 0 gives "0 video".
        if (channel.getVideoCount() > 1) {
            holder.videoCount.setText(NumberFormatter.formatCount(channel.getVideoCount()) + " videos");
        } else {
            holder.videoCount.setText(channel.getVideoCount() + " video");
        }
        // The listener is replaced on every bind, so a recycled row always acts on the channel and
        // position it currently shows.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showOptions(channel, position);
            }
        });

        return convertView;
    }

    public void showOptions(final ChannelInfo channel, final int position) {
        CharSequence[] items = {"View Details", "Add as Playlist", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this.context, R.style.AppCompatAlertDialogStyle));
        builder.setTitle(channel.getName());
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Indexes follow the items array: 0 is View Details, 1 is Add as Playlist, and 2
                // (Cancel) falls to default. The dialog is dismissed in every case.
                switch (item) {
                    case 1:
                        PlaylistDialogs.addPlaylist(context, channel);
                        break;
                    case 0:
                        // The list position is broadcast, not the channel id, so a receiver must
                        // look it up in the same list order the adapter had when the row was
                        // bound.
                        Intent intent = new Intent("intent.intentfilter.view.video.channel.search");
                        intent.putExtra("position", position);
                        context.sendBroadcast(intent);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }
}

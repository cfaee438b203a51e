/*
 * Shows a list of ChannelInfo playlists as rows with a thumbnail, name, author and video count,
 * and gives each row an options menu. The list lives in the playlists field rather than in
 * ArrayAdapter's own storage, so getCount, getItem and getView all read that field. Changes must
 * go through setPlaylists or addPlaylists so the view is notified. getView fills a new or reused
 * row through a ViewHolder and points the row's right-hand area at showPlaylistOptions. That menu
 * either broadcasts the tapped position or passes the playlist to PlaylistDialogs.addPlaylist.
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

public class ChannelPlaylistAdapter extends ArrayAdapter {
    AppPreferences playlistStore;
    /**
     * This is the same list object the caller passed in, not a copy; addPlaylists appends into it,
     * so the caller's list grows too.
     */
    private ArrayList<ChannelInfo> playlists;
    private int selectedIndex = -1;
    private String filter = "";
    private Context context;

    @Override
    public Object getItem(int position) {
        return getPlaylist(position);
    }

    public ChannelPlaylistAdapter(Context context, ArrayList<ChannelInfo> playlists) {
        super(context, R.layout.item_listview_playlist);
        this.context = context;
        // A null list is stored as given and later makes getCount throw NullPointerException, so
        // callers pass an empty list instead.
        setPlaylists(playlists);
        playlistStore = new AppPreferences(context);
    }

    @Override
    public int getCount() {
        return getPlaylists().size();
    }

    @Override
    public long getItemId(int pos) {
        // The id is the position, so it changes whenever entries before it are added or removed.
        return pos;
    }

    public ChannelInfo getPlaylist(int position) {
        return getPlaylists().get(position);
    }

    public ArrayList<ChannelInfo> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(ArrayList<ChannelInfo> playlists) {
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    public void addPlaylists(ArrayList<ChannelInfo> playlists) {
        // Entries are appended in order with no duplicate check; an empty input only triggers the
        // refresh below.
        for ( ChannelInfo entry : playlists ) {
            this.playlists.add(entry);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int viewPosition, View convertView,
                        ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = ((LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.item_listview_playlist, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_count_video);
            holder.authorView = (TextView) convertView.findViewById(R.id.tv_author);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.img_thumbnail);

            holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.layout_right);

            // The holder is kept on the row so a reused row skips the findViewById lookups.
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        final ChannelInfo playlist = getPlaylists().get(viewPosition);
        String thumbnailUrl = playlist.getThumbnail();

        final ImageView tmpView = holder.thumbnailView;

        try {
            // isEmpty is true for both null and an empty string; that case sets the plain
            // background, otherwise a reused row would still show the image last put into it.
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                Picasso.with(context)
                        .load(thumbnailUrl)
                        .placeholder(R.drawable.shape_thumb_background)
                        .error(R.drawable.shape_thumb_background)
                        .into(tmpView);

            } else  tmpView.setImageResource(R.drawable.shape_thumb_background);

        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.nameView.setText(playlist.getName());
        holder.authorView.setText(playlist.getAuthor());

        // Only counts above 1 take the plural: 3 gives "3 videos", while 1 and 0 give "1 video"
        // and "0 video".
        if ( playlist.getVideoCount() > 1)
            holder.countView.setText(playlist.getVideoCount() + " videos");
        else
            holder.countView.setText(playlist.getVideoCount() + " video");

        // The listener is set on every bind so a reused row acts on its current playlist and
        // position.
        holder.rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlaylistOptions(playlist, viewPosition);
            }
        });
        return convertView;
    }


    public void showPlaylistOptions(final ChannelInfo playlist, final int viewPosition) {
        // The array order must match the switch cases below: index 0 is details, 1 is add, 2 is
        // cancel.
        final CharSequence[] items = {
                "View Details",
                "Add as Playlist",
                "Cancel"
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(
                context, R.style.AppCompatAlertDialogStyle));
        builder.setTitle(playlist.getName());
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:// view
                        // Only the position goes into the broadcast, so the receiver must look it
                        // up in a list kept in the same order as this adapter's.
                        Intent intent = new Intent("intent.intentfilter.view.video.playlist.search");
                        intent.putExtra("position", viewPosition);
                        context.sendBroadcast(intent);
                        break;
                    case 1:// add as playlist
                        PlaylistDialogs.addPlaylist(context,playlist);
                        break;
                    case 2:
                        break;
                    default:
                        break;
                }
                // Every choice, Cancel included, ends by closing the dialog.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public static class ViewHolder
    {
        public TextView nameView;
        public TextView authorView;
        public TextView countView;
        public ImageView thumbnailView;
        LinearLayout rightLayout;
    }
}

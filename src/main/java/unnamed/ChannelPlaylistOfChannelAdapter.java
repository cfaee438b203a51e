/*
 * Binds ChannelInfo playlists to rows and gives each row an options menu, in the same way as
 * ChannelPlaylistAdapter. The list sits in the playlists field, not in ArrayAdapter's storage, so
 * getCount, getItem and getView all read it. setPlaylists or addPlaylists must be used to change
 * it so the view refreshes. getView fills rows through a ViewHolder and wires the right-hand area
 * to showPlaylistOptions. The details choice sends its own broadcast action, so its receiver can
 * tell this list apart from the other adapter's.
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

public class ChannelPlaylistOfChannelAdapter extends ArrayAdapter {
    /**
     * Held by reference; addPlaylists changes the caller's list as well.
     */
    private ArrayList<ChannelInfo> playlists;
    private int selectedIndex = -1;
    private String filter = "";
    private Context context;

    @Override
    public Object getItem(int position) {
        // Reads from playlists, since the super constructor is given no objects and ArrayAdapter's
        // own list stays empty.
        return getPlaylist(position);
    }

    public ChannelPlaylistOfChannelAdapter(Context context, ArrayList<ChannelInfo> playlists) {
        super(context, R.layout.item_listview_playlist);
        this.context = context;
        // No store is created here; every menu action goes through a broadcast or PlaylistDialogs.
        setPlaylists(playlists);
    }

    @Override
    public int getCount() {
        return getPlaylists().size();
    }

    @Override
    public long getItemId(int pos) {
        // The row position doubles as the id, so ids shift when the list changes.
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
        // Appends in order with no duplicate check; an empty input only refreshes the view.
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

            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.item_listview_playlist, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_count_video);
            holder.authorView = (TextView) convertView.findViewById(R.id.tv_author);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.img_thumbnail);

            holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.layout_right);

            // The tag lets a reused row get its holder back without repeating the lookups.
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        final ChannelInfo playlist = getPlaylists().get(viewPosition);
        String thumbnailUrl = playlist.getThumbnail();

        final ImageView tmpView = holder.thumbnailView;

        try {
            // Null and empty URLs both take the else branch and get the plain background; Picasso
            // shows the same drawable while loading and on failure.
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

        // 2 gives "2 videos"; 1 and 0 both use the singular word.
        if ( playlist.getVideoCount() > 1)
            holder.countView.setText(playlist.getVideoCount() + " videos");
        else
            holder.countView.setText(playlist.getVideoCount() + " video");

        // The listener is replaced on each bind so a recycled row never points at an earlier item.
        holder.rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlaylistOptions(playlist, viewPosition);
            }
        });
        return convertView;
    }


    public void showPlaylistOptions(final ChannelInfo playlist, final int viewPosition) {
        // The indexes here are the ones the switch tests, so reordering the labels means
        // reordering the cases.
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
                        // Only the position is sent, so the receiver must resolve it against a
                        // list in the same order as this adapter's.
                        Intent intent = new Intent("intent.intentfilter.view.video.playlistofchannel.search");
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
                // The dialog closes after any choice, including Cancel.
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

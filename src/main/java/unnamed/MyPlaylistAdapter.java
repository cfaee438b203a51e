/*
 * Lists PlaylistEntry playlists, each row showing a title and a video count, with a button that
 * opens a menu to view, delete or rename the playlist. The list is kept in the playlists field and
 * read by getCount and getView; setPlaylists replaces it and refreshes the view. Delete and rename
 * hand the entry to PlaylistDialogs together with a MyPlaylistStore built on the DatabaseManager
 * instance. View details is only announced by broadcast.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.light.musicinfo.R;

import java.util.List;

public class MyPlaylistAdapter extends ArrayAdapter<PlaylistEntry> {
    /**
     * Held by reference, so edits the caller makes to this list show up after the next refresh.
     */
    private List<PlaylistEntry> playlists;
    private int selectedIndex = -1;
    private int pendingIndex = -1;
    private Context context;

    /**
     * Created once per adapter and passed to the delete and rename dialogs; this class itself
     * never queries it.
     */
    MyPlaylistStore playlistStore;


    public MyPlaylistAdapter(Context context, List<PlaylistEntry> playlists) {
        // The super constructor gets only the row layout, so ArrayAdapter's own storage stays
        // empty and counts come from playlists.
        super(context, R.layout.items_listview_myplaylist);
        this.context = context;
        setPlaylists(playlists);
        playlistStore = new MyPlaylistStore(DatabaseManager.getInstance(context));
    }

    @Override
    public int getCount() {
        return getPlaylists().size();
    }

    @Override
    public long getItemId(int pos) {
        // The id is just the position.
        return pos;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = ((LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.items_listview_myplaylist, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.videoCountView = (TextView) convertView.findViewById(R.id.tvNumberVideo);
            holder.bookmarkButton = (RelativeLayout) convertView.findViewById(R.id.bt_bookmark);

            // Storing the holder on the row lets a reused row skip findViewById.
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        final PlaylistEntry playlist = getPlaylists().get(position);
        // The count shown on the row comes from getVideoCount(). Any value of 1 or less, including 0,
        // uses the singular word.
        int videoCount = playlist.getVideoCount();
        if (videoCount > 1)
         {
            holder.videoCountView.setText(videoCount + " Videos");
         } else
         {
            holder.videoCountView.setText(videoCount + " Video");
         }
        holder.nameView.setText(playlist.getTitle());

        // Re-set on every bind so a recycled row's button opens the menu for its current entry.
        holder.bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlaylistOptions(playlist, position);
            }
        });
        return convertView;
    }


    public List<PlaylistEntry> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(List<PlaylistEntry> playlists) {
        // A null list would make getCount throw NullPointerException, so pass an empty list when
        // there is nothing to show.
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    public void showPlaylistOptions(final PlaylistEntry playlist, final int position) {
        // Index order must match the switch: 0 view, 1 delete, 2 rename, 3 cancel.
        final CharSequence[] items = {
                "View Details",
                "Delete",
                "Rename",
                "Cancel"
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(
                context, R.style.AppCompatAlertDialogStyle));
        builder.setCancelable(true);
        // The heading goes through PlaylistDialogs.shortenTitle, while the broadcast below sends
        // the full title.
        builder.setTitle(PlaylistDialogs.shortenTitle(playlist.getTitle()));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:// view details
                        // This action differs from the ones the ChannelInfo adapters send, so
                        // receivers can tell the lists apart.
                        Intent intent = new Intent("intent.intentfilter.view.video.channelplaylist");
                        // The receiver gets the row position, and the id value taken from
                        // getId() under the key "myPlaylistId".
                        intent.putExtra("position", position);
                        intent.putExtra("myPlaylistId", playlist.getId());
                        intent.putExtra("playlistName", playlist.getTitle());
                        context.sendBroadcast(intent);
                        break;
                    case 1:// delete
                        // The entry is not removed from this adapter's list here; the rows change
                        // only when setPlaylists is called again.
                        PlaylistDialogs.deletePlaylist(context,playlistStore,playlist);
                        break;
                    case 2:// rename
                        PlaylistDialogs.showRenamePlaylist(context, playlist, playlistStore);
                        break;
                    case 3:
                        break;
                    default:
                        break;
                }
                // Any choice, Cancel included, closes the dialog.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public static class ViewHolder
    {
        public TextView nameView;
        public TextView videoCountView;
        RelativeLayout bookmarkButton;
    }
}

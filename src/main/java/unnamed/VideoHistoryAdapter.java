/*
 * Shows history VideoEntity items with the same row layout and fields as VideoFavoriteAdapter,
 * plus a menu whose favorite entry follows the stored state. Before the menu opens,
 * showOptionsDialog reloads the video's bookmark key from VideoRepository and asks it whether the
 * video is a favorite to pick the label. Other choices play the list from the tapped row, add to a
 * playlist, broadcast an account-add request, zero the history key of one or all listed videos, or
 * share a watch link. History changes end with a refresh broadcast, and the adapter's own list is
 * not edited.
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
import com.landanor.light.VideoEntity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideoHistoryAdapter extends ArrayAdapter<VideoEntity> {
    AppPreferences videoStore;
    /**
     * Held by reference; setVideos swaps it and refreshes the view.
     */
    private ArrayList<VideoEntity> videos;
    private Context context;
    /**
     * Read each time the menu opens and written by the history removal choices.
     */
    private VideoRepository historyStore;
    private boolean selectionEnabled = false;

    public VideoHistoryAdapter(Context context, ArrayList<VideoEntity> videos) {
        // Only the layout is given to the super constructor, so ArrayAdapter's storage stays empty
        // and getCount reads videos.
        super(context, R.layout.item_listview_video);
        this.context = context;
        setVideos(videos);
        videoStore = new AppPreferences(context);
        historyStore = new VideoRepository(context);
    }

    @Override
    public int getCount() {
        return getVideos().size();
    }

    @Override
    public long getItemId(int pos) {
        // The position is used as the id.
        return pos;
    }

    public ArrayList<VideoEntity> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoEntity> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = ((LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.item_listview_video, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.authorView = (TextView) convertView.findViewById(R.id.tv_author);
            holder.viewCountView = (TextView) convertView.findViewById(R.id.tv_view_count);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.img_thumbnail);

            holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.layout_right);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.durationView = (TextView) convertView.findViewById(R.id.tv_duration);

            // The holder is stored on the row so reuse skips the findViewById lookups.
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        final VideoEntity video = getVideos().get(position);
        String thumbnailUrl = video.getThumbnailUrl();

        final ImageView tmpView = holder.thumbnailView;

        try {
            // Null and empty URLs set the plain background; Picasso uses the same drawable while
            // loading and on error.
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

        holder.nameView.setText(video.getTitle());
        holder.authorView.setText(video.getChannelTitle());

        // The duration is in milliseconds; formatTime, formatDate and formatCount turn the raw
        // values into display text.
        holder.durationView.setText(NumberFormatter.formatTime(video.getDurationMillis()));
        holder.dateView.setText(AppUtils.formatDate(video.getPublishedAt()));

        holder.viewCountView.setText(NumberFormatter.formatCount(video.getViewCount()));

        // Set on every bind so a recycled row acts on its current video and position.
        holder.rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsDialog(video, position);
            }
        });
        return convertView;
    }


    /**
     * The stored record is read before the menu is built. The tapped video gets its bookmark key from
     * it, and the favorite label reflects what is saved.
     */
    public void showOptionsDialog(final VideoEntity video, final int position) {

        // Take the bookmark key from the stored copy of this video
        // Assumes findById returned a record; a null result throws here before the dialog opens.
        video.setBookmarkKey(historyStore.findById(video.getVideoId()).getBookmarkKey());

        // Only the label at index 3 changes with isFavorite; the switch runs case 3 either way, so
        // this array and the cases must stay in the same order.
        final CharSequence[] items = {
                "Play",
                "Add to Playlists",
                "Add to Youtube Account",
                historyStore.isFavorite(video.getVideoId()) ? "Remove from Favorite" : "Add to Favorite",
                "Remove from history",
                "Remove all history",
                "Share",
                "Cancel"
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(
                context, R.style.AppCompatAlertDialogStyle));
        builder.setTitle(PlaylistDialogs.shortenTitle(video.getTitle()));
        builder.setCancelable(true);

        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:// Play
                        // Playback gets the whole list and the tapped index.
                        AppUtils.playVideos(context, getVideos(), position);
                        break;
                    case 1:
                        PlaylistDialogs.showAddToPlaylist(context, video);
                        break;
                    case 2:
                            Intent intent =
                                    new Intent("action.fixbug.add.video.account");
                            intent.putExtra("videoObject", video);
                            context.sendBroadcast(intent);
                        break;
                    case 3:
                        // updateFavorite receives the video whose bookmark key was just reloaded,
                        // so it starts from the stored state rather than what the list held.
                        PlaylistDialogs.updateFavorite(context, video);
                        break;
                    case 4:
                        // Sets the history key to 0 before deleting, in case a delete has not taken
                        // effect yet or the object is still held by the caller.
                        video.setHistoryKey(0);
                        historyStore.updateHistory(video);
                        // The broadcast lets the receiver reload history; this adapter's list is
                        // left as it is.
                        context.sendBroadcast(new Intent("intent.intentfilter.refresh.history"));
                        break;
                    case 5:
                        // Saves every listed video with history key 0, one update each, then sends
                        // one refresh broadcast; an empty list still sends it.
                        for(int i = 0; i < getVideos().size();i++) {
                            VideoEntity tmpVideo = getVideos().get(i);
                            tmpVideo.setHistoryKey(0);
                            historyStore.updateHistory(tmpVideo);
                        }
                        context.sendBroadcast(new Intent("intent.intentfilter.refresh.history"));
                        break;
                    case 6:// SHARE
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is a watch link built from the video id, offered through
                        // a chooser titled by R.string.send_to.
                        sharingIntent.putExtra(Intent.EXTRA_TEXT,
                                "https://www.youtube.com/watch?v="
                                        + video.getVideoId());
                        sharingIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sharingIntent,
                                context.getResources().getText(R.string.send_to)));
                        break;
                    default:
                        break;
                }
                // Every choice, Cancel included, closes the dialog.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public static class ViewHolder
    {
        public TextView nameView;
        public TextView authorView;
        public TextView durationView;
        public TextView viewCountView;
        public TextView dateView;
        public ImageView thumbnailView;
        LinearLayout rightLayout;
    }
}

/*
 * Shows bookmarked VideoEntity items as rows with thumbnail, title, channel, duration, publish
 * date and view count, and gives each row a menu of actions. The videos field holds the list, read
 * by getCount, getView and the menu; setVideos replaces it. The menu can play the list from the
 * tapped row, add the video to a playlist, or ask by broadcast for it to be added to an account.
 * It can also clear the bookmark key of one or every listed video through VideoRepository, or
 * share a watch link. Bookmark changes end with a broadcast so the owning screen can reload, since
 * the adapter's own list is not edited.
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

public class VideoFavoriteAdapter extends ArrayAdapter<VideoEntity> {
    AppPreferences videoStore;
    /**
     * Held by reference; setVideos swaps it and refreshes the view.
     */
    private ArrayList<VideoEntity> videos;
    private Context context;
    /**
     * Used by the remove-one and remove-all choices to save cleared bookmark keys.
     */
    private VideoRepository historyStore;

    public VideoFavoriteAdapter(Context context, ArrayList<VideoEntity> videos) {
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
        // The id is the position, so it shifts when the list changes.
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

            // The holder is kept on the row so reused rows skip the seven findViewById lookups.
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        final VideoEntity video = getVideos().get(position);
        String thumbnailUrl = video.getThumbnailUrl();

        final ImageView tmpView = holder.thumbnailView;

        try {
            // Null and empty URLs both set the plain background directly; otherwise Picasso shows
            // that drawable while loading and on error.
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

        // The duration arrives in milliseconds and NumberFormatter.formatTime turns it into
        // display text; date and view count go through their own formatters.
        holder.durationView.setText(NumberFormatter.formatTime(video.getDurationMillis()));
        holder.dateView.setText(AppUtils.formatDate(video.getPublishedAt()));

        holder.viewCountView.setText(NumberFormatter.formatCount(video.getViewCount()));

        // Replaced on every bind so a recycled row opens the menu for its current video and
        // position.
        holder.rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsDialog(video, position);
            }
        });
        return convertView;
    }


    public void showOptionsDialog(final VideoEntity video, final int position) {

        // The switch tests these indexes, so the labels and cases must stay in the same order, 0
        // to 6.
        final CharSequence[] items = {
                "Play",
                "Add to Playlists",
                "Add to Youtube Account",
                "Remove from Favorite",
                "Remove all Favorite",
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
                        // The player gets the whole list and the tapped index, not just this one
                        // video.
                        AppUtils.playVideos(context, getVideos(), position);
                        break;
                    case 1:
                        PlaylistDialogs.showAddToPlaylist(context, video);
                        break;
                    case 2:
                            Intent intent =
                                    new Intent("action.fixbug.add.video.account");
                            // The video object itself rides in the "videoObject" extra for the
                            // receiver.
                            intent.putExtra("videoObject", video);
                            context.sendBroadcast(intent);
                        break;
                    case 3:
                        // Un-favoriting sets the bookmark key to 0 and saves it; the stored video record
                        // is not deleted. The broadcast then lets the screen reload its list.
                        video.setBookmarkKey(0);
                        historyStore.updateBookmark(video);
                        context.sendBroadcast(new Intent("intent.intentfilter.remove.bookmark"));
                        break;
                    case 4:
                        // Each listed video is saved with key 0, one update per video, then one
                        // broadcast follows; an empty list still sends it.
                        for(int i = 0; i < getVideos().size();i++) {
                            VideoEntity tmpVideo = getVideos().get(i);
                            tmpVideo.setBookmarkKey(0);
                            historyStore.updateBookmark(tmpVideo);
                        }
                        context.sendBroadcast(new Intent("intent.intentfilter.remove.bookmark"));
                        break;
                    case 5:// SHARE
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is a watch link built from the video id; the chooser
                        // title comes from R.string.send_to.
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

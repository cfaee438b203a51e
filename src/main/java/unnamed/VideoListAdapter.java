/*
 * Binds a list of VideoEntity objects to video rows showing a thumbnail loaded by Picasso, the
 * title, channel, formatted duration, date and view count. The list is held by reference and is
 * swapped or extended through setVideos and addVideos, each of which notifies the ListView. Rows
 * are recycled through a ViewHolder stored in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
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

/**
 * List adapter for fetched videos (search results, channel and playlist videos). Each row's menu
 * button opens the video menu for that position.
 */
public class VideoListAdapter extends ArrayAdapter<VideoEntity> {
    /**
     * Source for getCount and getView, used in place of ArrayAdapter's own item store, which the
     * constructor leaves empty.
     */
    private ArrayList<VideoEntity> videos;
    private Context context;

    public VideoListAdapter(Context context, ArrayList<VideoEntity> videos) {
        super(context, R.layout.item_listview_video);
        this.context = context;
        setVideos(videos);
    }

    @Override
    public int getCount() {
        return getVideos().size();
    }

    @Override
    public long getItemId(int pos) {
        // The row id is simply its position.
        return pos;
    }

    public ArrayList<VideoEntity> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoEntity> videos) {
        // The caller's list is kept, not copied, so addVideos also grows the list the caller
        // passed in.
        this.videos = videos;
        notifyDataSetChanged();
    }

    public void addVideos(ArrayList<VideoEntity> moreVideos) {
        videos.addAll(moreVideos);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and has its child views looked up; a recycled row gets the
        // holder cached in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_video, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.authorView = (TextView) convertView.findViewById(R.id.tv_author);
            holder.viewCountView = (TextView) convertView.findViewById(R.id.tv_view_count);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.img_thumbnail);
            holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.layout_right);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.durationView = (TextView) convertView.findViewById(R.id.tv_duration);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        VideoEntity video = getVideos().get(position);
        try {
            // An empty URL sets the placeholder directly, so a recycled row never keeps the
            // previous video's thumbnail.
            if (!TextUtils.isEmpty(video.getThumbnailUrl())) {
                Picasso.with(context)
                        .load(video.getThumbnailUrl())
                        .placeholder(R.drawable.shape_thumb_background)
                        .error(R.drawable.shape_thumb_background)
                        .into(holder.thumbnailView);
            } else holder.thumbnailView.setImageResource(R.drawable.shape_thumb_background);
        } catch (Exception e) {
            // A thumbnail failure is only printed; the text fields below are still filled.
            e.printStackTrace();
        }

        holder.nameView.setText(video.getTitle());
        holder.authorView.setText(video.getChannelTitle());
        holder.durationView.setText(NumberFormatter.formatTime(video.getDurationMillis()));
        holder.dateView.setText(AppUtils.formatDate(video.getPublishedAt()));
        holder.viewCountView.setText(NumberFormatter.formatCount(video.getViewCount()));

        // A new listener is set on every bind and captures this call's position, so a recycled row
        // opens the menu for the video it now shows.
        holder.rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showVideoMenu(context, getVideos(), position);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so that scrolling does not repeat findViewById.
     */
    public static class ViewHolder {
        public TextView nameView;
        public TextView authorView;
        public TextView durationView;
        public TextView viewCountView;
        public TextView dateView;
        public ImageView thumbnailView;
        LinearLayout rightLayout;
    }
}

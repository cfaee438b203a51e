/*
 * Renders GenreItem rows, each with a name and an image. The adapter starts with no data;
 * setGenres supplies the list and refreshes the view. Until then getCount reports 0, so the view
 * asks for no rows.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.light.musicinfo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GenreAdapter extends BaseAdapter {
    private Context context;
    /**
     * Package-visible, and null until setGenres runs.
     */
    ArrayList<GenreItem> genres;

    public class GenreViewHolder {
        public TextView title;
        public ImageView thumbnail;
    }

    public Object getItem(int position) {
        return getGenre(position);
    }

    public GenreAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        // A null list counts as empty, for example before setGenres is called or after
        // setGenres(null).
        return getGenres() == null ? 0 : getGenres().size();
    }

    public GenreItem getGenre(int position) {
        return getGenres().get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        GenreViewHolder holder;

        // Only a fresh row is inflated; recycled rows reuse the holder from their tag.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_genres, null);

            holder = new GenreViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.txt_name);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);

            convertView.setTag(holder);
        } else {
            holder = (GenreViewHolder) convertView.getTag();
        }

        GenreItem genre = getGenres().get(position);

        holder.title.setText(genre.getName());

        // An empty image URL shows the placeholder directly, and a load failure falls back to the
        // same drawable. Any exception is printed after the title has already been set.
        try {
            if (!TextUtils.isEmpty(genre.getImage())) {
                Picasso.with(this.context).load(genre.getImage()).placeholder(R.drawable.shape_thumb_background).error(R.drawable.shape_thumb_background).into(holder.thumbnail);
            } else {
                holder.thumbnail.setImageResource(R.drawable.shape_thumb_background);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    public ArrayList<GenreItem> getGenres() {
        return genres;
    }

    public void setGenres(ArrayList<GenreItem> genres) {
        this.genres = genres;

        notifyDataSetChanged();
    }
}

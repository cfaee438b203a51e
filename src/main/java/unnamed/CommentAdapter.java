/*
 * Binds CommentEntry items to list rows that show the author's image, the comment text and the
 * author name. The comments list held here drives getCount and getView, not ArrayAdapter's own
 * storage. setComments swaps the list and addComments appends to it, and each is followed by a
 * refresh.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.light.musicinfo.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentAdapter extends ArrayAdapter<CommentEntry> {

    private Context context;
    /**
     * Kept by reference, and must be mutable and non-null: addComments adds into the caller's
     * list, and getCount calls size on it.
     */
    private List<CommentEntry> comments;

    public CommentAdapter(Context context, List<CommentEntry> comments) {
        super(context, R.layout.item_comment);
        this.context = context;
        this.comments = comments;
    }

    public int getCount() {
        return getComments().size();
    }

    public long getItemId(int position) {
        return position;
    }

    class CommentViewHolder {
        ImageView icon;
        TextView comment;
        TextView name;

        private CommentViewHolder() {
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        // Views are inflated and cached only for a fresh row; a recycled row supplies its holder
        // from its tag.
        if (convertView == null) {
            holder = new CommentViewHolder();
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_comment, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.comment = (TextView) convertView.findViewById(R.id.tvComment);
            holder.name = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        CommentEntry entry = getComments().get(position);
        ImageView thumbnail = holder.icon;
        // An empty author image URL shows the placeholder at once. Otherwise Picasso fills the
        // view asynchronously and falls back to the placeholder on error. Exceptions are printed
        // and the text fields are still bound.
        try {
            if (TextUtils.isEmpty(entry.getAuthorImageUrl())) {
                thumbnail.setImageResource(R.drawable.shape_thumb_background);
            } else {
                Picasso.with(this.context).load(entry.getAuthorImageUrl()).placeholder(R.drawable.shape_thumb_background).error(R.drawable.shape_thumb_background).into(thumbnail);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        holder.comment.setText(entry.getText());
        holder.name.setText(entry.getAuthor());
        return convertView;
    }

    public List<CommentEntry> getComments() {
        return this.comments;
    }

    public void setComments(List<CommentEntry> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    public void addComments(List<CommentEntry> arrayList) {
        // Items are added one at a time, and the list is refreshed once after the loop.
        for (CommentEntry itemToAdd : arrayList) {
            this.comments.add(itemToAdd);
        }
        notifyDataSetChanged();
    }
}

/*
 * Base for list adapters that reuse rows: a subclass supplies the context, row layout and holder,
 * and getView inflates and binds.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class ListItemAdapter extends BaseAdapter {
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		// A holder is created once per inflated row and kept in its tag; bindData runs on every
		// call, so it must reset any view it changes.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					getLayoutId(), null);
			holder = createHolder();
			holder.initViews(convertView);
			convertView.setTag(holder);
			
		} else {
			holder = (ItemHolder) convertView.getTag();
		
		}

		holder.bindData(position);
		return convertView;

	}
	
	protected abstract Context getContext();

	protected abstract int getLayoutId();

	protected abstract ItemHolder createHolder();

	

	public interface ItemHolder {
		public void initViews(View contentView);

		public void bindData(int position);
	}

}

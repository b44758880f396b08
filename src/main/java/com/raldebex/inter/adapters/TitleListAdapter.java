/*
 * Feeds a list from the static Directory: the count and the items come from
 * Directory.getEntryCount and Directory.getEntry, each row shows that entry's icon and label, and
 * rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.raldebex.inter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.inter.R;
import com.raldebex.inter.directory.Directory;
import com.raldebex.inter.directory.DirectoryEntry;

/**
 * Adapter for the section list of the large screen: one row per Directory entry, with its icon
 * and label, in the Directory's order.
 */
public class TitleListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	public TitleListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return Directory.getEntryCount();
	}

	@Override
	public Object getItem(int position) {
		return Directory.getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id names a row, not a particular entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Only a new row is inflated and searched for its views; a recycled row brings its
		// ViewHolder in the tag, which saves the findViewById calls on every bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.title_list_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.title_list_icon);
			holder.label = (TextView) convertView.findViewById(R.id.title_list_label);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The entry is looked up again for each bind, because a recycled row may have shown
		// another position before.
		DirectoryEntry entry = Directory.getEntry(position);
		holder.icon.setImageResource(entry.getImgID());
		holder.label.setText(entry.getStringID());

		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView label;
	}
}

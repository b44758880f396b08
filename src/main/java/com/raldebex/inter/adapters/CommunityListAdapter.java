/*
 * Feeds a list view from the static UpdateCommunity.listCommunity, one row per post showing the
 * user, the message converted from HTML to text, the link and a formatted date. Rows are recycled
 * through ViewHolder, so findViewById runs only when a row is first inflated.
 */
package com.raldebex.inter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldebex.inter.R;
import com.raldebex.inter.service.UpdateCommunity;
import com.raldebex.inter.utils.Html2Text;
import com.raldebex.inter.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CommunityListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private final SimpleDateFormat simpleDateFormat;

	public CommunityListAdapter(Context context) {

		mInflater = LayoutInflater.from(context);

		// Language "esp" selects a Spanish (Spain) locale for day and month names, and any other
		// value uses the default locale; the pattern gives a short weekday, the day number, a
		// short month and 24-hour time.
		String language = Util.getLanguage(context);

		if (language.equals("esp")) {
			simpleDateFormat = new SimpleDateFormat("E d MMM HH:mm",
					new Locale("es", "ES"));
		} else
			simpleDateFormat = new SimpleDateFormat("E d MMM HH:mm");

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so it shows no rows.
		return (UpdateCommunity.listCommunity == null) ? 0
				: UpdateCommunity.listCommunity.size();
	}

	@Override
	public Object getItem(int position) {
		return UpdateCommunity.listCommunity.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays with a post only as long as the list
		// order does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A null convertView means no row is available for reuse, so a new one is inflated and its
		// child views are cached in the tag; otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_community, null);

			holder = new ViewHolder();
			holder.user = (TextView) convertView
					.findViewById(R.id.list_community_user);

			holder.description = (TextView) convertView
					.findViewById(R.id.list_community_message);
			
			holder.link = (TextView) convertView
					.findViewById(R.id.list_community_link);

			holder.infos = (TextView) convertView
					.findViewById(R.id.list_community_info);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The size is checked again here because the list is a shared static field that this
		// adapter reads directly at each call rather than holding a copy.
		if (UpdateCommunity.listCommunity.size() > position) {
			holder.user.setText(UpdateCommunity.listCommunity.get(position)
					.getUser());
			holder.description.setText(Html2Text.htmlText(UpdateCommunity.listCommunity.get(position)
					.getMessage()));
			holder.link.setText(UpdateCommunity.listCommunity.get(position)
					.getLink());
			holder.infos.setText(simpleDateFormat
					.format(UpdateCommunity.listCommunity.get(position)
							.getDate()));
		}

		return convertView;
	}

	/**
	 * Holds one row's four text views so that binding a recycled row needs no lookups.
	 */
	static class ViewHolder {
		TextView user;
		TextView description;
		TextView link;
		TextView infos;
	}
}

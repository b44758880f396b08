/*
 * Shows tweets from the static UpdateTwitter.listTweets, one row per tweet, with the user as the
 * title, the tweet text as the body and the tweet time as the info line. The time format uses the
 * Spanish locale when the app language is "esp" and the device default locale otherwise. Rows are
 * recycled through a ViewHolder stored as the view tag.
 */
package com.raldebex.inter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldebex.inter.R;
import com.raldebex.inter.service.UpdateTwitter;
import com.raldebex.inter.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TwitterListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * "E HH:mm" gives a short weekday and a 24-hour time only, so tweets exactly a week apart show
     * the same text.
     */
    private final SimpleDateFormat simpleDateFormat;

    public TwitterListAdapter(final Context context) {
        mInflater = LayoutInflater.from(context);
        // Util.getLanguage must return a non-null value, since equals is called on its result.
        if (Util.getLanguage(context).equals("esp")) {
            simpleDateFormat = new SimpleDateFormat("E HH:mm", new Locale("es", "ES"));
        } else {
            simpleDateFormat = new SimpleDateFormat("E HH:mm");
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return UpdateTwitter.listTweets == null ? 0 : UpdateTwitter.listTweets.size();
    }

    @Override
    public Object getItem(int position) {
        return UpdateTwitter.listTweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Rows are recycled; a reused view already carries its ViewHolder as its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_tweet, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.list_tweet_title);
            holder.description = (TextView) convertView.findViewById(R.id.list_tweet_description);
            holder.infos = (TextView) convertView.findViewById(R.id.list_tweet_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (UpdateTwitter.listTweets.size() >= position) {
            holder.title.setText(UpdateTwitter.listTweets.get(position).getUser());
            holder.description.setText(UpdateTwitter.listTweets.get(position).getText());
            // A tweet with no date gets an empty info text, not a recycled row's time.
            if (UpdateTwitter.listTweets.get(position).getDate() != null) {
                holder.infos.setText(simpleDateFormat.format(UpdateTwitter.listTweets.get(position).getDate()));
            } else {
                holder.infos.setText("");
            }
        }

        return convertView;
    }

    static class ViewHolder {
        TextView title;
        TextView description;
        TextView infos;
    }

}

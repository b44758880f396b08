/*
 * Shows RSS items, one row per item, with a title, an optional remote image loaded through AQuery,
 * a description shortened and turned from HTML into text by Html2Text, and a "site - date" info
 * line. The list is set by the constructor and replaced by updateList, which also redraws the list
 * view; a null list shows no rows.
 */
package com.raldebex.inter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.raldebex.inter.R;
import com.raldebex.inter.models.RssItem;
import com.raldebex.inter.utils.Html2Text;

import java.util.List;

public class RssListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private AQuery aq;

    /**
     * Upper bound on raw description characters kept before the HTML conversion; longer text is
     * cut and gets " ..." appended.
     */
    private final int nbMaxCharDescriptionSize = 250;

    private List<RssItem> listRss;

    public RssListAdapter(Context context, List<RssItem> listRssItems) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        // One AQuery bound to the context loads images for every row of this adapter.
        aq = new AQuery(context);
        listRss = listRssItems;
    }

    public void updateList(List<RssItem> listRssItems) {
        this.listRss = listRssItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listRss == null ? 0 : listRss.size();
    }

    @Override
    public Object getItem(int position) {
        return listRss.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        convertView = mInflater.inflate(R.layout.list_item_rss, null);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) convertView.findViewById(R.id.list_rss_title);
        holder.imageView = (ImageView) convertView.findViewById(R.id.ImageViewRss);
        holder.description = (TextView) convertView.findViewById(R.id.list_rss_description);
        holder.infos = (TextView) convertView.findViewById(R.id.list_rss_info);
        convertView.setTag(holder);

        if (listRss.size() >= position) {
            holder.title.setText(listRss.get(position).getTitle());
            // Rows with no image URL hide the image view with GONE so the row closes up; otherwise
            // AQuery loads the URL with both its memory and file caches enabled.
            if (listRss.get(position).getImage() != null) {
                aq.id(holder.imageView).image(listRss.get(position).getImage(), true, true);
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }

            // The cut happens on the raw HTML before conversion; for example, a 300-character
            // description keeps characters 0 to 249, gets " ..." added, and those 254 characters
            // go to Html2Text. getDescription must not return null.
            holder.description.setText(listRss.get(position).getDescription().length() > nbMaxCharDescriptionSize ?
                    Html2Text.htmlText(listRss.get(position).getDescription().substring(0, nbMaxCharDescriptionSize) + " ...") : Html2Text.htmlText(listRss.get(position).getDescription()));
            // getDisplayDate must return a non-null value, since toString is called on it.
            holder.infos.setText(listRss.get(position).getSite() + " - " + listRss.get(position).getDisplayDate().toString());
        }

        return convertView;
    }

    static class ViewHolder {
        TextView title;
        ImageView imageView;
        TextView description;
        TextView infos;
    }

}

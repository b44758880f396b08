/*
 * Shows videos, one row per video, with the title set through Util.setTextMaybeHtml and the
 * thumbnail loaded through AQuery when a URL is present. updateList installs only non-null,
 * non-empty lists, so the last non-empty list stays on screen, and getListVideos hands out the
 * held list itself.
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
import com.raldebex.inter.models.Video;
import com.raldebex.inter.utils.Util;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    private List<Video> listVideos;
    private LayoutInflater mInflater;
    private Context context;
    private AQuery aq;

    public VideoListAdapter(Context context, List<Video> list) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.aq = new AQuery(context);
        listVideos = list;
    }

    public void updateList(List<Video> list) {
        // An empty or null list is ignored but observers are still notified; for example,
        // updateList(empty list) redraws the previous videos.
        if (list != null && !list.isEmpty()) {
            this.listVideos = list;
        }
        notifyDataSetChanged();
    }

    public List<Video> getListVideos() {
        // Returns the held list object itself, so changes a caller makes to it show up at the next
        // redraw.
        return listVideos;
    }

    @Override
    public int getCount() {
        return listVideos == null ? 0 : listVideos.size();
    }

    @Override
    public Object getItem(int position) {
        return listVideos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, so a video without a thumbnail never shows an image
        // left over from another row.
        convertView = mInflater.inflate(R.layout.list_item_video, null);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) convertView.findViewById(R.id.list_video_title);
        holder.imageView = (ImageView) convertView.findViewById(R.id.imageViewVideo);
        convertView.setTag(holder);

        if (listVideos.size() >= position) {
            Util.setTextMaybeHtml(holder.title, listVideos.get(position).getTitle());
            if (listVideos.get(position).getThumbnail() != null) {
                // AQuery loads the thumbnail with both its memory and file caches enabled.
                aq.id(holder.imageView).image(listVideos.get(position).getThumbnail(), true, true);
            }
        }

        return convertView;
    }

    static class ViewHolder {
        TextView title;
        ImageView imageView;
    }

}

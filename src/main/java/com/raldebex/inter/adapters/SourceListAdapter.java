/*
 * Lists the feed sources held in the static UpdateRss.listRssSource as checkboxes, each labelled
 * with its site and checked when the source is active. Toggling a box saves "1" or "0" under the
 * site name in the private "InterNewsPrefsFile" preferences, sets the active flag on every source
 * with that site, and clears UpdateRss.lastUpdate. The adapter keeps no list of its own, so every
 * call reads whatever the static list holds at that moment.
 */
package com.raldebex.inter.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.raldebex.inter.R;
import com.raldebex.inter.models.Source;
import com.raldebex.inter.service.UpdateRss;

public class SourceListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;

    public SourceListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return UpdateRss.listRssSource == null ? 0 : UpdateRss.listRssSource.size();
    }

    @Override
    public Object getItem(int position) {
        return UpdateRss.listRssSource.get(position);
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
            convertView = mInflater.inflate(R.layout.list_item_source, null);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.idCbx);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (UpdateRss.listRssSource.size() >= position) {
            // The label is set before setChecked. On a recycled row, the previous listener is
            // still attached when setChecked runs, and if it fires it reads this row's site from
            // the label.
            holder.checkBox.setText(UpdateRss.listRssSource.get(position).getSite());
            holder.checkBox.setChecked(UpdateRss.listRssSource.get(position).isActive());
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    UpdateRss.lastUpdate = null;
                    SharedPreferences settings = context.getSharedPreferences("InterNewsPrefsFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // The checkbox text is the preference key, so it has to match the site string
                    // that sources are later compared against; commit writes synchronously.
                    editor.putString(buttonView.getText().toString(), (isChecked ? "1" : "0"));
                    editor.commit();
                    // Every source with the same site gets the new flag, so duplicate entries stay
                    // in step.
                    for (Source source : UpdateRss.listRssSource) {
                        if (source.getSite().equals(buttonView.getText().toString())) {
                            source.setActive(isChecked);
                        }
                    }
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        CheckBox checkBox;
    }
}

/*
 * Renders a standings table from the static UpdateTable.listTable. Each row shows rank and name,
 * points, games played and a signed goal difference, plus five more counts when the inflated
 * layout holds those views. The constructor resolves all colours once from theme attributes: two
 * left-to-right three-colour gradients that alternate by row, and a default text colour. Rows
 * whose club id is 65 draw their name and points in Constants.CLUB_COLOR.
 */
package com.raldebex.inter.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldebex.inter.R;
import com.raldebex.inter.constants.Constants;
import com.raldebex.inter.service.UpdateTable;

public class TableListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Each array holds left, centre and right colours in that order, matching the LEFT_RIGHT
     * orientation of the gradients built in getView.
     */
    private int[] colorsEven;
    private int[] colorsOdd;
    private int colorText;

    public TableListAdapter(final Context context) {
        mInflater = LayoutInflater.from(context);
        Resources res = context.getResources();
        TypedValue tvLeft = new TypedValue();
        // The colour is read through tv.resourceId, so each theme attribute must point to a colour
        // resource rather than hold an inline colour value.
        context.getTheme().resolveAttribute(R.attr.listItemTableOddLeft, tvLeft, true);
        TypedValue tvCenter = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.listItemTableOddCenter, tvCenter, true);
        TypedValue tvRight = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.listItemTableOddRight, tvRight, true);
        colorsOdd = new int[]{res.getColor(tvLeft.resourceId), res.getColor(tvCenter.resourceId), res.getColor(tvRight.resourceId)};
        TypedValue tvLeftEven = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.listItemTableEvenLeft, tvLeftEven, true);
        TypedValue tvCenterEven = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.listItemTableEvenCenter, tvCenterEven, true);
        TypedValue tvRightEven = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.listItemTableEvenRight, tvRightEven, true);
        colorsEven = new int[]{res.getColor(tvLeftEven.resourceId), res.getColor(tvCenterEven.resourceId), res.getColor(tvRightEven.resourceId)};

        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.listTableTextColor, tv, true);
        colorText = res.getColor(tv.resourceId);
    }

    @Override
    public int getCount() {
        return UpdateTable.listTable == null ? 0 : UpdateTable.listTable.size();
    }

    @Override
    public Object getItem(int position) {
        return UpdateTable.listTable.get(position);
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
            convertView = mInflater.inflate(R.layout.list_item_rank, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            holder.pts = (TextView) convertView.findViewById(R.id.item_pts);
            holder.played = (TextView) convertView.findViewById(R.id.item_j);
            holder.diff = (TextView) convertView.findViewById(R.id.item_diff);
            holder.g = (TextView) convertView.findViewById(R.id.item_g);
            holder.n = (TextView) convertView.findViewById(R.id.item_n);
            holder.d = (TextView) convertView.findViewById(R.id.item_d);
            holder.gp = (TextView) convertView.findViewById(R.id.item_gp);
            holder.gc = (TextView) convertView.findViewById(R.id.item_gc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (UpdateTable.listTable.size() >= position) {
            // Rank and name are joined with ". "; for example, rank 3 gives "3. " followed by the
            // club name.
            holder.name.setText(UpdateTable.listTable.get(position).getRang() + ". " + UpdateTable.listTable.get(position).getNom());
            holder.pts.setText(String.valueOf(UpdateTable.listTable.get(position).getPts()));
            holder.played.setText(String.valueOf(UpdateTable.listTable.get(position).getJ()));
            // Only positive differences get an explicit sign: 7 shows "+7", 0 shows "0", and -3
            // shows "-3" from valueOf itself.
            holder.diff.setText(UpdateTable.listTable.get(position).getDiff() > 0 ? "+" + String.valueOf(UpdateTable.listTable.get(position).getDiff()) : String.valueOf(UpdateTable.listTable.get(position).getDiff()));

            // These views exist only in some layout variants; only g is tested, so n, d, gp and gc
            // are taken to be present whenever g is.
            if (holder.g != null) {
                holder.g.setText(String.valueOf(UpdateTable.listTable.get(position).getG()));
                holder.n.setText(String.valueOf(UpdateTable.listTable.get(position).getN()));
                holder.d.setText(String.valueOf(UpdateTable.listTable.get(position).getP()));
                holder.gp.setText(String.valueOf(UpdateTable.listTable.get(position).getBm()));
                holder.gc.setText(String.valueOf(UpdateTable.listTable.get(position).getBe()));
            }

            // Positions 0, 2 and 4 (the first, third and fifth rows counting from one) take
            // colorsOdd, and the others take colorsEven; every bind builds a new GradientDrawable.
            Drawable background = position % 2 == 0
                    ? new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorsOdd)
                    : new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorsEven);
            convertView.setBackgroundDrawable(background);

            // The app's own club (id 65) is highlighted in the club color
            holder.name.setTextColor(Integer.valueOf("65").intValue() == UpdateTable.listTable.get(position).getIdClub()
                    ? Constants.CLUB_COLOR : colorText);
            // Both colours are set on every bind, either the club colour or colorText, so a
            // recycled row that was highlighted goes back to normal.
            holder.pts.setTextColor(Integer.valueOf("65").intValue() == UpdateTable.listTable.get(position).getIdClub()
                    ? Constants.CLUB_COLOR : colorText);
        }
        return convertView;
    }


    /**
     * The last five fields stay null when the inflated layout lacks those views.
     */
    static class ViewHolder {
        TextView name;
        TextView pts;
        TextView played;
        TextView diff;

        TextView g;
        TextView n;
        TextView d;
        TextView gp;
        TextView gc;
    }
}

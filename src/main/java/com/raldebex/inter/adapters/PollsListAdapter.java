package com.raldebex.inter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldebex.inter.R;
import com.raldebex.inter.service.UpdatePolls;
import com.raldebex.inter.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * This is the adapter of the polls list where the information of the poll are set into the
 * different fields.
 * 
 */
public class PollsListAdapter extends BaseAdapter {
	/**
	 * Constructor. Set also the date format according to the language of the device.
	 * @param context
	 */
	 public PollsListAdapter(Context context) {
	        // Adapter for the poll list. Its data is the static list on UpdatePolls.
	        mInflater = LayoutInflater.from(context);
	        
	        // configure the date format according to the language of the device
	     	final String lang = Util.getLanguage(context);
	 		if (lang.equals("esp")) {
	 			simpleDateFormat = new SimpleDateFormat("E d MMM HH:mm", new Locale("es", "ES"));
	 		} else {
	 			// English and French
	 			simpleDateFormat = new SimpleDateFormat("E d MMM HH:mm");
	 		}
	 }

    public int getCount() {
        // A null list counts as zero rows.
        return UpdatePolls.listPoll == null ? 0 : UpdatePolls.listPoll.size();
    }

    public Object getItem(int position) {
        // Assumes the list is non-null, as getCount guarantees for any position the list asks for.
        return UpdatePolls.listPoll.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to reinflate it. We only inflate a new View when the view supplied by ListView is null.
        if (convertView == null) {
            // The row is inflated only when no recycled view is supplied. A recycled view brings
            // back its holder through the tag.
            convertView  = mInflater.inflate(R.layout.list_item_poll, null);
            
            // creates a ViewHolder and store references to the children views
            // we want to bind data to
            holder = new ViewHolder();
            holder.user = (TextView) convertView.findViewById(R.id.list_poll_user);
            holder.title = (TextView) convertView.findViewById(R.id.list_poll_title);
            holder.info = (TextView) convertView.findViewById(R.id.list_poll_info);
            holder.minus = (TextView) convertView.findViewById(R.id.lbl_poll_minus);
            holder.zero = (TextView) convertView.findViewById(R.id.lbl_poll_zero);
            holder.plus = (TextView) convertView.findViewById(R.id.lbl_poll_plus);
            holder.nbComments = (TextView) convertView.findViewById(R.id.list_poll_nbcomments);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on each bind, so text left on a recycled view is always overwritten
        // when this check passes.
        if (UpdatePolls.listPoll.size() >= position) {
        	holder.user.setText(UpdatePolls.listPoll.get(position).getUser());
        	holder.title.setText(UpdatePolls.listPoll.get(position).getTitle());
        	holder.info.setText(simpleDateFormat.format(UpdatePolls.listPoll.get(position).getDate()));
        	// The vote and comment counts must be non-null, because toString is called on each of
        	// them.
        	holder.minus.setText(UpdatePolls.listPoll.get(position).getiDislikeNum().toString());
        	holder.zero.setText(UpdatePolls.listPoll.get(position).getiDontcareNum().toString());
        	holder.plus.setText(UpdatePolls.listPoll.get(position).getiLikeNum().toString());
        	holder.nbComments.setText(UpdatePolls.listPoll.get(position).getNbComments().toString());
        }

        return convertView;
    }
    
    /**
     * Static Class ViewHolder
     */
    static class ViewHolder {
    	 TextView user;
    	 TextView title;
    	 TextView info;
    	 TextView minus;
    	 TextView zero;
    	 TextView plus;
    	 TextView nbComments;
    }
    
    private LayoutInflater mInflater;
    
    // simple date format
	private final SimpleDateFormat simpleDateFormat;
}

package com.raldebex.inter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldebex.inter.R;
import com.raldebex.inter.service.UpdatePollComments;
import com.raldebex.inter.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * This is the adapter of the comments list where the information of the comment are set into the
 * different fields.
 * 
 */
public class PollCommentsListAdapter extends BaseAdapter {
	/**
	 * Constructor. Set also the date format according to the language of the device. All
	 * the comments are stored into a map. In the map, the key is the id of the poll. All the
	 * comments are extracted using the id of the poll into the map (see
	 * {@link UpdatePollComments}).
	 * @param context
	 */
	 public PollCommentsListAdapter(Context context) {
	        // Adapter for the comments of the current poll. Its data lives in static state on
	        // UpdatePollComments, not in this adapter.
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
        // Comments come from a shared static map keyed by the current poll id. A missing entry
        // counts as zero rows. Changing currentPollId changes what this adapter shows.
        return UpdatePollComments.commentsByPollId.get(UpdatePollComments.currentPollId) == null ? 0 : UpdatePollComments.commentsByPollId.get(UpdatePollComments.currentPollId).size();
    }

    public Object getItem(int position) {
        // Assumes the map has an entry for the current poll id.
        return UpdatePollComments.commentsByPollId.get(UpdatePollComments.currentPollId).get(position);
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
            // The row is inflated only when there is no view to recycle. A recycled view keeps its
            // holder through the tag.
            convertView  = mInflater.inflate(R.layout.list_item_poll_comment, null);
            
            // creates a ViewHolder and store references to the children views
            // we want to bind data to
            holder = new ViewHolder();
            holder.user = (TextView) convertView.findViewById(R.id.list_poll_comment_user);
            holder.message = (TextView) convertView.findViewById(R.id.list_poll_comment_message);
            holder.info = (TextView) convertView.findViewById(R.id.list_poll_comment_info);
            holder.link = (TextView) convertView.findViewById(R.id.list_poll_comment_link);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }

        // Reads the entry for the current poll id again on every line, so the map and the id must
        // not change while a row is being bound.
        if (UpdatePollComments.commentsByPollId.get(UpdatePollComments.currentPollId).size() >= position) {
        	holder.user.setText(UpdatePollComments.commentsByPollId.get(UpdatePollComments.currentPollId).get(position).getUser());
        	holder.message.setText(UpdatePollComments.commentsByPollId.get(UpdatePollComments.currentPollId).get(position).getMessage());
        	// The date is shown in the constructor's format, for example "HH:mm" after the day and
        	// month.
        	holder.info.setText(simpleDateFormat.format(UpdatePollComments.commentsByPollId.get(UpdatePollComments.currentPollId).get(position).getDate()));
        	holder.link.setText(UpdatePollComments.commentsByPollId.get(UpdatePollComments.currentPollId).get(position).getLink());
        }

        return convertView;
    }
    
    /**
     * Static Class ViewHolder
     */
    static class ViewHolder {
    	TextView user;
    	 TextView message;
    	 TextView info;
    	 TextView link;
    }
    
    private LayoutInflater mInflater;
    
    // simple date format
	private final SimpleDateFormat simpleDateFormat;
}

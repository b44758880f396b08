package com.raldebex.inter.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.inter.R;
import com.raldebex.inter.models.Incident;

import java.util.List;

/**
 * This class is the adapter for the match incidents list.<br/>
 * Each incident has a type and a info which allows to display the correct icon.
 * 
 */
public class MatchDetailsListAdapter extends BaseAdapter {
	// LayoutInflater
	private LayoutInflater mInflater;
	// list of the incidents
	private List<Incident> listIncidents;

	// substitution image
	private final Bitmap substitution;
	// yellow card image
	private final Bitmap yellowCard;
	// red card image
	private final Bitmap redCard;
	// double yellow card image
	private final Bitmap secondYellowCard;
	// goal image
	private final Bitmap goal;
	// blank image
	private final Bitmap blank;
	// own goal image
	private final Bitmap ownGoal;
	// penalty missed image
	private final Bitmap penaltyMissed;
	
	/**
	 * Update the incidents list.
	 * 
	 * @param listIncidents
	 */
	public void updateList(List<Incident> listIncidents) {
		// The list is kept by reference and read live by getView. The notification makes the list
		// redraw.
		this.listIncidents = listIncidents;
    	notifyDataSetChanged();
    }

	/**
	 * Constructor<br/>
	 * Load all incident icons
	 * 
	 * @param context
	 * @param listIncidents
	 */
	public MatchDetailsListAdapter(Context context, List<Incident> listIncidents) {
		mInflater = LayoutInflater.from(context);
		// The list is assigned directly, not through updateList, so no notification is sent from
		// the constructor.
		this.listIncidents = listIncidents;

		// load icons
		substitution = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.remp);
		// All incident icons are decoded once here and shared by every row.
		yellowCard = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cj);
		redCard = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cr);
		secondYellowCard = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.cjr);
		goal = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.but);
		blank = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.blank);
		ownGoal = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.csc);
		penaltyMissed = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.penrate);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		int number = 0;

		// A null list counts as zero rows.
		if (this.listIncidents == null) {
			number = 0;
		} else {
			number = this.listIncidents.size();
		}

		return number;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return this.listIncidents.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Rows are filled only when this check passes. Otherwise convertView is returned as it was
		// passed in.
		if (this.listIncidents.size() >= position) {
			// we use a different layout according to the team of the incident
			if (this.listIncidents.get(position).getTeam() == 1) {
				// A team value of 1 selects the first layout, and any other value selects the
				// second. A new row is inflated each time, so a view built with one team's layout
				// is never reused for the other team.
				convertView = mInflater.inflate(
						R.layout.list_item_matchdetails_team1, null);
			} else {
				convertView = mInflater.inflate(
						R.layout.list_item_matchdetails_team2, null);
			}
			holder = new ViewHolder();

			// creates a ViewHolder and store references to the children
			// views we want to bind data to
			holder.player = (TextView) convertView.findViewById(R.id.player);
			holder.playerOut = (TextView) convertView
					.findViewById(R.id.playerOut);
			holder.img = (ImageView) convertView.findViewById(R.id.img_details);
			holder.minute = (TextView) convertView.findViewById(R.id.minute);

			convertView.setTag(holder);

			// set the image
			setImage(holder.img, this.listIncidents.get(position).getType(),
					this.listIncidents.get(position).getInfo());

			// display the players, hide the missing ones
			if (this.listIncidents.get(position).getPlayer() != null) {
				holder.player.setText(this.listIncidents.get(position).getPlayer());
			} else {
				// Hidden when null. Because every row is freshly inflated, nothing has to make it
				// visible again.
				holder.player.setVisibility(View.GONE);
			}
			if (this.listIncidents.get(position).getPlayerOut() != null) {
				holder.playerOut.setText(this.listIncidents.get(position).getPlayerOut());
			} else {
				holder.playerOut.setVisibility(View.GONE);
			}
			// Display minute of the incident
			if (this.listIncidents.get(position).getMinute() != null) {
				// The minute is followed by an apostrophe, so 90 is shown as "90'". A null minute
				// leaves the layout's own text.
				holder.minute.setText(this.listIncidents.get(position).getMinute() + "\'");
			}
		}

		return convertView;
	}

	/**
	 * Set the icon according to icon type and incident information.
	 * 
	 * @param image
	 * @param type
	 * @param info
	 */
	private void setImage(ImageView image, String type, String info) {
		// A penalty uses the same icon as a goal. A card needs both its type and its info to
		// match. Anything unmatched, including a card with other info, gets the blank icon.
		if ("Goal".equals(type)) {
			image.setImageBitmap(goal);
		} else if ("Own Goal".equals(type)) {
			image.setImageBitmap(ownGoal);
		} else if ("Penalty".equals(type)) {
			image.setImageBitmap(goal);
		} else if ("Substitution".equals(type)) {
			image.setImageBitmap(substitution);
		} else if ("Card".equals(type)
				&& "Yellow".equals(info)) {
			image.setImageBitmap(yellowCard);
		} else if ("Card".equals(type)
				&& "Red".equals(info)) {
			image.setImageBitmap(redCard);
		} else if ("Card".equals(type)
				&& "2nd Yellow".equals(info)) {
			image.setImageBitmap(secondYellowCard);
		} else if ("Penalty Missed".equals(type)) {
			image.setImageBitmap(penaltyMissed);
		} else {
			image.setImageBitmap(blank);
		}
	}

	/**
	 * Static ViewHolder class<br/>
	 * This class defines an object that keeps pointers to fields in the layout
	 * and is associated with a certain row layout view.
	 */
	static class ViewHolder {
		TextView player;
		TextView playerOut;
		ImageView img;
		TextView minute;
	}
}

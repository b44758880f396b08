package com.raldebex.inter.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldebex.inter.R;
import com.raldebex.inter.service.RadioList;

/**
 * This adapter is used for the radio list.<br/>
 * The radio list has a name and a logo. An icon is also displayed when the radio
 * is streaming, and a progress bar while it is loading.
 * 
 */
public class RadioListAdapter extends BaseAdapter {
	// LayoutInflater
	private LayoutInflater mInflater;
	
	// sound logo
	private final Bitmap soundLogo;
	
	/**
     * Constructor : load icon
     * @param context
     */
    public RadioListAdapter(Context context) {
        // Adapter for the radio list, which is read from the static list on RadioList.
        mInflater = LayoutInflater.from(context);
        
        // load sound logo
        soundLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.sound_icon);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
    	int number = 0;
        
        // A null list counts as zero rows.
        if (RadioList.listRadio == null) {
        	number = 0;
        } else {
        	number = RadioList.listRadio.size();
        }
        
        return number;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
    	return RadioList.listRadio.get(position);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // a new row view is always inflated
        convertView  = mInflater.inflate(R.layout.list_item_radio, null);
        
        // creates a ViewHolder and store references to the children views
        // we want to bind data to
        holder = new ViewHolder();
        // A new row is inflated on every call. The sound icon and progress bar therefore start at
        // their layout defaults and are set only when their condition is true.
        holder.title = (TextView) convertView.findViewById(R.id.item_radio_name);
        holder.image = (ImageView) convertView.findViewById(R.id.image_radio);
        holder.sound = (ImageView) convertView.findViewById(R.id.image_sound);
        holder.progressBarRadio = (ProgressBar) convertView.findViewById(R.id.progressbar_radio);

        // Rows are filled only when this check passes. Otherwise the unfilled layout is returned.
        if (RadioList.listRadio.size() >= position) {
            holder.title.setText(RadioList.listRadio.get(position).getNom());
            // Each radio supplies its own drawable, which is used as the view's background, not as
            // its image.
            holder.image.setBackgroundDrawable(RadioList.listRadio.get(position).getImage());
            if (RadioList.listRadio.get(position).isEnEcoute()) {
            	holder.sound.setImageBitmap(soundLogo);
            }
            if (RadioList.listRadio.get(position).isLoading()) {
            	holder.progressBarRadio.setVisibility(View.VISIBLE);
            }
		}

        return convertView;
    }
    
    /**
     * Static ViewHolder class
     * The class defines an object that keeps pointers to fields in the layout and is associated
     * with a certain row layout view.
     */
    static class ViewHolder {
    	TextView title;
    	ImageView image;
    	ImageView sound;
    	ProgressBar progressBarRadio;
    }
}

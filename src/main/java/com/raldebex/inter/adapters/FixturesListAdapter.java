/*
 * Feeds a list view with football fixtures: each row shows the home and away clubs, a competition
 * logo, the kick-off hour, a TV channel logo, the date and, in some cases, a bet button. The
 * constructor keeps the context and the list. It picks the date formats from the language code
 * returned by Util.getLanguage and decodes every logo bitmap once. For each row, getView inflates
 * a new layout, fills it through setCompetition and setChannel, and reads the language again to
 * decide on the bet button. updateList swaps in a new list and asks the list view to redraw.
 */
package com.raldebex.inter.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.inter.R;
import com.raldebex.inter.models.Match;
import com.raldebex.inter.utils.Util;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Rows come straight from listFixtures by position, so the order of that list is the order on
 * screen.
 */
public class FixturesListAdapter extends BaseAdapter {
	 private LayoutInflater mInflater;
     /**
      * Kept for the later language lookups, the shared preferences read and starting the bet link
      * activity in getView.
      */
     private Context context;
     
     // calendar list
     List<Match> listFixtures;
     
     // display hour
     private final SimpleDateFormat hourFormat;
     
     // display date
     private final SimpleDateFormat simpleDateFormat;

     // blank
   	 private final Bitmap blank;

   	 // ligue1
   	 private final Bitmap logoLigue1;
   	 
   	 // ligue champions
   	 private final Bitmap logoChampionsLeague;
   	 
   	 // ligue europa
   	 private final Bitmap logoEuropaLeague;
   	 
   	 // coupe de France
   	 private final Bitmap logoCoupeDeFrance;
   	 
   	 // coupe de la ligue
   	 private final Bitmap logoCoupedeLaLigue;
   	 
   	 // amical
   	 private final Bitmap logoFriendly;
   	 
   	 // liga
   	 private final Bitmap logoLiga;
   	 
   	 // copa del rey
   	 private final Bitmap logoCopaDelRey;
   	 
   	 // premier league
   	 private final Bitmap logoPremierLeague;
   	 
   	 // FA cup
   	 private final Bitmap logoFACup;
   	 
   	 // carling cup
   	 private final Bitmap logoCarlingCup;
   	 
   	 // serie A
   	 private final Bitmap logoSerieA;
   	 
   	 // copa Italia
   	 private final Bitmap logoCopaItalia;
   	 
   	 // bundesliga
   	 private final Bitmap logoBundesliga;
   	 
   	 // logo canal+
   	 private final Bitmap logoCanalPlus;
   	 
   	 // logo TF1
   	 private final Bitmap logoTF1;
   	 
   	 // logo foot+
   	 private final Bitmap logoFootPlus;
   	 
   	 // logo orange sport
   	 private final Bitmap logoOrangeSport;
   	 
   	 // logo france 2
   	 private final Bitmap logoFrance2;
   	 
   	 // logo france 3
   	 private final Bitmap logoFrance3;
   	 
   	 // logo eurosport
   	 private final Bitmap logoEurosport;
   	 
   	 // logo m6
   	 private final Bitmap logoM6;
   	 
   	 // logo w9
   	 private final Bitmap logoW9;
   	 
   	 // logo canal+ sport
   	 private final Bitmap logoCanalPlusSport;
   	 
   	 /**
     * Update list
     * @param listFixtures
     */
    public void updateList(List<Match> listFixtures) {
    	// The list is stored as given, and a null list is allowed here since getCount reports it
    	// as empty.
    	this.listFixtures = listFixtures;
    	notifyDataSetChanged();
    }

    /**
     * Constructor
     * @param context
     * @param listFixtures
     */
    public FixturesListAdapter(Context context, List<Match> listFixtures) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        
        // Goes through updateList, so the constructor sets the list and notifies observers the
        // same way a later refresh does.
        this.updateList(listFixtures);
        
        // Only the code "esp" changes behaviour here: it selects a Spanish locale, and every other
        // code falls to the device default locale.
        final String lang = Util.getLanguage(this.context);

        // configure the Date Format
		if (lang.equals("esp")) {
			// "HH:mm" is a 24-hour clock with two-digit hours and minutes, so 9 pm formats as
			// "21:00", which the hour check in getView relies on.
			hourFormat = new SimpleDateFormat("HH:mm", new Locale("es", "ES"));
			simpleDateFormat = new SimpleDateFormat("E d MMM yyyy", new Locale("es", "ES"));
		} else {
			// English and French
			hourFormat = new SimpleDateFormat("HH:mm");
			// Weekday and month abbreviations follow the device's default locale in this branch.
			simpleDateFormat = new SimpleDateFormat("E d MMM yyyy");
		}
		
		// Load icons
      	blank = BitmapFactory.decodeResource(context.getResources(), R.drawable.blank);
      	// Every logo is decoded once here and shared by all rows, so getView never decodes a
      	// bitmap per row.
      	logoLigue1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_ligue1);
      	logoChampionsLeague = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_ligue_des_champions);
      	logoEuropaLeague = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_uefa);
      	logoCoupeDeFrance = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_coupe_france);
      	logoCoupedeLaLigue = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_coupe_ligue);
      	logoFriendly = BitmapFactory.decodeResource(context.getResources(), R.drawable.handshake);
      	logoLiga = BitmapFactory.decodeResource(context.getResources(), R.drawable.liga);
      	logoCopaDelRey = BitmapFactory.decodeResource(context.getResources(), R.drawable.copa_del_rey);
      	logoPremierLeague = BitmapFactory.decodeResource(context.getResources(), R.drawable.premier_league);
      	logoFACup = BitmapFactory.decodeResource(context.getResources(), R.drawable.fa_cup);
      	logoCarlingCup = BitmapFactory.decodeResource(context.getResources(), R.drawable.league_cup);
      	logoSerieA = BitmapFactory.decodeResource(context.getResources(), R.drawable.seriea);
      	logoCopaItalia = BitmapFactory.decodeResource(context.getResources(), R.drawable.timcup);
      	logoBundesliga = BitmapFactory.decodeResource(context.getResources(), R.drawable.bundesliga);
      	logoCanalPlus = BitmapFactory.decodeResource(context.getResources(), R.drawable.canalplus);
      	logoTF1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.tf1);
      	logoFootPlus = BitmapFactory.decodeResource(context.getResources(), R.drawable.footplus);
      	logoOrangeSport = BitmapFactory.decodeResource(context.getResources(), R.drawable.orangesport);
      	logoFrance2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_france2);
      	logoFrance3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_france3);
      	logoEurosport = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_eurosport);
      	logoM6 = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_m6);
      	logoW9 = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_w9);
      	logoCanalPlusSport = BitmapFactory.decodeResource(context.getResources(), R.drawable.canalplus_sport);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view asks for no views.
        int number = 0;
        
        if (this.listFixtures == null) {
        	number = 0;
        } else {
        	number = this.listFixtures.size();
        }
        
        return number;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Delegates to List.get, which throws for a position outside the list.
        return this.listFixtures.get(position);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change when the list is replaced.
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        
        // The recycled convertView is ignored and a fresh row is inflated on every call, so no
        // state carries over between rows, such as a bet button left visible.
        convertView = mInflater.inflate(R.layout.list_item_calendar, null);
		holder = new ViewHolder();
        
        // creates a ViewHolder and store references to the children views
        // we want to bind data to
        holder.clubHome = (TextView) convertView.findViewById(R.id.item_calendar_clubHome);
        holder.clubAway = (TextView) convertView.findViewById(R.id.item_calendar_clubAway);
        holder.competition = (ImageView) convertView.findViewById(R.id.cal_competition);
        holder.hour = (TextView) convertView.findViewById(R.id.item_calendar_hour);
        holder.dash = (TextView) convertView.findViewById(R.id.dash);
        holder.imgTv = (ImageView) convertView.findViewById(R.id.item_calendar_img_tv);
        holder.date = (TextView) convertView.findViewById(R.id.item_calendar_date);
        holder.bet = (Button) convertView.findViewById(R.id.bet);
        
        // The holder is attached to the row, but this method never reads it back through getTag.
        convertView.setTag(holder);

        if (this.listFixtures.size() >= position) {
            holder.clubHome.setText(this.listFixtures.get(position).getClubDomicile());
            holder.clubAway.setText(this.listFixtures.get(position).getClubExterieur());

            // set competition
            setCompetition(holder.competition, this.listFixtures.get(position).getCompetition());
            
            // display hour (01:00 and 02:00 are shown as 21:00)
        	if (hourFormat.format(this.listFixtures.get(position).getDate()).equals("01:00") || hourFormat.format(this.listFixtures.get(position).getDate()).equals("02:00")) {
                holder.hour.setText("21:00");
        	} else {
        		holder.hour.setText(hourFormat.format(this.listFixtures.get(position).getDate()));
            }
        	
            // set TV
        	setChannel(holder.imgTv, holder.dash, this.listFixtures.get(position).getTv(), position);
        	// set date
            holder.date.setText(simpleDateFormat.format(this.listFixtures.get(position).getDate()));
            
            // display bet button
            final String lang = Util.getLanguage(this.context);
            // The button is handled only for the "fra" language and the first three rows
            // (positions 0, 1 and 2). Elsewhere its visibility is not set, so it keeps what the
            // layout gives it.
            if (lang.equals("fra") && position < 3) {
            	// The link is read from the private "InterNewsPrefsFile" preferences under
            	// "linkBet". The default "" means a missing key is treated the same as an empty
            	// link.
            	SharedPreferences preferences = context.getSharedPreferences("InterNewsPrefsFile", Context.MODE_PRIVATE);
            	final String link = preferences.getString("linkBet", "");
            	
            	// Both a null and an empty link hide the button and take no space in the row.
            	if (link == null || link.equals("")) {
            		holder.bet.setVisibility(View.GONE);
            	} else {
            		// A listener is only attached when a link exists, so a hidden button never has
            		// one.
            		holder.bet.setVisibility(View.VISIBLE);
            		
            		// go to bookmaker site
    				holder.bet.setOnClickListener(new View.OnClickListener() {
			 			@Override
			 			public void onClick(View v) {
			 				// ACTION_VIEW with the stored link as data hands the URI to whichever
			 				// app the system picks to open it.
			 				Intent intent = new Intent(Intent.ACTION_VIEW);
			        		intent.setData(Uri.parse(link));
			        		context.startActivity(intent);
			 			}
    				 });
            	}
            }
        }
        
        // The row is returned even when the guard above fails, in which case it keeps the layout's
        // default content.
        return convertView;
    }

    /**
     * Set the competition
     * @param imgCompetition
     * @param comp
     */
    private void setCompetition(ImageView imgCompetition, String comp) {
		// Branches are tried in order with substring tests, and the first match wins, so "Ligue
		// des Champions" reaches its own branch because it does not contain "Ligue 1". comp must
		// be non-null, since contains is called on it. A name matching no branch leaves the image
		// as the layout set it.
		if (comp.contains("Ligue 1")) {
			imgCompetition.setImageBitmap(logoLigue1);
		} else if (comp.contains("Ligue des Champions")) {
			imgCompetition.setImageBitmap(logoChampionsLeague);
		} else if (comp.contains("Europa League")) {
			imgCompetition.setImageBitmap(logoEuropaLeague);
		} else if (comp.contains("Coupe de France")) {
			imgCompetition.setImageBitmap(logoCoupeDeFrance);
		} else if (comp.contains("Coupe de la Ligue")) {
			imgCompetition.setImageBitmap(logoCoupedeLaLigue);
		} else if (comp.contains("Amical")) {
			imgCompetition.setImageBitmap(logoFriendly);
		} else if (comp.contains("Premier League")) {
			imgCompetition.setImageBitmap(logoPremierLeague);
		} else if (comp.contains("FA Cup")) {
			imgCompetition.setImageBitmap(logoFACup);
		} else if (comp.contains("Carling Cup")) {
			imgCompetition.setImageBitmap(logoCarlingCup);
		} else if (comp.contains("Liga")) {
			// Tested after the English cups, so any name containing "Liga" that missed every
			// earlier test gets the Liga logo.
			imgCompetition.setImageBitmap(logoLiga);
		} else if (comp.contains("Copa del Rey")) {
			imgCompetition.setImageBitmap(logoCopaDelRey);
		} else if (comp.contains("Serie A")) {
			imgCompetition.setImageBitmap(logoSerieA);
		} else if (comp.contains("Copa Italia")) {
			imgCompetition.setImageBitmap(logoCopaItalia);
		} else if (comp.contains("Bundesliga")) {
			imgCompetition.setImageBitmap(logoBundesliga);
		}
	}
	  
	/**
	 * Set the channel logo (only for the first three rows)
	 * @param imgTv
	 * @param dash
	 * @param channel
	 * @param position
	 */
	private void setChannel(ImageView imgTv, TextView dash, String channel, int position) {
		// Channel names must match exactly, and equals is called on the constant, so a null
		// channel simply matches nothing. For example, "TF1" at position 0 shows the TF1 logo,
		// while "TF1" at position 5 shows the blank bitmap. An unknown channel leaves the image
		// untouched.
		if ("Canal +".equals(channel)) {
			imgTv.setImageBitmap(position < 3 ? logoCanalPlus : blank);
		} else if ("Foot +".equals(channel)) {
			imgTv.setImageBitmap(position < 3 ? logoFootPlus : blank);
		} else if ("Orange Sport".equals(channel)) {
			imgTv.setImageBitmap(position < 3 ? logoOrangeSport : blank);
		} else if ("TF1".equals(channel)) {
			imgTv.setImageBitmap(position < 3 ? logoTF1 : blank);
		} else if ("France 2".equals(channel)) {
			imgTv.setImageBitmap(position < 3 ? logoFrance2 : blank);
		} else if ("France 3".equals(channel)) {
			imgTv.setImageBitmap(position < 3 ? logoFrance3 : blank);
		} else if ("Eurosport".equals(channel)) {
			imgTv.setImageBitmap(position < 3 ? logoEurosport : blank);
		} else if ("M6".equals(channel)) {
			imgTv.setImageBitmap(position < 3 ? logoM6 : blank);
		} else if ("W9".equals(channel)) {
			imgTv.setImageBitmap(position < 3 ? logoW9 : blank);
		} else if ("Canal + Sport".equals(channel)) {
			imgTv.setImageBitmap(position < 3 ? logoCanalPlusSport : blank);
		}
	}
	
    /**
     * Static ViewHolder class
     * The class defines an object that keeps pointers to fields in the layout and is associated
     * with a certain row layout view.
     */
    static class ViewHolder {
    	/**
    	 * Each field is filled from the inflated row in getView before any data is bound.
    	 */
    	TextView clubHome;
        TextView clubAway;
        ImageView competition;
        TextView hour;
        TextView dash;
        ImageView imgTv;
        TextView date;
        Button bet;
    }
}

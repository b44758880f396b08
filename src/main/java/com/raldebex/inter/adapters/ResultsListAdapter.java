/*
 * Shows a list of match results, one row per match, with home and away club names, a "home - away"
 * score, a date and a competition logo. All logos are decoded once in the constructor and kept as
 * bitmaps, so binding a row only picks one of them through a substring test on the competition
 * name. The date format's locale is chosen once from the app language. The match list is swapped
 * through updateList, which also tells the attached list view to redraw.
 */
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
import com.raldebex.inter.models.Match;
import com.raldebex.inter.utils.Util;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ResultsListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Pattern "E d MMM yyyy" gives a short weekday, an unpadded day, a short month name and a
     * four-digit year; the locale is fixed once in the constructor.
     */
    private final SimpleDateFormat simpleDateFormat;

    /**
     * Each logo is decoded once per adapter and the same Bitmap instance is shared by every row
     * that shows that competition.
     */
    private final Bitmap logoLigue1;
    private final Bitmap logoChampionsLeague;
    private final Bitmap logoEuropaLeague;

    private final Bitmap logoCoupeDeFrance;
    private final Bitmap logoCoupedeLaLigue;

    private final Bitmap logoFriendly;

    private final Bitmap logoPremierLeague;
    private final Bitmap logoFACup;
    private final Bitmap logoCarlingCup;

    private final Bitmap logoLiga;
    private final Bitmap logoCopaDelRey;
    private final Bitmap blank;
    private final Bitmap logoSerieA;
    private final Bitmap logoCopaItalia;
    private final Bitmap logoBundesliga;

    /**
     * Replaces the held reference with the caller's list and notifies observers so the list view
     * asks again for getCount and getView; a null list is accepted because getCount then reports
     * zero rows.
     */
    public void updateList(List<Match> list) {
        this.listResults = list;
        notifyDataSetChanged();
    }

    List<Match> listResults;

    public ResultsListAdapter(final Context context, List<Match> list) {
        mInflater = LayoutInflater.from(context);
        // Called before any view is attached, so the notify here reaches no observer and only sets
        // the field.
        updateList(list);
        // Util.getLanguage must return a non-null value, since equals is called on its result;
        // only "esp" selects the Spanish locale, and any other value uses the device default
        // locale.
        if (Util.getLanguage(context).equals("esp")) {
            simpleDateFormat = new SimpleDateFormat("E d MMM yyyy", new Locale("es", "ES"));
        } else {
            simpleDateFormat = new SimpleDateFormat("E d MMM yyyy");
        }
        // Fifteen resources are decoded up front, so building an adapter costs all the decodes
        // even when the list holds a single match.
        logoLigue1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_ligue1);
        logoChampionsLeague = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_ligue_des_champions);
        logoEuropaLeague = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_uefa);
        logoCoupeDeFrance = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_coupe_france);
        logoCoupedeLaLigue = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_coupe_ligue);
        logoFriendly = BitmapFactory.decodeResource(context.getResources(), R.drawable.handshake);
        logoPremierLeague = BitmapFactory.decodeResource(context.getResources(), R.drawable.premier_league);
        logoFACup = BitmapFactory.decodeResource(context.getResources(), R.drawable.fa_cup);
        logoCarlingCup = BitmapFactory.decodeResource(context.getResources(), R.drawable.league_cup);
        logoLiga = BitmapFactory.decodeResource(context.getResources(), R.drawable.liga);
        logoCopaDelRey = BitmapFactory.decodeResource(context.getResources(), R.drawable.copa_del_rey);
        blank = BitmapFactory.decodeResource(context.getResources(), R.drawable.blank);
        logoSerieA = BitmapFactory.decodeResource(context.getResources(), R.drawable.seriea);
        logoCopaItalia = BitmapFactory.decodeResource(context.getResources(), R.drawable.timcup);
        logoBundesliga = BitmapFactory.decodeResource(context.getResources(), R.drawable.bundesliga);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view never calls getView or getItem for it.
        return listResults == null ? 0 : listResults.size();
    }

    @Override
    public Object getItem(int position) {
        return listResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change meaning whenever updateList installs a
        // different list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a new row and looks up its five views, so the row starts from the
        // layout's defaults and no values carry over from an earlier match.
        convertView = mInflater.inflate(R.layout.list_item_results, null);
        ViewHolder holder = new ViewHolder();
        holder.clubHome = (TextView) convertView.findViewById(R.id.item_clubHome);
        holder.clubAway = (TextView) convertView.findViewById(R.id.item_clubAway);
        holder.score = (TextView) convertView.findViewById(R.id.item_score);
        holder.competition = (ImageView) convertView.findViewById(R.id.res_competition);
        holder.date = (TextView) convertView.findViewById(R.id.item_results_date);
        convertView.setTag(holder);

        if (listResults.size() >= position) {
            holder.clubHome.setText(listResults.get(position).getClubDomicile());
            holder.clubAway.setText(listResults.get(position).getClubExterieur());
            // The two goal counts are joined by string concatenation; for example, 2 and 1 give "2
            // - 1".
            holder.score.setText(listResults.get(position).getNbButClubDomicile() + " - " + listResults.get(position).getNbButClubExterieur());
            // getCompetition must return a non-null string, because setCompetition calls contains
            // on it.
            setCompetition(holder.competition, listResults.get(position).getCompetition());
            holder.date.setText(simpleDateFormat.format(listResults.get(position).getDate()));
        }
        return convertView;
    }

    /**
     * Tests run top to bottom and the first substring found wins, case-sensitively; for example,
     * "Ligue 1 - J5" takes the first branch, and a name holding both "Liga" and "Copa del Rey"
     * gets the earlier logo. With no match, the image view keeps whatever the freshly inflated
     * layout gives it.
     */
    private void setCompetition(ImageView imgCompetition, String comp) {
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
     * Holds the five view references found in one row; it is stored as that row's tag.
     */
    static class ViewHolder {
        TextView clubHome;
        TextView clubAway;
        TextView score;
        ImageView competition;
        TextView date;
    }
}

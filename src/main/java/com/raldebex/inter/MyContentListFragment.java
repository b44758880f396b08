/*
 * Base class for list screens. After the host activity exists, the fragment registers as the
 * host's active list fragment, which removes any active content fragment, and then styles its
 * ListView from theme attributes. setRefreshActionItemState drives the host's progress indicator
 * and the refresh menu item, and records the state in isSynchronizing for subclasses.
 */
package com.raldebex.inter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public abstract class MyContentListFragment extends SherlockListFragment
{
	protected Context context;
	protected Menu mOptionsMenu;
	/**
	 * Mirrors the last refreshing state, but only once a menu is set, because of the early return
	 * in setRefreshActionItemState.
	 */
	protected boolean isSynchronizing = false;
	
	protected ListView lv;

	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        
		if (getActivity() instanceof MainActivity) {
			MainActivity.getInstance().setActiveFragment(this);
		} else if(getActivity() instanceof ContentActivity) {
			ContentActivity.getInstance().setActiveFragment(this);
		}

		
		Resources res = getResources();
		
		lv = getListView();

		// Background and divider colours come from the current theme's attributes, so each
		// AppTheme style can set its own; each attribute must resolve to a colour resource id.
		TypedValue tv = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.listBackground, tv, true);
		lv.setBackgroundColor(res.getColor(tv.resourceId));
		
		TypedValue tvLeft = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.listDividerLeft, tvLeft, true);
		TypedValue tvCenter = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.listDividerCenter, tvCenter, true);
		TypedValue tvRight = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.listDividerRight, tvRight, true);
		// The three theme colours form a left-to-right gradient used as a one-pixel divider
		// between rows.
		int [] colors = {
			res.getColor(tvLeft.resourceId),
			res.getColor(tvCenter.resourceId),
			res.getColor(tvRight.resourceId)
		};
		lv.setDivider(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
    	lv.setDividerHeight(1);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// A cache colour hint of 0 (transparent) keeps the list from drawing a solid colour behind
		// its rows while scrolling.
		lv.setCacheColorHint(0);
	}
	
	@Override
	public void onListItemClick (ListView l, View v, int position, long id){
		// subclasses handle item clicks
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	public abstract void back();
	
	public void setMenu(Menu menu)
	{
		mOptionsMenu = menu;
	}
	
	public void setRefreshActionItemState(Boolean refreshing)
	{
		if(context instanceof ContentActivity){
			((ContentActivity)context).setProgressBar(refreshing);
		} else if (context instanceof MainActivity) {
			((MainActivity)context).setProgressBar(refreshing);
		}
		
		
		if (mOptionsMenu == null) {
			return;
		}
		final MenuItem refreshItem = mOptionsMenu.findItem(R.id.menu_refresh);
	    if (refreshItem != null) {
	        refreshItem.setVisible(!refreshing);
	    }
	    
	    isSynchronizing = refreshing;
	}
}

/*
 * Base class for content fragments. Once the host activity exists, the fragment registers as the
 * host's active content fragment, which removes any active list fragment, and subclasses supply
 * the back handling. setRefreshActionItemState switches the host's progress indicator and hides
 * the refresh menu item while refreshing, using the menu passed to setMenu.
 */
package com.raldebex.inter;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public abstract class MyContentFragment extends SherlockFragment
{
	protected Context context;
	protected Menu mOptionsMenu;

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
        
		// MainActivity's getInstance was set in its onCreate, which runs before this callback.
		if (getActivity() instanceof MainActivity) {
			MainActivity.getInstance().setActiveFragment(this);
		} else if(getActivity() instanceof ContentActivity) {
			ContentActivity.getInstance().setActiveFragment(this);
		}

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
		
		
		// Without a menu, only the progress indicator changes.
		if (mOptionsMenu == null) {
			return;
		}
		final MenuItem refreshItem = mOptionsMenu.findItem(R.id.menu_refresh);
	    if (refreshItem != null) {
	        refreshItem.setVisible(!refreshing);
	    }
	}
}

/*
 * Lists the videos of one category read from the database through UpdateVideo, loads more when the
 * end is scrolled into view, and opens ContentActivity on a tapped video. newInstance fixes the
 * category and tries to build the adapter with the context it is given, since the context field is
 * set only in onActivityCreated. onResume rebuilds the adapter if it is still missing, and
 * GetMoreVideos adds fetched videos through the adapter's updateList. Scroll paging shares state
 * in isAddingMore, lastDateAddingMore and totalItem, and the host activity's progress bar shows
 * loading.
 */
package com.raldebex.inter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.raldebex.inter.adapters.VideoListAdapter;
import com.raldebex.inter.models.Video;
import com.raldebex.inter.service.UpdateVideo;

import java.util.Date;
import java.util.List;

public class FragmentListVideos extends SherlockListFragment implements AbsListView.OnScrollListener {
	
	private boolean isAddingMore = false;
	private Date lastDateAddingMore;
	private int totalItem;
		
	private VideoListAdapter videoListAdapter;
	private Context context;
	public boolean lastRefreshState = false;
	
	private String category;
   
	public static FragmentListVideos newInstance(Context context, String category) {
		FragmentListVideos dataListFragment = new FragmentListVideos();
		dataListFragment.category = category;

		if (dataListFragment.videoListAdapter == null) {
			try {
	    		// If reading the database fails, the adapter stays null and onResume tries again.
	    		dataListFragment.videoListAdapter = new VideoListAdapter(context, UpdateVideo.getFromDatabase(context, category));
	    		dataListFragment.setListAdapter(dataListFragment.videoListAdapter);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
		}		
		return dataListFragment;
    }
	
	/**
	 * Replaces the adapter with one rebuilt from the database for this category; getListView needs
	 * the view to exist, otherwise ListFragment throws IllegalStateException.
	 */
	public void updateList() {
		try {
    		videoListAdapter = new VideoListAdapter(context, UpdateVideo.getFromDatabase(context, category));
    		setListAdapter(videoListAdapter);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		getListView().setFooterDividersEnabled(false);
	}
	    

    @Override
    public void onResume() {
        // onActivityCreated runs before onResume, so context is already set when this fallback
        // needs it.
        if (videoListAdapter == null) {
        	try {
        		videoListAdapter = new VideoListAdapter(context, UpdateVideo.getFromDatabase(context, category));
        		setListAdapter(videoListAdapter);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	getListView().setFooterDividersEnabled(false);
        }
		super.onResume();
	}
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		
		// A transparent background and cache color hint let the parent's background show through
		// the list, including while it scrolls.
		getListView().setBackgroundColor(0X00000000);
		getListView().setCacheColorHint(0x00000000);

		getListView().setOnScrollListener(this);
	}
	

    /**
     * Click sur un item de la liste
     */
    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The chosen video is stored statically in UpdateVideo before ContentActivity starts, so
		// the started activity can pick it up there.
		UpdateVideo.setCurrentVideo(videoListAdapter.getListVideos().get(position));
		Intent intent = new Intent(context, ContentActivity.class);
		intent.putExtra("titleId", 9);
		startActivity(intent);
		// Must come right after startActivity to replace the default transition with the
		// right-to-left animation.
		getActivity().overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
	}
    
    @Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	public void back() {
		 if (context instanceof ContentActivity) {
			((ContentActivity) context).finishActivity();
	    } else if (context instanceof MainActivity) {
	    	((MainActivity) context).finishActivity();
	    }
	}
	
	 /** 
     * Scroll sur la liste détecté
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	// Loads more only past 5 items and when the last row is visible. For example, with 10
    	// items, first visible 3 and 7 visible, 3 + 7 = 10 ≥ 10, so loading triggers, at most once
    	// every 4000 ms.
    	if (!lastRefreshState && totalItemCount > 5 && !isAddingMore && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
    		Date now = new Date();
    		if (lastDateAddingMore == null || (now.getTime() - lastDateAddingMore.getTime()) > 4000) {
    			lastDateAddingMore = now;
    			totalItem = totalItemCount;
        		Toast toast = Toast.makeText(context, R.string.add_more_videos, Toast.LENGTH_SHORT);
	            toast.show();
	    		try {
	    			new GetMoreVideos().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    	}
    }
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {	
	}
	
	/**
	 * Drives the host activity's progress bar; for a host that is neither ContentActivity nor
	 * MainActivity, nothing is shown.
	 */
	public void setRefreshActionItemState(Boolean refreshing) {
        if (context instanceof ContentActivity) {
			((ContentActivity) context).setProgressBar(refreshing);
	    } else if (context instanceof MainActivity) {
	    	((MainActivity) context).setProgressBar(refreshing);
	    }

    }
	
	/**
	 * AsyncTask charger plus de vidéos
	 **/
	private class GetMoreVideos extends AsyncTask<Void, Void, Boolean> {

		protected void onPreExecute() {
			setRefreshActionItemState(Boolean.TRUE);
			isAddingMore = true;
		}
		
		/**
		 * Written in doInBackground and read in onPostExecute, which runs after it on the UI
		 * thread.
		 */
		private List<Video> list;
		
		@Override
		protected Boolean doInBackground(Void... params) {
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			try {
				// Passes the videos already shown so UpdateVideo.getMore can tell what to fetch
				// next for this category.
				list = UpdateVideo.getMore(context, videoListAdapter.getListVideos(), category);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(context, "Erreur de synchronisation", Toast.LENGTH_SHORT).show();
			}

			videoListAdapter.updateList(list);
			
			// Turned off on both outcomes, so the next scroll to the end can trigger again once
			// the 4000 ms throttle allows it.
			setRefreshActionItemState(Boolean.FALSE);
			isAddingMore = Boolean.FALSE;
		}

	
	}

}

/*
 * Lists community messages, which can be refreshed, paged by scrolling to the end, reported for
 * abuse with a long press, opened as links with a tap and composed in a dialog. onActivityCreated
 * first loads stored messages synchronously, then starts a network sync if UpdateCommunity asks
 * for one. Every task changes UpdateCommunity's data in the background and then calls
 * notifyDataSetChanged on the adapter. List positions are used directly as indices into the static
 * UpdateCommunity.listCommunity, so that list must stay in the same order as the adapter's rows.
 */
package com.raldebex.inter;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.raldebex.inter.adapters.CommunityListAdapter;
import com.raldebex.inter.models.Community;
import com.raldebex.inter.service.UpdateCommunity;
import com.raldebex.inter.utils.AnalyticsUtils;
import com.raldebex.inter.utils.AsyncTaskNetwork;

import java.util.Date;

public class FragmentCommunity extends MyContentListFragment implements AbsListView.OnScrollListener {
	
	private AddCommunityDialogFragment addCommunityDialogFragment;
	/**
	 * The last dialog confirmed for an abuse report, which AddAbuseCommunity dismisses once the
	 * report succeeds.
	 */
	private DialogInterface dialogInterface;
	
	/**
	 * True while a GetMoreCommunity task runs, which blocks onScroll from starting another one.
	 */
	private boolean isAddingMore = false;
	/**
	 * Time of the last load-more trigger, used to allow at most one trigger every 4000 ms.
	 */
	private Date lastDateAddingMore;
	/**
	 * Item count captured when loading more is triggered and handed to
	 * UpdateCommunity.moreCommunity in the background.
	 */
	private int totalItem;
	
	private CommunityListAdapter communityListAdapter;
	private Context context;
	/**
	 * Nothing in this class sets it to true; while it is true, onScroll never loads more.
	 */
	public boolean lastRefreshState = false;
	
	/**
	 * Set by the long-press handler and read by AddAbuseCommunity, because the dialog outlives the
	 * click that chose the message.
	 */
	private String clickedMessageId;

    @Override
    public void onResume() {
		super.onResume();
	}
	
	@Override
    public void onPause() {
		super.onPause();
	}
    
    /**
     * Crée la liste des messages de la communauté
     */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();

		setHasOptionsMenu(true);

		getListView().setOnScrollListener(this);

		AnalyticsUtils.getInstance(context).trackPageView("/community");

		communityListAdapter = new CommunityListAdapter(context);
		setListAdapter(communityListAdapter);

		// Runs on the UI thread; on failure the exception message is shown as a toast and setup
		// continues with whatever list exists.
		try {
			UpdateCommunity.getList(context);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		if (UpdateCommunity.needSynchronization(context)) {
			synchronize();
		}
		
		lv = getListView();
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
				
				// The id is captured now because the dialog buttons run later, when position may
				// no longer match.
				clickedMessageId = UpdateCommunity.listCommunity.get(position).getId();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// Not cancelable, so only the two buttons can close the dialog.
				builder.setMessage(getResources().getString(R.string.abuse_message))
				       .setCancelable(false)
				       .setPositiveButton(getResources().getString(R.string.abuse_ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // The confirmed dialog is kept so AddAbuseCommunity can dismiss it
				        	   // once the report succeeds.
				        	   dialogInterface = dialog;
				        	   new AddAbuseCommunity().execute();
				           }
				       });
				builder.setNegativeButton(getResources().getString(R.string.abuse_cancel), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				
				// Consumed, so the tap that opens the link does not follow.
				return true;
			}		
		});
	}
	

	@Override
	public void onListItemClick(ListView listView, View v, int position, long id) {
		// A message with a null link ignores the tap.
		Community community = UpdateCommunity.listCommunity.get(position);
		try {
			if (community.getLink() != null) {
				String link = community.getLink();
				Intent defineIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				// Request code 0 and flags 0; sending the PendingIntent starts the viewer, and a
				// cancelled intent is only logged.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, defineIntent, 0);
				pendingIntent.send();
			}
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void back() {
		 if (context instanceof ContentActivity) {
			((ContentActivity) context).finishActivity();
	    } else if (context instanceof MainActivity) {
	    	((MainActivity) context).finishActivity();
	    }
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_forum, menu);

        mOptionsMenu = menu;
    }

	@Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// consumed is never set to true, so the refresh, home and compose branches all return
		// false.
		boolean consumed = false;
        switch (item.getItemId()) {
           case R.id.menu_refresh:
            	synchronize();
                break;
           case android.R.id.home:
        	   back();
        	   break;
           case R.id.menu_compose:
        	   addCommunityDialogFragment = AddCommunityDialogFragment.newInstance();
        	   // setFragment is static, so the dialog class holds one shared reference back to
        	   // this fragment.
        	   AddCommunityDialogFragment.setFragment(this);
        	   addCommunityDialogFragment.show(getFragmentManager(), "dialog");
        	   break;
           default:
                return super.onOptionsItemSelected(item);
        }
        return consumed;
    }

	public void synchronize() {
		new GetDataTaskCommunity().execute();
	}
	
	/**
	 * Opens the compose dialog the same way the menu_compose item does, for callers outside the
	 * menu.
	 */
	public void showDialog() {
		addCommunityDialogFragment = AddCommunityDialogFragment.newInstance();
		AddCommunityDialogFragment.setFragment(this);
        addCommunityDialogFragment.show(getFragmentManager(), "dialog");
	}
	
	/** 
     * Scroll sur la liste détecté
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	// Loads more only past 40 items and when the last row is visible. For example, with 50
    	// items, first visible 42 and 8 visible, 42 + 8 = 50 ≥ 50, so loading triggers.
    	if (!lastRefreshState && totalItemCount > 40 && !isAddingMore && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
    		Date now = new Date();
    		// Throttles triggers to one per 4000 ms: a second trigger 3000 ms after the first is
    		// ignored, even if the first task has already finished.
    		if (lastDateAddingMore == null || (now.getTime() - lastDateAddingMore.getTime()) > 4000) {
    			lastDateAddingMore = now;
    			totalItem = totalItemCount;
        		Toast toastCommunity = Toast.makeText(context, R.string.add_more_community, Toast.LENGTH_SHORT);
	            toastCommunity.show();
	    		// Errors when starting the task are only logged; the toast above has already been
	    		// shown.
	    		try {
	    			new GetMoreCommunity().execute();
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
	 * AsyncTask synchroniser les messages
	 **/
	private class GetDataTaskCommunity extends AsyncTaskNetwork<Void, Void, Boolean> {

		protected void onPreExecute() {
			setRefreshActionItemState(true);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs the sync at low priority so it competes less with the UI thread.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			try {
				UpdateCommunity.synchronization(context);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(context, context.getResources().getString(R.string.error_synchronize_community), Toast.LENGTH_SHORT).show();
			}

			// The adapter is notified even after a failure, so the list shows whatever
			// UpdateCommunity holds.
			if (communityListAdapter != null) {
				communityListAdapter.notifyDataSetChanged();
			}

			setRefreshActionItemState(false);
		}
	}
	
	
	/**
	 * AsyncTask charger plus de messages
	 **/
	private class GetMoreCommunity extends AsyncTask<Void, Void, Boolean> {

		protected void onPreExecute() {
			setRefreshActionItemState(Boolean.TRUE);
			// Set on the UI thread before the background work starts, so a scroll event arriving
			// meanwhile cannot start a second task.
			isAddingMore = true;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			try {
				UpdateCommunity.moreCommunity(context, totalItem);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast toast = Toast.makeText(context, R.string.add_more_error, Toast.LENGTH_SHORT);
				toast.show();
			}
			// isAddingMore is cleared on both outcomes, so a later scroll can trigger again once
			// the 4000 ms throttle allows it.
			communityListAdapter.notifyDataSetChanged();
			isAddingMore = false;
			setRefreshActionItemState(Boolean.FALSE);
		}
	}
	
	/**
	 * AsyncTask signaler un abus
	 **/
	private class AddAbuseCommunity extends AsyncTask<Void, Void, Boolean> {

		private String error;
		private String deviceId = null;
		
		/**
		 * Reads the device id on the UI thread; any exception, such as a SecurityException when
		 * the permission is missing, leaves it null, and null is still sent.
		 */
		protected void onPreExecute() {		
			try {
				TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = telephonyManager.getDeviceId();
			} catch (Exception e) {
				deviceId = null;
			} 
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			error = UpdateCommunity.addAbuse(context, clickedMessageId, deviceId);		
			// An empty string from addAbuse means success; any other text is treated as the error
			// message and shown in the toast.
			return error.equals("") ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {
				dialogInterface.dismiss();
			} else {
				Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
			}

		}
	
	}
	


}

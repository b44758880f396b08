/*
 * Dialog for choosing which RSS sources are active, built over the static UpdateRss.listRssSource.
 * onCreateView marks each source active from a preference keyed by its site, then lists the
 * sources. The save button closes the dialog only when at least one source is active, and clears
 * UpdateRss.lastUpdate first if a list fragment was registered through setFragment.
 */
package com.raldebex.inter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.raldebex.inter.adapters.SourceListAdapter;
import com.raldebex.inter.models.Source;
import com.raldebex.inter.service.UpdateRss;

public class ManageRssDialogFragment extends SherlockDialogFragment implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
	private ManageRssDialogFragment dialog;
	private Button save;
	public static SharedPreferences settings = null;
	private ListView list;
	/**
	 * Static, set through setFragment; on save the code checks only whether it is non-null.
	 */
	private static MyContentListFragment fragment;
	
	public static ManageRssDialogFragment newInstance() {
	     return new ManageRssDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    dialog = this;
	    getDialog().setTitle(R.string.manage_rss_title);
	    // Not cancelable, so the save button is the only way out, and it will not close while no
	    // source is active.
	    setCancelable(false);
	    
	    View view = inflater.inflate(R.layout.manage_rss, container, false);
	    settings = getActivity().getSharedPreferences("InterNewsPrefsFile", Context.MODE_PRIVATE);
	    
	    if (UpdateRss.listRssSource != null) {
		    for (Source source : UpdateRss.listRssSource) {
				// A site with no saved value counts as active, since the default is 1.
				source.setActive(settings.getString(source.getSite(), "1").equals("1"));				
		    }
	    }
		
		list = (ListView) view.findViewById(R.id.list_source_rss);
		
		list.setAdapter(new SourceListAdapter(getActivity()));
		
		save = (Button) view.findViewById(R.id.btn_save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When every source is inactive, or the list is null, a toast is shown and the
				// dialog stays open.
				boolean canSave = true;
				boolean testIfOneSourceisChecked = false;
				if (UpdateRss.listRssSource != null) {
					for (Source source : UpdateRss.listRssSource) {
						if (source.isActive()) {
							testIfOneSourceisChecked = true;
						}
					}
				}
				if (!testIfOneSourceisChecked) {
					canSave = false;
					Toast.makeText(getActivity(), R.string.error_no_source_checked, Toast.LENGTH_SHORT).show();					
				}
				if (canSave) {
					save.setEnabled(false);
					
					if(fragment != null)
					{
						UpdateRss.lastUpdate = null;
					}
					save.setEnabled(true);
					dialog.dismiss();
				}
			}
		});
		
		return view;
	}
	
	
	public static MyContentListFragment getFragment() {
		return fragment;
	}

	public static void setFragment(MyContentListFragment fragment) {
		ManageRssDialogFragment.fragment = fragment;
	}
}

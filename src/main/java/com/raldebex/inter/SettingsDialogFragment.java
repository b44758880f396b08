/*
 * Shows a dialog with one checkbox for RSS push notifications, which starts checked when
 * GCMRegistrar already holds a registration id for the activity. Pressing save stores the checkbox
 * state under "notif" in the private InterNewsPrefsFile preferences. It then registers with
 * CommonUtilities.SENDER_ID or unregisters, and dismisses the dialog.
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
import android.widget.CheckBox;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.google.android.gcm.GCMRegistrar;

public class SettingsDialogFragment extends SherlockDialogFragment implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener{
	
	private SettingsDialogFragment dialog;
	/**
	 * Static, so it holds the preferences loaded by whichever instance last ran onCreateView, and
	 * that always happens before its save listener can read the field.
	 */
	public static SharedPreferences settings;
	private CheckBox cbxRssNotifications;
	private Button save;

	public SettingsDialogFragment() {
	}

	public static SettingsDialogFragment newInstance() {
		return new SettingsDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		dialog = this;

		this.getDialog().setTitle(R.string.settings);

		View view = inflater.inflate(R.layout.settings, container, false);
		
		settings = getActivity().getSharedPreferences(
				"InterNewsPrefsFile", Context.MODE_PRIVATE);
		
		cbxRssNotifications = (CheckBox) view
				.findViewById(R.id.cbx_rss_notification);
		// Already registered for push notifications
		if (!"".equals(GCMRegistrar.getRegistrationId(getActivity())))
			cbxRssNotifications.setChecked(true);

		save = (Button) view.findViewById(R.id.btn_save);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean isValid = true;
				if (!isValid)
					return;

				save.setEnabled(false);
				SharedPreferences.Editor editor = SettingsDialogFragment.settings
						.edit();
				// The preference is committed before the register or unregister call, so the
				// stored choice stays saved even if that call fails.
				editor.putBoolean("notif",
						cbxRssNotifications.isChecked());
				editor.commit();
				if (cbxRssNotifications.isChecked())
					GCMRegistrar.register(getActivity(),
							CommonUtilities.SENDER_ID);
				else
					GCMRegistrar.unregister(getActivity());
				save.setEnabled(true);
				dialog.dismiss();

			}
		});

		return view;
	}
}

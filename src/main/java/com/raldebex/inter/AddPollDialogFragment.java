/*
 * Dialog for creating a new poll from a single text field. Save rejects blank text. Otherwise the
 * AddPoll task disables the input, reads the device id and sends the text through
 * UpdatePolls.addPoll in the background. On an empty error string it clears
 * UpdatePolls.lastUpdate, refreshes the registered fragment and closes. Any other result is shown
 * as a toast.
 */
package com.raldebex.inter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.raldebex.inter.service.UpdatePolls;

public class AddPollDialogFragment extends SherlockDialogFragment
implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener{

	private EditText editTextPoll;
	private TextView nbCar;
	private Button save;

	private Context context;
	private AddPollDialogFragment dialog;
	/**
	 * Shared across instances and set with setFragment. onPostExecute casts it to FragmentPolls.
	 */
	private static MyContentListFragment fragment;
	
	public static AddPollDialogFragment newInstance() {
		return new AddPollDialogFragment();
	}

	public View onCreateView (LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		dialog = this;
		context = getActivity();
		getDialog().setTitle(R.string.community_add_a_poll);
		View view = inflater.inflate(R.layout.add_poll, container, false);

		editTextPoll = (EditText)view.findViewById(R.id.edit_poll);
		nbCar = (TextView)view.findViewById(R.id.lbl_nb_car);
		save = (Button)view.findViewById(R.id.btn_save);

		editTextPoll.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This counter uses a limit of 200, unlike the 500 in the message dialogs: 75
				// characters shows "(75/200)". It does not stop input past 200.
				nbCar.setText("(" + editTextPoll.length() + "/" + 200 + ")");
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean allRight = true;

				//checking user input
				if( editTextPoll.getText() == null || TextUtils.getTrimmedLength(editTextPoll.getText().toString()) == 0 ) {
					allRight = false;
					Toast toast = Toast.makeText(getActivity(), R.string.error_message_poll_1, Toast.LENGTH_SHORT);
					toast.show();
				}

				if (allRight) {
					AddPoll addPoll = new AddPoll();
					addPoll.execute();
				}
			}
		});

		return view;
	}

	private class AddPoll extends AsyncTask<Void, Void, Boolean>{

		private String error;
		private String deviceId = null;

		@Override
		protected void onPreExecute() {
			// Save is locked here, on the UI thread before doInBackground, so a double tap cannot
			// send the poll twice.
			save.setEnabled(false);
			editTextPoll.setFocusable(false);
			editTextPoll.setClickable(false);
			try{
				TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = telephonyManager.getDeviceId();
			}catch(Exception e){
				deviceId = null;
			}
		}

		@Override
		protected Boolean doInBackground(Void... param) {
			//call the webservice
			error = UpdatePolls.addPoll(getActivity(), editTextPoll.getText().toString(), deviceId);
			// The returned string doubles as a status: empty means success, and anything else
			// becomes the toast text.
			if (error.equals(""))
				return true;
			else
				return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// The dialog closes only when a fragment is registered to refresh.
				if (fragment != null) {
					UpdatePolls.lastUpdate = null;
					((FragmentPolls)fragment).synchronize();
					dialog.dismiss();
				}
			} else {
				Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
			}
			// The input is re-enabled on both outcomes so the user can edit and retry after an
			// error.
			editTextPoll.setFocusable(true);
			editTextPoll.setClickable(true);
			save.setEnabled(true);
		}
	}

	public static MyContentListFragment getFragment() {
		return fragment;
	}

	public static void setFragment(MyContentListFragment fragment) {
		AddPollDialogFragment.fragment = fragment;
	}
}

/*
 * Dialog that lets the user post a community message with an optional link. onCreateView sets up a
 * live character counter and a Save button. Save rejects blank messages; otherwise it runs the
 * AddCommunity task. That task locks the inputs and sends the text, link and device id to
 * UpdateCommunity.addCommunity off the UI thread. It then either refreshes the registered list
 * fragment and closes, or shows the returned error. The fragment to refresh lives in a static
 * field shared by all instances, so setFragment must be called before a successful post can close
 * the dialog.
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
import com.raldebex.inter.service.UpdateCommunity;

public class AddCommunityDialogFragment extends SherlockDialogFragment
implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener{

	private EditText editTextMessage;
	private EditText editTextLink;
	private TextView nbCar1;
	private TextView nbCar2;
	private Button save;

	private Context context;
	private AddCommunityDialogFragment dialog;
	/**
	 * Shared by every instance and set through setFragment. On success it is cast to
	 * FragmentCommunity, so the registered fragment must be one.
	 */
	private static MyContentListFragment fragment;

	public static AddCommunityDialogFragment newInstance() {
		return new AddCommunityDialogFragment();
	}

	public View onCreateView (LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Kept so that the background task's onPostExecute can dismiss this dialog.
		dialog = this;
		context = getActivity();
		getDialog().setTitle(R.string.community_add_a_message);
		View view = inflater.inflate(R.layout.add_community, container, false);

		getDialog().getWindow().getAttributes().windowAnimations = R.style.MyDialogAnimation;

		editTextMessage = (EditText)view.findViewById(R.id.edit_message);
		editTextLink = (EditText)view.findViewById(R.id.edit_link);
		nbCar1 = (TextView)view.findViewById(R.id.lbl_nb_car);
		nbCar2 = (TextView)view.findViewById(R.id.lbl_nb_car2);
		save = (Button)view.findViewById(R.id.btn_save);

		editTextMessage.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter is only a label: typing 12 characters shows "(12/500)". Both
				// counters show the same value, and nothing here cuts the text at 500.
				nbCar1.setText("(" + editTextMessage.length() + "/" + 500 + ")");
				nbCar2.setText("(" + editTextMessage.length() + "/" + 500 + ")");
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
				if( editTextMessage.getText() == null || TextUtils.getTrimmedLength(editTextMessage.getText().toString()) == 0 ) {
					allRight = false;
					Toast toast = Toast.makeText(getActivity(), R.string.error_message_community_2, Toast.LENGTH_SHORT);
					toast.show();
				}

				if (allRight) {
					new AddCommunity().execute();
				}
			}
		});

		return view;
	}

	private class AddCommunity extends AsyncTask<Void, Void, Boolean>{

		private String error;
		private String deviceId = null;

		@Override
		protected void onPreExecute() {
			// The inputs and Save stay locked while the request runs, so a second tap cannot start
			// a parallel post. onPostExecute unlocks them on both outcomes.
			save.setEnabled(false);
			editTextMessage.setFocusable(false);
			editTextMessage.setClickable(false);
			editTextLink.setFocusable(false);
			editTextLink.setClickable(false);
			// Any exception while reading the device id leaves it null, and the post still goes
			// ahead without it.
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
			error = UpdateCommunity.addCommunity(getActivity(), editTextMessage.getText().toString(), editTextLink.getText().toString(), deviceId);
			// An empty error string means success; any other string is the message shown to the
			// user.
			if (error.equals(""))
				return true;
			else
				return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// With no registered fragment, nothing is refreshed and the dialog stays open even
				// though the post succeeded.
				if (fragment != null) {
					((FragmentCommunity)fragment).synchronize();
					dialog.dismiss();
				}
			} else {
				Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
			}
			editTextMessage.setFocusable(true);
			editTextMessage.setClickable(true);
			editTextLink.setFocusable(true);
			editTextLink.setClickable(true);
			save.setEnabled(true);
		}
	}

	public static MyContentListFragment getFragment() {
		return fragment;
	}

	public static void setFragment(MyContentListFragment fragment) {
		AddCommunityDialogFragment.fragment = fragment;
	}
}

/*
 * Dialog for adding a comment, with an optional link, to the poll shown by the registered
 * FragmentPollComments. Save rejects blank text, resets the fragment's lastPosition and runs the
 * AddPollComment task. That task locks the inputs and, in the background, posts the text, link,
 * device id and the fragment's pollId through UpdatePollComments.addPollComment. It then either
 * refreshes the fragment and closes, or shows the error. The target fragment is a static field set
 * by setFragment, and it is read both on the UI thread and inside doInBackground.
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
import com.raldebex.inter.service.UpdatePollComments;
import com.raldebex.inter.service.UpdatePolls;

public class AddPollCommentDialogFragment extends SherlockDialogFragment
implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener{

	private EditText editTextPollComment;
	private EditText editTextLink;
	private TextView nbCar;
	private Button save;

	private Context context;
	private AddPollCommentDialogFragment dialog;
	/**
	 * Static, so it outlives any single dialog. Save dereferences it directly, so setFragment must
	 * have been called with a non-null fragment first.
	 */
	private static FragmentPollComments fragment;

	public static AddPollCommentDialogFragment newInstance() {
		return new AddPollCommentDialogFragment();
	}

	public View onCreateView (LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		dialog = this;
		context = getActivity();
		getDialog().setTitle(R.string.community_add_a_poll_comment);
		View view = inflater.inflate(R.layout.add_poll_comment, container, false);

		editTextPollComment = (EditText)view.findViewById(R.id.edit_poll_comment);
		editTextLink = (EditText)view.findViewById(R.id.edit_poll_link);
		nbCar = (TextView)view.findViewById(R.id.lbl_nb_car);
		save = (Button)view.findViewById(R.id.btn_save);

		editTextPollComment.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Display only: 40 characters gives "(40/500)". The limit is not applied to the
				// text here.
				nbCar.setText("(" + editTextPollComment.length() + "/" + 500 + ")");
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
				if( editTextPollComment.getText() == null || TextUtils.getTrimmedLength(editTextPollComment.getText().toString()) == 0 ) {
					allRight = false;
					Toast toast = Toast.makeText(getActivity(), R.string.error_message_poll_comment_1, Toast.LENGTH_SHORT);
					toast.show();
				}

				if (allRight) {
					// This reset happens before the task runs, so it stays in effect even if the
					// request later fails.
					fragment.lastPosition = 0;
					AddPollComment addPollComment = new AddPollComment();
					addPollComment.execute();
				}
			}
		});

		return view;
	}

	private class AddPollComment extends AsyncTask<Void, Void, Boolean>{

		private String error;
		private String deviceId = null;

		@Override
		protected void onPreExecute() {
			save.setEnabled(false);
			editTextPollComment.setFocusable(false);
			editTextPollComment.setClickable(false);
			editTextLink.setFocusable(false);
			editTextLink.setClickable(false);
			// A failure to read the device id is swallowed, and the comment is sent with a null
			// id.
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
			error = UpdatePollComments.addPollComment(getActivity(), fragment.pollId, editTextPollComment.getText().toString(), editTextLink.getText().toString(), deviceId);
			// Only an empty, non-null string counts as success; null or any message is a failure.
			if (error != null && error.equals(""))
				return true;
			else
				return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				if (fragment != null) {
					// Both services' lastUpdate values are cleared before synchronize(), the poll
					// list's as well as the comments'.
					UpdatePollComments.lastUpdate = null;
					UpdatePolls.lastUpdate = null;
					fragment.synchronize();
					// The dialog is dismissed only when a fragment is registered; otherwise it
					// stays open.
					dialog.dismiss();
				}
			} else {
				Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
			}
			// The inputs are unlocked on success and failure alike, so a failed post can be
			// retried.
			editTextPollComment.setFocusable(true);
			editTextPollComment.setClickable(true);
			editTextLink.setFocusable(true);
			editTextLink.setClickable(true);
			save.setEnabled(true);
		}
	}

	public static FragmentPollComments getFragment() {
		return fragment;
	}

	public static void setFragment(FragmentPollComments fragment) {
		AddPollCommentDialogFragment.fragment = fragment;
	}

}

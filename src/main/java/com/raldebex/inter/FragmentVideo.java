/*
 * Plays UpdateVideo.currentVideo in a VideoView with a MediaController, using the stream picked by
 * UpdateVideo.quality, and shows its title, date and description below it. onCreateView sets up
 * the player and starts it, or closes the activity when there is no current video. A progress
 * dialog and the refresh indicator cover loading until the player reports it is prepared. Title
 * and description are hidden in landscape, both at creation and through changeOrientation.
 */
package com.raldebex.inter;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.raldebex.inter.service.UpdateVideo;

import java.text.SimpleDateFormat;

public class FragmentVideo extends MyContentFragment {

	private VideoView mVideoView;
	private View mContentView;

	private TextView tvTitle;
	private TextView tvDescription;

	ProgressDialog progressDialog;

	/**
	 * Abbreviated day of week plus 24-hour time in the default locale; in English a Saturday 20:45
	 * date prints "Sat 20:45", which goes in parentheses after the title.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EE HH:mm");

	public FragmentVideo() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_video, null);

		tvTitle = (TextView) mContentView.findViewById(R.id.videoTitle);
		tvDescription = (TextView) mContentView.findViewById(R.id.videoDescription);

		mVideoView = (VideoView) mContentView.findViewById(R.id.videoView);

		// finish() does not stop this method, so it returns at once when there is no video.
		if (UpdateVideo.currentVideo == null) {
			getActivity().finish();
			return mContentView;
		}

		mVideoView.setVideoPath(UpdateVideo.currentVideo.getHtmlLink(UpdateVideo.quality));

		MediaController mediaController = new MediaController(getActivity());

		// The controller drives the VideoView and is anchored to it, so its play and pause bar
		// sits over the video.
		mediaController.setMediaPlayer(mVideoView);
		mediaController.setAnchorView(mVideoView);

		mVideoView.setMediaController(mediaController);

		// Only a ContentActivity host receives the controller, through its static setmMedia.
		if (getActivity() instanceof ContentActivity)
			ContentActivity.setmMedia(mediaController);

		mVideoView.requestFocus();
		mVideoView.start();

		// Set here so that onActivityCreated can read it for the orientation check.
		context = getActivity();

		// Skips the text when the inflated layout has no videoTitle view.
		if (tvTitle != null) {
			tvTitle.setText(UpdateVideo.currentVideo.getTitle() + " (" + simpleDateFormat.format(UpdateVideo.currentVideo.getDate()) + ")");
			tvDescription.setText(UpdateVideo.currentVideo.getDescription());
		}

		// The dialog and the refresh indicator stay up until the player reports it is prepared;
		// the dialog can also be cancelled by the user, and goes with the view.
		progressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.please_wait),
				getResources().getString(R.string.loading_video), true);
		progressDialog.setCancelable(Boolean.TRUE);

		setRefreshActionItemState(Boolean.TRUE);
		
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				progressDialog.dismiss();
				setRefreshActionItemState(Boolean.FALSE);
			}
		});

		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			tvTitle.setVisibility(View.GONE);
			tvDescription.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		// Null when onCreateView returned early for a missing video, because the dialog is only
		// created after that return.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Reloads the VideoView with the current video and quality and plays it; does nothing until
	 * onCreateView has found the view.
	 */
	public void startVideo() {
		if (mVideoView != null) {
			mVideoView.setVideoPath(UpdateVideo.currentVideo.getHtmlLink(UpdateVideo.quality));

			mVideoView.requestFocus();
			mVideoView.start();
		}
	}

	@Override
	public void back() {
		if (context instanceof ContentActivity)
			((ContentActivity) context).finishActivity();
		else if (context instanceof MainActivity)
			((MainActivity) context).finishActivity();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home closes the host through back() and returns false; any other item goes to the
		// superclass.
		boolean retValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			back();
			retValue = false;
			break;

		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}

		return retValue;
	}
	
	/**
	 * true shows the title and description, false hides them, the same views the landscape check
	 * in onActivityCreated hides.
	 */
	public void changeOrientation(boolean port) {

		if (port) {
			tvTitle.setVisibility(View.VISIBLE);
			tvDescription.setVisibility(View.VISIBLE);
		} else {
			tvTitle.setVisibility(View.GONE);
			tvDescription.setVisibility(View.GONE);
		}
	}
	
}

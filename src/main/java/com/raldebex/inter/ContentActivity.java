/*
 * Single-pane host activity that shows one content screen chosen from the launching intent.
 * onCreate applies the theme and builds the layout with a banner ad. It then maps titleId to
 * either a list-style or a plain content fragment and adds it once. Up and Back are routed to
 * whichever fragment is registered as active. The two setActiveFragment overloads keep at most one
 * of listFragment and fragment set, removing the other from the fragment manager. Static fields
 * expose the latest instance, the preferences and a media controller to other classes, and the
 * touch and configuration callbacks manage the action bar for the video screen.
 */
package com.raldebex.inter;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.raldebex.inter.constants.Constants;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.misterbell.advertising.MisterbellAdView;

public class ContentActivity extends SherlockFragmentActivity implements AdListener {

	private MyContentFragment fragment;
	private MyContentListFragment listFragment;
	/**
	 * Overwritten by each onCreate, so getInstance returns the most recently created activity.
	 */
	private static ContentActivity instance;
	public static SharedPreferences settings;
	/**
	 * Set from outside through setmMedia. onTouchEvent hides and shows it together with the action
	 * bar.
	 */
	private static MediaController mMedia;

	// current title id
	private int titleId;

	public static ContentActivity getInstance() {
		return instance != null ? instance : null;
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this); 
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this); 
	}

	public MyContentListFragment getListFragment(){
		return listFragment;
	}

	public MyContentFragment getFragment(){
		return fragment;
	}

	/**
	 * Registering a list fragment drops and removes any plain content fragment, so only one kind
	 * is active at a time.
	 */
	public void setActiveFragment(MyContentListFragment frag){
		this.listFragment = frag;
		removeActiveFragment();
	}

	public void setActiveFragment(MyContentFragment frag){
		this.fragment = frag;
		removeActiveListFragment();
	}

	public void removeActiveListFragment(){
		if (listFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(listFragment).commit();
			listFragment = null;
		}
	}

	public void removeActiveFragment(){
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction().remove(fragment).commit();
			fragment = null;
		}
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		// Window features have to be requested before setContentView.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);

		settings = getSharedPreferences("InterNewsPrefsFile", MODE_PRIVATE);

		//setting the theme first!
		if( Constants.CURRENT_THEME != -1 ){
			setTheme(Constants.CURRENT_THEME);
		}else{
			setTheme(settings.getInt("THEME", R.style.AppTheme_Default));
		}

		//setting the layout
		setContentView(R.layout.content_activity);
		setProgressBar(Boolean.FALSE);

		// advertising view
		RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.ads_container);
		MisterbellAdView adView = new MisterbellAdView(this, Constants.MISTERBELL_BANNER, true);
		adViewContainer.addView(adView);

		//set back ability
		getSupportActionBar().setDisplayHomeAsUpEnabled(Boolean.TRUE);

		MyContentListFragment firstFragment = null;
		MyContentFragment secondFragment = null;

		//Get the title id
		if( getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("RADIO") ){
			titleId = 4;
		}else{
			titleId = getIntent().getExtras().getInt("titleId");
		}

		if (findViewById(R.id.fragment_container) != null) {

			// On recreation the fragment manager restores the previous fragment, so adding a new
			// one here would duplicate it.
			if (savedInstanceState != null) {
				return;
			}

			//choosing the view corresponding to the clicked menu item
			switch(titleId){
			case 0:
				firstFragment = new FragmentRss();
				break;
			case 1:
				firstFragment = new FragmentTable();
				break;
			case 4:
				firstFragment = new FragmentRadio();
				break;
			case 5:
				firstFragment = new FragmentTwitter();
				break;
			case 6:
				firstFragment = new FragmentCommunity();
				break;
			case 7:
				firstFragment = new FragmentPolls();
				break;
			case 8:
				firstFragment = new FragmentPollComments();
				break;
			case 9:
				secondFragment = new FragmentVideo();
				break;
			case 10:
				secondFragment = new FragmentVideoPager();
				break;
			case 11:
				secondFragment = new FragmentCalendar();
				break;
			default:
				firstFragment = new FragmentRss();
				break;
			}

			// In case this activity was started with special instructions from an
			// Intent, pass the Intent's extras to the fragment as arguments
			if( firstFragment != null ){
				firstFragment.setArguments(getIntent().getExtras());
				// Add the fragment to the fragment container
				getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, firstFragment).commit();
			}else{
				secondFragment.setArguments(getIntent().getExtras());
				getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, secondFragment).commit();		
			}
		}
	}

	/**
	 * Sets the progress spinner visibility
	 */
	public void setProgressBar(Boolean refresh) {

		// Both the platform call and the Sherlock call are made, so the spinner state is applied
		// through both action bar implementations.
		this.setProgressBarIndeterminateVisibility(refresh);
		this.setSupportProgressBarIndeterminateVisibility(refresh);
	}

	// Save UI state changes to the savedInstanceState.
	// This bundle will be passed to onCreate if the process is
	// killed and restarted.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void finishActivity() {
		finish();
		// This is called right after finish() so that the exit uses the left-to-right animation
		// instead of the default one.
		overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
	}

	public static MediaController getmMedia() {
		return mMedia;
	}

	public static void setmMedia(MediaController mMedia) {
		ContentActivity.mMedia = mMedia;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();

		switch (action){
		case MotionEvent.ACTION_DOWN:

			// Only the video screen (titleId 9) reacts to touches. In landscape each tap toggles
			// the action bar and the media controller together; in portrait the bar is simply
			// forced visible.
			if (titleId == 9) {
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (getSupportActionBar().isShowing()) {
						getSupportActionBar().hide();
						if (mMedia != null) {
							mMedia.setVisibility(View.INVISIBLE);
						}
					} else {
						getSupportActionBar().show();
						if (mMedia != null) {
							mMedia.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if (!getSupportActionBar().isShowing()) {
						getSupportActionBar().show();
					}
				}
			}

		}
		// Every touch event is reported as handled, whatever screen is shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case android.R.id.home:
			// If both fragments are registered, both get back() here, whereas onBackPressed stops
			// at the first one.
			if (listFragment != null) {
				listFragment.back();
			}
			if(fragment != null) {
				fragment.back();
			}
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		// The system back behaviour runs only when neither fragment is registered.
		if( listFragment != null ) {
			listFragment.back();
		} else if(fragment != null) {
			fragment.back();
		} else {
			super.onBackPressed();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		boolean portraitOrientation=newConfig.orientation== Configuration.ORIENTATION_PORTRAIT;

		// Only FragmentVideo is told about rotations: it receives true for portrait and false
		// otherwise.
		if(fragment != null){
			if(fragment instanceof FragmentVideo){
				((FragmentVideo)fragment).changeOrientation(portraitOrientation);
			}
		}
	}
}

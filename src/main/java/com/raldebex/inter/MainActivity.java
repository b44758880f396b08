/*
 * Hosts the main screen and runs startup in onCreate. It applies the saved theme, asks for a
 * language (and, in one case, an effect level) when none is stored, and applies the locale. It
 * then builds the layout with a banner ad and a rate-limited interstitial, and starts an alert
 * fetch, a remote XML request for a bet link, and push registration. A static reference to the
 * newest instance lets fragments register as the active list or content fragment; only one of the
 * two is kept, and back presses go to it. Preferences live in the static settings object, which
 * the dialog listeners and background tasks share.
 */
package com.raldebex.inter;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.raldebex.inter.constants.Constants;
import com.raldebex.inter.database.DataProvider;
import com.raldebex.inter.models.Alert;
import com.raldebex.inter.service.Notification;
import com.raldebex.inter.service.RadioList;
import com.raldebex.inter.service.UpdateCommunity;
import com.raldebex.inter.service.UpdatePollComments;
import com.raldebex.inter.service.UpdatePolls;
import com.raldebex.inter.service.UpdateRss;
import com.raldebex.inter.service.UpdateVideo;
import com.raldebex.inter.utils.AsyncTaskNetwork;
import com.raldebex.inter.utils.Util;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.misterbell.advertising.MisterbellAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends SherlockFragmentActivity{
	
	/**
	 * Set in onCreate. Fragments reach their host through it from onActivityCreated, which runs
	 * after the host's onCreate.
	 */
	private static MainActivity instance = null;
	/**
	 * Holds the server registration retry only while it runs, so onDestroy can cancel it;
	 * onPostExecute resets it to null.
	 */
	private AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Alert fetch started in onCreate, kept so onDestroy can cancel it.
	 */
	private AsyncTask<Void, Void, Boolean> mAlertTask;
	/**
	 * Static, so the anonymous listeners and tasks below read the same preferences file; it is
	 * assigned again in every onCreate.
	 */
	public static SharedPreferences settings = null;
	private MyContentListFragment listFragment;
	private MyContentFragment fragment;
	private Context mContext;
	/**
	 * Weak references, so this list does not keep detached fragments alive; onAttachFragment fills
	 * it and onCreate walks it.
	 */
	List<WeakReference<Fragment>> fragList = new ArrayList<WeakReference<Fragment>>();
	
	@Override
    public void onAttachFragment (Fragment fragment) {
        fragList.add(new WeakReference<Fragment>(fragment));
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
	
	/**
	 * Returns the activity recorded by the latest onCreate, or null before any has run; both
	 * branches return the field as it is.
	 */
	public static MainActivity getInstance() {
		if (instance != null) {
			return instance;
		} else {
			return null;
		}
	}
	
	public MyContentListFragment getListFragment() {
		return listFragment;
	}
	
	public MyContentFragment getFragment() {
		return fragment;
	}
	
	/**
	 * Making a list fragment active removes the current content fragment, so after either setter
	 * runs at most one of listFragment and fragment is non-null.
	 */
	public void setActiveFragment(MyContentListFragment frag)
	{
		listFragment = frag;
		removeActiveFragment();
	}
	
	/**
	 * Mirror of the list setter: records the content fragment and removes any active list
	 * fragment.
	 */
	public void setActiveFragment(MyContentFragment frag)
	{
		fragment = frag;
		removeActiveListFragment();
	}
	
	/**
	 * Removes the fragment from the fragment manager with a committed transaction and forgets it;
	 * does nothing when none is set.
	 */
	public void removeActiveListFragment()
	{
		if (listFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(listFragment).commit();
			listFragment = null;
		}
	}
	
	public void removeActiveFragment()
	{
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction().remove(fragment).commit();
			fragment = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The alerts and the push registration retry belong to this instance: once it is finished or
	 * recreated they are cancelled, and the next onCreate starts them again.
	 */
	@Override
	protected void onDestroy() {
		if (mAlertTask != null)
			mAlertTask.cancel(true);
		if (mRegisterTask != null)
			mRegisterTask.cancel(true);
		super.onDestroy();
	}
	 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		mContext = this;
		instance = this;
		// super.onCreate can already have attached fragments through onAttachFragment, for
		// instance ones restored from saved state; they are removed here before the layout is
		// built.
		for(WeakReference<Fragment> ref : fragList) {
	    	Fragment f = ref.get();
	    	if(f != null) {
	    		getSupportFragmentManager().beginTransaction().remove(f).commit();
	    	}
	    }
		// Must be assigned before the checks below, since they and the dialog listeners all read
		// through this static field.
		settings = getSharedPreferences("InterNewsPrefsFile", Context.MODE_PRIVATE);
		
		// CURRENT_THEME is a static cache where -1 means no theme has been picked in this process.
		// setTheme runs before setContentView, so the layout inflates with it.
		if (Constants.CURRENT_THEME != -1) {
			setTheme(Constants.CURRENT_THEME);
		} else {
			// A stored value matching none of the eight styles, including the default 0 when THEME
			// was never saved, falls back to AppTheme_Default.
			if (settings.getInt("THEME", 0) == R.style.AppTheme_Default
					|| settings.getInt("THEME", 0) == R.style.AppTheme_DeepBlack
					|| settings.getInt("THEME", 0) == R.style.AppTheme_PureWhite
					|| settings.getInt("THEME", 0) == R.style.AppTheme_Blue
					|| settings.getInt("THEME", 0) == R.style.AppTheme_Green
					|| settings.getInt("THEME", 0) == R.style.AppTheme_Red
					|| settings.getInt("THEME", 0) == R.style.AppTheme_RedBlue
					|| settings.getInt("THEME", 0) == R.style.AppTheme_WhiteBlue) {
				setTheme(settings.getInt("THEME", R.style.AppTheme_Default));
				Constants.CURRENT_THEME = settings.getInt("THEME", R.style.AppTheme_Default);
			} else {
				setTheme(R.style.AppTheme_Default);
				Constants.CURRENT_THEME =  R.style.AppTheme_Default;
			}
		}
		
		// An empty LANGUAGE means no language is chosen yet. Cached feed, poll, comment, community
		// and video data are reset, and the RSS, community, poll, poll comment and Twitter tables
		// are cleared before the choice dialog appears.
		if (settings.getString("LANGUAGE", "").equals("")) {
			UpdateRss.init();
			UpdatePolls.lastUpdate = null;
			UpdatePolls.listPoll = null;
			UpdatePollComments.lastUpdate = null;
			UpdatePollComments.commentsByPollId.clear();
			UpdateCommunity.lastUpdate = null;
			UpdateCommunity.listCommunity = null;
			
			UpdateVideo.init(mContext);
			
			getContentResolver().delete(DataProvider.URI_RSS, null, null);
			getContentResolver().delete(DataProvider.URI_COMMUNITY, null, null);
			getContentResolver().delete(DataProvider.URI_POLL, null, null);
			getContentResolver().delete(DataProvider.URI_POLLCOMMENT, null, null);
			getContentResolver().delete(DataProvider.URI_TWITTER, null, null);
			final CharSequence[] items = new CharSequence[5];
			items[0] = getResources().getString(R.string.lang_english);
			items[1] = getResources().getString(R.string.lang_spanish);
			items[2] = getResources().getString(R.string.lang_french);
			items[3] = getResources().getString(R.string.lang_italian);
			items[4] = getResources().getString(R.string.lang_deutsch);
			AlertDialog.Builder builderLanguage = new AlertDialog.Builder(this);
			builderLanguage.setTitle(getResources().getString(R.string.lang_title));
			// Preselects the row matching the current language code; with no match, -1 leaves
			// every row unchecked.
			int checkedItem = -1;
			if (Util.getLanguage(mContext).equals("eng")) {
				checkedItem = 0;
			} else if (Util.getLanguage(mContext).equals("esp")) {
				checkedItem = 1;
			} else if (Util.getLanguage(mContext).equals("fra")) {
				checkedItem = 2;
			} else if (Util.getLanguage(mContext).equals("ita")) {
				checkedItem = 3;
			} else if (Util.getLanguage(mContext).equals("deu")) {
				checkedItem = 4;
			}
			// Cancelling saves the current Constants.LANGUAGE as the stored choice.
			builderLanguage.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("LANGUAGE", Constants.LANGUAGE);
					editor.commit();
					
				}
			});
			// Row index maps to a code: 0 eng, 1 esp, 2 fra, 3 ita, 4 deu; tapping the third row,
			// for example, stores fra.
			builderLanguage.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, int item) {
					SharedPreferences.Editor editor = settings.edit();
					String lang = "";
					if (item == 0) {
						lang="eng";
					} else if (item == 1) {
						lang="esp";
					} else if (item == 2) {
						lang="fra";
					} else if (item == 3) {
						lang="ita";
					} else if (item == 4) {
						lang="deu";
					}
					editor.putString("LANGUAGE", lang);
					editor.commit();
					
					// Starts the package's launch intent with CLEAR_TOP and a language_changed
					// extra, so the saved choice is read again by a fresh startup.
					Intent iLang = getBaseContext()
							.getPackageManager()
							.getLaunchIntentForPackage(
									getBaseContext().getPackageName());
					iLang.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					iLang.putExtra("language_changed", true);
					startActivity(iLang);
			    }
			});
			
			// show does not block, so the rest of onCreate carries on with the previous language
			// while the dialog is open.
			builderLanguage.create().show();
		}
		
		// Runs after the dialog branch, so on a first launch with nothing saved Constants.LANGUAGE
		// keeps its current value.
		if (!settings.getString("LANGUAGE", "").equals("")) 
		{
			Constants.LANGUAGE = settings.getString("LANGUAGE", "");
		}

		// The code, e.g. fra, becomes the default Locale and the base context's resource
		// configuration, so strings loaded afterwards follow it.
		Locale locale = new Locale(Constants.LANGUAGE);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		
		// With max as the default, this dialog shows only when EFFECT was explicitly saved as an
		// empty string.
		if (settings.getString("EFFECT", "max").equals("")) {
			final CharSequence[] items = new CharSequence[2];
			items[0] = "min";
			items[1] = "max";
			AlertDialog.Builder builderEffect = new AlertDialog.Builder(this);
			builderEffect.setTitle(getResources().getString(R.string.effects));
			int checkedItem = -1;
			if (Util.getEffect(mContext).equals("min")) {
				checkedItem = 0;
			} else if (Util.getEffect(mContext).equals("max")) {
				checkedItem = 1;
			}
			// Row 0 saves min and row 1 saves max; the dialog is then cancelled and the launch
			// intent restarted so the new level is read on startup.
			builderEffect.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, int item) {
					SharedPreferences.Editor editor = settings.edit();
					String effect = "";
					if (item == 0) {
						effect = "min";
					} else if (item == 1) {
						effect = "max";
					}
					editor.putString("EFFECT", effect);
					editor.commit();			
												
					dialog.cancel();
					Intent iEffect = getBaseContext()
							.getPackageManager()
							.getLaunchIntentForPackage(
									getBaseContext().getPackageName());
					iEffect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(iEffect);
			    }
			});
			
			builderEffect.create().show();
		}
		
		// Copies the saved level into Constants.EFFECT, which is max when nothing is stored.
		if (!settings.getString("EFFECT", "max").equals("")) 
		{
			Constants.EFFECT = settings.getString("EFFECT", "max");
		}

		// Window features have to be requested before setContentView, which is why this line comes
		// first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main);
		 
		// Starts with the progress indicator hidden; fragments switch it through
		// setRefreshActionItemState.
		setProgressBar(false);
		RelativeLayout adsViewContainer = (RelativeLayout) findViewById(R.id.ads_layout);
		MisterbellAdView adViewBanner = new MisterbellAdView(this, Constants.MISTERBELL_BANNER, true);
		adsViewContainer.addView(adViewBanner);
		
		// at most one interstitial per hour
		Date date = new Date();
		// With the default 0 the first launch always qualifies. Otherwise, with the last ad shown
		// at time t, the next one needs the current time past t + 3600000 ms. The new timestamp is
		// saved as soon as the ad view is added.
		if (settings.getLong("last_interstitial", 0)+3600000 < date.getTime()) {
			RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.main_layout);
			MisterbellAdView adView = new MisterbellAdView(this, Constants.MISTERBELL_INTERSTITIAL, true);
			adViewContainer.addView(adView);

			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("last_interstitial", date.getTime());
			// Commit the edits!
			editor.commit();
		}
		
		// Remaining startup work: radio list setup, the alert fetch (kept for cancelling), the bet
		// XML request and push registration.
		RadioList.init(this);
		mAlertTask = new GetDataTaskAlert().execute();
		betXmlService();
        registerPush();
		
	}
	
	/**
	 * Makes sure the device has a GCM registration id and that the app server has it. With no id,
	 * GCM registration starts here. With an id the server already has, the id is sent again with
	 * the current language when the notif setting is on (default true). Otherwise the server
	 * registration is retried in the background, and the device is unregistered from GCM if that
	 * fails.
	 */
	private void registerPush() {
		// Make sure the device has the proper dependencies.
		checkNotNull("http://push-server.example/gcm", "SERVER_URL");
		checkNotNull(CommonUtilities.SENDER_ID, "SENDER_ID");
		// GCMRegistrar.checkDevice and checkManifest throw when the device or the manifest cannot
		// use GCM.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		// An empty string means no id is stored yet.
		final String regId = GCMRegistrar.getRegistrationId(this);
		if (regId.equals("")) {
			// Automatically registers application on startup.
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
		} else {
			if (GCMRegistrar.isRegisteredOnServer(this)) {
				new AsyncTaskNetwork<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						if (settings.getBoolean("notif", true)) {
							ServerUtilities.register(mContext, regId, Util.getLanguage(mContext));
						}
						return null;
					}
				}.execute();
			} else {
				// Try to register again, but not in the UI thread.
				final Context context = this;
				mRegisterTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						boolean registered = ServerUtilities.register(
								context, regId, Util.getLanguage(mContext));
						// Registration with the app server failed,
						// so unregister the device from GCM.
						if (!registered) {
							GCMRegistrar.unregister(context);
						}
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						mRegisterTask = null;
					}
				};
				mRegisterTask.execute(null, null, null);
			}
		}
	}
	
	/**
	 * Sets both the platform and the ActionBarSherlock indeterminate progress indicators, using
	 * the feature requested in onCreate.
	 */
	public void setProgressBar(Boolean refresh)
	{
		setProgressBarIndeterminateVisibility(refresh);
		setSupportProgressBarIndeterminateVisibility(refresh);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	/**
	 * Throws with the error_config message formatted with the setting's name, e.g. SENDER_ID, when
	 * the value is null.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(getString(R.string.error_config,
					name));
		}
	}
	
	/**
	 * Public way to call finish() for code that holds this activity.
	 */
	public void finishActivity() {
		finish();
	}
	
	/**
	 * Fetches alerts off the UI thread, then shows one dialog per alert not yet acknowledged.
	 * Results come from the static Notification.listAlerts; the returned true is unused.
	 */
	private class GetDataTaskAlert extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			Notification.getAlerts(mContext);
	
			return true;
		}
	
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Boolean unused) {
			if (Notification.listAlerts != null && !Notification.listAlerts.isEmpty()) {
				// Sorted by Alert's natural order, and dialogs are built in that order; every
				// unacknowledged alert gets its dialog in the same pass.
				Collections.sort(Notification.listAlerts);
				for (final Alert alert : Notification.listAlerts) {
					final String idAlert = alert.getId();
					// Each alert id is its own boolean preference key: true means the user has
					// acknowledged it, and the default false means show it.
					if (!settings.getBoolean(idAlert, false)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				    	// Not cancelable, so the dialog closes only through a button, and each
				    	// button saves the acknowledgement before acting.
				    	builder.setMessage(alert.getMessage())
				    	       .setCancelable(false)
				    	       .setPositiveButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
				    	           public void onClick(DialogInterface dialog, int id) {
				    	        	   SharedPreferences.Editor editor = settings.edit();
				    	        	   editor.putBoolean(idAlert, true);
				    	        	   editor.commit();
									   dialog.cancel();
				    	           }
				    	       });
				    	// Only alerts with a link get this second button; it acknowledges the
				    	// alert, then opens the link with an ACTION_VIEW intent sent through a
				    	// PendingIntent.
				    	if(alert.getLink() != null) {
				    		final String link = alert.getLink();
				    		builder.setNegativeButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
				    	           public void onClick(DialogInterface dialog, int id) {
				    	        	   try {
				    	        		   SharedPreferences.Editor editor = settings.edit();
						    	           editor.putBoolean(idAlert, true);
						    	           editor.commit();
										   Intent defineIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
										   PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,defineIntent,0);
								           pendingIntent.send();
								       } catch (PendingIntent.CanceledException e) {
												e.printStackTrace();
				    	        	   }
				    	           }
				    	       });
				    	}
				    	AlertDialog alertDialog = builder.create();
				    	alertDialog.show();
					}
				}
			}
		}
	}

	/**
	 * Back goes to the active list fragment, else to the active content fragment, else to the
	 * default handling; the setters keep at most one of them set.
	 */
	@Override
	public void onBackPressed() {
		
		if (listFragment != null) {
			listFragment.back();
		} else if (fragment != null) {
			fragment.back();  
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * AQuery fetches the XML asynchronously and calls back by name, betXml on this object with
	 * (url, XmlDom, AjaxStatus), so renaming that method or changing its parameters breaks the
	 * callback.
	 */
	public void betXmlService()
	{
		String url = "http://www.football-news.example/android/bouton-parier.xml";
		AQuery aq = new AQuery(this);
		aq.ajax(url, XmlDom.class, this, "betXml");
	}
	
	/**
	 * For a parsed response, linkBet and descriptionBet are first reset to empty, then filled with
	 * the trimmed link and description of the item whose id text is 4; if several items match, the
	 * last one wins. When xml is null the commit writes nothing new and the previous values stay.
	 */
	public void betXml(String url, XmlDom xml, AjaxStatus status)
	{
		SharedPreferences.Editor editor=settings.edit();
		
    	if (xml != null) {
    		List<XmlDom> entries = xml.tags("item");
    		
    		editor.putString("linkBet", "");
    		editor.putString("descriptionBet", "");
    		
    		for (XmlDom elem : entries) {
    			if (elem.child("id").getElement().getFirstChild().getNodeValue().equals("4"))
    			{
    				String linkResults = elem.child("link").getElement().getFirstChild().getNodeValue().trim();
    				String descriptionResults = elem.child("description").getElement().getFirstChild().getNodeValue().trim();
    				editor.putString("linkBet", linkResults);
    				editor.putString("descriptionBet", descriptionResults);
    			}
			}
    	}
    	editor.commit();
	}
}

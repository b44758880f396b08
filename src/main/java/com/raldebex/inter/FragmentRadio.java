package com.raldebex.inter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.raldebex.inter.adapters.RadioListAdapter;
import com.raldebex.inter.models.Radio;
import com.raldebex.inter.service.RadioList;
import com.raldebex.inter.utils.AnalyticsUtils;

public class FragmentRadio extends MyContentListFragment {


	private Context context;
	private ExecRadio execRadio;
	/**
	 * Static so playback and its notification outlive this fragment and the next instance can stop
	 * them.
	 */
	public static MediaPlayer mp;
	public static NotificationManager mNotificationManager;
	private RadioListAdapter radioListAdapter;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		setHasOptionsMenu(true);

		if (RadioList.listRadio != null && RadioList.listRadio.size() > 0) {
			mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		AnalyticsUtils.getInstance(context).trackPageView("/radios");

		radioListAdapter = new RadioListAdapter(context);
		setListAdapter(radioListAdapter);

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	
		if (RadioList.listRadio != null
				&& RadioList.listRadio.size() > position) {
			try {

				// Whatever is playing is stopped, released and its notification cleared before
				// deciding to start or stop, so a click on the playing radio just stops it.
				if (mp != null) {
					mp.stop();
					mp.release();
					mp = null;
				}
				if (mNotificationManager != null) {
					mNotificationManager.cancelAll();
				}
				if (execRadio != null) {
					execRadio.cancel(true);
				}

				// Every visible row first loses its sound icon and spinner, so only the adapter's
				// next redraw can show a playing or loading radio.
				for (int i = 0; i < lv.getChildCount(); i++) {

					((ImageView) lv.getChildAt(i).findViewById(
							R.id.image_sound)).setImageDrawable(null);
					((ProgressBar) lv.getChildAt(i).findViewById(
							R.id.progressbar_radio))
							.setVisibility(View.GONE);
				}

				// Si la radio séléctionnée est déjé en écoute, on la stoppe
				if (!RadioList.listRadio.get(position).isEnEcoute() && !RadioList.listRadio.get(position).isLoading()) {

					// Démarrage écoute
					for (int i = 0; i < RadioList.listRadio.size(); i++) {

						// Every radio of the list, visible or not, loses its playing and loading
						// state.
						RadioList.listRadio.get(i).setEnEcoute(false);
						RadioList.listRadio.get(i).setLoading(false);
					}
					try {

						// The loading flag is how ExecRadio finds which radio to play, so it has
						// to be set before execute().
						RadioList.listRadio.get(position).setLoading(true);
	
						execRadio = new ExecRadio();
						execRadio.execute();
						

					} catch (Exception e) {
						if (mNotificationManager != null) {
							mNotificationManager.cancelAll();
						}
					}
				} else {

					// Arrêt écoute
					for (int i = 0; i < RadioList.listRadio.size(); i++) {
						RadioList.listRadio.get(i).setEnEcoute(false);
						RadioList.listRadio.get(i).setLoading(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Prepares and starts the stream for the radio flagged as loading, then shows a notification
	 * for it.
	 */
	private class ExecRadio extends AsyncTask<Void, Void, String[]> {

		private Radio radioInStreaming;
		/** This task's own player: a later click puts a new one in mp, not in this field. */
		private MediaPlayer player;

		@Override
		protected void onPreExecute() {
			
			try {
				player = mp = new MediaPlayer();
		
				// Takes the last radio marked as loading; if none is marked, no data source is set
				// and prepare() in the background will fail.
				for (Radio radio : RadioList.listRadio) {
					if(radio.isLoading()) {
					
						radioInStreaming = radio;
						
				
					}
				}
				if (radioInStreaming != null) {
					mp.setDataSource(radioInStreaming.getLien());
				}
				

			} catch (Exception e) {
		
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String[] result) {
			// doInBackground returns null when prepare or start failed: the player is released,
			// the radio only loses its loading state and no notification is posted.
			if (radioInStreaming != null && result == null) {
				player.release();
				mp = null;
				radioInStreaming.setLoading(false);
				radioListAdapter.notifyDataSetChanged();
			} else if (radioInStreaming != null) {
				
				radioInStreaming.setLoading(false);
				radioInStreaming.setEnEcoute(true);
				int icon = R.drawable.icon_club;
				CharSequence tickerText = radioInStreaming.getNom();
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon, tickerText,
						when);
	
				CharSequence contentTitle = "Inter News";
				CharSequence contentText = radioInStreaming.getNom();
	
				Intent notificationIntent;
				// Quand on cliquera dessus, l'activité courante sera lancée
				if (context instanceof ContentActivity) {
					notificationIntent = new Intent(context,
							ContentActivity.class);
				} else {
					notificationIntent = new Intent(context,
							MainActivity.class);
				}
	
				// The "RADIO" action marks the intent as coming from the radio notification;
				// notify id 1 is reused, so a new radio replaces the previous notification.
				notificationIntent.setAction("RADIO");
	
				PendingIntent contentIntent = PendingIntent.getActivity(
						context, 0, notificationIntent, 0);
				notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(contentTitle)
						.setContentText(contentText).setContentIntent(contentIntent).build();
	
				// Envoi de la notification
				mNotificationManager.notify(1, notification);

				radioListAdapter.notifyDataSetChanged();
			}

			super.onPostExecute(result);
		}

		@Override
		protected String[] doInBackground(Void... params) {

			try {

				// Remet tous les autres radio sauf le bon à son état initial
				for (int i = 0; i < RadioList.listRadio.size(); i++) {
					// Radios are matched by name, so two radios sharing a name would both be
					// marked loading. This throws if radioInStreaming is null, which the catch
					// below absorbs.
					if (!RadioList.listRadio.get(i).getNom().equals(radioInStreaming.getNom())) {
						RadioList.listRadio.get(i).setLoading(false);
					} else {
						RadioList.listRadio.get(i).setLoading(true);
					}
				}
				// prepare() blocks until the stream is ready, which is why it runs here off the UI
				// thread.
				player.prepare();

				// A click cancelled this task while the stream was preparing: it does not start.
				if (isCancelled()) {
					return null;
				}
				// Démarrage de l'écoute
				player.start();
				return new String[] { radioInStreaming.getNom() };
			} catch (Exception e) {

				e.printStackTrace();

				if (mNotificationManager != null) {
					mNotificationManager.cancelAll();
				}
			}

			return null;
		}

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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			back();
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	
}

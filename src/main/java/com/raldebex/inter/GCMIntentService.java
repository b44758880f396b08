/*
 * Receives Google Cloud Messaging callbacks and turns push messages into status-bar notifications.
 * Registration and unregistration are forwarded to the app's server through ServerUtilities,
 * together with the device language. Every callback first stores its Context in the static context
 * field, which generateNotification reads, so that store has to come before any notification is
 * built. The message's "action" extra picks the target: "open" brings up MainActivity, "link"
 * opens BrowserActivity with the "link" extra, and any other action posts nothing.
 */
package com.raldebex.inter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.raldebex.inter.utils.Util;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * 
 * this class manages push notifications
 *
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	/**
	 * generateNotification is static and reaches a Context only through this field.
	 */
	public static Context context;

	public GCMIntentService() {
		// The base service is bound to the sender id from CommonUtilities.
		super(CommonUtilities.SENDER_ID);
	}

	/**
	 * this function is called when the phone is registered to gcm
	 */
	@Override
	protected void onRegistered(Context context,
			String registrationId) {
		
		GCMIntentService.context = context;
		Log.i(TAG, "Device registered: regId = " + registrationId);
		// The server gets the registration id together with the language from Util.getLanguage.
		ServerUtilities.register(context, registrationId, Util.getLanguage(context));
	}

	/**
	 * this function is called when the phone is unregistered to gcm
	 */
	@Override
	protected void onUnregistered(Context context,
			String registrationId) {
		
		GCMIntentService.context = context;
		Log.i(TAG, "Device unregistered");
		// The server is told only if GCMRegistrar records this device as registered there;
		// otherwise the callback is just logged.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, registrationId, Util.getLanguage(context));			
		} else {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	/**
	 * this function is called when a message is received from gcm
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {

		GCMIntentService.context = context;
		Log.i(TAG, "Received message");
		// The three extras are read by key; a missing key gives null, and a null link keeps the
		// "link" branch from posting anything.
		String message = intent.getExtras().getString("message");
		String action = intent.getExtras().getString("action");
		String link = intent.getExtras().getString("link");
		
		generateNotification(message, action, link);
		
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		
		GCMIntentService.context = context;
		Log.i(TAG, "Received deleted messages notification");
		String message = "TODO";
		String action = "TODO";
		String link = "TODO";
		
		generateNotification(message, action, link);
		
	}

	@Override
	public void onError(Context context, String errorId) {
		
		GCMIntentService.context = context;
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		
		GCMIntentService.context = context;
		Log.i(TAG, "Received recoverable error: " + errorId);
		// The superclass's answer is returned unchanged, so its retry decision stands.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Creates a notification
	 */
	private static void generateNotification(String message, String action, String link) {
		
		/*********** OPEN APP *************/
		if( "open".equals(action) ){
			
			// Reached only when action is "open"; because equals is called on the literal, a null
			// action matches no branch and does not throw.
			int icon = R.drawable.icon_club;
			long when = System.currentTimeMillis();
			
			NotificationManager notificationManager = (NotificationManager) 
			context.getSystemService(Context.NOTIFICATION_SERVICE);
					
			// The old constructor fills in icon, ticker text and time; recoverBuilder then turns
			// it into a builder so the title, text and tap intent can be added. DEFAULT_ALL turns
			// on the default sound, vibration and lights.
			Notification notification = new Notification(icon, message, when);
		    notification.defaults = Notification.DEFAULT_ALL;
		    
			String title = context.getString(R.string.app_name);
			
			Intent notificationIntent = new Intent(context, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of
			// stacking a new one on top of it.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
			    Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			// set intent so it does not start a new activity
			PendingIntent contentIntent =
				PendingIntent.getActivity(context, 0, notificationIntent, 0);
			
			notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(title).setContentText(message).setContentIntent(contentIntent).build();
			// FLAG_AUTO_CANCEL removes the notification once it is tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
			// Each branch uses its own fixed id, so a new "open" message replaces the previous
			// "open" notification but leaves a "link" one in place.
			notificationManager.notify(72163, notification);
			
		}
		
		/*********** LINK *************/
		else if( "link".equals(action) && link != null ) {
				
			int icon = R.drawable.icon_club;
			long when = System.currentTimeMillis();
			
			NotificationManager notificationManager = (NotificationManager) 
			context.getSystemService(Context.NOTIFICATION_SERVICE);
					
			Notification notification = new Notification(icon, message, when);		   
			notification.defaults = Notification.DEFAULT_ALL;
			
			String title = context.getString(R.string.app_name);
			
			Intent notificationIntent = new Intent(context,
					BrowserActivity.class);
			
			// With request code 0, a later link notification matches the earlier PendingIntent;
			// FLAG_UPDATE_CURRENT below makes it carry the newest link instead of the old one.
			notificationIntent.putExtra("link", link);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
			    Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			// set intent so it does not start a new activity
			PendingIntent contentIntent =
				PendingIntent.getActivity(context, 0, notificationIntent,
			    PendingIntent.FLAG_UPDATE_CURRENT);
			
			notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(title).setContentText(message).setContentIntent(contentIntent).build();			
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
			notificationManager.notify(72164, notification);						
		}		
	}
}

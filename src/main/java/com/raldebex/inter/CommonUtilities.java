package com.raldebex.inter;

/**
 * Constants for push messaging: the server address, sender id, log tag and the action of the
 * intent that shows a message.
 */
public final class CommonUtilities {

    /**
     * Base URL of the push server.
     */
    static final String SERVER_URL = "http://push-server.example/gcm";

    /**
     * Google API project id registered to use GCM.
     */
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCM";

    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";
	
}

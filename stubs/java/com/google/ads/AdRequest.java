/*
 * Stand-in for the Google ads SDK's AdRequest (not served by any registry): only its error codes.
 */
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}
}

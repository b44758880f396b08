/*
 * Stand-in for the Google ads SDK's Ad (not served by any registry).
 */
package com.google.ads;

public interface Ad {
}

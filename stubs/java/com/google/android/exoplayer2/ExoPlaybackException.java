/*
 * Stand-in for ExoPlayer 2 (not served at the version this app is written for): only the members
 * the app calls. See README, "Stand-ins".
 */
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}

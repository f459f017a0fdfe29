/*
 * Stand-in for ExoPlayer 2 (not served at the version this app is written for): only the members
 * the app calls. See README, "Stand-ins".
 */
package com.google.android.exoplayer2;

public final class C {
    public static final int LENGTH_UNSET = -1;
    public static final int RESULT_END_OF_INPUT = -1;
}

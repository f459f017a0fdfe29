/*
 * Stand-in for Google Cloud Messaging (not served; the app only declares a field of this type).
 * See README, "Stand-ins".
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
}

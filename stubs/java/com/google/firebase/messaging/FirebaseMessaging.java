/*
 * Stand-in for Firebase Cloud Messaging, whose token needs Google's servers and Play services:
 * getToken() gives this installation a random token, as a completed Task of the served
 * play-services-tasks. See README, "Stand-ins".
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}

/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService
 * (com.google.firebase.messaging.FirebaseMessagingService): the service that receives pushes. Here a
 * push is delivered by starting the service: the intent's extras become a RemoteMessage passed to
 * onMessageReceived (dropped when "from" names a topic, "/topics/NAME", that is not subscribed);
 * an intent with action com.google.firebase.messaging.NEW_TOKEN passes its "token" extra to onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    private static final String TOPIC_PREFIX = "/topics/";

    /**
     * Runs onNewToken and onMessageReceived on the thread that calls onStartCommand, the main
     * thread; the library calls them on a background thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if (intent != null) {
            Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
            String from = extras.getString("from");
            if (from == null || !from.startsWith(TOPIC_PREFIX)
                    || FirebaseMessaging.getInstance().isSubscribed(from.substring(TOPIC_PREFIX.length()))) {
                onMessageReceived(new RemoteMessage(extras));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}

// Stand-in for Firebase Messaging's service (Firebase's servers can't be had here): a Service that
// passes each intent it is started with to handleIntent, as the real one does with the two
// intents it gets: a received message ("com.google.android.c2dm.intent.RECEIVE") becomes
// onMessageReceived(RemoteMessage) built from the intent's extras, a new token
// ("com.google.firebase.messaging.NEW_TOKEN", extra "token") becomes onNewToken(String). Other
// intents are ignored. Nothing is received from a server; the intents come from whoever starts it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class FirebaseMessagingService extends Service {
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public FirebaseMessagingService() {
        super();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleIntent(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action)) {
            String type = intent.getStringExtra("message_type");
            if (type == null || "gcm".equals(type)) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            } else {
                Log.i("FirebaseMessaging", "ignored message of type " + type);
            }
        } else if (ACTION_NEW_TOKEN.equals(action)) {
            onNewToken(intent.getStringExtra("token"));
        } else {
            Log.i("FirebaseMessaging", "unknown intent " + action);
        }
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}

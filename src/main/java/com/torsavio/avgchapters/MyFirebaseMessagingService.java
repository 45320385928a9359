/*
 * Receives Firebase Cloud Messaging callbacks and turns each incoming message into a system
 * notification that reopens AppActivity, carrying the message's data pairs as extras. handleIntent
 * first checks that a Firebase app exists. If none does, it initializes one and the current intent
 * goes unprocessed. Otherwise it hands the intent to the base class, which dispatches to
 * onMessageReceived or onNewToken. onMessageReceived posts the notification through
 * sendNotification and then logs the payload, and onNewToken forwards each refreshed token to
 * MarsUtil.UpdateFCMToken.
 */
package com.torsavio.avgchapters;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";

    public MyFirebaseMessagingService() {
        super();
    }


    /**
     * Builds and posts one notification from a received message. A data value "is_show" equal to
     * "0" suppresses it; any other value, or no such key, lets it through. Any exception raised
     * while building or posting is caught and only logged, so it never reaches onMessageReceived.
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        Map<String, String> data = remoteMessage.getData();

        String isShow = data.get("is_show");

        if (isShow != null && isShow.equals("0")) {
            return;
        }
        try
        {
            Intent intent = new Intent(this, AppActivity.class);
            // REORDER_TO_FRONT brings an existing AppActivity instance to the front instead of
            // always stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (data.size() > 0)
            {
                // Copies every data pair into the intent as a string extra, so the activity reads
                // the same keys the server sent; for example, {"push_id":"7","k":"v"} becomes
                // extras push_id="7" and k="v".
                Iterator<String> keyIterator = data.keySet().iterator();

                while(keyIterator.hasNext())
                {
                    String dataKey = keyIterator.next();
                    intent.putExtra(dataKey, data.get(dataKey));
                }
            }

            // With no "push_id" key, every notification uses id 0 and replaces the previous one. A
            // push_id of "42" gives id 42, so it sits beside notifications with other ids. A
            // non-numeric push_id throws NumberFormatException, which the catch swallows, so
            // nothing is shown.
            int notifyId = 0;

            if (data.containsKey("push_id")) {
                notifyId = Integer.parseInt(data.get("push_id"));
            }

            // ONE_SHOT lets this pending intent fire only once, and FLAG_IMMUTABLE stops the
            // launched side from changing its extras. The notification id is the request code, so
            // each notification keeps its own pending intent, and UPDATE_CURRENT gives a push that
            // replaces one with the same id its own extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // Notification channels exist only from API 26. Registering the same id on every
            // message keeps one channel rather than creating duplicates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                String channelId = "DefaultChannelId";
                String channelName = "DefaultChannelName";
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The channel id must match the one registered above, or the notification is not shown
            // on API 26 and later. Title and body come from the notification payload, or from the
            // data's "title" and "body" when the message carries data only.
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "DefaultChannelId").
                    setSmallIcon(R.drawable.icon_notify).
                    setContentTitle(notification != null ? notification.getTitle() : data.get("title")).
                    setContentText(notification != null ? notification.getBody() : data.get("body")).
                    setAutoCancel(true).
                    setSound(defaultSoundUri).
                    setContentIntent(pendingIntent);

            notificationManager.notify(notifyId, notificationBuilder.build());

            return;
        }

        catch(Exception e){
            MarsLog.i("send notification Error");
        }


    }

    /**
     * When no Firebase app is registered, this only initializes one and does not process the
     * intent. From API 33 (TIRAMISU), the base dispatch is wrapped so that any exception it throws
     * is logged, and only when it has a message, instead of escaping the service. Older versions
     * call it unwrapped.
     */
    @Override
    public void handleIntent(@NonNull Intent intent) {
        MarsLog.i("fcm","firebase messaging service handle intent.");
        if(!CommonUtils.hasFirebaseApp())
        {
            CommonUtils.checkToInitializeFireapp(MyApplication.getApplication());
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                try{
                    super.handleIntent(intent);
                }
                catch (NullPointerException e) {
                    if( e.getMessage() != null)
                    {
                        MarsLog.i("FCM handleIntent NullPointerException: " + e.getMessage());
                    }
                }
                catch (RuntimeException e) {
                    if( e.getMessage() != null)
                    {
                        MarsLog.i("FCM handleIntent RuntimeException: " + e.getMessage());
                    }
                }
                catch (Exception e) {
                    if( e.getMessage() != null)
                    {
                        MarsLog.i("FCM handleIntent Exception: " + e.getMessage());
                    }
                }
            }
            else
            {
                super.handleIntent(intent);
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        MarsLog.i("MyFirebaseMessagingService", "MyFirebaseMessagingService was created");
    }

    /**
     * The notification is posted first; the logging after it reports the data pairs and
     * notification fields only when they are present.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        MarsLog.i("MyFirebaseMessagingService", "From: " + remoteMessage.getFrom());
        sendNotification(remoteMessage);

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            MarsLog.i("hx", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            MarsLog.i("MyFirebaseMessagingService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            MarsLog.i("MyFirebaseMessagingService", "Message Notification Icon: " + remoteMessage.getNotification().getIcon());
            MarsLog.i("MyFirebaseMessagingService", "Message Notification Tag: " + remoteMessage.getNotification().getTag());
        }

    }

    /**
     * Runs whenever the registration token changes; a non-null token is passed to
     * MarsUtil.UpdateFCMToken and then logged.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        if(token != null)
        {
            MarsUtil.UpdateFCMToken(token);
            MarsLog.i("Refreshed token: " + token);
        }

    }
}

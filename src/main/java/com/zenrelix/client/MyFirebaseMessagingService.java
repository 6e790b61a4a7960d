/*
 * Handles incoming push data messages and, depending on the JSON in the "team" field, either
 * broadcasts an app event and posts a notification that opens MattersActivity, or, for unique_id
 * 10, rebroadcasts the JSON as a chat message and posts a notification that opens
 * MainDrawerActivity. onMessageReceived reads the "message" and "team" keys and picks the branch.
 * The two generateNotificationNew overloads build the same big-text notification and differ only
 * in the target screen and the chat extras. Both post under notification id 0, so each new push
 * replaces the one shown before. displayMessage is a separate static helper that broadcasts a text
 * under its own action.
 */
package com.zenrelix.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenrelix.client.R;
import com.zenrelix.client.utils.AppLog;
import com.zenrelix.client.utils.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    private PreferenceHelper preferenceHelper;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // getData() is the push's key/value map; only the "message" and "team" keys are read
        // below.
        AppLog.Log("FCM", "push Response : " + remoteMessage.getData());

        Intent intent = null;
        final String message = remoteMessage.getData().get("message");
        final String team = remoteMessage.getData().get("team");

        AppLog.Log("Notificaton",message);
        AppLog.Log("Team", team);

        // An empty or absent "message", or an absent "team", skips JSON parsing and posts only the
        // generic notification.
        if (!TextUtils.isEmpty(message) && team != null) {
            try {

                // "team" must itself be a JSON object string. A parse failure, or any
                // getInt/getString below on a missing key, lands in the catch, which only prints
                // the stack trace, so that push sends neither a broadcast nor a notification.
                JSONObject jsonObjectGCM = new JSONObject(team);

                // Branches on unique_id, and the first match wins: 2, 5 and 6 each send their own
                // action, 10 goes to the chat overload, and any other value is handled as
                // complete_matter. For example, unique_id 7 with request_id 42 broadcasts
                // complete_matter carrying request_id 42.
                if (jsonObjectGCM.getInt("unique_id") == 2) {
                    intent = new Intent("cancel_request");
                    intent.putExtra("request_id", jsonObjectGCM.getInt("request_id"));
                    sendBroadcast(intent);
                    generateNotificationNew(this, message);
                } else if (jsonObjectGCM.getInt("unique_id") == 5) {
                    intent = new Intent("quote_submit");
                    sendBroadcast(intent);
                    generateNotificationNew(this, message);
                } else if (jsonObjectGCM.getInt("unique_id") == 6) {
                    intent = new Intent("court_info");
                    // court_info carries request_id as an int and address and court_date as
                    // strings, each read straight from the team JSON.
                    intent.putExtra("request_id", jsonObjectGCM.getInt("request_id"));
                    intent.putExtra("address", jsonObjectGCM.getString("address"));
                    intent.putExtra("court_date", jsonObjectGCM.getString("court_date"));
                    sendBroadcast(intent);
                    generateNotificationNew(this, message);
                } else if (jsonObjectGCM.getInt("unique_id") == 10) {
                    // Only this branch passes the raw team JSON on, so the chat broadcast and the
                    // chat screen receive it unchanged.
                    generateNotificationNew(this, message, team);
                } else {

                    AppLog.Log("GCM Complete", "GCM CompleteMatter push :  ");
                    intent = new Intent("complete_matter");
                    intent.putExtra("request_id", jsonObjectGCM.getInt("request_id"));
                    sendBroadcast(intent);
                    generateNotificationNew(this, message);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            generateNotificationNew(this, message);
        }
    }


    /**
     * Broadcasts the team JSON as "new_chat_message" before the notification is built and shown.
     * The context argument supplies strings and intents, while the builder and the notification
     * service come from the service itself.
     */
    private void generateNotificationNew(Context context,String message,String team){

        Notification.Builder notificationbuilder = new Notification.Builder(this);
        // Enables the device's default sound, vibration and notification light for this
        // notification.
        notificationbuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(notificationbuilder);
        bigTextStyle.bigText(message).setBigContentTitle(context.getString(R.string.app_name));

        notificationbuilder.setStyle(bigTextStyle).setContentTitle(context.getString(R.string.app_name)).setContentText(message).setSmallIcon(R.drawable.ic_launcher);

        // Auto-cancel removes the notification once the user taps it.
        notificationbuilder.setAutoCancel(true);
        Intent notificationIntent = new Intent(context, MainDrawerActivity.class);

        Intent intent = new Intent("new_chat_message");
        intent.putExtra("new_chat_message", team);
        // The chat JSON stays inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        notificationIntent.putExtra("fromNotification", "notification");
        notificationIntent.putExtra("new_chat_message",team);
        // CLEAR_TOP with SINGLE_TOP reuses a MainDrawerActivity already on the back stack and
        // clears the activities above it. The existing activity receives this intent through
        // onNewIntent instead of a second copy being started.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT updates an existing matching PendingIntent in
        // place, so its extras become this push's team JSON.
        PendingIntent contentIntent = PendingIntent.getActivity(context,0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        notificationbuilder.setContentIntent(contentIntent);
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is shared with the other overload, so this replaces whichever notification either
        // method posted last.
        nm.notify(0,notificationbuilder.build());
    }

    private void generateNotificationNew(Context context, String message) {

        Notification.Builder notificationbuilder = new Notification.Builder(this);
        notificationbuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(notificationbuilder);
        bigTextStyle.bigText(message).setBigContentTitle(context.getString(R.string.app_name));

        notificationbuilder.setStyle(bigTextStyle).setContentTitle(context.getString(R.string.app_name)).setContentText(message).setSmallIcon(R.drawable.ic_launcher);

        notificationbuilder.setAutoCancel(true);
        // Same builder setup as the chat overload, but a tap opens MattersActivity with only the
        // fromNotification marker and no chat JSON.
        Intent notificationIntent = new Intent(context, MattersActivity.class);

        notificationIntent.putExtra("fromNotification", "notification");

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(context,0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        notificationbuilder.setContentIntent(contentIntent);
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(0,notificationbuilder.build());
    }

    public static void displayMessage(Context context, String message) {
        // Unlike the chat broadcast, this one sets no package, so any receiver registered for this
        // action can get it.
        Intent intent = new Intent("com.uberorg.DISPLAY_MESSAGE");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }

}

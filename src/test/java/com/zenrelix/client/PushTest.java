/*
 * Feeds push messages to the app's FCM service and to GCM intent services under Robolectric. Each
 * check then reads the last broadcast the app sent, the notification it posted, and where a tap on
 * that notification leads. checkDispatch holds the unique_id table that both transports share,
 * given a sender and a supplier of the service whose context finds the notification. The FCM
 * service is built once per test and reused, while each GCM intent gets a fresh service.
 */
package com.zenrelix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.messaging.RemoteMessage;
import com.zenrelix.client.models.RequestData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

/** Pushes: FCM and GCM. */
public class PushTest extends AppTestSupport {

    /**
     * Null until fcm() first runs in a test, so tapNotification(fcm, ...) must follow at least one
     * push.
     */
    private MyFirebaseMessagingService fcm;

    // A chat push's notification opens MainDrawerActivity, which hands it to MattersActivity, which opens the chat.
    @Test
    public void fcmChatPushOpensChat() throws Exception {
        signIn("Dana", "dana@mail.test");
        // Built after signIn because it embeds the signed-in user's id; the same string must come
        // back as the chat's group name.
        String group = "dana_alice.harper_" + prefs.getUserId() + "_1_20300102100000";
        JSONObject data = new JSONObject().put("group_name", group).put("attorney_id", "1")
                .put("attorney_name", "Alice Harper").put("client_id", prefs.getUserId())
                .put("chat_date_time", "2030-01-02 10:00:00").put("address", "1 Centre St")
                .put("court_date", "2030-02-03 09:30:00").put("sub_type", "1").put("sub_type_name", "Traffic Ticket");
        // The exact JSON string sent as "team"; both the broadcast and the extra MattersActivity
        // receives must carry it unchanged.
        String team = new JSONObject().put("message", "Hello").put("unique_id", 10).put("request_data", data).toString();
        fcm("Hello", team);
        assertEquals(team, lastBroadcast("new_chat_message").getStringExtra("new_chat_message"));
        assertEquals(app.getPackageName(), lastBroadcast("new_chat_message").getPackage());

        Intent tap = tapNotification(fcm, "Hello");
        assertEquals(MainDrawerActivity.class.getName(), tap.getComponent().getClassName());
        // setup() takes the drawer through create, start and resume; started() then drains its
        // started intents until the one for MattersActivity.
        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class, tap).setup().get();
        Intent matters = started(drawer, MattersActivity.class);
        assertEquals(team, matters.getStringExtra("new_chat_message"));
        Intent chat = started(Robolectric.buildActivity(MattersActivity.class, matters).setup().get(), FireBaseChatActivity.class);
        RequestData opened = (RequestData) chat.getSerializableExtra("dialog");
        assertEquals(group, opened.getGroup_name());
        assertEquals("Alice Harper", opened.getAttorney_name());
        FireBaseChatActivity screen = Robolectric.buildActivity(FireBaseChatActivity.class, chat).setup().get();
        assertTrue(screen.tvPlaceRequest.isShown());
    }

    // FCM dispatch by unique_id: 2 cancel_request, 5 quote_submit, 6 court_info, other complete_matter; each notifies.
    @Test
    public void fcmDispatchByUniqueId() {
        checkDispatch((message, team) -> fcm(message, team), () -> fcm);
        // A push without "team" gets the generic notification.
        fcm("No team", null);
        // tapNotification reads only notification id 0, so this passes only when each push posts
        // under that id, replacing the last one.
        assertEquals(MattersActivity.class.getName(), tapNotification(fcm, "No team").getComponent().getClassName());
    }

    // GCM registration stores the token and publishes the result; deleted messages are announced and notified.
    @Test
    public void gcmRegistrationAndDeletedNotice() {
        GCMRegistrar.register(app, "YOUR_GCM_SENDER_ID");
        // The intent that register() started is handled synchronously in a new GCMIntentService,
        // so the token is stored when this returns.
        GCMIntentService service = gcm(shadowOf(app).getNextStartedService());
        String token = GCMRegistrar.getRegistrationId(app);
        assertTrue(token.length() > 0);
        assertEquals(token, prefs.getDeviceToken());
        Intent result = lastBroadcast("com.uberorg.REGISTER_GCM");
        // A missing "result" extra would read as 0, so this needs RESULT_OK set; "regid" must
        // carry the same token.
        assertEquals(Activity.RESULT_OK, result.getIntExtra("result", 0));
        assertEquals(token, result.getStringExtra("regid"));

        gcm(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
        assertEquals("message deleted 3", lastBroadcast(CommonUtilities.DISPLAY_MESSAGE_ACTION).getStringExtra("message"));
        // The registration service's context finds the NotificationManager here, so the check
        // relies on it seeing what the later service posted.
        tapNotification(service, "message deleted 3");
    }

    // GCM messages are dispatched by unique_id like FCM.
    @Test
    public void gcmDispatchByUniqueId() {
        // A one-element array lets the lambda keep the latest service, which a captured local
        // could not hold.
        final GCMIntentService[] last = new GCMIntentService[1];
        checkDispatch((message, team) -> last[0] = gcm(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", message).putExtra("team", team)), () -> last[0]);
    }

    private void checkDispatch(BiConsumer<String, String> push, Supplier<Context> service) {
        // Each row pairs the "team" value with the broadcast action it must produce; unique_id 3
        // is a value other than 2, 5 or 6.
        String[][] cases = {
                {"{unique_id:2,request_id:7}", "cancel_request"},
                {"{unique_id:5}", "quote_submit"},
                {"{unique_id:6,request_id:7,address:'9 Court Sq',court_date:'2030-03-04 09:00:00'}", "court_info"},
                {"{unique_id:3,request_id:7}", "complete_matter"}};
        for (String[] c : cases) {
            push.accept("About " + c[1], c[0]);
            Intent broadcast = lastBroadcast(c[1]);
            // Rows with request_id 7 must broadcast it; others broadcast none, so getIntExtra
            // falls back to 0.
            assertEquals(c[1], c[0].contains("request_id") ? 7 : 0, broadcast.getIntExtra("request_id", 0));
            assertEquals(c[0].contains("address") ? "9 Court Sq" : null, broadcast.getStringExtra("address"));
            Intent tap = tapNotification(service.get(), "About " + c[1]);
            assertEquals(MattersActivity.class.getName(), tap.getComponent().getClassName());
        }
    }

    private void fcm(String message, String team) {
        if (fcm == null) {
            fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        }
        fcm.onMessageReceived(new RemoteMessage.Builder("app").addData("message", message).addData("team", team).build());
    }

    private GCMIntentService gcm(Intent intent) {
        // handleIntent runs intent handling on the test thread before returning, so broadcasts and
        // notifications already exist for the caller.
        return Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent().get();
    }

    /** The last broadcast sent; it must have the given action. */
    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // With no broadcast sent, size() - 1 is -1 and get throws IndexOutOfBoundsException.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(action, last.getAction());
        return last;
    }

    /** The posted notification shows the message; returns the intent its tap starts. */
    private Intent tapNotification(Context service, String message) {
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals(message, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The intent inside the content PendingIntent is returned rather than fired; callers start
        // it themselves when needed.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static Intent started(Activity activity, Class<?> type) {
        // Every intent read here leaves the activity's queue, including skipped ones of other
        // types or without a component.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }
}

/*
 * Robolectric tests of FireBaseChatActivity and of the chat tab of MattersActivity, run against
 * Firebase data written under groups/ and the local BackendServer. The @Before step signs a client
 * in and builds one chat group's RequestData. The helpers then write groups and messages straight
 * into the database, start the chat through its own startForResult and read results back through
 * readDatabase. Rows of the messages RecyclerView and of the chat SwipeMenuListView exist only
 * after a measure and layout pass, which row and layout perform at a fixed size of 480 by 800.
 */
package com.zenrelix.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.swipemenulistview.SwipeMenuListView;
import com.zenrelix.client.models.DialogDetail;
import com.zenrelix.client.models.RequestData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

/** The chat screen and the chat tab of the matters screen. */
public class FireBaseChatActivityTest extends AppTestSupport {

    /**
     * Default chat group built in client(); tests change its fields before opening it, and the
     * chat gets them through the intent.
     */
    private RequestData group;

    @Before
    public void client() {
        signIn("Dana", "dana@mail.test");
        // Named the way quickBloxGroupName builds it: both emails' parts before "@", the client
        // id, attorney id 1 and the digits of the chat time.
        group = chat("dana_alice.harper_" + prefs.getUserId() + "_1_20300102100000", "1", "Alice Harper");
    }

    // Messages shown; a text goes to the group and as a notification; a request moves the group to
    // request_<id>, and not the other chat of the same on-demand request.
    @Test
    public void chat() throws Exception {
        String name = group.getGroup_name();
        // A second group of the same client and time with another attorney; it is stored so the
        // test can show that the move leaves it alone.
        RequestData brian = chat("dana_brian.cole_" + prefs.getUserId() + "_2_20300102100000", "2", "Brian Cole");
        store(brian, "2030-01-02 10:00:00");
        // Written before the screen opens, so it is row 0.
        say(group, "attorney_1", "Hello from Alice");
        FireBaseChatActivity chat = open(group, true);
        assertEquals("Hello from Alice", text(row(chat, 0), R.id.messageTextView));

        ((EditText) chat.findViewById(R.id.messageEditText)).setText("When is court?");
        chat.findViewById(R.id.sendButton).performClick();
        // Paths use the key spellings the app writes, last_massege and group_massages.
        assertEquals("When is court?", read(name + "/last_massege"));
        assertEquals("Alice Harper", read(name + "/request_data/attorney_name"));
        // Two entries: the attorney's greeting and the text just sent.
        assertEquals(2, ((Map<?, ?>) read(name + "/group_massages")).size());
        // The notification goes through the backend, so the test waits until the server has
        // recorded it for attorney 1.
        idleUntil(() -> server.getNotifications(1).size() == 1);
        JSONObject push = new JSONObject(server.getNotifications(1).get(0));
        assertEquals("When is court?", push.getString("message"));
        assertEquals(10, push.getInt("unique_id"));
        assertEquals(name, push.getJSONObject("request_data").getString("group_name"));

        chat.tvPlaceRequest.performClick();
        // Confirms the place-request dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The old group is removed, and its new name is stored in prefs.
        idleUntil(() -> read(name) == null);
        String moved = prefs.getNewDailogName();
        assertTrue(moved, moved.matches("request_\\d+"));
        // The copy happens asynchronously, so the test waits for both messages under the new name.
        idleUntil(() -> read(moved + "/group_massages") instanceof Map
                && ((Map<?, ?>) read(moved + "/group_massages")).size() == 2);
        assertEquals(moved, read(moved + "/request_data/group_name"));
        assertEquals("Brian Cole", read(brian.getGroup_name() + "/request_data/attorney_name"));
        assertEquals(2, ((Map<?, ?>) read(moved + "/group_massages")).size());
        assertTrue(chat.isFinishing());
        // The migration is done once: a later message to the old group leaves it where it is.
        say(group, "attorney_1", "Still there?");
        // Nothing signals that the listener ran, so the looper runs for a fixed 300 ms.
        idleFor(300);
        assertTrue(read(name + "/group_massages") != null);
    }

    // Destroying the chat releases its messages adapter.
    @Test
    public void chatAdapterReleasedAtDestroy() {
        say(group, "attorney_1", "Hello");
        // Kept as a controller so the test can destroy the activity itself.
        ActivityController<FireBaseChatActivity> screen = start(group, true).setup();
        RecyclerView list = screen.get().findViewById(R.id.messageRecyclerView);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        screen.destroy();
        // A message written after destroy must not reach the adapter, whose count stays at 1.
        say(group, "attorney_1", "Anyone?");
        idleFor(300);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    // Chat picture: a gallery pick is uploaded, sent as an image message with a notification, and opens in dialog_image.
    @Test
    public void chatPictureFromGallery() throws Exception {
        // A Firebase Auth user for the client's email exists before the upload.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(prefs.getEmail(), "secret");
        // Granted up front, so the gallery path is not stopped at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FireBaseChatActivity chat = open(group, true);
        chat.findViewById(R.id.addMessageImageView).performClick();
        // Item 0 of the chooser dialog is the gallery, as the ACTION_PICK check below shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(app.getFilesDir(), "photo.jpg");
        // Three known bytes, so the stored copy can be compared byte for byte.
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        idleUntil(() -> server.getNotifications(1).size() == 1);
        assertEquals("Image", new JSONObject(server.getNotifications(1).get(0)).getString("message"));
        Map<?, ?> messages = (Map<?, ?>) read(group.getGroup_name() + "/group_massages");
        Map<?, ?> image = (Map<?, ?>) messages.values().iterator().next();
        assertEquals("user_" + prefs.getUserId(), image.get("sender"));
        // imageUrl is a URI whose path is a file holding the uploaded bytes.
        File stored = new File(Uri.parse((String) image.get("imageUrl")).getPath());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(stored.toPath()));

        // Tapping the image opens a dialog with ivDisplay, and tvClose dismisses it.
        row(chat, 0).findViewById(R.id.messageImageView).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.findViewById(R.id.ivDisplay) != null);
        shown.findViewById(R.id.tvClose).performClick();
        assertFalse(shown.isShowing());

        // A picture after a text: its placeholder holds no copy of the text, even when the upload fails.
        ((EditText) chat.findViewById(R.id.messageEditText)).setText("Hi");
        chat.findViewById(R.id.sendButton).performClick();
        chat.findViewById(R.id.addMessageImageView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(app.getFilesDir(), "missing.jpg"))));
        idleFor(300);
        messages = (Map<?, ?>) read(group.getGroup_name() + "/group_massages");
        // Exactly one message carries the text Hi, so the image placeholder did not copy it.
        assertEquals(1, messages.values().stream().filter(m -> "Hi".equals(((Map<?, ?>) m).get("text"))).count());
    }

    // Chat attorney details: held in the group's data, or fetched via get_request_details for a request group.
    @Test
    public void chatAttorneyDetailsHeldOrFetched() throws Exception {
        say(group, "attorney_1", "Hello");
        // Set on the RequestData before opening, since the chat reads the group from the intent
        // extras.
        group.setCourt_date("2030-02-03 12:30:00");
        // Tapping the sender picture shows the details held in the group data.
        row(open(group, true), 0).findViewById(R.id.receiverImageView).performClick();
        Dialog held = ShadowDialog.getLatestDialog();
        assertEquals("Alice Harper", text(held.findViewById(android.R.id.content), R.id.tvAttorneyName));
        // The rating count 8 is shown in parentheses.
        assertEquals("(8)", text(held.findViewById(android.R.id.content), R.id.tvTotalRating));
        // The stored 24-hour court time is shown as the date, a line break, then the 12-hour time.
        assertEquals("Feb 3, 2030\n12:30 PM", text(held.findViewById(android.R.id.content), R.id.tvCourtDate));

        Map<String, String> map = userMap("https://app.counsel-portal.example/user/getproviders_new");
        map.put("provider_id", "1");
        map.put("sub_type", "1");
        map.put("address", "9 Court Sq");
        // A group named request_ followed by the id from getproviders_new is a request group.
        RequestData request = chat("request_" + new JSONObject(call(map)).getInt("request_id"), "1", "Alice Harper");
        // With bio and address missing from the group data, the dialog has to be filled from the
        // get_request_details reply.
        request.setAttorney_bio(null);
        request.setAddress(null);
        say(request, "attorney_1", "Request received");
        FireBaseChatActivity chat = open(request, false);
        // Opened with placeRequest false, so the place-request button is hidden.
        assertEquals(View.GONE, chat.tvPlaceRequest.getVisibility());
        row(chat, 0).findViewById(R.id.receiverImageView).performClick();
        // Waits for a dialog other than the first one that has a bio view, which is the fetched
        // one.
        idleUntil(() -> ShadowDialog.getLatestDialog() != held && ShadowDialog.getLatestDialog().findViewById(R.id.tvBio) != null);
        View fetched = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("9 Court Sq", text(fetched, R.id.tvCourtAddress));
        assertEquals("Twelve years in traffic and criminal courts.", text(fetched, R.id.tvBio));

        // A reply without the rating count still opens the dialog.
        chat.onTaskCompleted(new JSONObject().put("success", true).put("address", "2 Court Sq").toString(), 54);
        assertEquals("2 Court Sq", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.tvCourtAddress));
    }

    // This client's chat groups (no request_*), newest first; a tap opens the chat, a swipe deletes the group.
    @Test
    public void chatTab() {
        // Updated later than group, so it must be listed first.
        RequestData newer = chat("dana_brian.cole_" + prefs.getUserId() + "_2_20300103", "2", "Brian Cole");
        RequestData other = chat("sam_alice.harper_99_1_20300104", "1", "Alice Harper");
        // Another client's id keeps this group out of the list.
        other.setClient_id("99");
        // A picture address the server does not serve.
        newer.setAttorney_picture(server.getUrl() + "/none.png");
        // Empty court date, for the row-reuse check below.
        group.setCourt_date("");
        store(group, "2030-01-02 10:00:00");
        store(newer, "2030-01-03 10:00:00");
        // Groups named request_ are left out of the tab.
        store(chat("request_7", "3", "Carmen Diaz"), "2030-01-04 10:00:00");
        store(other, "2030-01-04 10:00:00");

        MattersActivity matters = Robolectric.buildActivity(MattersActivity.class).setup().get();
        matters.findViewById(R.id.tvChatTab).performClick();
        SwipeMenuListView list = matters.findViewById(R.id.lvChate);
        // Only group and newer qualify, so the list settles at two rows.
        idleUntil(() -> list.getAdapter() != null && list.getCount() == 2);
        // The list has children only after layout.
        layout(list);
        assertEquals("Brian Cole", text(list.getChildAt(0), R.id.tvFirstName));
        assertEquals("Alice Harper", text(list.getChildAt(1), R.id.tvFirstName));
        // A row reused for a chat without picture and court date shows neither of the previous chat's.
        ListAdapter groups = ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
        // The row built for position 0 is passed as convertView for position 1, as the list does
        // when it recycles a row.
        View reused = groups.getView(1, groups.getView(0, null, list), list);
        assertEquals("", text(reused, R.id.tvCourtDate));
        ImageView picture = reused.findViewById(R.id.ivDriverProfile);
        // The reused row falls back to the default_user drawable instead of keeping the previous
        // chat's picture.
        assertEquals(R.drawable.default_user, shadowOf(picture.getDrawable()).getCreatedFromResId());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(matters).getNextStartedActivity();
        assertEquals(FireBaseChatActivity.class.getName(), open.getComponent().getClassName());
        // The chat intent carries the tapped group as the serializable extra "dialog".
        assertEquals(newer.getGroup_name(), ((RequestData) open.getSerializableExtra("dialog")).getGroup_name());

        View row = list.getChildAt(1);
        // A horizontal drag from x 400 to x 100 across the middle of the second row opens its
        // swipe menu.
        int y = row.getTop() + row.getHeight() / 2;
        touch(list, MotionEvent.ACTION_DOWN, 400, y);
        touch(list, MotionEvent.ACTION_MOVE, 100, y);
        touch(list, MotionEvent.ACTION_UP, 100, y);
        ArrayList<View> buttons = new ArrayList<>();
        row.findViewsWithText(buttons, "Delete", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        // Delete removes the group from the database, and the list drops to one row.
        idleUntil(() -> read(group.getGroup_name()) == null && list.getCount() == 1);
        assertEquals(newer.getGroup_name(), read(newer.getGroup_name() + "/request_data/group_name"));

        // a second visit loads the groups again; a group written after that is not listed twice
        matters.findViewById(R.id.tvChatTab).performClick();
        // Waits until the latest dialog of the second visit has closed.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        RequestData later = chat("dana_carmen.diaz_" + prefs.getUserId() + "_3_20300105", "3", "Carmen Diaz");
        // Written after the reload; every key must then appear only once among the adapter's
        // items.
        db(later.getGroup_name()).setValue(Collections.singletonMap("request_data", later));
        shadowOf(Looper.getMainLooper()).idle();
        HashSet<String> keys = new HashSet<>();
        for (int i = 0; i < groups.getCount(); i++) {
            assertTrue(keys.add(((DataSnapshot) groups.getItem(i)).getKey()));
        }
    }

    /**
     * Fixed test data for a group; the client id is the signed-in user's, so this must run after
     * signIn.
     */
    private RequestData chat(String name, String attorneyId, String attorneyName) {
        RequestData r = new RequestData();
        r.setGroup_name(name);
        r.setAttorney_id(attorneyId);
        r.setAttorney_name(attorneyName);
        r.setClient_id(prefs.getUserId());
        r.setChat_date_time("2030-01-02 10:00:00");
        r.setSub_type("1");
        r.setSub_type_name("Traffic Ticket");
        r.setAddress("1 Centre St");
        r.setCourt_date("2030-02-03 09:30:00");
        r.setLatitude("40.72");
        r.setLongitude("-73.99");
        r.setAttorney_rating("4.5");
        r.setAttorney_num_rating("8");
        r.setAttorney_bio("Twelve years in court.");
        return r;
    }

    /** A group as the services screen writes it: times, last message, request data, a message. */
    private void store(RequestData r, String updatedAt) {
        // Only updated_at varies between the groups that chatTab stores, and the list follows it,
        // newest first.
        DatabaseReference ref = db(r.getGroup_name());
        ref.child("created_at").setValue(r.getChat_date_time());
        ref.child("updated_at").setValue(updatedAt);
        ref.child("last_massege").setValue("Hi");
        ref.child("request_data").setValue(r);
        // A message from the client side, sent as user_ followed by the client id.
        say(r, "user_" + r.getClient_id(), "Hi");
    }

    private void say(RequestData r, String sender, String text) {
        DialogDetail d = new DialogDetail();
        d.setSender(sender);
        d.setText(text);
        d.setMessage_time("01/02/30 10:00");
        // push gives each message its own generated key, so repeated texts never overwrite each
        // other.
        db(r.getGroup_name() + "/group_massages").push().setValue(d);
    }

    private static DatabaseReference db(String path) {
        // Every group lives under groups/.
        return FirebaseDatabase.getInstance().getReference().child("groups/" + path);
    }

    private Object read(String path) {
        return readDatabase("groups/" + path);
    }

    private FireBaseChatActivity open(RequestData r, boolean placeRequest) {
        return start(r, placeRequest).setup().get();
    }

    /** Starts the chat the way the app does (startForResult and its extras). */
    private ActivityController<FireBaseChatActivity> start(RequestData r, boolean placeRequest) {
        // A plain Activity acts as the caller, so the chat's own startForResult builds the intent.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FireBaseChatActivity.startForResult(from, 165, r, new DialogDetail(), placeRequest);
        // The chat is built from the intent that startForResult started, so its extras match what
        // the app sends.
        return Robolectric.buildActivity(FireBaseChatActivity.class, shadowOf(from).getNextStartedActivity());
    }

    private View row(FireBaseChatActivity chat, int position) {
        RecyclerView list = chat.findViewById(R.id.messageRecyclerView);
        // Layout runs inside the condition, because the RecyclerView creates view holders only
        // during layout and items arrive asynchronously.
        idleUntil(() -> {
            layout(list);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Meta state 0; each event is recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String text(View parent, int id) {
        // Throws if the id is missing under parent or does not belong to a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

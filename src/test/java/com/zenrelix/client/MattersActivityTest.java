/*
 * Exercises MattersActivity, the list of a signed-in user's requests, against the test server and
 * the Firebase chat groups. Tests place requests and quotes through server calls and set
 * chat-group dates in Firebase, which place rows under date headers. They then open the screen and
 * walk its dialog chain: replies list, attorney details, invoice, payment mode and, for cards, the
 * payment drop-in. The helpers tap, text and rows build fresh row views from the adapter, so they
 * read the bound data rather than what is drawn. await and idleUntil poll until the asynchronous
 * loads settle.
 */
package com.zenrelix.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braintreepayments.api.dropin.BraintreePaymentActivity;
import com.braintreepayments.api.models.PaymentMethod;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenrelix.client.adapter.OnGoingRequestAdapter;
import com.zenrelix.client.models.RequestData;
import com.zenrelix.client.parse.ParseContent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** Matters screen: Ongoing and History tabs, replies, invoice and payment modes, cancel, refresh. */
public class MattersActivityTest extends AppTestSupport {

    private static final String API = "https://api.matters.example/user/";

    /**
     * Every test runs with a signed-in user, so the user-scoped server calls and the screen's own
     * loads all act on that account.
     */
    @Override
    public void startHost() {
        super.startHost();
        signIn("Ann", "ann@example.com");
    }

    // MattersActivity from the drawer's menu button; Ongoing tab: requests under date headers with status; tap -> replies, or details with cancel
    @Test
    public void mattersOngoingTab() throws Exception {
        // Only the first request is quoted, so its row shows replies; the other two go to
        // attorneys 3 and 2 and stay unquoted.
        int quoted = request("1", null);
        server.quote(quoted, 1, 100, 0, true, false, 0, 0);
        int waiting = request("3", "3");
        int older = request("5", "2");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // A chat group's updated_at decides which date header a request falls under; moving one
        // request to yesterday and one to a fixed past date gives three headers.
        groups().child("request_" + waiting).child("updated_at")
                .setValue(new SimpleDateFormat("yyyy-MM-dd 10:00:00").format(yesterday.getTime()));
        groups().child("request_" + older).child("updated_at").setValue("2020-03-05 10:00:00");

        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        drawer.getActionBar().getCustomView().findViewById(R.id.btnActionMenu).performClick();
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        assertEquals(MattersActivity.class.getName(), intent.getComponent().getClassName());
        MattersActivity activity = Robolectric.buildActivity(MattersActivity.class, intent).setup().get();
        ListView lv = activity.findViewById(R.id.lvMatters);
        // Six rows means three date headers, each followed by one request.
        idleUntil(() -> count(lv) == 6);
        assertEquals(Arrays.asList("Today", "Attorneys have replied", "Yesterday", "Waiting for quotes",
                "05-Mar-2020", "Waiting for quotes"), rows(lv));

        // Row 1 is the quoted request, so the tap opens the replies dialog.
        tap(lv, 1);
        ListView replies = ShadowDialog.getLatestDialog().findViewById(R.id.lvSelectAttorney);
        assertEquals(1, count(replies));
        assertEquals("Alice Harper", text(replies, 0, R.id.tvAttorneyName));

        // Row 3 is unquoted and sent to one attorney, so the tap opens that attorney's details
        // with cancel shown and invoice hidden.
        tap(lv, 3);
        Dialog details = await(R.id.btnCancelRequest);
        assertEquals("Carmen Diaz", text(details, R.id.tvAttorneyName));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnCancelRequest).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.btnShowInvoice).getVisibility());
    }

    // A day's requests newest first: noon before the morning
    @Test
    public void ongoingPutsNoonBeforeMorning() throws Exception {
        // Both requests fall on one day, giving one header and two rows; which request sits at row
        // 1 shows the order within the day.
        int morning = request("5", "2");
        int noon = request("3", "3");
        groups().child("request_" + morning).child("updated_at").setValue("2020-03-05 09:00:00");
        groups().child("request_" + noon).child("updated_at").setValue("2020-03-05 12:30:00");
        tap(matters(3).findViewById(R.id.lvMatters), 1);
        assertEquals("Carmen Diaz", text(await(R.id.btnCancelRequest), R.id.tvAttorneyName));
    }

    // Ongoing rows of requests with a picked attorney (status 1): without replies they show that attorney; in
    // progress or waiting by the time left to cancel, also with replies and bound into a recycled row
    @Test
    public void ongoingRowsOfPickedRequests() throws Exception {
        String type = "\"types\":[{\"id\":1}]";
        String replies = "\"replies\":[{\"id\":1,\"name\":\"Alice Harper\",\"is_response\":1}]";
        // The adapter is fed parsed JSON directly, with no server and no headers, so each of the
        // four requests maps to one row.
        ListView lv = new ListView(app);
        lv.setAdapter(new OnGoingRequestAdapter(app, new ParseContent(app).parseOnGoingRequest("{\"requests\":["
                + "{\"request_id\":1,\"status\":1," + type + ",\"walker\":{\"id\":3,\"name\":\"Carmen Diaz\"}},"
                + "{\"request_id\":2,\"status\":1,\"time_left_to_cancel\":60," + type + ",\"walker\":{\"id\":3}},"
                + "{\"request_id\":3,\"status\":0," + type + "," + replies + "},"
                + "{\"request_id\":4,\"status\":1,\"time_left_to_cancel\":60," + type + "," + replies + "}]}",
                new ArrayList<>()), new TreeSet<>()));
        assertEquals("Carmen Diaz", text(lv, 0, R.id.tvAttorneyName));
        // A time left to cancel outranks replies: the fourth request shows waiting although it has
        // a reply.
        assertEquals(Arrays.asList("Matter in progress", "Waiting for the attorney", "Attorneys have replied",
                "Waiting for the attorney"), rows(lv));
        // Row 2's view, which shows the replied state, is passed back as the convert view for row
        // 3, so the status text must be bound anew rather than kept.
        View recycled = lv.getAdapter().getView(2, null, lv);
        assertEquals("Waiting for the attorney", ((TextView) lv.getAdapter().getView(3, recycled, lv)
                .findViewById(R.id.tvRequestStatus)).getText().toString());
    }

    // Replies sorted, attorney details with rating and count, invoice, cash -> matter with that attorney
    @Test
    public void repliesInvoiceCash() throws Exception {
        int id = request("1", null);
        // Two quotes, from attorneys 1 and 2, with different figures, so the sort order decides
        // which reply comes first.
        server.quote(id, 1, 100, 10, true, false, 0, 0);
        server.quote(id, 2, 80, 0, false, true, 0, 0);
        MattersActivity activity = matters(2);
        Dialog replies = replies(activity, 1);
        ListView attorneys = replies.findViewById(R.id.lvSelectAttorney);
        ListView sorting = replies.findViewById(R.id.spSorting);
        // most rated (Brian 15 ratings), nearby (Alice), highest rated (Alice 4.5)
        int[] by = {0, 1, 0, 2};
        String[] first = {"Brian Cole", "Alice Harper", "Brian Cole", "Alice Harper"};
        for (int i = 0; i < by.length; i++) {
            // Position 0 is tapped again after position 1, which checks that the list is sorted
            // anew each time.
            tap(sorting, by[i]);
            assertEquals(first[i], text(attorneys, 0, R.id.tvAttorneyName));
        }

        tap(attorneys, 0);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("4.5", text(details, R.id.tvAttorneyRatting));
        assertEquals("(8)", text(details, R.id.tvTotalRating));
        details.findViewById(R.id.btnViewNotes).performClick();
        // View notes starts a chat screen; its RequestData extra must carry today's date in its
        // first ten characters.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ((RequestData) shadowOf(activity)
                .getNextStartedActivity().getSerializableExtra("dialog")).getChat_date_time().substring(0, 10));
        // These details are those of attorney 1, first after the highest-rated sort, as the
        // history check below confirms.
        Dialog invoice = invoice(details);
        assertEquals("$140.00", text(invoice, R.id.tvAttorneyTotal));
        assertEquals(View.VISIBLE, invoice.findViewById(R.id.rdCashMode).getVisibility());
        assertEquals(View.GONE, invoice.findViewById(R.id.rdCardMode).getVisibility());
        assertEquals(View.GONE, invoice.findViewById(R.id.lyMonthDetail).getVisibility());

        // Position 2 of the payment-mode choice is cash, which picks the attorney with no card
        // step.
        pay(invoice, 2);
        idleUntil(() -> history().length() == 1);
        assertEquals(1, history().getJSONObject(0).getJSONObject("walker").getInt("id"));
        // Paying moves the request from the ongoing list to history.
        assertEquals(0, list("ongoing", "requests").length());
    }

    // Card mode: saved cards listed and picked; the drop-in unpaid adds nothing; paid adds a card that pays
    @Test
    public void cardModeUsesSavedCardOrOneAddedThroughDropIn() throws Exception {
        // A card is saved to the account before launch, so the card dialog lists exactly one card.
        Map<String, String> map = userMap(API + "addcardtoken");
        map.put("payment_token", "nonce-4111111111111111");
        call(map);
        // Two identical requests to attorney 1, each quoted: one is paid with the saved card, the
        // other with a new card.
        server.quote(request("2", "1"), 1, 100, 0, false, true, 0, 0);
        server.quote(request("2", "1"), 1, 100, 0, false, true, 0, 0);
        MattersActivity activity = matters(3);

        pay(invoice(details(replies(activity, 1))), 1);
        Dialog cards = await(R.id.listViewPayment);
        ListView saved = cards.findViewById(R.id.listViewPayment);
        assertEquals(1, count(saved));
        assertEquals("**** 1111", text(saved, 0, R.id.tvCardNumber));
        cards.findViewById(R.id.btnAddNewCard).performClick();
        // No paid result is set yet, so the drop-in returns nothing usable and the count of saved
        // cards stays at one.
        dropIn(activity);
        assertEquals(1, list("cards", "payments").length());
        tap(saved, 0);
        // Picking the saved card asks for confirmation; OK pays and moves the first request to
        // history.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogOk).performClick();
        idleUntil(() -> history().length() == 1);

        // Switching to Ongoing reloads the list, now one header and the remaining request.
        activity.findViewById(R.id.tvOngoingTab).performClick();
        idleUntil(() -> count(activity.findViewById(R.id.lvMatters)) == 2);
        pay(invoice(details(replies(activity, 1))), 1);
        // The drop-in will now return this nonce with a card method, so the next run adds a card.
        BraintreePaymentActivity.setPaidResult("nonce-5555555555554444", new CardMethod());
        await(R.id.btnAddNewCard).findViewById(R.id.btnAddNewCard).performClick();
        dropIn(activity);
        // The newly added card pays the second request at once, with no saved-card pick.
        idleUntil(() -> history().length() == 2);
        JSONArray all = list("cards", "payments");
        assertEquals(2, all.length());
        // The newest card is listed first, with its last four digits taken from the nonce.
        assertEquals("4444", all.getJSONObject(0).getString("last_four"));
    }

    // Instalments: the invoice shows the monthly split; a down payment of at most 0.50 needs no card
    @Test
    public void instalmentsShowMonthlySplit() throws Exception {
        server.quote(request("1", "1"), 1, 100, 10, false, false, 3, 0);
        MattersActivity activity = matters(2);
        Dialog invoice = invoice(details(replies(activity, 1)));
        assertEquals("3 Installments", text(invoice, R.id.rdInstMode));
        assertEquals(View.GONE, invoice.findViewById(R.id.rdCashMode).getVisibility());
        assertEquals(View.VISIBLE, invoice.findViewById(R.id.lyMonthDetail).getVisibility());
        assertEquals("3", text(invoice, R.id.tvMonths));
        assertEquals("$46.67", text(invoice, R.id.tvPricePerMonth));

        // Position 3 is instalments; the matter saved at the server carries the month count in its
        // walker.
        pay(invoice, 3);
        idleUntil(() -> history().length() == 1);
        assertEquals(3, history().getJSONObject(0).getJSONObject("walker").getInt("number_of_month"));
    }

    // Cancel a request before any quote -> server cancel -> its chat group removed -> list refreshed
    @Test
    public void cancelRequest() throws Exception {
        int id = request("3", "3");
        groups().child("request_" + id).child("updated_at").setValue("2020-03-05 10:00:00");
        // The flag turns false once the listener sees the request's chat group gone; the wait
        // below needs both that and an empty list.
        boolean[] group = {true};
        groups().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                group[0] = snapshot.hasChild("request_" + id);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        MattersActivity activity = matters(2);
        tap(activity.findViewById(R.id.lvMatters), 1);
        await(R.id.btnCancelRequest).findViewById(R.id.btnCancelRequest).performClick();
        // An empty list has no header row, so the count drops to zero.
        idleUntil(() -> !group[0] && count(activity.findViewById(R.id.lvMatters)) == 0);
        assertEquals(0, list("ongoing", "requests").length());
    }

    // History tab: matters under date headers, each once; tap -> case details, feedback when completed, invoice when rated
    @Test
    public void historyTab() throws Exception {
        // Three matters picked for cash: one left open, one completed, one completed and rated.
        int open = matter();
        int done = matter();
        int rated = matter();
        server.complete(done);
        server.complete(rated);
        Map<String, String> map = userMap(API + "rating");
        map.put("request_id", String.valueOf(rated));
        map.put("rating", "5");
        map.put("comment", "Good");
        call(map);
        // Only the open matter is moved to a past date, giving a Today header with two rows and a
        // dated header with one row.
        groups().child("request_" + open).child("updated_at").setValue("2020-03-05 10:00:00");

        MattersActivity activity = matters(0);
        activity.findViewById(R.id.tvHistoryTab).performClick();
        ListView lv = activity.findViewById(R.id.lvHistory);
        idleUntil(() -> count(lv) == 5);
        assertEquals("Today", text(lv, 0, R.id.tvDate));
        assertEquals("05-Mar-2020", text(lv, 3, R.id.tvDate));

        // Rows 1 and 2 are the two completed matters, in an order this test does not fix; row 4 is
        // the open one.
        tap(lv, 1);
        tap(lv, 2);
        tap(lv, 4);
        List<String> started = new ArrayList<>();
        Intent intent;
        // Draining the started intents collects the screens the taps opened; the rated matter
        // shows an invoice dialog instead.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            started.add(intent.getComponent().getShortClassName() + " " + intent.getIntExtra("requestid", 0));
        }
        // Sorting removes the dependence on the order of rows 1 and 2.
        Collections.sort(started);
        assertEquals(Arrays.asList(".FeedbackActivity " + done, ".StartServiceActivity " + open), started);
        Dialog invoice = ShadowDialog.getLatestDialog();
        assertEquals("$150.00", text(invoice, R.id.tvAttorneyTotal));
        assertEquals(View.VISIBLE, invoice.findViewById(R.id.btnClose).getVisibility());
    }

    // Pushes quote_submit / complete_matter / cancel_request (also after the screen was left once) and the
    // Refresh button reload the Ongoing tab, each request once under its header
    @Test
    public void pushesAndRefreshReloadOngoing() throws Exception {
        int id = request("1", "1");
        // The controller is kept so the screen can be paused and resumed, showing that the pushes
        // still reload it after the screen was left once.
        ActivityController<MattersActivity> controller = Robolectric.buildActivity(MattersActivity.class).setup();
        MattersActivity activity = controller.get();
        ListView lv = activity.findViewById(R.id.lvMatters);
        idleUntil(() -> count(lv) == 2);
        controller.pause().resume();
        // Lets the resume's reload finish before the quote changes the server data.
        idleFor(500);
        server.quote(id, 1, 100, 0, true, false, 0, 0);
        app.sendBroadcast(new Intent("quote_submit"));
        // Idling runs the broadcast receiver, which starts the reload.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500); // every reload the push started has its answer before any is shown
        idleFor(500);
        // A single header and a single row show that the reloads did not add duplicates.
        assertEquals(Arrays.asList("Today", "Attorneys have replied"), rows(lv));

        int second = request("1", "2");
        app.sendBroadcast(new Intent("complete_matter"));
        // The second request appears after the push: a header and two rows.
        idleUntil(() -> count(lv) == 3);
        Map<String, String> map = userMap(API + "cancelrequest");
        map.put("request_id", String.valueOf(second));
        // The cancel reaches the server first, so the following push reloads the list back to two
        // rows.
        call(map);
        app.sendBroadcast(new Intent("cancel_request"));
        idleUntil(() -> count(lv) == 2);

        request("1", "2");
        activity.btnNotification.performClick();
        idleUntil(() -> count(lv) == 3
                && activity.findViewById(R.id.ivEmptyChat).getVisibility() == View.VISIBLE);
        // Within one day the newer request is listed first.
        assertEquals(Arrays.asList("Today", "Waiting for quotes", "Attorneys have replied"), rows(lv));
    }

    /** A request placed the way the app does it, from 40.72,-73.99; to one attorney or to all near. */
    private int request(String type, String attorney) throws Exception {
        // This endpoint places a request; provider_id is sent only when one attorney is targeted,
        // otherwise the request goes to all nearby.
        Map<String, String> map = userMap(API + "getproviders_new");
        map.put("latitude", "40.72");
        map.put("longitude", "-73.99");
        map.put("sub_type", type);
        map.put("court_date", "2030-01-10 09:30:00");
        map.put("address", "1 Centre St");
        if (attorney != null) {
            map.put("provider_id", attorney);
        }
        // The server's JSON reply carries the new request's id.
        return new JSONObject(call(map)).getInt("request_id");
    }

    /** A type 1 request to Alice, quoted and picked for cash. */
    private int matter() throws Exception {
        int id = request("1", "1");
        server.quote(id, 1, 100, 0, true, false, 0, 0);
        // This endpoint picks attorney 1 for the quoted request with the given payment mode.
        Map<String, String> map = userMap(API + "createrequestproviders");
        map.put("request_id", String.valueOf(id));
        map.put("provider_id", "1");
        map.put("payment_mode", "1");
        call(map);
        return id;
    }

    private JSONArray list(String path, String key) throws Exception {
        // Calls a user-scoped endpoint and returns the array stored under key.
        return new JSONObject(call(userMap(API + path))).getJSONArray(key);
    }

    private JSONArray history() throws Exception {
        return list("history", "requests");
    }

    private static DatabaseReference groups() {
        // The node holding one child per request, named request_ followed by the request id.
        return FirebaseDatabase.getInstance().getReference().child("groups");
    }

    private MattersActivity matters(int rows) {
        MattersActivity activity = Robolectric.buildActivity(MattersActivity.class).setup().get();
        // count is -1 until an adapter is set, so waiting for 0 rows still waits for the first
        // load.
        idleUntil(() -> count(activity.findViewById(R.id.lvMatters)) == rows);
        return activity;
    }

    private static Dialog replies(MattersActivity activity, int row) {
        tap(activity.findViewById(R.id.lvMatters), row);
        // Each step of the dialog chain taps or clicks, then takes the newest dialog as the next
        // one.
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog details(Dialog replies) {
        tap(replies.findViewById(R.id.lvSelectAttorney), 0);
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog invoice(Dialog details) {
        details.findViewById(R.id.btnShowInvoice).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Submit, then the payment mode at that position (1 card, 2 cash, 3 instalments). */
    private static void pay(Dialog invoice, int mode) {
        // Submit reveals the payment-mode choice; the tap then picks a mode by position.
        invoice.findViewById(R.id.btnSubmit).performClick();
        tap(invoice.findViewById(R.id.spnPaymentMode), mode);
    }

    /** Runs the payment drop-in the screen started and hands its result back. */
    private void dropIn(MattersActivity activity) {
        // The drop-in is started for a result asynchronously, so this waits until it is queued.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Only create runs; the result code and intent the drop-in holds afterwards are sent back
        // to the screen as its activity result.
        Activity payment = Robolectric.buildActivity(BraintreePaymentActivity.class, started.intent).create().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(payment).getResultCode(),
                shadowOf(payment).getResultIntent());
    }

    private Dialog await(int id) {
        // The dialog is matched by a view it holds, since an older dialog can still be the latest
        // while the next one is loading.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static int count(ListView lv) {
        // -1 means no adapter yet, which keeps it apart from an empty list.
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
    }

    private static void tap(ListView lv, int position) {
        // A fresh view is built for the clicked position, and 0 is passed as the row id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
    }

    private static String text(ListView lv, int position, int id) {
        // A new row view is bound for the position, so the text reflects the adapter's data rather
        // than a drawn row.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Header texts and request status texts of the Ongoing list. */
    private static List<String> rows(ListView lv) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count(lv); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            TextView header = row.findViewById(R.id.tvDate);
            // Header rows carry a date view; every other row contributes its status text.
            rows.add((header != null ? header : (TextView) row.findViewById(R.id.tvRequestStatus)).getText().toString());
        }
        return rows;
    }

    /** What the payment drop-in returns for a card. */
    static class CardMethod extends PaymentMethod {
        @Override
        public String getTypeLabel() {
            return "Visa";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
}

/*
 * Exercises the case screen StartServiceActivity under Robolectric. Each test signs in, creates
 * matters, opens the screen with the intent History would use, and drives it with clicks,
 * broadcasts and server changes. open() builds and resumes a screen, records its controller, and
 * waits until that screen's status check has shown the timer dialog. Every recorded controller is
 * paused after the test so its status timer stops. text(), row() and save() read and fill views in
 * the activity, its dialogs and the rendered note rows.
 */
package com.zenrelix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.zenrelix.client.models.Driver;
import com.zenrelix.client.models.RequestData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class StartServiceActivityTest extends CaseTestSupport {

    /**
     * Every controller built in a test, so pauseScreens can stop its timer; screens built without
     * open() are added by hand.
     */
    private final List<ActivityController<StartServiceActivity>> opened = new ArrayList<>();

    /** Opens the case screen and waits for its own status check on resume to show the timer dialog. */
    private ActivityController<StartServiceActivity> open(Intent intent) {
        ActivityController<StartServiceActivity> controller =
                Robolectric.buildActivity(StartServiceActivity.class, intent).setup();
        opened.add(controller);
        // The status check runs after resume rather than during setup, so the dialog is awaited
        // instead of looked up at once.
        idleUntil(() -> timerDialog(controller.get()) != null);
        return controller;
    }

    /** Pausing stops each screen's status check timer. */
    @After
    public void pauseScreens() {
        // Finished screens are paused too, so each screen's timer stops whatever state it ended
        // in.
        for (ActivityController<StartServiceActivity> controller : opened) {
            controller.pause();
        }
    }

    private static Dialog timerDialog(StartServiceActivity activity) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog's context wraps the activity, so its base context is compared; the cancel
            // button tells the timer dialog apart from others the same screen shows.
            if (((ContextWrapper) dialog.getContext()).getBaseContext() == activity && dialog.findViewById(R.id.btnCancelRequest) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static String text(Object parent, int id) {
        // Any parent that is not a Dialog is cast to Activity, so other types throw
        // ClassCastException.
        TextView view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id)
                : ((android.app.Activity) parent).findViewById(id);
        return view.getText().toString();
    }

    // Case details of a matter tapped in History: attorney, totals, court info, call, invoice split, chat group
    @Test
    public void caseDetails() throws Exception {
        signIn("Jane", "jane@client.test");
        int id = matter();
        // matter() gives the new request id, which keys the map of intents that caseIntents()
        // returns.
        StartServiceActivity activity = open(caseIntents().get(id)).get();
        assertEquals("Alice Harper", text(activity, R.id.tvAttorneyName));
        assertEquals("4.5", text(activity, R.id.tvAttorneyRatting));
        assertEquals("(8)", text(activity, R.id.tvTotalRating));
        assertEquals("5550100101", text(activity, R.id.tvAttorneyNumber));
        assertEquals("$140.00", text(activity, R.id.tvTotalAmount));
        assertEquals("$40.00", text(activity, R.id.tvDownPymtAmount));
        assertEquals("Twelve years in traffic and criminal courts.", text(activity, R.id.tvBio));
        assertEquals("Traffic Ticket", text(activity, R.id.tvselectedService));
        assertEquals("100 Centre St", text(activity, R.id.tvCourtAddress));
        // A court date of 2030-05-06 10:30 is shown on two lines as month, day and year, then
        // 12-hour time.
        assertEquals("May 6, 2030\n10:30 AM", text(activity, R.id.tvCourtDate));

        // Granted before the click, so the call intent is expected straight after it.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100101", call.getDataString());

        activity.findViewById(R.id.btnShowInvoice).performClick();
        Dialog invoice = ShadowDialog.getLatestDialog();
        assertEquals("$140.00", text(invoice, R.id.tvAttorneyTotal));
        assertEquals("4", text(invoice, R.id.tvMonths));
        // The total of 140 less the 40 down payment leaves 100, split over 4 months as 25 per
        // month.
        assertEquals("$25.00", text(invoice, R.id.tvPricePerMonth));

        // chat sign-in and account creation both fail (an account under another password): the progress goes
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(prefs.getEmail(), "another");
        FirebaseAuth.getInstance().signOut();
        activity.findViewById(R.id.btnViewNotes).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !progress.isShowing());
        // Reset before the next part, which needs an account made by another screen.
        FirebaseAuth.reset();

        // the chat button signs in to the Firebase account another screen made, after a logout
        Robolectric.buildActivity(MattersActivity.class).setup().get().findViewById(R.id.tvChatTab).performClick();
        idleUntil(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        FirebaseAuth.getInstance().signOut();
        activity.findViewById(R.id.btnViewNotes).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(FireBaseChatActivity.class.getName(), chat.getComponent().getClassName());
        RequestData group = (RequestData) chat.getSerializableExtra("dialog");
        assertEquals("request_" + id, group.getGroup_name());
        // The chat date starts with today's date in yyyy-MM-dd form, so only its first 10
        // characters are compared.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), group.getChat_date_time().substring(0, 10));
    }

    // Case details, status check and pushes: the screen's check on resume shows the timer dialog while the
    // matter can be cancelled, its cancel; cancelled -> the other screen closes on its next check, and
    // a screen opened after the cancel on its first;
    // court_info and cancel_request pushes for this request; complete_matter -> check -> feedback
    @Test
    public void caseFollowsStatusAndPushes() throws Exception {
        signIn("Jane", "jane@client.test");
        int first = matter();
        int second = matter();
        Map<Integer, Intent> intents = caseIntents();
        // Two screens on the same matter: one cancels, the other keeps its controller so it can be
        // paused and resumed.
        StartServiceActivity cancelling = open(intents.get(first)).get();
        ActivityController<StartServiceActivity> watching = open(intents.get(first));
        Dialog timer = timerDialog(cancelling);
        assertTrue(timer.isShowing());
        timer.findViewById(R.id.btnCancelRequest).performClick();
        idleUntil(cancelling::isFinishing);
        // The pause and resume rerun the status check, which now finds the matter cancelled and
        // finishes the screen.
        watching.pause().resume();
        idleUntil(watching.get()::isFinishing);
        // Built without open() because a screen opened after the cancel never shows the timer
        // dialog and finishes on its first check.
        ActivityController<StartServiceActivity> late =
                Robolectric.buildActivity(StartServiceActivity.class, intents.get(first)).setup();
        opened.add(late);
        idleUntil(late.get()::isFinishing);

        StartServiceActivity pushed = open(intents.get(second)).get();
        // The server is changed before the broadcast, so the values the push carries match what
        // the screen then shows.
        server.changeCourtInfo(second, "1 Court Sq", "2031-02-03 12:15:00");
        app.sendBroadcast(new Intent("court_info").putExtra("request_id", second)
                .putExtra("address", "1 Court Sq").putExtra("court_date", "2031-02-03 12:15:00"));
        idleUntil(() -> text(pushed, R.id.tvCourtAddress).equals("1 Court Sq"));
        // 2031-02-03 12:15:00 becomes "Feb 3, 2031" and "12:15 PM" on two lines.
        assertEquals("Feb 3, 2031\n12:15 PM", text(pushed, R.id.tvCourtDate));
        // The cancel_request push names this request, so this screen finishes.
        app.sendBroadcast(new Intent("cancel_request").putExtra("request_id", second));
        idleUntil(pushed::isFinishing);

        StartServiceActivity completing = open(intents.get(second)).get();
        // The matter is completed on the server first; the complete_matter push then makes the
        // screen finish and open feedback.
        server.complete(second);
        app.sendBroadcast(new Intent("complete_matter").putExtra("request_id", second));
        idleUntil(completing::isFinishing);
        Intent feedback = shadowOf(completing).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // The feedback screen receives the matter as a Driver whose request id is the completed
        // one.
        assertEquals(second, ((Driver) feedback.getSerializableExtra("attorneydetail")).getRequestId());
    }

    private void save(Dialog note, String title, String date, String text) {
        ((TextView) note.findViewById(R.id.etNoteTitle)).setText(title);
        ((TextView) note.findViewById(R.id.etNoteBillDate)).setText(date);
        ((TextView) note.findViewById(R.id.etNote)).setText(text);
        // The close button saves the note; the wait ends only when the dialog is dismissed.
        note.findViewById(R.id.tvNoteClose).performClick();
        idleUntil(() -> !note.isShowing());
    }

    private String row(ListView list, int position, int id) {
        // The row view is built fresh (no convert view) from the adapter, so header rows and note
        // rows are read at the given position.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    // Case notes under billable-date headers, search, add (title, date, note required), edit
    @Test
    public void caseNotes() throws Exception {
        signIn("Jane", "jane@client.test");
        int id = matter();
        StartServiceActivity activity = open(caseIntents().get(id)).get();
        activity.findViewById(R.id.btnNotes).performClick();
        // The notes dialog is awaited until its list exists.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lvViewNotes) != null);
        Dialog notes = ShadowDialog.getLatestDialog();
        ListView list = notes.findViewById(R.id.lvViewNotes);
        assertEquals(0, list.getAdapter().getCount());

        notes.findViewById(R.id.btnAddNewNote).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        TextView title = add.findViewById(R.id.etNoteTitle);
        TextView date = add.findViewById(R.id.etNoteBillDate);
        // Empty fields are checked in order title, billable date, note, with one toast for the
        // first that is missing.
        add.findViewById(R.id.tvNoteClose).performClick();
        assertEquals(activity.getString(R.string.error_empty_note_title), ShadowToast.getTextOfLatestToast());
        title.setText("Filed motion");
        add.findViewById(R.id.tvNoteClose).performClick();
        assertEquals(activity.getString(R.string.error_empty_billable_date), ShadowToast.getTextOfLatestToast());
        date.setText("01/15/2024");
        add.findViewById(R.id.tvNoteClose).performClick();
        assertEquals(activity.getString(R.string.error_empty_note), ShadowToast.getTextOfLatestToast());
        save(add, "Filed motion", "01/15/2024", "Motion filed with the clerk");
        notes.findViewById(R.id.btnAddNewNote).performClick();
        String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        save(ShadowDialog.getLatestDialog(), "Called court", today, "Hearing moved");

        // Two notes under two date headers give four rows, the newest date first; 01/15/2024 is
        // shown as 15-Jan-2024 and today's date as the today text.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.text_today), row(list, 0, R.id.tvDate));
        assertEquals("Called court", row(list, 1, R.id.tvNoteTitle));
        assertEquals("15-Jan-2024", row(list, 2, R.id.tvDate));
        assertEquals("Filed motion", row(list, 3, R.id.tvNoteTitle));

        // the filter's worker step (its own thread on a device) leaves the shown rows and their types as they are
        Method filtering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        filtering.setAccessible(true);
        filtering.invoke(((Filterable) list.getAdapter()).getFilter(), "clerk");
        assertEquals("15-Jan-2024", row(list, 2, R.id.tvDate));
        ((TextView) notes.findViewById(R.id.etSearchNote)).setText("clerk");
        // "clerk" matches only the note "Motion filed with the clerk", leaving its header and that
        // note.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Filed motion", row(list, 1, R.id.tvNoteTitle));
        notes.findViewById(R.id.btnClearNotes).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 4);

        // Position 3 is the "Filed motion" note row, which opens the edit dialog.
        list.performItemClick(null, 3, 3);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Filed motion", text(edit, R.id.etNoteTitle));
        save(edit, "Motion granted", "01/15/2024", "Judge granted the motion");
        // The date is kept, so the edited note stays under the same header and the count stays at
        // four.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Motion granted", row(list, 3, R.id.tvNoteTitle));
    }
}

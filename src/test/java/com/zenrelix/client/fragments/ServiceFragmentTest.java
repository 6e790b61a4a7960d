/*
 * Drives the service-type screen of MainDrawerActivity under Robolectric: the type list and its
 * search, the court-info dialog with address suggestions and a date/time picker, the sign-in
 * detour a guest takes, and requests placed to one attorney or on demand to all near ones. Each
 * test builds a fresh drawer through openServices, which sets the drawer field that location() and
 * the permission and intent checks read, so openServices must run before typeAddress, pick or
 * location. Dialogs are reached with ShadowDialog.getLatestDialog right after the click that opens
 * them, so the order of clicks decides which dialog is read. Asynchronous work is awaited with
 * idleUntil, and results are checked on screen, against the server's lists and in the database
 * that readDatabase returns.
 */
package com.zenrelix.client.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.plus.model.people.Person;
import com.google.firebase.auth.FirebaseAuth;
import com.zenrelix.client.AppTestSupport;
import com.zenrelix.client.MainActivity;
import com.zenrelix.client.MainDrawerActivity;
import com.zenrelix.client.MattersActivity;
import com.zenrelix.client.R;
import com.zenrelix.client.models.VehicleSubType;
import com.zenrelix.client.utils.Const;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ServiceFragmentTest extends AppTestSupport {

    /**
     * The one place the geocoder is seeded with; typeAddress's prefix "Broad" is expected to
     * suggest it, and pick and the restored dialog compare their text against it.
     */
    private static final String ADDRESS = "12 Broadway, New York";

    /**
     * Replaced by every openServices call and by the second restore in
     * guestSignsInAndRequestIsRestored, so it always points at the drawer whose dialogs are being
     * driven.
     */
    private MainDrawerActivity drawer;

    @Before
    public void addAddress() {
        // Seeded before every test so a pick resolves to 40.72, -73.99, the coordinates courtInfo
        // checks.
        ShadowHostGeocoder.add(ADDRESS, 40.72, -73.99);
    }

    // Types from the server, search and clear, a tap (also after a search) opens that type
    @Test
    public void services() {
        ListView lv = openServices();
        assertEquals("Traffic Ticket", typeAt(lv, 0).getSubtypeName());
        EditText search = drawer.findViewById(R.id.etSearchService);
        // "im" leaves 2 of the 5 types, and the count is awaited before any item is read.
        search.setText("im");
        idleUntil(() -> lv.getAdapter().getCount() == 2);
        assertEquals("Criminal Defense", typeAt(lv, 0).getSubtypeName());
        // Taps by filtered position: index 1 is Immigration here, while index 0 of the full list
        // is Traffic Ticket.
        tap(lv, 1);
        assertEquals("Immigration", text(ShadowDialog.getLatestDialog(), R.id.tvMainType));
        assertTrue(typeAt(lv, 1).isSelected());
        drawer.findViewById(R.id.btnClearService).performClick();
        // Clearing the search brings all five types back.
        idleUntil(() -> lv.getAdapter().getCount() == 5);
    }

    // Address suggestions from the geocoder, a pick sets the location, no past court time
    @Test
    public void courtInfo() throws Exception {
        tap(openServices(), 0);
        Dialog court = ShadowDialog.getLatestDialog();
        AutoCompleteTextView address = typeAddress(court);
        assertEquals(ADDRESS, address.getAdapter().getItem(0));
        pick(address);
        assertEquals(40.72, location().latitude, 1e-9);
        assertEquals(-73.99, location().longitude, 1e-9);

        // The first press of btnSetDate accepts the date (today, untouched) so the time can be set
        // next; the second press checks date and time together.
        court.findViewById(R.id.tvCourtDate).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        View set = date.findViewById(R.id.btnSetDate);
        set.performClick();
        TimePicker time = date.findViewById(R.id.time_picker);
        time.setHour(0);
        time.setMinute(0);
        // Today at 00:00 is already past, so the press only shows the error toast and the dialog
        // stays open.
        set.performClick();
        assertEquals(app.getString(R.string.text_set_future_datetime_error), ShadowToast.getTextOfLatestToast());
        assertTrue(date.isShowing());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) date.findViewById(R.id.date_picker)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        // Tomorrow with the time still at 00:00 lies in the future, so the same press now closes
        // the dialog.
        set.performClick();
        assertFalse(date.isShowing());
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        // The field shows the pattern in the default locale; midnight under hh and a reads as,
        // say, "Mar 5, 2031 12:00 AM".
        assertEquals(new SimpleDateFormat("MMM d, yyyy hh:mm a").format(tomorrow.getTime()),
                text(court, R.id.tvCourtDate));
    }

    // Court info is refused without an address, and with a typed address that was not picked
    @Test
    public void courtInfoNeedsPickedAddress() {
        tap(openServices(), 0);
        Dialog court = ShadowDialog.getLatestDialog();
        String error = app.getString(R.string.err_select_court_address);
        // With no address typed, the on-demand button is refused with the court-address error.
        court.findViewById(R.id.btnOnDemand).performClick();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        typeAddress(court);
        court.findViewById(R.id.btnPlaceRequest).performClick();
        // A second toast proves the place-request button raised its own error rather than the
        // earlier toast being read again; a typed but unpicked address counts as none.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertTrue(court.isShowing());
    }

    // A guest asks for attorneys, signs in (Google, new account) and gets the request back
    @Test
    public void guestSignsInAndRequestIsRestored() throws Exception {
        prefs.putDeviceToken("device-token");
        ListView lv = openServices();
        ((EditText) drawer.findViewById(R.id.etSearchService)).setText("im");
        idleUntil(() -> lv.getAdapter().getCount() == 2);
        tap(lv, 1);
        Dialog court = ShadowDialog.getLatestDialog();
        pick(typeAddress(court));
        court.findViewById(R.id.tvCourtDate).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.date_picker)).updateDate(2099, 0, 15);
        date.findViewById(R.id.btnSetDate).performClick();
        ((TimePicker) date.findViewById(R.id.time_picker)).setHour(12);
        ((TimePicker) date.findViewById(R.id.time_picker)).setMinute(30);
        date.findViewById(R.id.btnSetDate).performClick();
        String courtDate = text(court, R.id.tvCourtDate);
        assertEquals("Jan 15, 2099 12:30 PM", courtDate);
        // A guest placing a request gets the please-login dialog instead of an attorney list.
        court.findViewById(R.id.btnPlaceRequest).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_please_login), text(login, R.id.tvDialogMsg));
        // Here tvDialogCancel is the control that leads to sign-in: it sets
        // IS_NAVIGATE_FROM_REQUEST and finishes the drawer.
        login.findViewById(R.id.tvDialogCancel).performClick();
        assertTrue(Const.IS_NAVIGATE_FROM_REQUEST);
        assertTrue(drawer.isFinishing());

        Intent signIn = shadowOf(drawer).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), signIn.getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);
        GoogleApiClient.setSignInAccount("gina@mail.test", new Person("g-7", "Gina Guest", null));
        // The started intent is reused to build MainActivity, so it gets whatever extras the
        // drawer put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn).setup().get();
        main.findViewById(R.id.btnGoogle).performClick();
        // Each check advances the main looper by 500 ms so delayed steps of the sign-in run; the
        // loop ends once MainActivity starts its next activity.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(MainDrawerActivity.class.getName(), home.getComponent().getClassName());
        // The sign-in ended with a saved user id.
        assertFalse(prefs.getUserId().isEmpty());

        // a types reload that fails keeps the saved request for the next one
        prefs.putServerUrl(server.getUrl() + "/down");
        Robolectric.buildActivity(MainDrawerActivity.class, home).setup();
        // Waits for the loading dialog of the failing drawer to close; the flag is still set, so
        // the saved request survives for the next load.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Const.IS_NAVIGATE_FROM_REQUEST);
        prefs.putServerUrl(server.getUrl());
        // With the working URL back, this drawer's types load succeeds and it reopens the saved
        // request, clearing the flag.
        drawer = Robolectric.buildActivity(MainDrawerActivity.class, home).setup().get();
        idleUntil(() -> !Const.IS_NAVIGATE_FROM_REQUEST);
        Dialog restored = ShadowDialog.getLatestDialog();
        assertTrue(restored.isShowing());
        assertEquals("Immigration", text(restored, R.id.tvMainType));
        assertEquals(ADDRESS, text(restored, R.id.etCourtAddress));
        // Type, address and date all come back as they were entered before sign-in.
        assertEquals(courtDate, text(restored, R.id.tvCourtDate));
        restored.findViewById(R.id.btnPlaceRequest).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lvSelectAttorney) != null);
        ListView attorneys = ShadowDialog.getLatestDialog().findViewById(R.id.lvSelectAttorney);
        // Only one attorney is listed for Immigration at this place.
        assertEquals(Arrays.asList("Carmen Diaz"), names(attorneys));
        attorneys.performItemClick(null, 0, 0);
        // The dialog opened from the attorney row shows the court date and time on two lines,
        // unlike the one-line text in the court dialog.
        assertEquals("Jan 15, 2099\n12:30 PM", text(ShadowDialog.getLatestDialog(), R.id.tvCourtDate));
    }

    // Attorneys near the place, sorting, details, call, request to one attorney
    @Test
    public void findAttorneys() throws Exception {
        // Signed in, so placing a request asks the server instead of showing the login dialog.
        signIn("Cora", "cora@mail.test");
        tap(openServices(), 0);
        Dialog court = ShadowDialog.getLatestDialog();
        pick(typeAddress(court));
        court.findViewById(R.id.btnPlaceRequest).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lvSelectAttorney) != null);
        Dialog list = ShadowDialog.getLatestDialog();
        ListView attorneys = list.findViewById(R.id.lvSelectAttorney);
        // The order the server sends, which in the backend is nearest first.
        assertEquals(Arrays.asList("Alice Harper", "Brian Cole"), names(attorneys));

        ListView sorting = list.findViewById(R.id.spSorting);
        list.findViewById(R.id.ibtnSorting).performClick();
        // ibtnSorting shows the option list; picking an option hides it again.
        assertEquals(View.VISIBLE, sorting.getVisibility());
        sorting.performItemClick(null, 0, 0);
        assertEquals(View.GONE, sorting.getVisibility());
        // Option 0 reverses the server order and option 2 restores it; picking 0 then 1 also ends
        // with Alice first, so only the last pick decides the order.
        assertEquals(Arrays.asList("Brian Cole", "Alice Harper"), names(attorneys));
        sorting.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList("Alice Harper", "Brian Cole"), names(attorneys));
        sorting.performItemClick(null, 0, 0);
        sorting.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("Alice Harper", "Brian Cole"), names(attorneys));

        // Row 1 is Brian Cole after the last sort.
        attorneys.performItemClick(null, 1, 1);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Brian Cole", text(details, R.id.tvAttorneyName));
        details.findViewById(R.id.btnCall).performClick();
        // Without CALL_PHONE the first press only asks for the permission.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(drawer).getLastRequestedPermission().requestedPermissions[0]);
        // Discards whatever the first press started, so the next read sees only the call.
        shadowOf(drawer).getNextStartedActivity();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(drawer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // With the permission the press dials the attorney's number directly.
        assertEquals("tel:5550100102", call.getDataString());

        details.findViewById(R.id.btnPlaceRequest).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvNoteClose) != null);
        // Placing the request to this attorney closes the details, list and court dialogs.
        assertFalse(details.isShowing() || list.isShowing() || court.isShowing());
        JSONObject ongoing = new JSONObject(call(userMap("https://app.courtlink.example/user/ongoing")));
        // The server now lists exactly one open request for this user.
        assertEquals(1, ongoing.getJSONArray("requests").length());
    }

    // On-demand request to all near attorneys, one chat group and one notification each; updated_at
    // zero-padded (the clock at nine) as the chat tab sorts it; after a logout the chat tab lists both
    @Test
    public void onDemandRequest() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Picks an offset that makes the local hour 9: at 14:xx UTC it is -5, at 03:xx it is +6;
        // the range, +9 to -14 hours, is within what ZoneOffset accepts.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(9 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        try {
            onDemandRequestAtNine();
        } finally {
            // Restored in finally so later tests keep the machine's zone even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    private void onDemandRequestAtNine() throws Exception {
        signIn("Cora", "cora@mail.test");
        // Minute precision with seconds forced to 00, taken before the request so updated_at can
        // match this minute or, after a rollover, the next.
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        String before = minute.format(new Date());
        tap(openServices(), 0);
        Dialog court = ShadowDialog.getLatestDialog();
        pick(typeAddress(court));
        court.findViewById(R.id.btnOnDemand).performClick();
        Dialog description = ShadowDialog.getLatestDialog();
        ((EditText) description.findViewById(R.id.etDescription)).setText("Speeding ticket on 5th Avenue");
        description.findViewById(R.id.btnSubmitDescription).performClick();
        // One notification each to attorneys 1 and 2: the on-demand request goes to every near
        // attorney.
        idleUntil(() -> server.getNotifications(1).size() == 1 && server.getNotifications(2).size() == 1);
        JSONObject push = new JSONObject(server.getNotifications(2).get(0));
        assertEquals("Speeding ticket on 5th Avenue", push.getString("message"));
        // The value asserted is fixed for this request.
        assertEquals(10, push.getInt("unique_id"));

        Map<?, ?> groups = (Map<?, ?>) readDatabase("groups");
        // One chat group per notified attorney.
        assertEquals(2, groups.size());
        List<String> attorneyIds = new ArrayList<>();
        for (Object value : groups.values()) {
            Map<?, ?> group = (Map<?, ?>) value;
            // Ids are collected and sorted at the end, because the map's iteration order is not
            // fixed.
            attorneyIds.add((String) ((Map<?, ?>) group.get("request_data")).get("attorney_id"));
            Map<?, ?> messages = (Map<?, ?>) group.get("group_massages");
            assertEquals(1, messages.size());
            Map<?, ?> first = (Map<?, ?>) messages.values().iterator().next();
            assertEquals("Speeding ticket on 5th Avenue", first.get("text"));
            assertEquals("user_" + prefs.getUserId(), first.get("sender"));
            String updated = (String) group.get("updated_at");
            // Passes the value as the message, so a failure shows whether the hour lost its
            // leading zero.
            assertTrue(updated, updated.equals(before) || updated.equals(minute.format(new Date())));
        }
        attorneyIds.sort(null);
        assertEquals(Arrays.asList("1", "2"), attorneyIds);

        // After signing out of Firebase, the chat tab still lists both groups.
        FirebaseAuth.getInstance().signOut();
        MattersActivity matters = Robolectric.buildActivity(MattersActivity.class).setup().get();
        matters.findViewById(R.id.tvChatTab).performClick();
        ListView chats = matters.findViewById(R.id.lvChate);
        idleUntil(() -> chats.getAdapter() != null && chats.getCount() == 2);
    }

    private ListView openServices() {
        // A new drawer each call; the five types arrive from the server, so the count is awaited.
        drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        ListView lv = drawer.findViewById(R.id.lvServices);
        idleUntil(() -> lv.getAdapter().getCount() == 5);
        return lv;
    }

    private static VehicleSubType typeAt(ListView lv, int position) {
        return (VehicleSubType) lv.getAdapter().getItem(position);
    }

    private static void tap(ListView lv, int position) {
        // getView builds a real row for the click listener, and the position doubles as the item
        // id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static List<String> names(ListView lv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Builds each row and reads its name, so the list reflects the adapter's current
            // order, which sorting changes.
            names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvAttorneyName))
                    .getText().toString());
        }
        return names;
    }

    private AutoCompleteTextView typeAddress(Dialog court) {
        AutoCompleteTextView address = court.findViewById(R.id.etCourtAddress);
        address.setText("Broad");
        // Waits for a suggestion but picks nothing, so the fragment still has no location;
        // courtInfoNeedsPickedAddress relies on this.
        idleUntil(() -> address.getAdapter().getCount() > 0);
        return address;
    }

    /** Picks the first suggestion from the drop-down and waits for the geocoded location. */
    private void pick(AutoCompleteTextView address) throws Exception {
        address.showDropDown();
        // The drop-down just shown is the app's latest ListPopupWindow.
        tap(shadowOf(app).getLatestListPopupWindow().getListView(), 0);
        assertEquals(ADDRESS, address.getText().toString());
        idleUntil(() -> location() != null);
    }

    private LatLng location() throws Exception {
        // Reads the fragment in content_frame of the current drawer, so the drawer field must be
        // the one whose dialog was used.
        Object fragment = drawer.getFragmentManager().findFragmentById(R.id.content_frame);
        // Reflection on the private field named curretLatLng; null until a pick, and a rename
        // fails here with NoSuchFieldException.
        Field field = ServiceFragment.class.getDeclaredField("curretLatLng");
        field.setAccessible(true);
        return (LatLng) field.get(fragment);
    }
}

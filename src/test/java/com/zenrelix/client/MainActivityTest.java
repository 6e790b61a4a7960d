/*
 * Drives MainActivity, the sign-in screen, under Robolectric through first launch, permission
 * prompts, guest entry, Facebook and Google sign-in, the access-code dialog, logout and the exit
 * dialog. Each test seeds preferences or a sign-in profile, starts the activity through launch,
 * then advances the main looper and reads back started intents, dialogs, toasts, preferences and
 * the local database. launch keeps the controller in a field so pause and resume can be replayed
 * on the newest activity. started filters the activity's intents so that only screen launches are
 * compared.
 */
package com.zenrelix.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.zenrelix.client.db.DBHelper;
import com.zenrelix.client.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainActivityTest extends AppTestSupport {

    private static final String READ_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";

    /**
     * Holds the controller of the most recent launch; each launch overwrites it, so pause and
     * resume act on the newest activity only.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity launch() {
        // setup runs create, start and resume, so by the time this returns the activity has
        // already asked its first permissions and shown any dialog.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** The next screen the activity started, past the host's permission prompts. */
    private static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Intents with no component are skipped, so the loop returns the first intent naming a
        // class, or null once the queue is empty.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** Runs the main looper, moving its clock on (registration waits 2 s), until a screen is started. */
    private Intent nextStarted(Activity activity) {
        // A one-slot array carries the found intent out of the lambda, which cannot assign a local
        // variable.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Each pass moves the clock by 500 ms before checking, so timed waits in the activity
            // elapse in steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return (found[0] = started(activity)) != null;
        });
        return found[0];
    }

    private static String[] lastAsked(Activity activity) {
        // Only the newest request is returned; earlier requests are not kept here.
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    private static void enterCode(Dialog dialog, String code, int button) {
        ((EditText) dialog.findViewById(R.id.etAccessCode)).setText(code);
        dialog.findViewById(button).performClick();
    }

    // First launch waits for GCM registration, stores the token, keeps the sign-in screen (buttons named by
    // their service), asks permissions in turn
    @Test
    public void firstLaunch() {
        MainActivity activity = launch();
        assertEquals("Sign in with Google", ((TextView) activity.findViewById(R.id.btnGoogle)).getText().toString());
        assertEquals("Sign in with Facebook", ((TextView) activity.findViewById(R.id.btnFacebook)).getText().toString());
        // Right after launch, the latest dialog is the loading dialog shown until a device token
        // arrives.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // The registration service the activity started is run by hand; the activity must save its
        // registration_id extra as the device token.
        Intent registration = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
        idleUntil(() -> !loading.isShowing());
        assertEquals(registration.getStringExtra("registration_id"), prefs.getDeviceToken());
        assertFalse(activity.isFinishing());

        // Groups in the order the activity asks them; the first group holds two permissions that
        // are asked together.
        String[][] groups = {
                {"android.permission.WRITE_EXTERNAL_STORAGE", READ_STORAGE},
                {"android.permission.CAMERA"},
                {"android.permission.GET_ACCOUNTS"},
                {"android.permission.READ_PHONE_STATE"}};
        for (String[] group : groups) {
            assertArrayEquals(group, lastAsked(activity));
            // Only the last permission of each group is granted (READ for storage), and that is
            // enough for the activity to move on.
            shadowOf(app).grantPermissions(group[group.length - 1]);
            // Pause and resume make the activity check again and ask the next group; after the
            // last grant nothing new is asked, so the check below still sees the phone-state
            // group.
            controller.pause().resume();
        }
        assertArrayEquals(groups[3], lastAsked(activity));
    }

    // A denied permission group is not asked again at once nor on resume; the next group is asked
    @Test
    public void deniedPermissionGroupIsNotAskedAgain() {
        // A stored device token lets launch skip the registration wait.
        prefs.putDeviceToken("device-token");
        MainActivity activity = launch();
        String[] storage = lastAsked(activity);
        // Both storage permissions are reported denied in a single result.
        activity.onRequestPermissionsResult(114, storage,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The camera group is asked straight from the denial handler, before any resume.
        assertArrayEquals(new String[] {"android.permission.CAMERA"}, lastAsked(activity));
        controller.pause().resume();
        assertArrayEquals(new String[] {"android.permission.CAMERA"}, lastAsked(activity));
    }

    // Visit as guest asks for storage, then opens MainDrawerActivity with the services list
    @Test
    public void visitAsGuest() {
        prefs.putDeviceToken("device-token");
        MainActivity activity = launch();
        View guest = activity.findViewById(R.id.tvVisitAsGuest);
        guest.performClick();
        // The first click asks only for read storage and starts nothing until that permission is
        // granted.
        assertArrayEquals(new String[] {READ_STORAGE}, lastAsked(activity));
        assertNull(started(activity));

        shadowOf(app).grantPermissions(READ_STORAGE);
        guest.performClick();
        Intent started = started(activity);
        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class, started).setup().get();
        ListView services = drawer.findViewById(R.id.lvServices);
        // The drawer loads its service list asynchronously; the wait ends when the adapter holds 5
        // entries.
        idleUntil(() -> services.getAdapter().getCount() == 5);
    }

    // Facebook sign-in of an unknown account registers it, stores the user, opens MainDrawerActivity
    @Test
    public void facebookSignIn() {
        prefs.putDeviceToken("device-token");
        // The login stub returns a profile whose id no server account knows, so login fails as
        // unknown and the activity registers it.
        SimpleFacebook.setLoginProfile(new Profile("fb-1", "Ann", "Lee", "ann@example.com", ""));
        MainActivity activity = launch();
        activity.findViewById(R.id.btnFacebook).performClick();

        Intent started = nextStarted(activity);
        assertEquals(MainDrawerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The stored user's first-name field holds first and last name joined, and the preference
        // user id matches the database row id.
        User user = new DBHelper(app).getUser();
        assertEquals("Ann Lee", user.getFname());
        assertEquals("ann@example.com", user.getEmail());
        assertEquals(String.valueOf(user.getId()), prefs.getUserId());
        assertEquals("ann@example.com", prefs.getEmail());
        assertFalse(TextUtils.isEmpty(prefs.getSessionToken()));
    }

    // A failed registration (email already taken by another account) toasts and enables the buttons again
    @Test
    public void registrationErrorToastsAndEnablesButtons() {
        // signIn creates a server account with this email; Logout clears only the local session,
        // so the sign-in screen returns while the email stays taken.
        signIn("Ann", "ann@example.com");
        prefs.Logout();
        // A different Facebook id with the same email makes registration fail at the server.
        SimpleFacebook.setLoginProfile(new Profile("fb-1", "Ann", "Lee", "ann@example.com", ""));
        MainActivity activity = launch();
        activity.findViewById(R.id.btnFacebook).performClick();

        // The clock is advanced on each poll because the sign-in path waits before it calls the
        // server.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return app.getString(R.string.signin_failed).equals(ShadowToast.getTextOfLatestToast());
        });
        assertTrue(activity.findViewById(R.id.btnFacebook).isEnabled());
        assertTrue(activity.findViewById(R.id.btnGoogle).isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started(activity));
    }

    // A login error other than an unknown account toasts and enables the sign-in buttons again
    @Test
    public void loginErrorToastsAndEnablesButtons() {
        prefs.putDeviceToken("device-token");
        // An empty Facebook id makes login fail for a reason other than an unknown account.
        SimpleFacebook.setLoginProfile(new Profile("", "Ann", "Lee", "ann@example.com", ""));
        MainActivity activity = launch();
        View facebook = activity.findViewById(R.id.btnFacebook);
        facebook.performClick();

        idleUntil(() -> app.getString(R.string.signin_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(facebook.isEnabled());
        assertTrue(activity.findViewById(R.id.btnGoogle).isEnabled());
        assertNull(started(activity));
        assertTrue(TextUtils.isEmpty(prefs.getUserId()));

        // a login reply that is not JSON does the same
        facebook.setEnabled(false);
        // Clearing toasts makes the next check see only the toast from the non-JSON reply.
        ShadowToast.reset();
        activity.onTaskCompleted("Bad Gateway", 2);
        assertEquals(app.getString(R.string.signin_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(facebook.isEnabled());
    }

    // Google sign-in takes the same login/registration path to MainDrawerActivity
    @Test
    public void googleSignIn() {
        prefs.putDeviceToken("device-token");
        // Granting accounts before launch lets the Google button go straight to sign-in without a
        // prompt.
        shadowOf(app).grantPermissions("android.permission.GET_ACCOUNTS");
        GoogleApiClient.setSignInAccount("bob@example.com", new Person("g-7", "Bob Stone", null));
        MainActivity activity = launch();
        activity.findViewById(R.id.btnGoogle).performClick();

        Intent started = nextStarted(activity);
        assertEquals(MainDrawerActivity.class.getName(), started.getComponent().getClassName());
        User user = new DBHelper(app).getUser();
        assertEquals("Bob Stone", user.getFname());
        assertEquals("bob@example.com", user.getEmail());
        assertEquals(String.valueOf(user.getId()), prefs.getUserId());
    }

    // A returning user creates the access code on first entry; a later launch accepts the same code
    @Test
    public void accessCode() {
        // A stored user id makes launch show the access-code dialog instead of signing in.
        prefs.putUserId("1");
        MainActivity first = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no stored code, the enter button is hidden and only create is offered.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnAccessCode).getVisibility());
        enterCode(dialog, "4321", R.id.btnCreateCode);
        assertEquals("4321", prefs.getAccessCode());
        assertEquals(MainDrawerActivity.class.getName(),
                started(first).getComponent().getClassName());
        assertTrue(first.isFinishing());

        // A second launch replaces the controller and must accept the code saved by the first run.
        MainActivity later = launch();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btnCreateCode).getVisibility());
        enterCode(dialog, "4321", R.id.btnAccessCode);
        assertEquals(MainDrawerActivity.class.getName(),
                started(later).getComponent().getClassName());
    }

    // Access code rules: empty, short and wrong codes toast and keep the dialog
    @Test
    public void accessCodeValidation() {
        prefs.putUserId("1");
        prefs.putAccessCode("4321");
        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each case pairs a typed code with its expected toast: empty, two digits, and four digits
        // that differ from the stored 4321.
        Object[][] cases = {
                {"", R.string.msg_enter_four_digit_code},
                {"43", R.string.msg__must_enter_four_digit_code},
                {"1234", R.string.msg_access_code_not_match}};
        for (Object[] c : cases) {
            enterCode(dialog, (String) c[0], R.id.btnAccessCode);
            assertEquals(app.getString((Integer) c[1]), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(dialog.isShowing());
        assertNull(started(activity));
        assertEquals("4321", prefs.getAccessCode());
    }

    // Logout from the access-code dialog signs out at the server and restarts on the sign-in screen
    @Test
    public void logout() {
        // signIn gives a server session for logout to end.
        signIn("Ann", "ann@example.com");
        prefs.putAccessCode("4321");
        MainActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLogout).performClick();

        Intent started = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(TextUtils.isEmpty(prefs.getUserId()));
        assertNull(prefs.getAccessCode());
        // The restart intent is built into a fresh activity to show that it opens on the sign-in
        // buttons, not the access-code dialog.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertNotNull(next.findViewById(R.id.btnFacebook));
    }

    // Back on MainActivity opens the exit dialog; leaving closes the screen
    @Test
    public void backOpensExitDialog() {
        prefs.putDeviceToken("device-token");
        MainActivity activity = launch();
        // Back only opens a confirmation dialog; it does not finish at once.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the posted click handling run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}

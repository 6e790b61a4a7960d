/*
 * Base for the Robolectric screen tests: startHost and stopHost bracket each test with a local
 * BackendServer, PreferenceHelper pointed at its URL and static state reset, and the geocoder
 * shadow is registered through @Config. The helpers turn asynchronous work into blocking calls by
 * pumping the main looper: call sends one map through HttpRequester and waits for its callback,
 * readDatabase reads one Firebase path once, and signIn uses call to register a user and store it
 * with ParseContent. userMap then builds request maps from the stored id and token, so signIn must
 * run before it.
 */
package com.zenrelix.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sromku.simple.fb.SimpleFacebook;
import com.zenrelix.client.parse.AsyncTaskCompleteListener;
import com.zenrelix.client.parse.HttpRequester;
import com.zenrelix.client.parse.ParseContent;
import com.zenrelix.client.utils.AndyUtils;
import com.zenrelix.client.utils.Const;
import com.zenrelix.client.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * The host for the screen tests: a fresh backend replacement on a loopback port with the app pointed
 * at it, empty Firebase stand-ins, no sign-in account set, and a geocoder that answers from the
 * addresses a test sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.ShadowHostGeocoder.class)
public abstract class AppTestSupport {

    protected Application app;
    protected BackendServer server;
    protected PreferenceHelper prefs;

    @Before
    public void startHost() {
        app = RuntimeEnvironment.getApplication();
        // Port 0 is passed, so each test gets its own server.
        server = BackendServer.start(0);
        prefs = new PreferenceHelper(app);
        // Written before any screen is built, so every request the app makes during the test
        // reaches this server.
        prefs.putServerUrl(server.getUrl());
        // Firebase, Google sign-in and Facebook state is held statically, so it is reset here to
        // keep one test's data out of the next.
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        GoogleApiClient.setSignInAccount(null, null);
        SimpleFacebook.setLoginProfile(null);
        ShadowHostGeocoder.addresses.clear();
        // Static flag; if a test left it set, it would change what the services screen does in the
        // next test.
        Const.IS_NAVIGATE_FROM_REQUEST = false;
    }

    @After
    public void stopHost() {
        // The progress dialog lives in a static field, so it is closed and dropped before the next
        // test.
        AndyUtils.removeCustomProgressDialog();
        server.stop();
    }

    /** Runs the main looper until the condition holds (background requests post back to it). */
    protected void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            // The condition is checked before each round, so one that already holds returns at
            // once; each round runs the queued main-looper tasks and sleeps 10 ms so background
            // threads can post.
            while (!condition.call()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // One more idle runs tasks posted together with the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a while, for work that leaves nothing to wait on. */
    protected void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sends one request through the app's HttpRequester and returns the answer. */
    protected String call(Map<String, String> map) {
        // A one-slot array, because the callback cannot assign a local; a null response would
        // never end the wait, and the test would time out.
        final String[] answer = new String[1];
        // Only the constructor is called, so the request must start from it; the service code 1
        // comes back unused.
        new HttpRequester(app, map, 1, new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String response, int serviceCode) {
                answer[0] = response;
            }
        });
        idleUntil(() -> answer[0] != null);
        return answer[0];
    }

    /** The value at a path of the Firebase stand-in (null for none), as DataSnapshot.getValue() gives it. */
    protected Object readDatabase(String path) {
        // Slot 0 holds the value and slot 1 marks that the listener ran, since the value itself is
        // null for an empty path.
        final Object[] value = new Object[2];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = Boolean.TRUE;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idleUntil(() -> value[1] != null);
        return value[0];
    }

    /** Registers a user with the backend and stores it the way MainActivity does. */
    protected void signIn(String firstName, String email) {
        Map<String, String> map = new HashMap<>();
        map.put("url", "https://api.lawdesk.example/user/register");
        map.put("first_name", firstName);
        map.put("email", email);
        map.put("social_unique_id", "social-" + email);
        map.put("device_token", "device-token");
        map.put("device_type", "android");
        map.put("login_by", "google");
        String response = call(map);
        ParseContent parseContent = new ParseContent(app);
        if (!parseContent.isSuccessWithStoreId(response)) {
            fail("register failed: " + response);
        }
        // Stores the registered user the same way the app does, so prefs.getUserId and
        // getSessionToken work afterwards.
        parseContent.parseUserAndStoreToDb(response);
        // Stored after parsing, so the value held is the one the register request sent.
        prefs.putDeviceToken("device-token");
    }

    /** Map with the url and the signed-in user's id and token. */
    protected Map<String, String> userMap(String url) {
        Map<String, String> map = new HashMap<>();
        map.put("url", url);
        // Both values are null before signIn; HashMap accepts the nulls.
        map.put("id", prefs.getUserId());
        map.put("token", prefs.getSessionToken());
        return map;
    }

    /** Answers Geocoder.getFromLocationName from the addresses a test adds. */
    @Implements(Geocoder.class)
    public static class ShadowHostGeocoder {

        /**
         * Static so a test can fill it before a screen builds its Geocoder; startHost empties it.
         */
        public static final List<Address> addresses = new ArrayList<>();

        /**
         * The single address line holds the whole text that getFromLocationName searches.
         */
        public static void add(String line, double latitude, double longitude) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, line);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            addresses.add(address);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (Address address : addresses) {
                // Case-insensitive substring match on the first address line, in insertion order,
                // capped at maxResults: with "100 Centre St" and "1 Centre St" added, a query of
                // "centre" with maxResults 1 returns only the first one added.
                if (found.size() < maxResults
                        && address.getAddressLine(0).toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US))) {
                    found.add(address);
                }
            }
            // An empty list when nothing matches; never null.
            return found;
        }
    }
}

/*
 * Runs the app once against a local BackendServer and prints what the first screen shows, rather
 * than asserting anything. The server's URL goes into PreferenceHelper before MainActivity is
 * built, so every request the activity and its services make is sent there. Started services are
 * drained from the shadow application and only GCMIntentService ones are run; the main looper is
 * then idled so their posted work lands before the view tree is printed.
 */
package com.zenrelix.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenrelix.client.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * The start (README): plays the app's host. It starts the backend replacement on a loopback port
 * (system property backend.port, default any free one), points the app at it, launches the
 * launcher activity, runs the services the app starts (GCM registration) and prints what the
 * first screen shows. Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // Integer.getInteger yields 0 when backend.port is unset.
        BackendServer server = BackendServer.start(Integer.getInteger("backend.port", 0));
        System.out.println("backend replacement: " + server.getUrl());
        Application app = RuntimeEnvironment.getApplication();
        new PreferenceHelper(app).putServerUrl(server.getUrl());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent service;
        // getNextStartedService removes each intent it returns, so the loop ends once the queue is
        // empty; services of other classes are taken off and ignored.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (GCMIntentService.class.getName().equals(service.getComponent().getClassName())) {
                // handleIntent runs the service's work on the test thread.
                Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("first screen: " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        // A view that is invisible or gone is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Button extends TextView, so the label is chosen inside the TextView branch; empty
            // texts are not printed.
            System.out.println((view instanceof Button ? "  [button] " : "  [text]   ")
                    + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Drives the feedback screen for one completed matter, from the History tab intent through input
 * checks to the submitted rating, and checks the results on the local server and in
 * PreferenceHelper.
 */
package com.zenrelix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackActivityTest extends CaseTestSupport {

    // Feedback on a completed matter: empty comment and zero rating toast; the rating is
    // sent, the stored request data cleared and the screen closed
    @Test
    public void feedback() throws Exception {
        signIn("Jane", "jane@client.test");
        int id = matter();
        // Completing the matter on the server is what makes its History row open FeedbackActivity.
        server.complete(id);
        // Request details are stored now, so the later null check shows that submission cleared
        // them.
        prefs.putCourtAddrs("100 Centre St");
        prefs.putSelectedSubtypeIds("1");
        Intent intent = caseIntents().get(id);
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        assertEquals("Alice Harper", ((TextView) activity.findViewById(R.id.tvClientNameFeedback)).getText().toString());

        // Comment and rating are both empty here, and the comment message is the one shown, so the
        // comment is checked first.
        activity.findViewById(R.id.btnSubmitFeedback).performClick();
        assertEquals(activity.getString(R.string.text_empty_feedback), ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.etComment)).setText("Clear and quick");
        activity.findViewById(R.id.btnSubmitFeedback).performClick();
        assertEquals(activity.getString(R.string.text_empty_rating), ShadowToast.getTextOfLatestToast());
        ((RatingBar) activity.findViewById(R.id.rbFeedback)).setRating(4);
        activity.findViewById(R.id.btnSubmitFeedback).performClick();
        // Submission waits on the network, so the test idles until the screen finishes itself.
        idleUntil(activity::isFinishing);

        assertEquals(activity.getString(R.string.toast_feedback_success), ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getCourtAddrs());
        // After submission the history reply marks the matter as rated.
        assertTrue(call(userMap("https://api.matters.example/user/history?id=" + prefs.getUserId()
                + "&token=" + prefs.getSessionToken())).contains("\"is_rated\":1"));
    }
}

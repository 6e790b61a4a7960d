/*
 * Helpers for tests that need a matter already past the request stage. matter creates a request on
 * the local server, has the server quote it and then places it with the quoted attorney;
 * caseIntents opens the matters screen and collects the intent each History row starts. A test
 * calls signIn first, since both helpers go through userMap.
 */
package com.zenrelix.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** Matters moved on by the attorney side, and the intents the History tab opens them with. */
abstract class CaseTestSupport extends AppTestSupport {

    /** A request to Alice Harper (attorney 1), quoted 100 less 10 with 4 instalments after 40 down, picked with instalments. */
    protected int matter() throws Exception {
        Map<String, String> map = userMap("https://api.lawdesk.example/user/getproviders_new");
        map.put("provider_id", "1");
        map.put("sub_type", "1");
        map.put("address", "100 Centre St");
        map.put("court_date", "2030-05-06 10:30:00");
        // The request id comes from the getproviders_new reply and is used by server.quote and by
        // the later createrequestproviders call.
        int id = new JSONObject(call(map)).getInt("request_id");
        server.quote(id, 1, 100, 10, false, false, 4, 40);
        map = userMap("https://api.lawdesk.example/user/createrequestproviders");
        map.put("request_id", "" + id);
        map.put("provider_id", "1");
        map.put("payment_mode", "2");
        map.put("payment_token", "nonce-1");
        call(map);
        return id;
    }

    /** Opens MattersActivity's History tab and taps each matter; the started intents by request id. */
    protected Map<Integer, Intent> caseIntents() {
        MattersActivity matters = Robolectric.buildActivity(MattersActivity.class).setup().get();
        ListView ongoing = matters.findViewById(R.id.lvMatters);
        idleUntil(() -> ongoing.getAdapter() != null);
        matters.findViewById(R.id.tvHistoryTab).performClick();
        ListView history = matters.findViewById(R.id.lvHistory);
        // Waits for at least one history row; an empty history ends in a timeout.
        idleUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() > 0);
        Map<Integer, Intent> intents = new HashMap<>();
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            history.performItemClick(null, i, i);
            // getNextStartedActivity takes each intent off the queue; a row that starts nothing is
            // skipped, and when two intents share a requestid the later one is kept.
            Intent intent = shadowOf(matters).getNextStartedActivity();
            if (intent != null) {
                intents.put(intent.getIntExtra("requestid", 0), intent);
            }
        }
        return intents;
    }
}

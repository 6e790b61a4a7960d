/*
 * Checks that calls made through HttpRequester reach the backend and that ParseContent reads the
 * answers: a signed-in user with no open requests places one to every attorney near a place, sees
 * it listed under its id, cancels it and sees the open list empty again.
 */
package com.zenrelix.client.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenrelix.client.AppTestSupport;
import com.zenrelix.client.models.OnGoingRequestDetails;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HttpRequesterTest extends AppTestSupport {

    /** The open requests, fetched the way MattersActivity does (GET with id and token). */
    private ArrayList<OnGoingRequestDetails> ongoing() {
        // A one-element array lets the callback lambda store the response, since a captured local
        // must be effectively final; idleUntil waits until it is set.
        final String[] answer = new String[1];
        Map<String, String> map = new HashMap<>();
        map.put("url", "https://api.matters.example/user/ongoing?id=" + prefs.getUserId()
                + "&token=" + prefs.getSessionToken());
        new HttpRequester(app, map, 43, true, (response, serviceCode) -> answer[0] = response);
        idleUntil(() -> answer[0] != null);
        return new ParseContent(app).parseOnGoingRequest(answer[0], new ArrayList<>());
    }

    // Through HttpRequester a signed-in user places a request to all attorneys near and cancels it
    @Test
    public void placeAndCancelRequest() throws Exception {
        signIn("Ann", "ann@example.com");
        // A newly signed-in user has no open requests.
        assertEquals(0, ongoing().size());

        Map<String, String> request = userMap("https://app.courtlink.example/user/getproviders_new");
        request.put("latitude", "40.72");
        request.put("longitude", "-73.99");
        request.put("sub_type", "1");
        request.put("court_date", "2031-05-02 10:00:00");
        request.put("description", "Speeding ticket");
        request.put("address", "100 Centre St");
        JSONObject placed = new JSONObject(call(request));
        // Two attorneys offer sub_type 1 near 40.72, -73.99.
        assertEquals(2, placed.getJSONArray("providers").length());
        int requestId = placed.getInt("request_id");
        ArrayList<OnGoingRequestDetails> open = ongoing();
        assertEquals(1, open.size());
        assertEquals(requestId, open.get(0).getRequestId());

        Map<String, String> cancel = userMap("https://api.matters.example/user/cancelrequest");
        cancel.put("request_id", String.valueOf(requestId));
        assertTrue(new ParseContent(app).isSuccess(call(cancel)));
        // A cancelled request leaves the open list.
        assertEquals(0, ongoing().size());
    }
}

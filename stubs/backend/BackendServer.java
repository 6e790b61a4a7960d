/*
 * Stand-in for the app's backend server: it replaces the remote API behind the app's
 * https://….example URLs (user/login, user/ongoing, application/types, ...), which cannot be
 * reached here. A small HTTP server on the loopback interface with in-memory data, seeded from
 * stubs/backend/data.json (service types, attorneys, search radius, cancel window). The app is
 * pointed at it through the server-address preference (PreferenceHelper.putServerUrl(getUrl())).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's backend API on a loopback port.
 *
 * <p>Every answer is JSON with "success"; a refused call answers {"success":false,"error":"..."}.
 * Calls other than register, login and application/types need the user's "id" and the
 * session "token" that register and login issue. A social login of an unknown account answers
 * the error {@value #NOT_REGISTERED}, upon which the app registers the account.
 *
 * <p>A request (user/getproviders_new) goes to one attorney (provider_id) or to every attorney
 * within the search radius offering its service type. It is open (status 0, listed by
 * user/ongoing) until the client picks an attorney who has quoted (user/createrequestproviders);
 * then it is a matter with that attorney (status 1, listed by user/history). For the
 * cancel window after that pick, user/getrequest reports the seconds left as provider_timeout and
 * the client may still cancel, until the attorney confirms. Cancelled requests leave every list;
 * user/getrequest reports them with is_cancelled 1.
 *
 * <p>Attorney side, for runs and tests (each throws IllegalArgumentException or
 * IllegalStateException when the request is not in a state that allows it):
 * <ul>
 * <li>{@link #quote}: the attorney answers an open request with an amount, a discount, the
 * payment modes it accepts and instalments (months and down payment); the total is the
 * attorney's fees plus the amount less the discount.</li>
 * <li>{@link #confirm}: the attorney confirms the matter the client picked them for; the cancel
 * window ends.</li>
 * <li>{@link #complete}: the matter is done; the client can rate it.</li>
 * <li>{@link #changeCourtInfo}: new court address and date.</li>
 * <li>{@link #getNotifications}: the messages user/send_notification delivered to an
 * attorney.</li>
 * </ul>
 */
public class BackendServer {

    /** The error a social login of an unknown account answers. */
    public static final String NOT_REGISTERED = "Not a Registered User";

    private static final String NO_DATE = "0000-00-00 00:00:00";

    private final HttpServer server;
    private final String url;
    private final SecureRandom random = new SecureRandom();

    private final double searchRadiusKm;
    private final int cancelWindowSeconds;
    private final Map<Integer, Type> types = new LinkedHashMap<>();
    private final Map<Integer, Attorney> attorneys = new LinkedHashMap<>();
    private final Map<Integer, Client> clients = new LinkedHashMap<>();
    private final Map<Integer, Request> requests = new LinkedHashMap<>();
    private final Map<Integer, Card> cards = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int nextClientId = 1;
    private int nextRequestId = 1;
    private int nextNoteId = 1;
    private int nextCardId = 1;

    private BackendServer(int port) throws IOException, JSONException {
        JSONObject data = new JSONObject(loadData());
        searchRadiusKm = data.getDouble("search_radius_km");
        cancelWindowSeconds = data.getInt("cancel_window_seconds");
        JSONArray jsonTypes = data.getJSONArray("types");
        for (int i = 0; i < jsonTypes.length(); i++) {
            Type type = new Type(jsonTypes.getJSONObject(i));
            types.put(type.id, type);
        }
        JSONArray jsonAttorneys = data.getJSONArray("attorneys");
        for (int i = 0; i < jsonAttorneys.length(); i++) {
            Attorney attorney = new Attorney(jsonAttorneys.getJSONObject(i));
            attorneys.put(attorney.id, attorney);
        }

        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        url = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
        server.createContext("/", this::handle);
    }

    /** Starts a server on the given loopback port; 0 takes any free port. */
    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            return backend;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("backend server could not start", e);
        }
    }

    /** The server's address, "http://127.0.0.1:PORT". */
    public String getUrl() {
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    /** Starts on the port given as first argument (default: any free port) and prints the URL. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer backend = start(port);
        System.out.println(backend.getUrl());
    }

    // ---------------------------------------------------------------- attorney side

    /**
     * The attorney answers open request requestId with a quote.
     *
     * @param amount      price for the service, added to the attorney's fees
     * @param discount    promotional discount taken off the total
     * @param cash        whether the client may pay cash
     * @param card        whether the client may pay by card
     * @param months      number of monthly instalments; 0 for none
     * @param downPayment first payment when paying in instalments
     */
    public synchronized void quote(int requestId, int attorneyId, double amount, double discount,
                                   boolean cash, boolean card, int months, double downPayment) {
        Request request = liveRequest(requestId);
        if (request.status != 0) {
            throw new IllegalStateException("request " + requestId + " is no longer open");
        }
        Quote quote = request.quotes.get(attorneyId);
        if (quote == null) {
            throw new IllegalArgumentException("request " + requestId + " did not go to attorney " + attorneyId);
        }
        if (amount < 0 || discount < 0 || months < 0 || downPayment < 0 || (!cash && !card && months == 0)) {
            throw new IllegalArgumentException("invalid quote");
        }
        quote.quoted = true;
        quote.amount = amount;
        quote.discount = discount;
        quote.cash = cash;
        quote.card = card;
        quote.months = months;
        quote.downPayment = months > 0 ? Math.min(downPayment, total(quote)) : 0;
    }

    /** The attorney confirms the matter the client picked them for. */
    public synchronized void confirm(int requestId) {
        Request request = matter(requestId);
        request.confirmed = true;
    }

    /** The attorney completes the matter. */
    public synchronized void complete(int requestId) {
        Request request = matter(requestId);
        request.confirmed = true;
        request.completed = true;
    }

    /** New court address and date (yyyy-MM-dd HH:mm:ss) of a request. */
    public synchronized void changeCourtInfo(int requestId, String address, String courtDate) {
        Request request = liveRequest(requestId);
        request.address = address;
        request.courtDate = courtDate(courtDate);
    }

    /** The messages user/send_notification delivered to the attorney, oldest first. */
    public synchronized List<String> getNotifications(int attorneyId) {
        Attorney attorney = attorneys.get(attorneyId);
        if (attorney == null) {
            throw new IllegalArgumentException("no attorney " + attorneyId);
        }
        return new ArrayList<>(attorney.notifications);
    }

    private Request liveRequest(int requestId) {
        Request request = requests.get(requestId);
        if (request == null || request.cancelled) {
            throw new IllegalArgumentException("no request " + requestId);
        }
        return request;
    }

    private Request matter(int requestId) {
        Request request = liveRequest(requestId);
        if (request.status != 1) {
            throw new IllegalStateException("request " + requestId + " has no attorney yet");
        }
        return request;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                sendImage(exchange, path.substring("/images/".length()));
                return;
            }
            FormBody form = FormBody.read(exchange);
            JSONObject answer;
            int status = 200;
            synchronized (this) {
                try {
                    answer = route(path, form);
                } catch (ApiError e) {
                    answer = new JSONObject();
                    answer.put("success", false);
                    answer.put("error", e.getMessage());
                    status = e.status;
                }
            }
            send(exchange, status, "application/json; charset=utf-8",
                    answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JSONObject route(String path, FormBody form) throws ApiError, JSONException {
        switch (path) {
            case "/user/register":
                return register(form);
            case "/user/login":
                return login(form);
            case "/user/logout":
                return logout(form);
            case "/user/rating":
                return rating(form);
            case "/application/types":
                return types();
            case "/user/provider_list":
                return providerList(form);
            case "/user/getproviders_new":
                return createRequest(form);
            case "/user/send_notification":
                return sendNotification(form);
            case "/user/get_request_details":
                return requestDetails(form);
            case "/user/getrequest":
                return requestStatus(form);
            case "/user/cancelrequest":
                return cancelRequest(form);
            case "/user/note":
                return note(form);
            case "/user/get_notes":
                return notes(form);
            case "/user/ongoing":
                return requestList(form, 0);
            case "/user/history":
                return requestList(form, 1);
            case "/user/get_request_before_bid":
                return requestBeforeBid(form);
            case "/user/createrequestproviders":
                return pickAttorney(form);
            case "/user/braintreekey":
                return paymentClientToken(form);
            case "/user/cards":
                return cardList(auth(form));
            case "/user/addcardtoken":
                return addCard(form);
            default:
                throw new ApiError(404, "Unknown service " + path);
        }
    }

    private void sendImage(HttpExchange exchange, String name) throws IOException {
        byte[] image;
        synchronized (this) {
            image = images.get(name);
        }
        if (image == null) {
            send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", image);
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---------------------------------------------------------------- accounts

    private JSONObject register(FormBody form) throws ApiError, JSONException {
        String name = required(form, "first_name");
        String email = required(form, "email");
        String socialId = required(form, "social_unique_id");
        String loginBy = required(form, "login_by");
        for (Client other : clients.values()) {
            if (other.email.equalsIgnoreCase(email)) {
                throw new ApiError("This email is already registered");
            }
            if (other.socialId.equals(socialId) && other.loginBy.equals(loginBy)) {
                throw new ApiError("This account is already registered");
            }
        }
        Client client = new Client();
        client.id = nextClientId++;
        client.firstName = name.trim();
        client.lastName = "";
        client.email = email.trim();
        client.phone = "";
        client.socialId = socialId;
        client.loginBy = loginBy;
        client.membershipDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        client.picture = "";
        byte[] picture = form.file("picture");
        if (picture != null && picture.length > 0) {
            String fileName = form.fileName("picture");
            String imageName = "user_" + client.id + (fileName != null && fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
            images.put(imageName, picture);
            client.picture = url + "/images/" + imageName;
        }
        client.deviceToken = form.get("device_token");
        client.deviceType = form.get("device_type");
        client.token = newToken();
        clients.put(client.id, client);
        return userJson(client);
    }

    private JSONObject login(FormBody form) throws ApiError, JSONException {
        String socialId = required(form, "social_unique_id");
        String loginBy = required(form, "login_by");
        for (Client client : clients.values()) {
            if (client.socialId.equals(socialId) && client.loginBy.equals(loginBy)) {
                client.deviceToken = form.get("device_token");
                client.deviceType = form.get("device_type");
                client.token = newToken();
                return userJson(client);
            }
        }
        throw new ApiError(NOT_REGISTERED);
    }

    private JSONObject logout(FormBody form) throws ApiError, JSONException {
        Client client = auth(form);
        client.token = null;
        return ok();
    }

    private JSONObject userJson(Client client) throws JSONException {
        JSONObject json = ok();
        json.put("id", client.id);
        json.put("token", client.token);
        json.put("first_name", client.firstName);
        json.put("last_name", client.lastName);
        json.put("email", client.email);
        json.put("phone", client.phone);
        json.put("picture", client.picture);
        json.put("login_by", client.loginBy);
        json.put("membership_date", client.membershipDate);
        return json;
    }

    private Client auth(FormBody form) throws ApiError {
        Client client = clients.get(parseInt(form.get("id")));
        String token = form.get("token");
        if (client == null || client.token == null || !client.token.equals(token)) {
            throw new ApiError("Not a valid token");
        }
        return client;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        return token.toString();
    }

    // ---------------------------------------------------------------- types and attorneys

    private JSONObject types() throws JSONException {
        JSONArray list = new JSONArray();
        for (Type type : types.values()) {
            list.put(typeJson(type));
        }
        JSONObject json = ok();
        json.put("types", list);
        return json;
    }

    private JSONObject typeJson(Type type) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", type.id);
        json.put("name", type.name);
        json.put("icon", imageUrl(type.icon));
        json.put("description", type.description);
        return json;
    }

    private JSONObject providerList(FormBody form) throws ApiError, JSONException {
        auth(form);
        double latitude = requiredDouble(form, "latitude");
        double longitude = requiredDouble(form, "longitude");
        List<Integer> typeIds = typeIds(form.get("type"));
        List<Attorney> near = near(latitude, longitude, typeIds);
        if (near.isEmpty()) {
            throw new ApiError("No attorney found near this place");
        }
        JSONObject json = ok();
        json.put("providers", attorneysJson(near, latitude, longitude));
        return json;
    }

    private JSONArray attorneysJson(List<Attorney> list, double latitude, double longitude) throws JSONException {
        JSONArray json = new JSONArray();
        for (Attorney attorney : list) {
            json.put(attorneyJson(attorney, distanceKm(latitude, longitude, attorney)));
        }
        return json;
    }

    /** Attorneys offering every given type within the search radius, nearest first. */
    private List<Attorney> near(double latitude, double longitude, List<Integer> typeIds) {
        List<Attorney> near = new ArrayList<>();
        for (Attorney attorney : attorneys.values()) {
            if (attorney.types.containsAll(typeIds)
                    && distanceKm(latitude, longitude, attorney) <= searchRadiusKm) {
                near.add(attorney);
            }
        }
        near.sort((a, b) -> Double.compare(distanceKm(latitude, longitude, a), distanceKm(latitude, longitude, b)));
        return near;
    }

    private JSONObject attorneyJson(Attorney attorney, double distance) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", attorney.id);
        json.put("name", attorney.name);
        json.put("email", attorney.email);
        json.put("phone", attorney.phone);
        json.put("picture", imageUrl(attorney.picture));
        json.put("bio", attorney.bio);
        json.put("rating", Math.round(attorney.rating * 10) / 10.0);
        json.put("num_rating", attorney.numRating);
        json.put("latitude", String.valueOf(attorney.latitude));
        json.put("longitude", String.valueOf(attorney.longitude));
        json.put("distance", Math.round(distance * 100) / 100.0);
        return json;
    }

    /** Great-circle distance in km; 0 when the place is unknown. */
    private static double distanceKm(double latitude, double longitude, Attorney attorney) {
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return 0;
        }
        double dLat = Math.toRadians(attorney.latitude - latitude);
        double dLon = Math.toRadians(attorney.longitude - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(attorney.latitude))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private String imageUrl(String name) {
        if (name == null || name.isEmpty() || name.startsWith("http")) {
            return name == null ? "" : name;
        }
        return url + "/images/" + name;
    }

    private List<Integer> typeIds(String value) throws ApiError {
        List<Integer> ids = new ArrayList<>();
        if (value != null) {
            for (String piece : value.split(",")) {
                if (piece.trim().isEmpty()) {
                    continue;
                }
                int id = parseInt(piece.trim());
                if (!types.containsKey(id)) {
                    throw new ApiError("Unknown service type " + piece.trim());
                }
                ids.add(id);
            }
        }
        if (ids.isEmpty()) {
            throw new ApiError("Select a service type");
        }
        return ids;
    }

    // ---------------------------------------------------------------- requests

    /** user/getproviders_new: a request to provider_id, or to every attorney near the place. */
    private JSONObject createRequest(FormBody form) throws ApiError, JSONException {
        Client client = auth(form);
        List<Integer> typeIds = typeIds(form.get("sub_type"));
        List<Attorney> targets = new ArrayList<>();
        double latitude;
        double longitude;
        String providerId = form.get("provider_id");
        if (providerId != null && !providerId.isEmpty()) {
            Attorney attorney = attorneys.get(parseInt(providerId));
            if (attorney == null) {
                throw new ApiError("Attorney not found");
            }
            targets.add(attorney);
            latitude = optionalDouble(form, "latitude");
            longitude = optionalDouble(form, "longitude");
        } else {
            latitude = requiredDouble(form, "latitude");
            longitude = requiredDouble(form, "longitude");
            targets.addAll(near(latitude, longitude, typeIds));
            if (targets.isEmpty()) {
                throw new ApiError("No attorney found near this place");
            }
        }

        Request request = new Request();
        request.id = nextRequestId++;
        request.clientId = client.id;
        request.typeIds = typeIds;
        request.latitude = latitude;
        request.longitude = longitude;
        request.address = form.get("address") == null ? "" : form.get("address");
        request.courtDate = courtDate(form.get("court_date"));
        request.description = form.get("description");
        request.created = new Date();
        for (Attorney attorney : targets) {
            request.quotes.put(attorney.id, new Quote(attorney.id));
        }
        requests.put(request.id, request);

        JSONObject json = ok();
        json.put("request_id", request.id);
        json.put("providers", attorneysJson(targets, latitude, longitude));
        return json;
    }

    private JSONObject sendNotification(FormBody form) throws ApiError, JSONException {
        auth(form);
        Attorney attorney = attorneys.get(parseInt(form.get("other_id")));
        if (attorney == null) {
            throw new ApiError("Attorney not found");
        }
        attorney.notifications.add(required(form, "message"));
        return ok();
    }

    /** A live request of the signed-in client, by the form's request_id. */
    private Request ownRequest(Client client, FormBody form) throws ApiError {
        Request request = requests.get(parseInt(form.get("request_id")));
        if (request == null || request.clientId != client.id || request.cancelled) {
            throw new ApiError("Request not found");
        }
        return request;
    }

    private JSONObject requestDetails(FormBody form) throws ApiError, JSONException {
        Request request = ownRequest(auth(form), form);
        Attorney attorney = attorneys.get(request.attorneyId > 0 ? request.attorneyId
                : request.quotes.keySet().iterator().next());
        JSONObject json = ok();
        json.put("request_id", request.id);
        json.put("address", request.address);
        json.put("court_date", request.courtDate);
        json.put("sub_type_name", typeName(request));
        json.put("attorney_id", attorney.id);
        json.put("attorney_name", attorney.name);
        json.put("attorney_picture", imageUrl(attorney.picture));
        json.put("attorney_rating", Math.round(attorney.rating * 10) / 10.0);
        json.put("attorney_num_rating", attorney.numRating);
        json.put("attorney_bio", attorney.bio);
        return json;
    }

    /** user/getrequest: the state the case screen polls; cancelled requests are reported too. */
    private JSONObject requestStatus(FormBody form) throws ApiError, JSONException {
        Client client = auth(form);
        Request request = requests.get(parseInt(form.get("request_id")));
        if (request == null || request.clientId != client.id) {
            throw new ApiError("Request not found");
        }
        JSONObject json = ok();
        json.put("request_id", request.id);
        json.put("status", request.status);
        json.put("provider_timeout", timeLeftToCancel(request));
        json.put("is_cancelled", request.cancelled ? 1 : 0);
        json.put("is_completed", request.completed ? 1 : 0);
        json.put("address", request.address);
        json.put("court_date", request.courtDate);
        return json;
    }

    private JSONObject cancelRequest(FormBody form) throws ApiError, JSONException {
        Request request = ownRequest(auth(form), form);
        if (request.status == 1 && (request.confirmed || timeLeftToCancel(request) == 0)) {
            throw new ApiError("This matter can no longer be cancelled");
        }
        request.cancelled = true;
        return ok();
    }

    private JSONObject requestList(FormBody form, int status) throws ApiError, JSONException {
        Client client = auth(form);
        List<Request> list = new ArrayList<>();
        for (Request request : requests.values()) {
            if (request.clientId == client.id && !request.cancelled && request.status == status) {
                list.add(request);
            }
        }
        list.sort((a, b) -> b.created.compareTo(a.created));
        JSONArray jsonList = new JSONArray();
        for (Request request : list) {
            jsonList.put(requestJson(request));
        }
        JSONObject json = ok();
        json.put("requests", jsonList);
        return json;
    }

    private JSONObject requestJson(Request request) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("request_id", request.id);
        json.put("status", request.status);
        json.put("is_completed", request.completed ? 1 : 0);
        json.put("is_rated", request.rated ? 1 : 0);
        json.put("time_left_to_cancel", timeLeftToCancel(request));
        json.put("date", localTime().format(request.created));
        json.put("court_date", request.courtDate);
        json.put("address", request.address);
        JSONArray jsonTypes = new JSONArray();
        for (int typeId : request.typeIds) {
            jsonTypes.put(typeJson(types.get(typeId)));
        }
        json.put("types", jsonTypes);
        if (request.status == 0) {
            // once somebody has quoted, the replies are the quotes; before that, the attorneys
            // the request went to
            boolean anyQuote = false;
            for (Quote quote : request.quotes.values()) {
                anyQuote |= quote.quoted;
            }
            JSONArray replies = new JSONArray();
            for (Quote quote : request.quotes.values()) {
                if (quote.quoted || !anyQuote) {
                    replies.put(replyJson(request, quote));
                }
            }
            json.put("replies", replies);
            json.put("total", money(0));
            json.put("amount", money(0));
            json.put("installment_amount", money(0));
        } else {
            JSONObject walker = walkerJson(request);
            json.put("walker", walker);
            json.put("total", walker.getString("total"));
            json.put("amount", walker.getString("amount"));
            json.put("installment_amount", walker.getString("down_payment"));
        }
        return json;
    }

    private JSONObject replyJson(Request request, Quote quote) throws JSONException {
        Attorney attorney = attorneys.get(quote.attorneyId);
        JSONObject json = attorneyJson(attorney, distanceKm(request.latitude, request.longitude, attorney));
        json.put("request_id", request.id);
        json.put("is_response", quote.quoted ? 1 : 0);
        json.put("service_cost", money(attorney.fees));
        json.put("amount", money(quote.amount));
        json.put("promo_discount", money(quote.discount));
        json.put("total", money(quote.quoted ? total(quote) : 0));
        json.put("is_cash", quote.cash ? 1 : 0);
        json.put("is_card", quote.card ? 1 : 0);
        json.put("is_inst", quote.months > 0 ? 1 : 0);
        json.put("number_of_inst", quote.months);
        json.put("installment_amount", money(quote.downPayment));
        json.put("monthly", quote.months > 0 ? 1 : 0);
        json.put("number_of_month", quote.months);
        json.put("type", typeName(request));
        json.put("court_date", request.courtDate);
        json.put("address", request.address);
        return json;
    }

    /** The picked attorney with what the client pays: all at once, or down payment and months. */
    private JSONObject walkerJson(Request request) throws JSONException {
        Attorney attorney = attorneys.get(request.attorneyId);
        Quote quote = request.quotes.get(request.attorneyId);
        boolean instalments = request.paymentMode == 2;
        JSONObject json = new JSONObject();
        json.put("id", attorney.id);
        json.put("request_id", request.id);
        json.put("name", attorney.name);
        json.put("picture", imageUrl(attorney.picture));
        json.put("phone", attorney.phone);
        json.put("bio", attorney.bio);
        json.put("rating", Math.round(attorney.rating * 10) / 10.0);
        json.put("num_rating", attorney.numRating);
        json.put("amount", money(quote.amount));
        json.put("promo_bonus", money(quote.discount));
        json.put("total", money(total(quote)));
        json.put("down_payment", money(instalments ? quote.downPayment : total(quote)));
        json.put("monthly", instalments ? 1 : 0);
        json.put("number_of_month", instalments ? quote.months : 0);
        return json;
    }

    private JSONObject requestBeforeBid(FormBody form) throws ApiError, JSONException {
        Request request = ownRequest(auth(form), form);
        if (request.status != 0) {
            throw new ApiError("The request already has an attorney");
        }
        JSONObject json = ok();
        json.put("reply", replyJson(request, request.quotes.values().iterator().next()));
        return json;
    }

    /** user/createrequestproviders: the client picks an attorney who quoted, and how to pay. */
    private JSONObject pickAttorney(FormBody form) throws ApiError, JSONException {
        Client client = auth(form);
        Request request = ownRequest(client, form);
        if (request.status != 0) {
            throw new ApiError("The request already has an attorney");
        }
        Quote quote = request.quotes.get(parseInt(form.get("provider_id")));
        if (quote == null || !quote.quoted) {
            throw new ApiError("This attorney has not quoted on the request");
        }
        int paymentMode = parseInt(form.get("payment_mode"));
        boolean accepted = (paymentMode == 0 && quote.card) || (paymentMode == 1 && quote.cash)
                || (paymentMode == 2 && quote.months > 0);
        if (!accepted) {
            throw new ApiError("This attorney does not take this payment mode");
        }
        int cardId = form.get("card_id") == null ? -1 : parseInt(form.get("card_id"));
        if (cardId != -1) {
            Card card = cards.get(cardId);
            if (card == null || card.clientId != client.id) {
                throw new ApiError("Card not found");
            }
        } else if (paymentMode != 1) {
            double due = paymentMode == 2 ? quote.downPayment : total(quote);
            String paymentToken = form.get("payment_token");
            if (due > 0.50 && (paymentToken == null || paymentToken.isEmpty())) {
                throw new ApiError("Add a card to pay");
            }
        }
        request.status = 1;
        request.attorneyId = quote.attorneyId;
        request.paymentMode = paymentMode;
        request.cardId = cardId;
        request.picked = System.currentTimeMillis();
        JSONObject json = ok();
        json.put("request_id", request.id);
        return json;
    }

    /** Seconds the client may still cancel a picked matter the attorney has not confirmed. */
    private int timeLeftToCancel(Request request) {
        if (request.status != 1 || request.confirmed || request.completed || request.cancelled) {
            return 0;
        }
        long elapsed = (System.currentTimeMillis() - request.picked) / 1000;
        return (int) Math.max(0, cancelWindowSeconds - elapsed);
    }

    private JSONObject rating(FormBody form) throws ApiError, JSONException {
        Request request = ownRequest(auth(form), form);
        if (!request.completed) {
            throw new ApiError("The matter is not completed yet");
        }
        if (request.rated) {
            throw new ApiError("The matter is already rated");
        }
        double stars = requiredDouble(form, "rating");
        if (stars < 1 || stars > 5) {
            throw new ApiError("Rating must be from 1 to 5");
        }
        Attorney attorney = attorneys.get(request.attorneyId);
        attorney.rating = (attorney.rating * attorney.numRating + stars) / (attorney.numRating + 1);
        attorney.numRating++;
        request.rated = true;
        request.comment = form.get("comment");
        return ok();
    }

    private String typeName(Request request) {
        return types.get(request.typeIds.get(0)).name;
    }

    /** Court dates as yyyy-MM-dd HH:mm:ss; none is 0000-00-00 00:00:00. */
    private static String courtDate(String value) {
        if (value == null || value.trim().isEmpty()) {
            return NO_DATE;
        }
        for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                        .format(new SimpleDateFormat(pattern, Locale.US).parse(value.trim()));
            } catch (ParseException e) {
                // next pattern
            }
        }
        return value.trim();
    }

    private static SimpleDateFormat localTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    // ---------------------------------------------------------------- notes

    private JSONObject note(FormBody form) throws ApiError, JSONException {
        Request request = ownRequest(auth(form), form);
        String subject = required(form, "subject");
        String text = required(form, "note");
        String billableDate;
        try {
            billableDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(required(form, "billable_date")));
        } catch (ParseException e) {
            throw new ApiError("Invalid billable date");
        }
        Note note;
        String noteId = form.get("note_id");
        if (noteId != null && !noteId.isEmpty()) {
            note = null;
            for (Note existing : request.notes) {
                if (existing.id == parseInt(noteId)) {
                    note = existing;
                }
            }
            if (note == null) {
                throw new ApiError("Note not found");
            }
        } else {
            note = new Note();
            note.id = nextNoteId++;
            request.notes.add(note);
        }
        note.subject = subject;
        note.text = text;
        note.billableDate = billableDate;
        note.billableAmount = form.get("billable_amount") == null ? "" : form.get("billable_amount");
        SimpleDateFormat utc = localTime();
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        note.updatedAt = utc.format(new Date());
        return noteList(request);
    }

    private JSONObject notes(FormBody form) throws ApiError, JSONException {
        return noteList(ownRequest(auth(form), form));
    }

    private JSONObject noteList(Request request) throws JSONException {
        JSONArray list = new JSONArray();
        for (Note note : request.notes) {
            JSONObject json = new JSONObject();
            json.put("id", note.id);
            json.put("subject", note.subject);
            json.put("note", note.text);
            json.put("billable_date", note.billableDate);
            json.put("billable_amount", note.billableAmount);
            json.put("updated_at", note.updatedAt);
            list.put(json);
        }
        JSONObject json = ok();
        json.put("notes", list);
        return json;
    }

    // ---------------------------------------------------------------- payments

    private JSONObject paymentClientToken(FormBody form) throws ApiError, JSONException {
        auth(form);
        JSONObject json = ok();
        json.put("client_token", "client_" + newToken());
        return json;
    }

    /** user/addcardtoken: keeps the card the payment token stands for; answers all cards. */
    private JSONObject addCard(FormBody form) throws ApiError, JSONException {
        Client client = auth(form);
        String paymentToken = required(form, "payment_token");
        StringBuilder digits = new StringBuilder();
        for (char c : paymentToken.toCharArray()) {
            if (Character.isDigit(c)) {
                digits.append(c);
            }
        }
        if (digits.length() < 4) {
            digits.append(String.format(Locale.US, "%04d", Math.abs(paymentToken.hashCode() % 10000)));
        }
        Card card = new Card();
        card.id = nextCardId++;
        card.clientId = client.id;
        card.lastFour = digits.substring(digits.length() - 4);
        switch (digits.charAt(0)) {
            case '3':
                card.type = "American Express";
                break;
            case '4':
                card.type = "Visa";
                break;
            case '5':
                card.type = "MasterCard";
                break;
            case '6':
                card.type = "Discover";
                break;
            default:
                card.type = "Card";
                break;
        }
        boolean first = true;
        for (Card other : cards.values()) {
            first &= other.clientId != client.id;
        }
        card.isDefault = first;
        cards.put(card.id, card);
        return cardList(client);
    }

    /** The client's cards, newest first. */
    private JSONObject cardList(Client client) throws JSONException {
        List<Card> own = new ArrayList<>();
        for (Card card : cards.values()) {
            if (card.clientId == client.id) {
                own.add(0, card);
            }
        }
        JSONArray list = new JSONArray();
        for (Card card : own) {
            JSONObject json = new JSONObject();
            json.put("id", card.id);
            json.put("last_four", card.lastFour);
            json.put("card_type", card.type);
            json.put("is_default", card.isDefault ? 1 : 0);
            list.put(json);
        }
        JSONObject json = ok();
        json.put("payments", list);
        return json;
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject ok() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("success", true);
        return json;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static double total(Quote quote) {
        Attorney attorney = quote.attorney;
        return Math.max(0, attorney.fees + quote.amount - quote.discount);
    }

    private static String required(FormBody form, String name) throws ApiError {
        String value = form.get(name);
        if (value == null || value.trim().isEmpty() || value.equals("null")) {
            throw new ApiError("Missing " + name);
        }
        return value;
    }

    private static double requiredDouble(FormBody form, String name) throws ApiError {
        try {
            return Double.parseDouble(required(form, name));
        } catch (NumberFormatException e) {
            throw new ApiError("Invalid " + name);
        }
    }

    private static double optionalDouble(FormBody form, String name) {
        try {
            return Double.parseDouble(form.get(name));
        } catch (NumberFormatException | NullPointerException e) {
            return Double.NaN;
        }
    }

    private static int parseInt(String value) throws ApiError {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            throw new ApiError("Invalid id " + value);
        }
    }

    private static String loadData() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json");
        if (in == null) {
            throw new IOException("/backend/data.json is not on the class path");
        }
        try {
            return new String(FormBody.readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static class ApiError extends Exception {
        final int status;

        ApiError(String message) {
            this(200, message);
        }

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // ---------------------------------------------------------------- data

    private static class Type {
        final int id;
        final String name;
        final String icon;
        final String description;

        Type(JSONObject json) throws JSONException {
            id = json.getInt("id");
            name = json.getString("name");
            icon = json.optString("icon");
            description = json.optString("description");
        }
    }

    private static class Attorney {
        final int id;
        final String name;
        final String email;
        final String phone;
        final String picture;
        final String bio;
        double rating;
        int numRating;
        final double latitude;
        final double longitude;
        final double fees;
        final List<Integer> types = new ArrayList<>();
        final List<String> notifications = new ArrayList<>();

        Attorney(JSONObject json) throws JSONException {
            id = json.getInt("id");
            name = json.getString("name");
            email = json.getString("email");
            phone = json.optString("phone");
            picture = json.optString("picture");
            bio = json.optString("bio");
            rating = json.optDouble("rating", 0);
            numRating = json.optInt("num_rating");
            latitude = json.getDouble("latitude");
            longitude = json.getDouble("longitude");
            fees = json.optDouble("fees", 0);
            JSONArray jsonTypes = json.getJSONArray("types");
            for (int i = 0; i < jsonTypes.length(); i++) {
                types.add(jsonTypes.getInt(i));
            }
        }
    }

    private static class Client {
        int id;
        String firstName;
        String lastName;
        String email;
        String phone;
        String picture;
        String socialId;
        String loginBy;
        String membershipDate;
        String deviceToken;
        String deviceType;
        String token;
    }

    private class Quote {
        final int attorneyId;
        final Attorney attorney;
        boolean quoted;
        double amount;
        double discount;
        boolean cash;
        boolean card;
        int months;
        double downPayment;

        Quote(int attorneyId) {
            this.attorneyId = attorneyId;
            this.attorney = attorneys.get(attorneyId);
        }
    }

    private static class Request {
        int id;
        int clientId;
        List<Integer> typeIds;
        double latitude;
        double longitude;
        String address;
        String courtDate;
        String description;
        Date created;
        /** 0 open, 1 attorney picked */
        int status;
        boolean cancelled;
        boolean confirmed;
        boolean completed;
        boolean rated;
        String comment;
        int attorneyId;
        int paymentMode;
        int cardId;
        long picked;
        /** one per attorney the request went to, in that order */
        final Map<Integer, Quote> quotes = new LinkedHashMap<>();
        final List<Note> notes = new ArrayList<>();
    }

    private static class Note {
        int id;
        String subject;
        String text;
        String billableDate;
        String billableAmount;
        String updatedAt;
    }

    private static class Card {
        int id;
        int clientId;
        String lastFour;
        String type;
        boolean isDefault;
    }
}

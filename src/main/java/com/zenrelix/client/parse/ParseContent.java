/*
 * Turns bodies delivered by HttpRequester into model objects and, for sign-in answers, into stored
 * preferences and a DBHelper user row. Each method parses the body anew; nothing but the context
 * is kept between calls. The list parsers share private helpers: parseTypes for "types" arrays,
 * parseReply for attorney entries and parseDriver for a request's "walker". JSON errors are caught
 * and printed, never thrown: a list then holds the entries read before the bad one, and the
 * single-object parsers return null or a blank object.
 */
package com.zenrelix.client.parse;

import android.content.Context;
import android.text.TextUtils;

import com.zenrelix.client.db.DBHelper;
import com.zenrelix.client.models.Card;
import com.zenrelix.client.models.Driver;
import com.zenrelix.client.models.GetReplies;
import com.zenrelix.client.models.GroupDialog;
import com.zenrelix.client.models.History;
import com.zenrelix.client.models.OnGoingRequestDetails;
import com.zenrelix.client.models.User;
import com.zenrelix.client.models.VehicleSubType;
import com.zenrelix.client.models.ViewNotes;
import com.zenrelix.client.utils.AndyUtils;
import com.zenrelix.client.utils.AppLog;
import com.zenrelix.client.utils.PreferenceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's JSON answers. Every answer carries "success"; a failed one carries an
 * "error" text. The list parsers empty the list they are given, fill it from the answer and
 * return it, so a caller may parse into the same list again.
 */
public class ParseContent {

    private static final String TAG = "ParseContent";

    /**
     * Used for toasts, preferences and the database.
     */
    private Context context;

    public ParseContent(Context context) {
        this.context = context;
    }

    public boolean isSuccess(String response) {
        // Null or empty counts as failure without parsing.
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            // A missing "success" key reads as false.
            return new JSONObject(response).optBoolean("success", false);
        } catch (JSONException e) {
            AppLog.Log(TAG, "Not a JSON answer: " + response);
            return false;
        }
    }

    /**
     * Like isSuccess, and a failed answer's error text is shown as a toast.
     */
    public boolean isSuccessWithMsg(String response) {
        // Returns before any toast; only failed answers are parsed again for "error".
        if (isSuccess(response)) {
            return true;
        }
        // isSuccess already failed; an empty body has no error text to show.
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            // optString gives "" for an absent key, so an answer without "error" shows no toast.
            String error = new JSONObject(response).optString("error");
            if (!TextUtils.isEmpty(error)) {
                AndyUtils.showToast(error, context);
            }
        } catch (JSONException e) {
            AppLog.Log(TAG, "No error text in: " + response);
        }
        return false;
    }

    /**
     * Like isSuccess, and a successful sign-in or registration answer has its user id, session
     * token and email stored in the preferences.
     */
    public boolean isSuccessWithStoreId(String response) {
        // Nothing is stored for a failed answer, so earlier stored values stay.
        if (!isSuccess(response)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            PreferenceHelper pHelper = new PreferenceHelper(context);
            // All three keys are required; getString also accepts a numeric id and returns it as
            // text.
            pHelper.putUserId(jsonObject.getString("id"));
            pHelper.putSessionToken(jsonObject.getString("token"));
            pHelper.putEmail(jsonObject.getString("email"));
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the user of a sign-in or registration answer and stores it as the signed-in user.
     */
    public User parseUserAndStoreToDb(String response) {
        // null only when the body is not JSON. When "id" is missing the exception comes after the
        // User is created, so a blank User is returned and nothing is stored.
        User user = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            user = new User();
            user.setId(jsonObject.getInt("id"));
            user.setFname(jsonObject.optString("first_name"));
            user.setLname(jsonObject.optString("last_name"));
            user.setEmail(jsonObject.optString("email"));
            user.setContact(jsonObject.optString("phone"));
            user.setPicture(jsonObject.optString("picture"));
            user.setMembershipDate(jsonObject.optString("membership_date"));
            // Reached only after every field is set.
            new DBHelper(context).createUser(user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Reads the answer's top-level "types" array through the private overload; a missing array
     * leaves the list empty.
     */
    public ArrayList<VehicleSubType> parseTypes(String response, ArrayList<VehicleSubType> list) {
        list.clear();
        try {
            // A body that is not JSON leaves the list empty.
            list.addAll(parseTypes(new JSONObject(response)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Attorneys of a search, or those a new request went to.
     */
    public ArrayList<GetReplies> parseProviderDetails(String response, ArrayList<GetReplies> list) {
        list.clear();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getJSONArray fails when "providers" is absent, leaving the list empty.
            JSONArray jsonArray = jsonObject.getJSONArray("providers");
            for (int i = 0; i < jsonArray.length(); i++) {
                GetReplies getReplies = parseReply(jsonArray.getJSONObject(i));
                // A top-level "request_id" replaces the one parseReply read, so every provider
                // carries the new request's id; without it each keeps its own, 0 when absent.
                if (jsonObject.has("request_id")) {
                    getReplies.setRequest_id(jsonObject.getInt("request_id"));
                }
                list.add(getReplies);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Notes of a matter. The server's billable date (yyyy-MM-dd) becomes MM/dd/yyyy, the form the
     * notes list groups by and the edit dialog splits.
     */
    public ArrayList<ViewNotes> parseViewNotes(String response, ArrayList<ViewNotes> list) {
        list.clear();
        // Fresh formatters per call, since SimpleDateFormat keeps state while parsing; both use
        // the default time zone, so parse and format see the same day.
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat listFormat = new SimpleDateFormat("MM/dd/yyyy");
        try {
            JSONArray jsonArray = new JSONObject(response).getJSONArray("notes");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonNote = jsonArray.getJSONObject(i);
                ViewNotes viewNotes = new ViewNotes();
                // Each note needs an integer "id"; one without it ends the parse and keeps the
                // notes before it.
                viewNotes.setNoteId(jsonNote.getInt("id"));
                viewNotes.setSubject(jsonNote.optString("subject"));
                viewNotes.setNote(jsonNote.optString("note"));
                viewNotes.setBillableAmount(jsonNote.optString("billable_amount"));
                viewNotes.setUpdatedAt(jsonNote.optString("updated_at"));
                // parse reads only the leading date, so text after it, such as a time, is ignored
                // and the value still converts to MM/dd/yyyy.
                String billableDate = jsonNote.optString("billable_date");
                try {
                    billableDate = listFormat.format(serverFormat.parse(billableDate));
                } catch (ParseException e) {
                    AppLog.Log(TAG, "Billable date kept as sent: " + billableDate);
                }
                viewNotes.setBillableDate(billableDate);
                list.add(viewNotes);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Open requests, each with its replies and types.
     */
    public ArrayList<OnGoingRequestDetails> parseOnGoingRequest(String response,
                                                               ArrayList<OnGoingRequestDetails> list) {
        list.clear();
        try {
            JSONArray jsonArray = new JSONObject(response).getJSONArray("requests");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonRequest = jsonArray.getJSONObject(i);
                OnGoingRequestDetails details = new OnGoingRequestDetails();
                // request_id is required: an entry without it ends the parse, and the list keeps
                // only the requests before it.
                details.setRequestId(jsonRequest.getInt("request_id"));
                details.setStatus(jsonRequest.optInt("status"));
                details.setIsCompleted(jsonRequest.optInt("is_completed"));
                // Absent integers read as 0 via optInt.
                details.setTimeLeftToCancel(jsonRequest.optInt("time_left_to_cancel"));
                details.setDate(jsonRequest.optString("date"));
                details.setCourtDate(jsonRequest.optString("court_date"));
                details.setCourtAddress(jsonRequest.optString("address"));
                details.setTotal(jsonRequest.optString("total"));
                // Absent or non-numeric amounts read as 0.
                details.setAmount(jsonRequest.optDouble("amount", 0));
                details.setInstallmentAmount(jsonRequest.optDouble("installment_amount", 0));

                ArrayList<VehicleSubType> subTypes = parseTypes(jsonRequest);
                details.setSubTypesList(subTypes);
                // The first type's id, name and icon fill the single-type fields; with no types
                // they keep the model's defaults.
                if (subTypes.size() > 0) {
                    details.setSubTypeId(subTypes.get(0).getId());
                    details.setSubTypeName(subTypes.get(0).getSubtypeName());
                    details.setSubTypeImage(subTypes.get(0).getIcon());
                }

                JSONArray jsonReplies = jsonRequest.optJSONArray("replies");
                // An absent or empty "replies" array leaves the reply list at the model's default.
                if (jsonReplies != null && jsonReplies.length() > 0) {
                    ArrayList<GetReplies> replies = new ArrayList<GetReplies>();
                    for (int j = 0; j < jsonReplies.length(); j++) {
                        replies.add(parseReply(jsonReplies.getJSONObject(j)));
                    }
                    details.setListGetReplies(replies);
                }

                JSONObject jsonWalker = jsonRequest.optJSONObject("walker");
                // Only a request with a "walker" object has a confirmed attorney; its rating count
                // also becomes the request's star total.
                if (jsonWalker != null) {
                    Driver driver = parseDriver(jsonWalker);
                    details.setConfirmedWalker(driver);
                    details.setTotalNumStar(driver.getNumRating());
                }
                list.add(details);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Matters with a confirmed attorney.
     */
    public ArrayList<History> parseHistory(String response, ArrayList<History> list) {
        list.clear();
        try {
            // Reads the same "requests" key as parseOnGoingRequest but keeps fewer fields, plus
            // the rating flag.
            JSONArray jsonArray = new JSONObject(response).getJSONArray("requests");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonRequest = jsonArray.getJSONObject(i);
                History history = new History();
                history.setId(jsonRequest.getInt("request_id"));
                history.setDate(jsonRequest.optString("date"));
                // Total stays text, as the server sends it.
                history.setTotal(jsonRequest.optString("total"));
                history.setIs_completed(jsonRequest.optInt("is_completed"));
                history.setIs_rated(jsonRequest.optInt("is_rated"));
                history.setCourtDate(jsonRequest.optString("court_date"));
                history.setCourtAddress(jsonRequest.optString("address"));

                ArrayList<VehicleSubType> subTypes = parseTypes(jsonRequest);
                history.setSubTypesList(subTypes);
                // The first type's name labels the entry.
                if (subTypes.size() > 0) {
                    history.setType_name(subTypes.get(0).getSubtypeName());
                }

                JSONObject jsonWalker = jsonRequest.optJSONObject("walker");
                if (jsonWalker != null) {
                    Driver driver = parseDriver(jsonWalker);
                    history.setConfirmedWalker(driver);
                    // The confirmed attorney's rating count also becomes the entry's rating
                    // number.
                    history.setNumRating(driver.getNumRating());
                }
                list.add(history);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public ArrayList<GroupDialog> parseGroupDialog(String response, ArrayList<GroupDialog> list) {
        list.clear();
        try {
            // Every chat key is read with an opt method, so missing keys give 0 or "" and no entry
            // ends the parse for lack of a key.
            JSONArray jsonArray = new JSONObject(response).getJSONArray("chats");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonChat = jsonArray.getJSONObject(i);
                GroupDialog groupDialog = new GroupDialog();
                // group_id is kept as text, the chat id as an integer.
                groupDialog.setGroup_id(jsonChat.optString("group_id"));
                groupDialog.setChat_id(jsonChat.optInt("chat_id"));
                groupDialog.setSub_type_id(jsonChat.optInt("sub_type_id"));
                groupDialog.setName(jsonChat.optString("name"));
                groupDialog.setAddress(jsonChat.optString("address"));
                groupDialog.setChat_date_time(jsonChat.optString("chat_date_time"));
                groupDialog.setCourt_date(jsonChat.optString("court_date"));
                groupDialog.setSub_type_name(jsonChat.optString("sub_type_name"));
                groupDialog.setWalker_picture(jsonChat.optString("walker_picture"));
                groupDialog.setWalker_id(jsonChat.optInt("walker_id"));
                // Coordinates default to 0,0 when absent.
                groupDialog.setLatitude(jsonChat.optDouble("latitude", 0));
                groupDialog.setLongitude(jsonChat.optDouble("longitude", 0));
                list.add(groupDialog);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The attorney a request that nobody has quoted on yet went to, with the request's details.
     */
    public GetReplies pareseRequestBeforeBid(String response) {
        // Starts as a blank GetReplies, so callers never receive null even when the body or its
        // "reply" object can't be read.
        GetReplies getReplies = new GetReplies();
        try {
            // parseReply's quote fields apply here, since the reply carries the request's details.
            getReplies = parseReply(new JSONObject(response).getJSONObject("reply"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getReplies;
    }

    public ArrayList<Card> parseCards(String response, ArrayList<Card> list) {
        list.clear();
        try {
            JSONArray jsonArray = new JSONObject(response).getJSONArray("payments");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonCard = jsonArray.getJSONObject(i);
                Card card = new Card();
                // Only "id" is required; a card without it ends the parse.
                card.setId(jsonCard.getInt("id"));
                // Both kept as the text the server sends.
                card.setLastFour(jsonCard.optString("last_four"));
                card.setCardType(jsonCard.optString("card_type"));
                list.add(card);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The payment client token of the answer, or "" when there is none.
     */
    public String getBraintreeToken(String response) {
        try {
            // optString also turns a non-string token, such as a number, into text.
            return new JSONObject(response).optString("client_token");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    private VehicleSubType parseType(JSONObject jsonType) throws JSONException {
        VehicleSubType type = new VehicleSubType();
        // Only "id" is required; a type without it throws out of parseTypes and ends the enclosing
        // parse.
        type.setId(jsonType.getInt("id"));
        type.setSubtypeName(jsonType.optString("name"));
        type.setIcon(jsonType.optString("icon"));
        type.setDescription(jsonType.optString("description"));
        return type;
    }

    /**
     * Used for the top-level answer and for each request entry alike.
     */
    private ArrayList<VehicleSubType> parseTypes(JSONObject jsonRequest) throws JSONException {
        ArrayList<VehicleSubType> subTypes = new ArrayList<VehicleSubType>();
        // A missing "types" array gives an empty list, never null.
        JSONArray jsonTypes = jsonRequest.optJSONArray("types");
        if (jsonTypes != null) {
            for (int i = 0; i < jsonTypes.length(); i++) {
                subTypes.add(parseType(jsonTypes.getJSONObject(i)));
            }
        }
        return subTypes;
    }

    /**
     * An attorney entry; the quote keys are present on replies to a request.
     */
    private GetReplies parseReply(JSONObject jsonReply) throws JSONException {
        GetReplies getReplies = new GetReplies();
        // An entry without an integer "id" throws and ends the enclosing parse; every other key
        // falls back to 0 or "".
        getReplies.setAttorneyId(jsonReply.getInt("id"));
        getReplies.setAttorneyName(jsonReply.optString("name"));
        getReplies.setAttorneyImage(jsonReply.optString("picture"));
        getReplies.setEmail(jsonReply.optString("email"));
        getReplies.setNumber(jsonReply.optString("phone"));
        getReplies.setBio(jsonReply.optString("bio"));
        // Average rating as a number, 0 when absent; num_rating is the count.
        getReplies.setRating(jsonReply.optDouble("rating", 0));
        getReplies.setTotalRating(jsonReply.optInt("num_rating"));
        // Coordinates stay text while distance is a number, 0 when absent.
        getReplies.setAttorneyLatitude(jsonReply.optString("latitude"));
        getReplies.setAttorneyLongitude(jsonReply.optString("longitude"));
        getReplies.setAttorneyDistance(jsonReply.optDouble("distance", 0));

        // Quote fields; entries without these keys leave them at 0 or "".
        getReplies.setRequest_id(jsonReply.optInt("request_id"));
        getReplies.setIs_response(jsonReply.optInt("is_response"));
        getReplies.setServiceCost(jsonReply.optString("service_cost"));
        getReplies.setAmount(jsonReply.optDouble("amount", 0));
        getReplies.setPromotionalDiscount(jsonReply.optString("promo_discount"));
        getReplies.setTotal(jsonReply.optString("total"));
        // Payment option values are kept as integers, 0 when absent.
        getReplies.setIsCash(jsonReply.optInt("is_cash"));
        getReplies.setIsCard(jsonReply.optInt("is_card"));
        getReplies.setIsInst(jsonReply.optInt("is_inst"));
        getReplies.setNumberOfInst(jsonReply.optInt("number_of_inst"));
        getReplies.setInstallmentAmount(jsonReply.optDouble("installment_amount", 0));
        getReplies.setMonthly(jsonReply.optInt("monthly"));
        getReplies.setNumber_of_month(jsonReply.optInt("number_of_month"));
        getReplies.setType(jsonReply.optString("type"));
        getReplies.setCourt_date(jsonReply.optString("court_date"));
        // The court address comes from "address", as in the request and chat parsers.
        getReplies.setCourt_address(jsonReply.optString("address"));
        return getReplies;
    }

    private Driver parseDriver(JSONObject jsonWalker) throws JSONException {
        Driver driver = new Driver();
        // Only "id" is required; the JSON "name" fills the first name.
        driver.setDriverId(jsonWalker.getInt("id"));
        driver.setRequestId(jsonWalker.optInt("request_id"));
        driver.setFirstName(jsonWalker.optString("name"));
        driver.setPicture(jsonWalker.optString("picture"));
        driver.setPhone(jsonWalker.optString("phone"));
        driver.setBio(jsonWalker.optString("bio"));
        driver.setRating(jsonWalker.optDouble("rating", 0));
        driver.setNumRating(jsonWalker.optInt("num_rating"));
        // Money values of the confirmed attorney stay strings here, unlike the numeric amounts in
        // parseReply.
        driver.setAmount(jsonWalker.optString("amount"));
        driver.setPromo_bonus(jsonWalker.optString("promo_bonus"));
        driver.setTotal(jsonWalker.optString("total"));
        driver.setDownPayment(jsonWalker.optString("down_payment"));
        driver.setMonthly(jsonWalker.optInt("monthly"));
        driver.setNumber_of_month(jsonWalker.optInt("number_of_month"));
        return driver;
    }
}

/*
 * Typed getters and setters over one private SharedPreferences file, with each key held in a
 * constant below. String writes go through putString, which uses apply, so a value read back on
 * the same instance is there at once while the disk write happens later. The two bulk methods
 * differ in scope: clearRequestData drops only the six request keys, while Logout wipes the file
 * but puts back the device token and the server address. Getters return null when a key was never
 * written, or -1 and 0 for the int keys.
 */
package com.zenrelix.client.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's stored settings: the signed-in user, the device token, the access
 * code, the request details kept while a guest signs in, and the server address.
 */
public class PreferenceHelper {

    /**
     * Name of the preferences file; changing it leaves every stored value behind in the old file.
     */
    private static final String PREF_NAME = "zenrelix_client";

    private static final String USER_ID = "user_id";
    private static final String SESSION_TOKEN = "session_token";
    private static final String EMAIL = "email";
    private static final String DEVICE_TOKEN = "device_token";
    private static final String ACCESS_CODE = "access_code";
    private static final String NEW_DIALOG_NAME = "new_dialog_name";
    private static final String DEFAULT_CARD = "default_card";
    private static final String COURT_ADDRESS = "court_address";
    private static final String COURT_DATE = "court_date";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String SELECTED_MAIN_TYPE = "selected_main_type";
    private static final String SELECTED_SUBTYPE_IDS = "selected_subtype_ids";
    private static final String SERVER_URL = "server_url";

    private SharedPreferences app_prefs;

    public PreferenceHelper(Context context) {
        app_prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void putString(String key, String value) {
        // A fresh editor per write, so each value is applied on its own; apply updates the
        // in-memory map before the call returns.
        app_prefs.edit().putString(key, value).apply();
    }

    public void putUserId(String userId) {
        putString(USER_ID, userId);
    }

    /**
     * Null until a user id has been stored, and again after Logout.
     */
    public String getUserId() {
        return app_prefs.getString(USER_ID, null);
    }

    public void putSessionToken(String sessionToken) {
        putString(SESSION_TOKEN, sessionToken);
    }

    public String getSessionToken() {
        return app_prefs.getString(SESSION_TOKEN, null);
    }

    public void putEmail(String email) {
        putString(EMAIL, email);
    }

    public String getEmail() {
        return app_prefs.getString(EMAIL, null);
    }

    public void putDeviceToken(String deviceToken) {
        putString(DEVICE_TOKEN, deviceToken);
    }

    public String getDeviceToken() {
        return app_prefs.getString(DEVICE_TOKEN, null);
    }

    public void putAccessCode(String accessCode) {
        putString(ACCESS_CODE, accessCode);
    }

    /**
     * Returns null until the user has created a code.
     */
    public String getAccessCode() {
        return app_prefs.getString(ACCESS_CODE, null);
    }

    public void putNewDialogName(String dialogName) {
        putString(NEW_DIALOG_NAME, dialogName);
    }

    /**
     * Reads the key written by putNewDialogName.
     */
    public String getNewDailogName() {
        return app_prefs.getString(NEW_DIALOG_NAME, null);
    }

    /**
     * Id of the card marked as default, -1 when there is none.
     */
    public int getDefaultCard() {
        return app_prefs.getInt(DEFAULT_CARD, -1);
    }

    public void putCourtAddrs(String courtAddress) {
        putString(COURT_ADDRESS, courtAddress);
    }

    public String getCourtAddrs() {
        return app_prefs.getString(COURT_ADDRESS, null);
    }

    public void putCourtDate(String courtDate) {
        putString(COURT_DATE, courtDate);
    }

    public String getCourtDate() {
        return app_prefs.getString(COURT_DATE, null);
    }

    public void putLatitude(String latitude) {
        putString(LATITUDE, latitude);
    }

    public String getLatitude() {
        return app_prefs.getString(LATITUDE, null);
    }

    public void putLongitude(String longitude) {
        putString(LONGITUDE, longitude);
    }

    public String getLongitude() {
        return app_prefs.getString(LONGITUDE, null);
    }

    /**
     * Stored as an int, so this key must only be read with getInt; getString on it would throw
     * ClassCastException.
     */
    public void putSelectedMainType(int position) {
        app_prefs.edit().putInt(SELECTED_MAIN_TYPE, position).apply();
    }

    public int getSelectedMainType() {
        // 0, the first position, when nothing is stored.
        return app_prefs.getInt(SELECTED_MAIN_TYPE, 0);
    }

    public void putSelectedSubtypeIds(String subtypeIds) {
        putString(SELECTED_SUBTYPE_IDS, subtypeIds);
    }

    /**
     * Address of the server that replaces scheme, host and port of every request, for example
     * "http://127.0.0.1:8080"; null when requests go to their own addresses.
     */
    public void putServerUrl(String serverUrl) {
        putString(SERVER_URL, serverUrl);
    }

    public String getServerUrl() {
        return app_prefs.getString(SERVER_URL, null);
    }

    /**
     * Forgets the request details stored while a guest signed in.
     */
    public void clearRequestData() {
        // All six removals go through one editor and one apply; the user, the tokens, the access
        // code and the server address are left as they are.
        app_prefs.edit().remove(COURT_ADDRESS).remove(COURT_DATE).remove(LATITUDE)
                .remove(LONGITUDE).remove(SELECTED_MAIN_TYPE).remove(SELECTED_SUBTYPE_IDS)
                .apply();
    }

    /**
     * Forgets everything of the signed-in user; the device token and the server address stay.
     */
    public void Logout() {
        // Both values are read before the clear, which would otherwise drop them.
        String deviceToken = getDeviceToken();
        String serverUrl = getServerUrl();
        // Editor.clear is applied before the puts of the same editor whatever the call order, so
        // the two restored keys survive; a null value removes its key, leaving it absent as it was
        // before.
        app_prefs.edit().clear().putString(DEVICE_TOKEN, deviceToken)
                .putString(SERVER_URL, serverUrl).apply();
    }
}

/*
 * Receives Google Cloud Messaging events for the app. On registration it saves the device token
 * and broadcasts it with RESULT_OK. Incoming pushes carrying a "team" JSON payload are sorted by
 * its unique_id into app-wide broadcasts, and each handled push also posts a notification. Pushes
 * without that payload, and deleted-message events, only post a notification. Every notification
 * opens MattersActivity and reuses notification id 0.
 */
package com.zenrelix.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.zenrelix.client.utils.AppLog;
import com.zenrelix.client.utils.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * The sender id passed to the base service selects which GCM sender's messages are accepted.
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {

		CommonUtilities.displayMessage(context, "Device Registerd");
		PreferenceHelper pHelper = new PreferenceHelper(context);
		// Stores the registration id as the device token for later requests.
		pHelper.putDeviceToken(registrationId);
		AppLog.Log("CaseBell", registrationId);
		// Tells any registered receiver that registration succeeded, passing the id.
		publishResults(registrationId, Activity.RESULT_OK);

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		CommonUtilities.displayMessage(context, "Device Unregistered");
		if (GCMRegistrar.isRegisteredOnServer(context)) {
		}

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle gcmResponse = intent.getExtras();
		AppLog.Log("CaseBell", "GCM Push Response : " + gcmResponse);
		// The "message" text is used as the notification body in every branch.
		String message = gcmResponse.getString("message");

		// "team" holds a JSON string whose unique_id chooses the broadcast.
		if (gcmResponse.containsKey("team")) {
			Intent i;
			String team = intent.getExtras().getString("team");
			Log.d("team", "****************" + team);
			try {
				JSONObject jsonObject = new JSONObject(team);

				// unique_id 2 sends "cancel_request", 5 sends "quote_submit", 6 sends
				// "court_info", 10 only notifies, and any other value sends "complete_matter".
				if (jsonObject.getInt("unique_id") == 2) {
					i = new Intent("cancel_request");
					i.putExtra("request_id", jsonObject.getInt("request_id"));
					context.sendBroadcast(i);
					generateNotificationNew(context, message);
				} else if (jsonObject.getInt("unique_id") == 5) {
					i = new Intent("quote_submit");
					context.sendBroadcast(i);
					generateNotificationNew(context, message);
				} 
				
				else if (jsonObject.getInt("unique_id") == 6) {
					 // Also passes on the request id, address and court date from the payload.
					 i = new Intent("court_info");
					 i.putExtra("request_id", jsonObject.getInt("request_id"));
					 i.putExtra("address", jsonObject.getString("address"));
					 i.putExtra("court_date", jsonObject.getString("court_date"));
					context.sendBroadcast(i);
					generateNotificationNew(context, message);
				} else if (jsonObject.getInt("unique_id") == 10) {
					generateNotificationNew(context, message);
				} else {
					AppLog.Log("GCM Complete", "GCM CompleteMatter push :  ");
					i = new Intent("complete_matter");
		            // A payload lacking request_id throws here, so no broadcast or notification
		            // follows.
		            i.putExtra("request_id", jsonObject.getInt("request_id"));
		            context.sendBroadcast(i);
		            generateNotificationNew(context, message);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			generateNotificationNew(context, message);
		}

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		// total is the count of messages the server dropped, e.g. "message deleted 3".
		String message = "message deleted " + total;
		CommonUtilities.displayMessage(context, message);
		// notifies user
		generateNotificationNew(context, message);

	}

	@Override
	public void onError(Context context, String errorId) {
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {

		return super.onRecoverableError(context, errorId);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void generateNotificationNew(Context context, String message) {

		Notification.Builder builder = new Notification.Builder(this);

		// Uses the device's default sound, vibration and lights.
		builder.setDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

		// BigTextStyle shows the full message when the notification is expanded, while the content
		// text gives the collapsed line.
		builder.setStyle(
				new Notification.BigTextStyle(builder).bigText(message)
						.setBigContentTitle(context.getString(R.string.app_name)))
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setSmallIcon(R.drawable.ic_launcher);
		
		// The notification is removed once tapped.
		builder.setAutoCancel(true);
		Intent notificationIntent = new Intent(context, MattersActivity.class);
		notificationIntent.putExtra("fromNotification", "notification");
		// CLEAR_TOP with SINGLE_TOP brings an existing MattersActivity forward instead of stacking
		// a new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with request code
		// 0.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Id 0 is fixed, so each notification replaces the one before it.
		nm.notify(0, builder.build());

	}

	private void publishResults(String regid, int result) {
		// Action name that registration listeners must filter on to receive the result and id.
		Intent intent = new Intent("com.uberorg.REGISTER_GCM");
		intent.putExtra("result", result);
		intent.putExtra("regid", regid);
		sendBroadcast(intent);
	}
}

/*
 * Loads the list of service types from a web endpoint into a searchable list, and walks the user
 * from a chosen type to a request sent to attorneys. Tapping a type opens a court dialog that
 * collects an address (geocoded to coordinates on a worker thread) and a date and time. The
 * place-request path fetches attorneys (code 26), shows a sortable list and a detail dialog, and
 * from there either sends a quote to one attorney (code 55) or opens a Firebase chat. The
 * on-demand path asks for a description and fetches attorneys (code 42). It then signs in to
 * Firebase, writes a chat group for each attorney and posts a notification for each (code 53). All
 * paths share the selection flags in listType and the fields curretLatLng, courtDate, courtAdd,
 * request_time and listDriver. A user who is not logged in has these saved to preferences, and
 * they are restored after the types reload.
 */
package com.zenrelix.client.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.database.DatabaseReference;
import com.zenrelix.client.FireBaseChatActivity;
import com.zenrelix.client.MainActivity;
import com.zenrelix.client.MainDrawerActivity;
import com.zenrelix.client.R;
import com.zenrelix.client.adapter.AttorneyListAdapter;
import com.zenrelix.client.adapter.PlacesAutoCompleteAdapter;
import com.zenrelix.client.adapter.VehicleSubTypeAdapter;
import com.zenrelix.client.component.TextViewAvenirMedium;
import com.zenrelix.client.db.DBHelper;
import com.zenrelix.client.models.DialogDetail;
import com.zenrelix.client.models.GetReplies;
import com.zenrelix.client.models.RequestData;
import com.zenrelix.client.models.User;
import com.zenrelix.client.models.VehicleSubType;
import com.zenrelix.client.parse.DeleteClickListener;
import com.zenrelix.client.parse.HttpRequester;
import com.zenrelix.client.utils.AndyUtils;
import com.zenrelix.client.utils.AppLog;
import com.zenrelix.client.utils.Const;
import com.zenrelix.client.utils.PreferenceHelper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the item-click listener of the main type list and as the DeleteClickListener whose
 * onDeleteBtnClick edits selectedSubTypesList; clicks from every dialog it builds are routed to
 * the single onClick switch.
 */
public class ServiceFragment extends BaseFragment implements OnItemClickListener, DeleteClickListener {

	/**
	 * Request code handed to FireBaseChatActivity.startForResult when a chat with one attorney is
	 * opened.
	 */
	private static final int REQUEST_MARK_READ = 165;

	private static final int TIME_PICKER_INTERVAL = 30;

	private EditText etSearchType, etSearchService;

	private AutoCompleteTextView etCourtAddress;

	private ListView lvServices;

	/**
	 * Main types parsed from the code 16 response; the one entry whose selected flag is set is the
	 * chosen service, and getSelectedSubTypeIds reads the flags to build the type parameter of
	 * every request.
	 */
	private ArrayList<VehicleSubType> listType;

	private VehicleSubTypeAdapter typeAdapter;

	private Dialog courtInfoDialog;

	private VehicleSubTypeAdapter subTypeAdapter;

	private Dialog subTypeDialog;

	private PlacesAutoCompleteAdapter placeAdapter;

	private TextView tvCourtDate;

	private DatePicker dateCourt;

	private TimePicker timeCourt;

	/**
	 * courtDate holds either the picker form, with unpadded fields and ":00" seconds, or
	 * "yyyy-MM-dd HH:mm:ss" when a request button defaults it to now; courtAdd is the trimmed
	 * address captured when a request button is pressed.
	 */
	private String courtDate, courtAdd;

	/**
	 * Tells the shared button of the date dialog whether it is in the date phase (true) or the
	 * time phase (false).
	 */
	private boolean isDateSelected = false;

	private Dialog dateDialog;

	private Button btnSetDate;

	/**
	 * Stays null until a suggested address has been geocoded or saved coordinates are restored;
	 * isValidate refuses to continue while it is null, so the request builders can read it
	 * directly.
	 */
	private LatLng curretLatLng;

	private Button btnSubmitDescription;

	private Dialog dialogDescription;

	private EditText etDescription;

	private PreferenceHelper preferenceHelper;

	/**
	 * Attorneys parsed from the responses to codes 26, 42 and 55; each of those responses clears
	 * and refills the same list object, which the attorney list dialog and its adapter also hold.
	 */
	private ArrayList<GetReplies> listDriver;

	private ImageView ivAttorneyImage, ivMainType;

	private VehicleSubTypeAdapter selectedSubTypeAdapter;

	private Button btnNextSubtype;

	private ArrayList<VehicleSubType> selectedSubTypesList;

	private TextView tvSubServiceTitle, tvMainType;

	private ListView lvSelectedSubTypes, lvSubTypes;

	private int subtypeId, selectedHour, selectedMinute;

	private ImageOptions imageOptions;

	private AQuery aQuery;

	private Dialog attorneyDetailDialog;

	private AttorneyListAdapter attorneyListAdapter;

	private String attorney_picture;

	private Dialog attorneysListDialog;

	/**
	 * Set by fireBasegetuser and pickMeUp; fireBaseCreateDilog picks the attorney whose id equals
	 * it out of listDriver.
	 */
	private int selectedAttorneyId;

	/**
	 * True after btnOnDemand and false after btnPlaceRequest; the description submit button acts
	 * only when it is true, and pickMeUp sends the description only in that case.
	 */
	private boolean isOnDemandClick;

	private String selectedDate = "";

	private String selectedTime = "";

	private Dialog loginDialog;

	/**
	 * Timestamp taken when a request button is pressed; it becomes the chat's created_at value and
	 * is part of every chat group name for that request.
	 */
	private String request_time;

	private String attorney_name;

	private String dialogName;

	private boolean found;

	private int respondRequestTime;

	/**
	 * Index into listType itself rather than into the filtered adapter; it is saved to preferences
	 * so the same type can be reselected after login.
	 */
	private int selectedTypePosition;

	public static ServiceFragment newInstance() {
		// Creates the fragment without arguments; all of its state is built in onCreate and
		// onCreateView.
		return new ServiceFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Image options shared by the court dialog icon loads; showAttornyDetailDialog later
		// replaces both aQuery and imageOptions, after which the fallback image is default_user
		// instead of the launcher icon.
		preferenceHelper = new PreferenceHelper(activity);
		aQuery = new AQuery(activity);
		imageOptions = new ImageOptions();
		imageOptions.fileCache = true;
		imageOptions.memCache = true;
		imageOptions.fallback = R.drawable.ic_launcher;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/* Set Title */
		activity.setTitle(getString(R.string.text_services));
		activity.tvTitle.setVisibility(View.VISIBLE);
		activity.btnNotification.setVisibility(View.GONE);

		/* Find Views */
		View view = inflater.inflate(R.layout.fragment_service, container, false);
		lvServices = (ListView) view.findViewById(R.id.lvServices);

		/* Main Types from Webservices */
		listType = new ArrayList<VehicleSubType>();

		/* Main Type list. */
		typeAdapter = new VehicleSubTypeAdapter(activity, listType, false, null);
		// The adapter wraps listType directly, so clearing and refilling that list followed by
		// notifyDataSetChanged is enough to refresh the rows.
		lvServices.setAdapter(typeAdapter);

		// Row taps go to onItemClick below, which turns the adapter position back into a listType
		// index.
		lvServices.setOnItemClickListener(this);

		etSearchService = (EditText) view.findViewById(R.id.etSearchService);
		etSearchService.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				System.out.println("Text [" + s + "]");
				// Filters the type list on every keystroke; clearing the field with
				// btnClearService fires this again with an empty string, which brings back the
				// full list.
				typeAdapter.getFilter().filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		/* Click listener for the clear search button */
		view.findViewById(R.id.btnClearService).setOnClickListener(this);
		// Starts the type download on each view creation; the result arrives asynchronously in
		// onTaskCompleted under code 16.
		getVehicalTypes();
		// Created before any attorney response can arrive, because every such response clears this
		// list before parsing into it.
		listDriver = new ArrayList<GetReplies>();
		return view;

	}

	/**
	 * get all main types from webservice.
	 */
	private void getVehicalTypes() {
		// Without a network only a toast is shown and the type list stays empty.
		if (!AndyUtils.isNetworkAvailable(activity)) {
			AndyUtils.showToast(getResources().getString(R.string.no_internet), activity);
		} else {
			// This progress dialog stays up until code 16 is handled, where it is removed directly
			// or by resetRequestDetails at the end of the restore.
			AndyUtils.showCustomProgressDialog(activity, getResources().getString(R.string.msg_getting_services), false, null);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("url", "https://app.courtlink.example/application/types");
			AppLog.Log("CourtLink", "url");
			new HttpRequester(activity, params, 16, true, this);
		}

	}

	/**
	 * Receives every HttpRequester result for this fragment and dispatches on the service code
	 * that the request method passed in.
	 */
	@Override
	public void onTaskCompleted(String response, int serviceCode) {
		super.onTaskCompleted(response, serviceCode);
		switch (serviceCode) {
		case 16:
			/* Get vehicle(main) types. */
			Log.d("GET_VEHICAL_TYPES", "****************" + response);
			if (activity.pContent.isSuccess(response)) {
				// Clearing before parsing keeps a repeated load from duplicating rows.
				listType.clear();
				activity.pContent.parseTypes(response, listType);
				typeAdapter.notifyDataSetChanged();
			}
			// Restores a request saved before login only when types are available, because
			// resetRequestDetails indexes listType with the saved position; otherwise the progress
			// dialog is simply removed.
			if (Const.IS_NAVIGATE_FROM_REQUEST && !listType.isEmpty()) {
				resetRequestDetails();
			} else {
				AndyUtils.removeCustomProgressDialog();
			}
			break;

		case 42:
			/* On-demand request: message every returned attorney. */
			AndyUtils.removeCustomProgressDialog();
			AppLog.Log("Service Fragment", "getproviders_new response : " + response);
			if (activity.pContent.isSuccess(response)) {
				listDriver.clear();
				activity.pContent.parseProviderDetails(response, listDriver);

				// With no Firebase user it signs in with the stored email and a password from
				// resources; if sign-in fails it creates an account with the same credentials, and
				// if that also fails it only logs a warning and no messages are sent.
				if (MainDrawerActivity.mFirebaseUser == null) {
					MainDrawerActivity.mFirebaseAuth.signInWithEmailAndPassword(preferenceHelper.getEmail(), getString(R.string.firebase_password)).addOnCompleteListener(
							activity, new OnCompleteListener<AuthResult>() {
								@Override
								public void onComplete(@NonNull Task<AuthResult> task) {
									if (!task.isSuccessful()) {
										MainDrawerActivity.mFirebaseAuth
												.createUserWithEmailAndPassword(preferenceHelper.getEmail(), getString(R.string.firebase_password))
												.addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
													@Override
													public void onComplete(@NonNull Task<AuthResult> task) {
														if (!task.isSuccessful()) {
															Log.w("CourtLink", "signInWithCredential", task.getException());
														} else {
															// The description is read from the field when the
															// callback runs, so it is the text from the
															// description dialog, whose views stay readable
															// after dismiss.
															sendMsgAllAttorney(etDescription.getText().toString());
														}
													}
												});
									} else {
										sendMsgAllAttorney(etDescription.getText().toString());
									}
								}
							});
				} else {
					sendMsgAllAttorney(etDescription.getText().toString());
				}

			} else {
				// Any unsuccessful response, whatever its cause, shows the same coming-soon
				// message.
				AndyUtils.showToast(getResources().getString(R.string.msg_attorneys_coming_soon), activity);
			}
			break;

		// A successful quote clears the type selection, closes every dialog in the chain and shows
		// the confirmation dialog, leaving the user on the plain type list.
		case 55:
			/* Quote request sent to a single attorney. */
			AndyUtils.removeCustomProgressDialog();
			AppLog.Log("Service Fragment", "CREATE_QUOTE_REQUEST"
					+
					" : " + response);
			if (activity.pContent.isSuccess(response)) {
				listDriver.clear();
				activity.pContent.parseProviderDetails(response, listDriver);
				clearAllSelections();
				if (courtInfoDialog != null) {
					courtInfoDialog.dismiss();
				}
				if (subTypeDialog != null) {
					subTypeDialog.dismiss();
				}
				if (attorneysListDialog != null) {
					attorneysListDialog.dismiss();
				}
				if (attorneyDetailDialog != null) {
					attorneyDetailDialog.dismiss();
				}
				showRequestSentDialog();
			} else {
				AndyUtils.showToast(getResources().getString(R.string.msg_attorneys_coming_soon), activity);
			}
			break;

		// The court and subtype dialogs close before the attorney list opens; an empty result
		// opens nothing and shows no message.
		case 26:
			/* Attorney list for the selected type. */
			AndyUtils.removeCustomProgressDialog();
			AppLog.Log("Service Fragment", "getproviders_new response : " + response);
			if (activity.pContent.isSuccess(response)) {
				if (courtInfoDialog != null) {
					courtInfoDialog.dismiss();
				}
				if (subTypeDialog != null) {
					subTypeDialog.dismiss();
				}
				listDriver.clear();
				activity.pContent.parseProviderDetails(response, listDriver);
				if (listDriver.size() > 0) {
					showAttorneyListDialog(listDriver);
				}
			}
			break;

		// One response arrives for each notification sent by sendMsgAllAttorney, so this clearing
		// and dismissing runs once per attorney and does not touch the progress dialog.
		case 53:
			AppLog.Log("Service Fragment", "SENT_NOTIFICATION : " + response);
			if (activity.pContent.isSuccess(response)) {
				clearAllSelections();
				if (courtInfoDialog != null) {
					courtInfoDialog.dismiss();
				}
				if (subTypeDialog != null) {
					subTypeDialog.dismiss();
				}
				if (attorneysListDialog != null) {
					attorneysListDialog.dismiss();
				}
				if (attorneyDetailDialog != null) {
					attorneyDetailDialog.dismiss();
				}
			}
			break;

		default:
			break;
		}
	}


	/**
	 * This method is for creating dialog on firebase between user and all
	 * attorneys.
	 */
	private void sendMsgAllAttorney(String description) {

		String attorney_email = null;

		String subtypeName = null;
		DBHelper dbHelper = new DBHelper(activity);

		User user = dbHelper.getUser();

		final Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		// Calendar.MONTH is zero-based, hence the + 1; the %02d padding turns hour 9 and minute 5
		// into "09:05:00", and seconds are always written as 00.
		String update_at = String.format("%d-%02d-%02d %02d:%02d:00", mYear, mMonth + 1, mDay, mHour, mMinute);

		// onItemClick leaves exactly one type selected, so the joined id string holds a single id
		// that parseInt can read and compare with each type id.
		for (int j = 0; j < listType.size(); j++) {
			Log.d("getSelectedSubTypeIds", "**********" + getSelectedSubTypeIds());
			if (listType.get(j).getId() == Integer.parseInt(getSelectedSubTypeIds())) {
				subtypeName = listType.get(j).getSubtypeName();
			}
		}
		for (int i = 0; i < listDriver.size(); i++) {

			attorney_email = listDriver.get(i).getEmail();

			attorney_picture = listDriver.get(i).getAttorneyImage();

			// The group name is built from both emails, both ids and request_time, so each
			// attorney in the loop gets a distinct group for this request.
			dialogName = AndyUtils.quickBloxGroupName(preferenceHelper.getEmail(), attorney_email, preferenceHelper.getUserId() + "", listDriver
					.get(i).getAttorneyId() + "", request_time);

			Log.d("dialogName", "************dialogName**************" + dialogName);

			RequestData requestData = new RequestData();
			requestData.setSub_type(getSelectedSubTypeIds());
			requestData.setChat_date_time(request_time);
			requestData.setAttorney_id(listDriver.get(i).getAttorneyId() + "");
			requestData.setGroup_name(dialogName);
			requestData.setAddress(courtAdd);
			requestData.setCourt_date(courtDate);
			// curretLatLng has passed isValidate before either request path reaches this point.
			requestData.setLongitude(String.valueOf(curretLatLng.longitude));
			requestData.setLatitude(String.valueOf(curretLatLng.latitude));
			requestData.setClient_id(new PreferenceHelper(activity).getUserId());
			requestData.setClient_picture(user.getPicture());
			requestData.setClient_name(user.getFname());
			requestData.setAttorney_name(listDriver.get(i).getAttorneyName());
			requestData.setSub_type_name(subtypeName);
			requestData.setAttorney_bio(listDriver.get(i).getBio());
			requestData.setAttorney_num_rating(String.valueOf(listDriver.get(i).getTotalRating()));
			requestData.setAttorney_rating(String.valueOf(listDriver.get(i).getRating()));
			requestData.setClient_contact(user.getContact());
			requestData.setClient_email(user.getEmail());
			requestData.setClient_membership_date(user.getMembershipDate());
			// The attorney picture is trimmed only when present; otherwise the record keeps
			// whatever RequestData holds by default.
			if (attorney_picture != null) {
				requestData.setAttorney_picture(attorney_picture.trim());
			}

			DialogDetail dd = new DialogDetail();
			dd.setText(description);
			SimpleDateFormat sf = new SimpleDateFormat("MM/dd/yy HH:mm");
			dd.setMessage_time(sf.format(new Date()));
			// Marks the opening message as sent by the client, using "user_" followed by the
			// stored user id.
			dd.setSender("user_" + requestData.getClient_id());

			// Every write below goes under the database root name from resources, keyed by the
			// group name built above.
			DatabaseReference reference = MainDrawerActivity.mFirebaseDb.child(
					getResources().getString(R.string.database_name)).child(requestData.getGroup_name());
			// created_at is the request press time, while updated_at is the moment of writing in
			// the padded format built above.
			reference.child("created_at").setValue(requestData.getChat_date_time());
			reference.child("updated_at").setValue(update_at);
			reference.child("last_massege").setValue(description);
			reference.child(getResources().getString(R.string.request_data)).setValue(requestData);
			// push() stores the opening message under a new generated key so that later messages
			// can be appended beside it.
			reference.child("group_massages").push().setValue(dd);

			// Each attorney triggers its own HTTP notification, answered under code 53.
			sentNotification(description, listDriver.get(i).getAttorneyId(), requestData);

		}
	}

	/**
	 * Posts a notification to one attorney under code 53; the message parameter is a JSON text
	 * holding the message, a fixed unique_id of 10 and a request_data object that copies selected
	 * RequestData fields.
	 */
	private void sentNotification(String message, int attorney_id, RequestData requestData) {
		if (!AndyUtils.isNetworkAvailable(activity)) {
			AndyUtils.showToast(getResources().getString(R.string.no_internet), activity);

		} else {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("url", "https://app.courtlink.example/user/send_notification");
			params.put("token", new PreferenceHelper(activity).getSessionToken());
			params.put("id", new PreferenceHelper(activity).getUserId());
			params.put("other_id", attorney_id + "");

			JSONObject messageJson = new JSONObject();

			try {

				JSONObject requestDataJson = new JSONObject();
				// accumulate on a fresh JSONObject stores each key once, so it acts like put here.
				requestDataJson.accumulate("attorney_id", requestData.getAttorney_id());
				requestDataJson.accumulate("attorney_name", requestData.getAttorney_name());
				requestDataJson.accumulate("attorney_picture", requestData.getAttorney_picture());
				requestDataJson.accumulate("chat_date_time", requestData.getChat_date_time());
				requestDataJson.accumulate("client_id", requestData.getClient_id());
				requestDataJson.accumulate("client_name", requestData.getClient_name());
				requestDataJson.accumulate("client_picture", requestData.getClient_picture());
				requestDataJson.accumulate("group_name", requestData.getGroup_name());
				requestDataJson.accumulate("address", requestData.getAddress());
				requestDataJson.accumulate("court_date", requestData.getCourt_date());
				requestDataJson.accumulate("latitude", requestData.getLatitude());
				requestDataJson.accumulate("longitude", requestData.getLongitude());
				requestDataJson.accumulate("sub_type_name", requestData.getSub_type_name());
				requestDataJson.accumulate("sub_type", requestData.getSub_type());

				messageJson.accumulate("message", message);
				messageJson.accumulate("unique_id", 10);
				messageJson.accumulate("request_data", requestDataJson);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// String.valueOf calls toString, which yields the JSON text of the object.
			params.put("message", String.valueOf(messageJson));
			new HttpRequester(activity, params, 53, ServiceFragment.this);
		}

	}

	/**
	 * Builds the request record for the attorney chosen by selectedAttorneyId and opens the chat
	 * screen for it; unlike sendMsgAllAttorney it writes nothing to Firebase and sends no
	 * notification itself.
	 */
	private void fireBaseCreateDilog() {

		String attorney_email = null;

		String attorney_id = null;
		DBHelper dbHelper = new DBHelper(activity);
		RequestData requestData = new RequestData();
		User user = dbHelper.getUser();
		for (int i = 0; i < listDriver.size(); i++) {

			// Copies name, picture, bio and ratings from the listDriver entry whose id matches the
			// selection.
			if (listDriver.get(i).getAttorneyId() == selectedAttorneyId) {

				attorney_email = listDriver.get(i).getEmail();

				attorney_id = listDriver.get(i).getAttorneyId() + "";

				attorney_name = listDriver.get(i).getAttorneyName();

				attorney_picture = listDriver.get(i).getAttorneyImage();

				requestData.setAttorney_bio(listDriver.get(i).getBio());
				requestData.setAttorney_rating(String.valueOf(listDriver.get(i).getRating()));
				requestData.setAttorney_num_rating(String.valueOf(listDriver.get(i).getTotalRating()));

			}
		}

		// Uses the same inputs as sendMsgAllAttorney, so for the same request_time and attorney
		// the group name matches the one that method writes.
		dialogName = AndyUtils.quickBloxGroupName(preferenceHelper.getEmail(), attorney_email, preferenceHelper.getUserId() + "", attorney_id
				+ "", request_time);

		Log.d("dialogName", "************dialogName**************" + dialogName);

		requestData.setSub_type(getSelectedSubTypeIds());
		requestData.setChat_date_time(request_time);
		requestData.setAttorney_id(selectedAttorneyId + "");
		requestData.setGroup_name(dialogName);
		requestData.setAddress(courtAdd);
		requestData.setCourt_date(courtDate);
		requestData.setLongitude(String.valueOf(curretLatLng.longitude));
		requestData.setLatitude(String.valueOf(curretLatLng.latitude));
		requestData.setClient_id(new PreferenceHelper(activity).getUserId());
		requestData.setClient_picture(user.getPicture());
		requestData.setClient_name(user.getFname());
		requestData.setClient_contact(user.getContact());
		requestData.setClient_email(user.getEmail());
		requestData.setClient_membership_date(user.getMembershipDate());
		requestData.setAttorney_name(attorney_name);
		if (attorney_picture != null) {
			requestData.setAttorney_picture(attorney_picture.trim());
		}

		for (int j = 0; j < listType.size(); j++) {
			if (listType.get(j).getId() == Integer.parseInt(getSelectedSubTypeIds())) {
				requestData.setSub_type_name(listType.get(j).getSubtypeName());
			}
		}

		// An empty DialogDetail goes to the chat screen because no opening message is written on
		// this path.
		DialogDetail dd = new DialogDetail();

		FireBaseChatActivity.startForResult(activity, REQUEST_MARK_READ, requestData, dd, true);
	}

	/**
	 * This method is used to get user on firebase to create group on firebase
	 */
	public void fireBasegetuser(int attorneyId) {
		selectedAttorneyId = attorneyId;
		if (MainDrawerActivity.mFirebaseUser == null) {
			MainDrawerActivity.mFirebaseAuth.signInWithEmailAndPassword(preferenceHelper.getEmail(), getString(R.string.firebase_password)).addOnCompleteListener(activity,
					new OnCompleteListener<AuthResult>() {
						@Override
						public void onComplete(@NonNull Task<AuthResult> task) {
							if (!task.isSuccessful()) {
								MainDrawerActivity.mFirebaseAuth
										.createUserWithEmailAndPassword(preferenceHelper.getEmail(), getString(R.string.firebase_password))
										.addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
											@Override
											public void onComplete(@NonNull Task<AuthResult> task) {
												if (!task.isSuccessful()) {
													Log.w("CourtLink", "signInWithCredential", task.getException());
												} else {
													fireBaseCreateDilog();
												}
											}
										});
							} else {
								fireBaseCreateDilog();
							}

						}
					});
		} else {
			fireBaseCreateDilog();
		}

	}

	/**
	 * This method is used to show attorney listing.
	 */
	private void showAttorneyListDialog(final ArrayList<GetReplies> listDriver) {

		attorneysListDialog = new Dialog(activity, R.style.MyDialog);
		attorneysListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		attorneysListDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		attorneysListDialog.setContentView(R.layout.dialog_select_attorney);
		ListView lvSelectAttorney = (ListView) attorneysListDialog.findViewById(R.id.lvSelectAttorney);
		attorneyListAdapter = new AttorneyListAdapter(activity, listDriver, this);
		lvSelectAttorney.setAdapter(attorneyListAdapter);
		lvSelectAttorney.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps to listDriver directly because the adapter shows that same
				// list and every re-sort is followed by notifyDataSetChanged.
				showAttornyDetailDialog(listDriver.get(position));
			}
		});

		attorneysListDialog.findViewById(R.id.btnBackAttorney).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (attorneysListDialog != null && attorneysListDialog.isShowing()) {
					attorneysListDialog.dismiss();
				}
			}
		});

		// make sorting feature //
		final ListView spSorting = (ListView) attorneysListDialog.findViewById(R.id.spSorting);
		// The sort options come from the attorney_sorting array; their positions 0, 1 and 2 select
		// the comparators below.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, R.array.attorney_sorting, R.layout.spinner_item);
		spSorting.setAdapter(adapter);

		ImageButton ibtnSorting = (ImageButton) attorneysListDialog.findViewById(R.id.ibtnSorting);
		ibtnSorting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sorting list works as a drop-down that this button toggles, and choosing an
				// option hides it again.
				if (spSorting.getVisibility() == View.VISIBLE) {
					spSorting.setVisibility(View.GONE);
				} else {
					spSorting.setVisibility(View.VISIBLE);
				}
			}
		});

		spSorting.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("position", "****************position**************" + position);

				if (position == 0) {
					// most rated
					Collections.sort(listDriver, new Comparator<GetReplies>() {
						@Override
						public int compare(GetReplies c1, GetReplies c2) {
							// Sorts by number of ratings, highest first, by comparing c2 with c1;
							// totals 3, 10 and 7 become 10, 7, 3, and Collections.sort is stable,
							// so ties keep their current order.
							return Integer.compare(c2.getTotalRating(), c1.getTotalRating());
						}
					});
				} else if (position == 1) {
					// nearby
					Collections.sort(listDriver, new Comparator<GetReplies>() {
						@Override
						public int compare(GetReplies c1, GetReplies c2) {
							// Sorts nearest first by distance in ascending order.
							return Double.compare(c1.getAttorneyDistance(), c2.getAttorneyDistance());
						}
					});
				} else if (position == 2) {
					// highest rated
					Collections.sort(listDriver, new Comparator<GetReplies>() {
						@Override
						public int compare(GetReplies c1, GetReplies c2) {
							// Sorts by average rating, highest first.
							return Double.compare(c2.getRating(), c1.getRating());
						}
					});
				}
				attorneyListAdapter.notifyDataSetChanged();
				spSorting.setVisibility(View.GONE);
			}
		});

		attorneysListDialog.show();
	}

	/**
	 * Shared click handler for the clear-search button, the court dialog buttons, the description
	 * submit button and the two login dialog buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tvCourtDate:
			showDateTimePicker();
			break;

		case R.id.btnBackCourtInfo:
			if (courtInfoDialog != null) {
				courtInfoDialog.dismiss();
			}
			break;

		case R.id.btnClearCourtAddrs:
			etCourtAddress.setText("");
			break;


		// The place-request path validates the address, asks for login when no user id is stored,
		// stamps request_time, defaults courtDate to now if none was picked, captures the address
		// and fetches the attorney list under code 26.
		case R.id.btnPlaceRequest:
			isOnDemandClick = false;
			if (dialogDescription != null) {
				dialogDescription.dismiss();
			}
			if (isValidate()) {

				if (TextUtils.isEmpty(activity.pHelper.getUserId())) {
					openLoginDialog();
				} else {
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					request_time = sf.format(new Date());
					// The default court date uses the same "yyyy-MM-dd HH:mm:ss" pattern that
					// getOnDemandAttorney and pickMeUp parse.
					if (courtDate == null || courtDate.isEmpty()) {
						courtDate = sf.format(new Date());
					}
					courtAdd = etCourtAddress.getText().toString().trim();
					getAttorneyList();
				}
			}
			break;

		// Same preparation as placing a request, but the network call waits until a description is
		// submitted.
		case R.id.btnOnDemand:
			isOnDemandClick = true;
			if (dialogDescription != null) {
				dialogDescription.dismiss();
			}
			if (isValidate()) {
				if (TextUtils.isEmpty(activity.pHelper.getUserId())) {
					openLoginDialog();
				} else {
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					request_time = sf.format(new Date());
					if (courtDate == null || courtDate.isEmpty()) {
						courtDate = sf.format(new Date());
					}
					courtAdd = etCourtAddress.getText().toString().trim();
					openDescriptionDialog();
				}
			}
			break;

		case R.id.btnSubmitDescription:
			if (dialogDescription != null) {
				dialogDescription.dismiss();
			}
			// Only the on-demand path continues after the description is submitted.
			if (isOnDemandClick) {
				getOnDemandAttorney();
			}
			break;

		case R.id.btnClearService:
			etSearchService.setText("");
			break;

		// This button is relabelled Register in openLoginDialog; the request is saved before
		// MainActivity starts with isSignin false and this activity finishes.
		case R.id.tvDialogOk:
			if (loginDialog != null) {
				loginDialog.dismiss();
			}
			saveRequestDetails();
			Intent startRegister = new Intent(activity, MainActivity.class);
			startRegister.putExtra("isSignin", false);
			startActivity(startRegister);
			activity.finish();
			break;

		// This button is relabelled Sign in; same save and restart, with isSignin true.
		case R.id.tvDialogCancel:
			if (loginDialog != null) {
				loginDialog.dismiss();
			}
			saveRequestDetails();
			Intent startRegisterActivity = new Intent(activity, MainActivity.class);
			startRegisterActivity.putExtra("isSignin", true);
			startActivity(startRegisterActivity);
			activity.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * A new dialog is built on every call, so etDescription always points at the newest dialog's
	 * field, which the code 42 handler and the request builders read later.
	 */
	public void openDescriptionDialog() {
		dialogDescription = new Dialog(activity);
		dialogDescription.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogDescription.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogDescription.setContentView(R.layout.dialog_description);
		dialogDescription.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		etDescription = (EditText) dialogDescription.findViewById(R.id.etDescription);
		btnSubmitDescription = (Button) dialogDescription.findViewById(R.id.btnSubmitDescription);
		btnSubmitDescription.setOnClickListener(this);
		dialogDescription.findViewById(R.id.tvClose).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogDescription.dismiss();

			}
		});
		dialogDescription.show();
	}

	/**
	 * The tapped position belongs to the filtered adapter, so indexOf on the adapter item recovers
	 * the index in listType.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		selectedTypePosition = listType.indexOf(typeAdapter.getItem(position));

		VehicleSubType selectedVehicalType = listType.get(selectedTypePosition);

		// Clears every other flag so that exactly one type is selected, which the parseInt lookups
		// elsewhere rely on.
		for (int i = 0; i < listType.size(); i++) {
			if (listType.get(i).isSelected()) {
				listType.get(i).setSelected(false);
			}
		}
		listType.get(selectedTypePosition).setSelected(true);
		typeAdapter.notifyDataSetChanged();
		showCourtInfoDialog(selectedVehicalType.getSubtypeName(), selectedVehicalType.getIcon(), selectedVehicalType.getDescription());
	}

	/**
	 * show popup to enter court date, and address
	 */
	public void showCourtInfoDialog(String type, String imageUrl, String description) {
		if (courtInfoDialog != null) {
			courtInfoDialog.dismiss();
		}

		courtInfoDialog = new Dialog(activity, R.style.MyDialog);
		courtInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		courtInfoDialog.setContentView(R.layout.dialog_court_info);

		ivMainType = (ImageView) courtInfoDialog.findViewById(R.id.ivMainType);
		tvMainType = (TextView) courtInfoDialog.findViewById(R.id.tvMainType);

		aQuery.id(ivMainType).progress(R.id.pBar).image(imageUrl, imageOptions);

		tvMainType.setText(type);

		tvCourtDate = (TextView) courtInfoDialog.findViewById(R.id.tvCourtDate);
		etCourtAddress = (AutoCompleteTextView) courtInfoDialog.findViewById(R.id.etCourtAddress);
		placeAdapter = new PlacesAutoCompleteAdapter(activity, R.layout.autocomplete_list_text);
		etCourtAddress.setAdapter(placeAdapter);
		etCourtAddress.setMovementMethod(new ScrollingMovementMethod());
		etCourtAddress.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Geocoding runs on a new thread because Geocoder blocks on a lookup; the result
				// is posted back so curretLatLng is assigned on the UI thread. A failed lookup
				// stores null, and typing without picking a suggestion leaves the previous
				// coordinates in place.
				final String selectedDestPlace = placeAdapter.getItem(arg2);
				new Thread(new Runnable() {

					@Override
					public void run() {
						final LatLng latlng = getLocationFromAddress(selectedDestPlace);
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								curretLatLng = latlng;
							}
						});

					}
				}).start();
			}
		});

		TextView tvDescription = (TextView) courtInfoDialog.findViewById(R.id.tvDescription);
		tvDescription.setMovementMethod(new ScrollingMovementMethod());
		if (description != null || description != "") {
			tvDescription.setText(description);
		}

		// These buttons and the date field all go to the shared onClick switch.
		courtInfoDialog.findViewById(R.id.btnBackCourtInfo).setOnClickListener(this);
		courtInfoDialog.findViewById(R.id.btnPlaceRequest).setOnClickListener(this);
		courtInfoDialog.findViewById(R.id.btnOnDemand).setOnClickListener(this);
		courtInfoDialog.findViewById(R.id.btnClearCourtAddrs).setOnClickListener(this);
		tvCourtDate.setOnClickListener(this);
		courtInfoDialog.show();
	}

	/**
	 * Returns the ids of the selected types joined by commas, or null if none
	 * is selected.
	 */
	private String getSelectedSubTypeIds() {
		ArrayList<Integer> listSelectedSubType = new ArrayList<Integer>();
		for (int j = 0; j < listType.size(); j++) {
			if (listType.get(j).isSelected()) {
				listSelectedSubType.add(listType.get(j).getId());
			}
		}
		// For example, selected ids 4 and 9 join to "4,9"; with the single selection made by
		// onItemClick the result is a lone id such as "4".
		AppLog.Log("SubTypes", "SubTypes : " + TextUtils.join(",", listSelectedSubType));
		return listSelectedSubType.size() == 0 ? null : TextUtils.join(",", listSelectedSubType);

	}

	/**
	 * Requests attorneys near the geocoded court address for the selected type, answered under
	 * code 26.
	 */
	private void getAttorneyList() {
		if (!AndyUtils.isNetworkAvailable(activity)) {
			AndyUtils.showToast(getResources().getString(R.string.no_internet), activity);

		} else {
			AndyUtils.showCustomProgressRequestDialog(activity, getString(R.string.text_creating_request), true, null);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("url", "https://app.courtlink.example/user/provider_list");
			params.put("token", new PreferenceHelper(activity).getSessionToken());
			params.put("id", new PreferenceHelper(activity).getUserId());
			params.put("latitude", String.valueOf(curretLatLng.latitude));
			params.put("longitude", String.valueOf(curretLatLng.longitude));
			params.put("type", getSelectedSubTypeIds());
			Log.d("courtDate", "**********getAttorneyList*********" + courtDate);

			new HttpRequester(activity, params, 26, this);
		}
	}

	/**
	 * Requests attorneys for the on-demand path under code 42, sending position, type, court date,
	 * description and address.
	 */
	private void getOnDemandAttorney() {

		if (!AndyUtils.isNetworkAvailable(activity)) {
			AndyUtils.showToast(getResources().getString(R.string.no_internet), activity);

		} else {

			AndyUtils.showCustomProgressRequestDialog(activity, getString(R.string.text_creating_request), true, null);

			HashMap<String, String> params = new HashMap<String, String>();

			params.put("url", "https://app.courtlink.example/user/getproviders_new");
			params.put("token", new PreferenceHelper(activity).getSessionToken());
			params.put("id", new PreferenceHelper(activity).getUserId());
			params.put("latitude", String.valueOf(curretLatLng.latitude));
			params.put("longitude", String.valueOf(curretLatLng.longitude));
			params.put("sub_type", getSelectedSubTypeIds());

			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				// Parsing is lenient about digit counts, so a picker value with month 3, day 7 and
				// time "9:5:00" reformats to "03-07" and "09:05:00"; if parsing fails, court_date
				// is left out of the request.
				Date parsedCourtDate = sf.parse(courtDate);
				String time = sf.format(parsedCourtDate);
				params.put("court_date", time);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			params.put("description", etDescription.getText().toString());
			params.put("address", courtAdd);
			new HttpRequester(activity, params, 42, this);
		}
	}

	/**
	 * Sends a quote request to one attorney through the same endpoint as the on-demand path,
	 * adding provider_id, and is answered under code 55; without a network the selection is not
	 * recorded.
	 */
	public void pickMeUp(int id) {

		if (!AndyUtils.isNetworkAvailable(activity)) {
			AndyUtils.showToast(getResources().getString(R.string.no_internet), activity);

		} else {
			selectedAttorneyId = id;

			AndyUtils.showCustomProgressRequestDialog(activity, getString(R.string.text_creating_request), true, null);

			HashMap<String, String> params = new HashMap<String, String>();

			params.put("url", "https://app.courtlink.example/user/getproviders_new");
			params.put("token", new PreferenceHelper(activity).getSessionToken());
			params.put("id", new PreferenceHelper(activity).getUserId());
			params.put("latitude", String.valueOf(curretLatLng.latitude));
			params.put("longitude", String.valueOf(curretLatLng.longitude));
			params.put("sub_type", getSelectedSubTypeIds());

			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date parsedCourtDate = sf.parse(courtDate);
				String time = sf.format(parsedCourtDate);
				Log.d("courtDate", "**********getOnDemandAttorney*********" + time);
				params.put("court_date", time);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// The description is sent only when the user came through the on-demand path and has
			// typed one.
			if (isOnDemandClick) {
				params.put("description", etDescription.getText().toString());
			}
			params.put("provider_id", id + "");
			params.put("address", courtAdd);
			new HttpRequester(activity, params, 55, this);

		}
	}

	/**
	 * show Attorney detail on click on attorney detail
	 */
	private void showAttornyDetailDialog(final GetReplies getReplies) {
		attorneyDetailDialog = new Dialog(activity, R.style.MyDialog);
		attorneyDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		attorneyDetailDialog.setContentView(R.layout.dialog_before_bid);
		// Replaces the shared AQuery and image options, so the attorney photo falls back to
		// default_user.
		aQuery = new AQuery(activity);
		imageOptions = new ImageOptions();
		imageOptions.fileCache = true;
		imageOptions.memCache = true;
		imageOptions.fallback = R.drawable.default_user;

		attorneyDetailDialog.findViewById(R.id.btnPlaceRequest).setVisibility(View.VISIBLE);
		attorneyDetailDialog.findViewById(R.id.btnPlaceRequest).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pickMeUp(getReplies.getAttorneyId());
			}
		});

		attorneyDetailDialog.findViewById(R.id.btnViewNotes).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fireBasegetuser(getReplies.getAttorneyId());
			}
		});

		attorneyDetailDialog.findViewById(R.id.lyPayment).setVisibility(View.GONE);

		TextView tvSubServiceTitle = (TextView) attorneyDetailDialog.findViewById(R.id.tvSubServiceTitle);
		tvSubServiceTitle.setText(activity.getResources().getString(R.string.text_attorney_detail));
		TextView tvAttorneyName = (TextView) attorneyDetailDialog.findViewById(R.id.tvAttorneyName);
		tvAttorneyName.setText(getReplies.getAttorneyName());
		// The rating row is hidden only when the rating is exactly 0.0; its text is set either
		// way.
		if (getReplies.getRating() == 0.0) {
			attorneyDetailDialog.findViewById(R.id.lyRatting).setVisibility(View.GONE);
		} else {
			attorneyDetailDialog.findViewById(R.id.lyRatting).setVisibility(View.VISIBLE);
		}
		((TextView) attorneyDetailDialog.findViewById(R.id.tvAttorneyRatting)).setText(String.valueOf(getReplies.getRating()));
		((TextView) attorneyDetailDialog.findViewById(R.id.tvTotalRating)).setText("(" + String.valueOf(getReplies.getTotalRating()) + ")");

		ivAttorneyImage = (ImageView) attorneyDetailDialog.findViewById(R.id.ivAttorneyImage);
		aQuery.id(ivAttorneyImage).progress(R.id.pBar).image(getReplies.getAttorneyImage(), imageOptions);

		attorneyDetailDialog.findViewById(R.id.btnCall).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("getNumber", "*******************" + getReplies.getNumber());
				// Without CALL_PHONE permission the tap only asks for it with request code 116, so
				// the call happens on a later tap once the permission is granted; an empty number
				// places no call.
				if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CALL_PHONE }, 116);
				} else {
					String number = getReplies.getNumber();
					if (!TextUtils.isEmpty(number)) {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + number));
						startActivity(callIntent);
					}
				}
			}
		});

		((TextView) attorneyDetailDialog.findViewById(R.id.tvBio)).setText(getReplies.getBio());

		// "yyyy-MM-dd HH:mm" reads the date and time at the start of either stored form and
		// ignores the trailing seconds; the result is shown over two lines in 12-hour time, and a
		// parse failure leaves the field as it is.
		if (!TextUtils.isEmpty(courtDate) && !courtDate.equals("0000-00-00 00:00:00")) {

			SimpleDateFormat courtDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				Date newDate = courtDateFormat.parse(courtDate);
				SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy\nhh:mm a");
				((TextView) attorneyDetailDialog.findViewById(R.id.tvCourtDate)).setText(sdf.format(newDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		((TextView) attorneyDetailDialog.findViewById(R.id.tvCourtAddress)).setText(courtAdd);

		// Shows the name of the one selected type.
		for (int i = 0; i < listType.size(); i++) {
			if (listType.get(i).getId() == Integer.parseInt(getSelectedSubTypeIds())) {
				((TextView) attorneyDetailDialog.findViewById(R.id.tvselectedService)).setText(listType.get(i).getSubtypeName());
			}
		}

		attorneyDetailDialog.findViewById(R.id.btnBackCourtInfo).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				attorneyDetailDialog.dismiss();
			}
		});
		attorneyDetailDialog.show();
	}

	/*
	 * To get corresponding latitude and longitude
	 */
	private LatLng getLocationFromAddress(String strAddress) {
		LatLng loc = null;
		Geocoder geocoder = new Geocoder(getActivity());
		List<Address> address;
		try {
			address = geocoder.getFromLocationName(strAddress, 1);
			if (address != null && address.size() > 0) {
				loc = new LatLng(address.get(0).getLatitude(), address.get(0).getLongitude());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return loc;
	}

	/**
	 * To select date and time
	 */
	@SuppressWarnings("deprecation")
	private void showDateTimePicker() {

		final Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);

		isDateSelected = true;
		dateDialog = new Dialog(activity);
		dateDialog.setContentView(R.layout.dialog_date_selection);
		dateDialog.setTitle(activity.getResources().getString(R.string.text_select_date));
		dateCourt = (DatePicker) dateDialog.findViewById(R.id.date_picker);
		timeCourt = (TimePicker) dateDialog.findViewById(R.id.time_picker);
		btnSetDate = (Button) dateDialog.findViewById(R.id.btnSetDate);

		// Setting the minimum one second in the past keeps today selectable while blocking earlier
		// days.
		dateCourt.setMinDate(System.currentTimeMillis() - 1000);

		// Written unpadded with a 1-based month, so the ninth month of a year is written as its
		// year followed by "-9-" and the day.
		selectedDate = String.valueOf(mYear) + "-" + String.valueOf(mMonth + 1) + "-" + String.valueOf(mDay);

		dateCourt.init(mYear, mMonth, mDay, new OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				selectedDate = String.valueOf(dateCourt.getYear()) + "-" + String.valueOf(dateCourt.getMonth() + 1) + "-"
						+ String.valueOf(dateCourt.getDayOfMonth());
			}
		});

		// The 24-hour view starts at the current time and gives hours 0 to 23 for the checks
		// below.
		timeCourt.setIs24HourView(true);
		timeCourt.setCurrentHour(mHour);
		timeCourt.setCurrentMinute(mMinute);

		selectedTime = String.valueOf(mHour) + ":" + String.valueOf(mMinute);

		selectedHour = mHour;

		selectedMinute = mMinute;

		btnSetDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDateSelected) {
					isDateSelected = false;
					dateCourt.setVisibility(View.GONE);
					timeCourt.setVisibility(View.VISIBLE);
					btnSetDate.setText(activity.getResources().getText(R.string.text_select_time));
				} else {

					final int day = dateCourt.getDayOfMonth(), month = dateCourt.getMonth() + 1, year = dateCourt.getYear();
					timeCourt.clearFocus();
					final int hour = timeCourt.getCurrentHour(), min = timeCourt.getCurrentMinute();

					Calendar currentCalendar = Calendar.getInstance();
					Calendar finalDate = Calendar.getInstance();
					finalDate.set(Calendar.DAY_OF_MONTH, dateCourt.getDayOfMonth());
					finalDate.set(Calendar.MONTH, dateCourt.getMonth());
					finalDate.set(Calendar.YEAR, dateCourt.getYear());
					finalDate.set(Calendar.HOUR_OF_DAY, timeCourt.getCurrentHour());
					finalDate.set(Calendar.MINUTE, timeCourt.getCurrentMinute());
					finalDate.set(Calendar.SECOND, 0);
					// A moment before now only shows a toast, and the dialog stays open in the
					// time phase so the user can pick again.
					if (finalDate.before(currentCalendar)) {
						AndyUtils.showToast(getResources().getString(R.string.text_set_future_datetime_error), activity);
					} else {
						if (dateDialog.isShowing()) {
							dateDialog.dismiss();
						}

						SimpleDateFormat courtDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						try {
							// The unpadded string still parses because SimpleDateFormat ignores
							// digit counts when reading numbers.
							newDate = courtDateFormat.parse(year + "-" + month + "-" + day + " " + hour + ":" + min);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy hh:mm a");
						// The label uses 12-hour time, so hour 21 and minute 5 show as "09:05 PM".
						formattedDate = sdf.format(newDate);
						tvCourtDate.setText(formattedDate);
						// Stored unpadded with ":00" seconds, for example "-3-7 9:5:00" after the
						// year, which the request builders and resetRequestDetails can still
						// parse.
						courtDate = year + "-" + month + "-" + day + " " + hour + ":" + min + ":00";
					}
				}
			}
		});
		dateDialog.show();
	}

	@Override
	protected boolean isValidate() {
		String msg = null;
		if (TextUtils.isEmpty(etCourtAddress.getText().toString()) || curretLatLng == null) {
			msg = getString(R.string.err_select_court_address);
		}
		if (msg == null) {
			return true;
		} else {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	private Dialog requestSentDialog;

	private String formattedDate;

	private Date newDate;

	/**
	 * Confirmation shown after a successful quote request; its close text only dismisses it.
	 */
	private void showRequestSentDialog() {
		requestSentDialog = new Dialog(getActivity());
		requestSentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestSentDialog.setContentView(R.layout.dialog_request_sent);
		TextViewAvenirMedium tvNoteClose = (TextViewAvenirMedium) requestSentDialog.findViewById(R.id.tvNoteClose);
		tvNoteClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestSentDialog.dismiss();
			}
		});
		requestSentDialog.show();
	}

	@Override
	public void onDeleteBtnClick(int position) {
		selectedSubTypesList.remove(position);
		selectedSubTypeAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns true as soon as one entry is flagged as selected, and false for an empty list.
	 */
	private boolean isSelectedSubType(ArrayList<VehicleSubType> listSubType) {
		boolean isSelected = false;
		for (int i = 0; i < listSubType.size(); i++) {
			if (listSubType.get(i).isSelected()) {
				isSelected = true;
				break;
			}
		}
		return isSelected;

	}

	/**
	 * Unflags every main type after a successful request so the list shows no selection.
	 */
	private void clearAllSelections() {
		for (int i = 0; i < listType.size(); i++) {
			if (listType.get(i).isSelected()) {
				listType.get(i).setSelected(false);
			}
		}
		typeAdapter.notifyDataSetChanged();
	}

	/**
	 * Reuses the logout layout as a login prompt, relabelling its OK text as Register and its
	 * Cancel text as Sign in; both go to onClick.
	 */
	public void openLoginDialog() {
		loginDialog = new Dialog(activity);
		loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		loginDialog.setContentView(R.layout.logout);
		loginDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView tvDialogTitle = (TextView) loginDialog.findViewById(R.id.tvDialogTitle);
		TextView tvDialogMsg = (TextView) loginDialog.findViewById(R.id.tvDialogMsg);
		TextView tvDialogRegister = (TextView) loginDialog.findViewById(R.id.tvDialogOk);
		TextView tvDialogLogin = (TextView) loginDialog.findViewById(R.id.tvDialogCancel);
		tvDialogRegister.setText(getResources().getString(R.string.text_register));
		tvDialogLogin.setText(getResources().getString(R.string.text_signin));
		tvDialogTitle.setText(getResources().getString(R.string.text_info));
		tvDialogMsg.setText(getResources().getString(R.string.msg_please_login));
		tvDialogLogin.setOnClickListener(this);
		tvDialogRegister.setOnClickListener(this);
		loginDialog.show();
	}

	/*
	 * save all requests detais of user if not login.
	 */
	private void saveRequestDetails() {
		Const.IS_NAVIGATE_FROM_REQUEST = true;
		activity.pHelper.putCourtAddrs(etCourtAddress.getText().toString().trim());
		activity.pHelper.putCourtDate(courtDate);
		// isValidate has already passed on every path that opens the login dialog, so the
		// coordinates are present here.
		activity.pHelper.putLatitude(String.valueOf(curretLatLng.latitude));
		activity.pHelper.putLongitude(String.valueOf(curretLatLng.longitude));
		activity.pHelper.putSelectedMainType(selectedTypePosition);
		activity.pHelper.putSelectedSubtypeIds(getSelectedSubTypeIds());

	}

	/*
	 * reset user request if return back after login/signup from request.
	 */
	private void resetRequestDetails() {
		Const.IS_NAVIGATE_FROM_REQUEST = false;
		VehicleSubType selectedVehicalType = listType.get(activity.pHelper.getSelectedMainType());
		selectedVehicalType.setSelected(true);
		selectedSubTypesList = new ArrayList<VehicleSubType>();
		AppLog.Log("ServiceFragment", " selectedSubTypesList count : " + selectedSubTypesList.size());

		showCourtInfoDialog(selectedVehicalType.getSubtypeName(), selectedVehicalType.getIcon(), selectedVehicalType.getDescription());
		etCourtAddress.setText(activity.pHelper.getCourtAddrs());
		tvCourtDate.setText(activity.pHelper.getCourtDate());
		// The coordinates were saved as strings by saveRequestDetails and become a LatLng again
		// here, which lets isValidate pass without a new geocode.
		double latitude = Double.parseDouble(activity.pHelper.getLatitude());
		double longitude = Double.parseDouble(activity.pHelper.getLongitude());
		curretLatLng = new LatLng(latitude, longitude);
		etCourtAddress.clearFocus();

		courtDate = activity.pHelper.getCourtDate();
		if (!TextUtils.isEmpty(courtDate)) {
			// The seconds pattern reads both stored forms of courtDate; the formatted label then
			// replaces the raw text set just above.
			SimpleDateFormat courtDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				newDate = courtDateFormat.parse(courtDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy hh:mm a");
			formattedDate = sdf.format(newDate);
			tvCourtDate.setText(formattedDate);
		}
		// Removes the progress dialog left open by getVehicalTypes, which the code 16 handler
		// skips on this path.
		AndyUtils.removeCustomProgressDialog();
	}
}

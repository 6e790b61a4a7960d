/*
 * Shows a confirmed request's Driver profile, court details and fees, and manages that request
 * from one screen. onCreate reads the Driver, the subtype list and the court data from the
 * launching Intent, fills the views and registers three broadcast receivers. While the screen is
 * in the foreground, onResume starts a Timer that calls getRequest every 20 seconds, and onPause
 * stops it. Every server call goes through HttpRequester with a numeric service code, and
 * onTaskCompleted switches on that code to handle polling (9), cancelling (13), loading notes (45)
 * and saving notes (46). Notes are regrouped under date-header rows for ViewNotesAdapter, and the
 * chat button signs in with FirebaseAuth before opening FireBaseChatActivity.
 */
package com.zenrelix.client;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.zenrelix.client.adapter.ViewNotesAdapter;
import com.zenrelix.client.component.EditTextAvenirRegular;
import com.zenrelix.client.component.TextViewAvenirRegular;
import com.zenrelix.client.db.DBHelper;
import com.zenrelix.client.models.DialogDetail;
import com.zenrelix.client.models.Driver;
import com.zenrelix.client.models.RequestData;
import com.zenrelix.client.models.User;
import com.zenrelix.client.models.VehicleSubType;
import com.zenrelix.client.models.ViewNotes;
import com.zenrelix.client.parse.AsyncTaskCompleteListener;
import com.zenrelix.client.parse.HttpRequester;
import com.zenrelix.client.parse.ParseContent;
import com.zenrelix.client.utils.AndyUtils;
import com.zenrelix.client.utils.AppLog;
import com.zenrelix.client.utils.PreferenceHelper;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives every HttpRequester result through onTaskCompleted. It is also the click listener for
 * the views wired in onCreate and for the bill-date field of the note dialogs.
 */
public class StartServiceActivity extends ActionBarBaseActivitiy implements AsyncTaskCompleteListener {
	/**
	 * Seconds reported in provider_timeout. A non-zero value on a poll starts the countdown, after
	 * being multiplied by 1000 to get milliseconds.
	 */
	private int time_left_to_cancel;
	private PreferenceHelper pHelper;
	private ParseContent pContent;
	private TextView tvRemainingTime, tvBio,tvDownPymtAmount, tvTotalAmount, tvAttorneyRatting, tvAttorneyName, tvCourtAddress, tvCourtDate;
	private EditText etNoteBillAmount, etNoteBillDate;
	/**
	 * Image loader bound to this activity. fillData uses it with imageOptions, which enables file
	 * and memory caching and sets default_user as the fallback.
	 */
	@SuppressWarnings("deprecation")
	private AQuery aQuery;
	private ImageOptions imageOptions;
	/**
	 * Assigned by the first poll that reports a non-zero timeout and never reset to null in this
	 * class. The waiting dialog therefore opens at most once per activity instance.
	 */
	private SeekbarTimer seekbarTimer;
	/**
	 * Polling timer. It is non-null only from onResume until onPause, or until a cancel or
	 * completion stops it.
	 */
	private Timer timer;
	/**
	 * Flags copied from the last successful poll, where 1 means cancelled or completed. They keep
	 * their previous values if a response fails to parse.
	 */
	private int isCancelled, isCompleted, totalRating;
	private Button btnCancelRequest;
	private LinearLayout lyRatting;
	private Driver confirmedWalker;
	private ImageView ivAttorneyImage;
	private TextViewAvenirRegular tvAttorneyNumber;
	private TextView tvTotalRating, tvselectedService;
	private ImageButton btnViewNotes;
	/**
	 * courtAddress and courtDate start from the Intent and are replaced by each successful poll.
	 * billableDate and billableamount come only from the Intent and are shown in the edit-note
	 * dialog.
	 */
	private String courtAddress, courtDate,billableDate,billableamount;
	/**
	 * Only index 0 is read, for the service label and for FeedbackActivity, so the Intent must
	 * supply a non-empty list.
	 */
	private ArrayList<VehicleSubType> subTypeList;
	private int sec, min;
	private Dialog invoiceDialog;
	/**
	 * Chat group name built as request_ plus the request id; for example, request id 42 gives
	 * request_42.
	 */
	private String dialogName;
	/**
	 * {@value} request code for the chat screen
	 */
	private final static int REQUEST_MARK_READ = 165;

	/**
	 * fillData depends on the views, aQuery and imageOptions assigned above it, so it must stay
	 * after them. The Intent must carry attorneydetail, because most methods dereference
	 * confirmedWalker without a null check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_trip_new);
		setTitle(getString(R.string.text_case_details));
		pHelper = new PreferenceHelper(this);
		pContent = new ParseContent(this);
		btnNotification.setVisibility(View.INVISIBLE);
		setIconMenu(R.drawable.back);

		confirmedWalker = (Driver) getIntent().getSerializableExtra("attorneydetail");
		billableDate = getIntent().getStringExtra("billabledate");
		billableamount = getIntent().getStringExtra("billableamount");

		totalRating = getIntent().getIntExtra("total_rating", 0);
		courtDate = getIntent().getStringExtra("court_date");
		courtAddress = getIntent().getStringExtra("court_address");
		subTypeList = (ArrayList<VehicleSubType>) getIntent().getSerializableExtra("subTypeList");
		// These lists stay empty until a notes response (code 45 or 46) rebuilds them.
		listViewNotes = new ArrayList<ViewNotes>();
		listViewNotesOrg = new ArrayList<ViewNotes>();
		ivAttorneyImage = (ImageView) findViewById(R.id.ivAttorneyImage);
		tvAttorneyName = (TextView) findViewById(R.id.tvAttorneyName);
		tvAttorneyRatting = (TextView) findViewById(R.id.tvAttorneyRatting);
		tvAttorneyNumber = (TextViewAvenirRegular) findViewById(R.id.tvAttorneyNumber);
		tvTotalRating = (TextView) findViewById(R.id.tvTotalRating);
		lyRatting = (LinearLayout) findViewById(R.id.lyRatting);
		tvBio = (TextView) findViewById(R.id.tvBio);
		tvselectedService = (TextView) findViewById(R.id.tvselectedService);
		btnViewNotes = (ImageButton) findViewById(R.id.btnViewNotes);
		// This activity handles these clicks in onClick, switching on the view id.
		btnViewNotes.setOnClickListener(this);
		findViewById(R.id.tvAttorneyNumber).setOnClickListener(this);
		findViewById(R.id.btnCall).setOnClickListener(this);
		findViewById(R.id.btnNotes).setOnClickListener(this);

		tvCourtDate = (TextView) findViewById(R.id.tvCourtDate);
		tvCourtAddress = (TextView) findViewById(R.id.tvCourtAddress);
		tvTotalAmount = (TextView) findViewById(R.id.tvTotalAmount);
		tvDownPymtAmount = (TextView) findViewById(R.id.tvDownPymtAmount);
		findViewById(R.id.btnShowInvoice).setOnClickListener(this);
		findViewById(R.id.btnShowInvoice).setVisibility(View.VISIBLE);
		aQuery = new AQuery(this);
		imageOptions = new ImageOptions();
		imageOptions.fileCache = true;
		imageOptions.memCache = true;
		imageOptions.fallback = R.drawable.default_user;



		fillData();
		registerAllReceivers();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("dummy_value", 0);
		// call superclass to save any view hierarchy
		super.onSaveInstanceState(outState);
	}

	/**
	 * Schedules TimerRequestStatus with no initial delay and a 20000 ms period, so the first poll
	 * runs at once on the Timer's own thread. A new Timer is created on every resume, and onPause
	 * cancels the previous one first.
	 */
	private void startCheckingGetRequest() {
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerRequestStatus(), 0, 20000L);
	}

	/**
	 * Has no effect when timer is already null, so repeated calls from onPause, the receivers and
	 * onTaskCompleted do nothing extra.
	 */
	private void stopCheckingGetRequest() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Waiting dialog holding the countdown and the cancel button. It is null until the first
	 * countdown starts, which is why callers check it before dismissing.
	 */
	private Dialog dialogCancelRequest;

	/**
	 * Builds the waiting dialog and stores its label in tvRemainingTime, which SeekbarTimer.onTick
	 * writes every second. The close link only hides the dialog; the countdown keeps running and
	 * the request is not cancelled.
	 */
	private void showTimerDialog() {
		dialogCancelRequest = new Dialog(this);
		dialogCancelRequest.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogCancelRequest.setContentView(R.layout.dialog_waiting_time);
		tvRemainingTime = (TextView) dialogCancelRequest.findViewById(R.id.tvRemainingTime);
		btnCancelRequest = (Button) dialogCancelRequest.findViewById(R.id.btnCancelRequest);
		btnCancelRequest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelRequest();

			}
		});
		dialogCancelRequest.findViewById(R.id.tvWatingDialogClose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogCancelRequest.dismiss();
			}
		});
		// Not cancelable, so back presses and outside taps leave it open. Only the close link, a
		// cancel result, a cancel broadcast or the end of the countdown dismiss it.
		dialogCancelRequest.setCancelable(false);
		dialogCancelRequest.show();

	}

	/**
	 * Polls the request status with a GET whose query string carries the user id, session token
	 * and request id. The result returns to onTaskCompleted under code 9. Both the Timer and the
	 * complete_matter receiver call this method.
	 */
	public void getRequest() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("url", "https://app.client-portal.example/user/getrequest" + "?" + "id" + "=" + pHelper.getUserId() + "&"
				+ "token" + "=" + pHelper.getSessionToken() + "&" + "request_id" + "="
				+ confirmedWalker.getRequestId());
		// The logged copy writes *** in place of the token.
		Log.i("Start Service Activity","url"+"https://app.client-portal.example/user/getrequest" + "?" + "id" + "=" + pHelper.getUserId() + "&"
				+ "token" + "=" + "***" + "request_id=" + confirmedWalker.getRequestId());
		new HttpRequester(this, map, 9, true, this);
	}

	/**
	 * Posts id, token and request_id to the cancel endpoint under code 13, behind a progress
	 * dialog. With no network it shows a toast and sends nothing.
	 */
	public void cancelRequest() {
		// (id, token, request_id
		if (!AndyUtils.isNetworkAvailable(StartServiceActivity.this)) {
			AndyUtils.showToast(getResources().getString(R.string.dialog_no_inter_message), this);
		} else {
			AndyUtils.showCustomProgressDialog(this,
					getResources().getString(R.string.progress_canceling_request), false, null);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", "https://app.client-portal.example/user/cancelrequest");
			map.put("id", pHelper.getUserId());
			map.put("token", pHelper.getSessionToken());
			map.put("request_id", String.valueOf(confirmedWalker.getRequestId()));
			new HttpRequester(StartServiceActivity.this, map, 13, this);
		}
	}

	/**
	 * Copies the Driver fields into the profile views, then draws the court info. A rating of zero
	 * or below hides the rating row. Totals are prefixed with the payment_unit string; for
	 * example, a unit U and a total of 500 show as U500.
	 */
	@SuppressWarnings("deprecation")
	public void fillData() {
		aQuery.id(ivAttorneyImage).progress(R.id.pBar).image(confirmedWalker.getPicture(), imageOptions);
		tvAttorneyName.setText(confirmedWalker.getFirstName());
		Log.i("StartService Name",confirmedWalker.getFirstName());
		if (confirmedWalker.getRating() <= 0) {
			lyRatting.setVisibility(View.GONE);
		} else
			lyRatting.setVisibility(View.VISIBLE);

		tvAttorneyRatting.setText(String.valueOf(confirmedWalker.getRating()));
		tvAttorneyNumber.setText(confirmedWalker.getPhone().toString());
		tvTotalRating.setText("("+confirmedWalker.getNumRating()+")");
		tvTotalAmount.setText(getResources().getString(R.string.payment_unit) + confirmedWalker.getTotal());
		tvDownPymtAmount.setText(getResources().getString(R.string.payment_unit) + confirmedWalker.getDownPayment());

		tvBio.setText(confirmedWalker.getBio());
		// Reads index 0, so an empty subTypeList throws IndexOutOfBoundsException here.
		tvselectedService.setText(subTypeList.get(0).getSubtypeName());
		setCourtInfo(courtAddress, courtDate);
	}

	/**
	 * Full-screen dialog that lists listViewNotesOrg using mSeparatorsSet. It needs both to be
	 * filled by a notes response first, and onTaskCompleted code 45 is its only caller.
	 */
	@SuppressWarnings("deprecation")
	private void showViewNoteDialog() {
		dialogViewNotes = new Dialog(this, R.style.MyDialog);
		dialogViewNotes.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogViewNotes.setContentView(R.layout.dialog_view_notes);
		dialogViewNotes.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		lvViewNotes = (ListView) dialogViewNotes.findViewById(R.id.lvViewNotes);
		TextView tvNoteClose = (TextView) dialogViewNotes.findViewById(R.id.tvNoteClose);
		final EditText etSearchNote = (EditText) dialogViewNotes.findViewById(R.id.etSearchNote);
		Button btnAddNewNote = (Button) dialogViewNotes.findViewById(R.id.btnAddNewNote);
		viewNotesAdapter = new ViewNotesAdapter(this, listViewNotesOrg, mSeparatorsSet);
		viewNotesAdapter.notifyDataSetChanged();
		lvViewNotes.setAdapter(viewNotesAdapter);
		tvNoteClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogViewNotes.dismiss();
			}
		});
		btnAddNewNote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAddNoteDialog();

			}
		});
		// Tapping a row opens the edit dialog for that adapter item. Header rows built in
		// onTaskCompleted are plain ViewNotes items with only a billable date set.
		lvViewNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showAddNoteDialog((ViewNotes) (viewNotesAdapter.getItem(position)));

			}
		});
		etSearchNote.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				viewNotesAdapter.getFilter().filter(s.toString()); // call the filter based on change in search text

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Clearing the text fires onTextChanged, which runs the adapter filter with an empty
		// string.
		dialogViewNotes.findViewById(R.id.btnClearNotes).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etSearchNote.setText("");
			}
		});
		dialogViewNotes.show();
	}

	/**
	 * The notes dialog stays open beneath the add/edit dialog, so a save response (code 46) can
	 * replace the adapter of lvViewNotes in place.
	 */
	private Dialog dialogViewNotes, dialogAddNote;
	private ListView lvViewNotes;
	private ViewNotesAdapter viewNotesAdapter;
	/**
	 * listViewNotes holds the parsed notes sorted newest first. listViewNotesOrg is the adapter's
	 * list: the same notes, with a header item inserted before each billable day.
	 */
	private ArrayList<ViewNotes> listViewNotes, listViewNotesOrg;
	/**
	 * Distinct billable days, in the order they are first met in the sorted notes.
	 */
	private ArrayList<Date> dateList;
	/**
	 * Indexes in listViewNotesOrg of the header items, so the adapter can tell headers from notes.
	 */
	private TreeSet<Integer> mSeparatorsSet;
	/**
	 * Bill date reordered from the picker's month/day/year text to year-month-day before it is
	 * sent; for example, 3/5/Y becomes Y-3-5.
	 */
	private String serviceDate;
	private Date newDate;
	/**
	 * Picker Dialog to pick the billable date
	 */
	private DatePickerDialog datePikerDialog;
	/**
	 * Captured when the activity is created and never updated afterwards. showDatePicker opens on
	 * this day.
	 */
	Calendar cal = Calendar.getInstance();

	/**
	 * Opens an empty add-note dialog. The save link checks the title, then the billable date, then
	 * the note text, and stops with a toast at the first empty one; the amount may be empty. The
	 * dialog reuses the etNoteBillDate and etNoteBillAmount fields, so the date picker writes into
	 * whichever note dialog was opened last.
	 */
	@SuppressWarnings("deprecation")
	private void showAddNoteDialog() {
		dialogAddNote = new Dialog(this);
		dialogAddNote.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogAddNote.setContentView(R.layout.dialog_add_note);
		dialogAddNote.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		TextView tvNoteBack = (TextView) dialogAddNote.findViewById(R.id.tvNoteBack);
		TextView tvNoteClose = (TextView) dialogAddNote.findViewById(R.id.tvNoteClose);
		TextView tvBillableTime = (TextView) dialogAddNote.findViewById(R.id.tvBillableTime);
		TextView tvBillableAmount = (TextView) dialogAddNote.findViewById(R.id.tvBillableAmount);
		final EditTextAvenirRegular etNoteTitle = (EditTextAvenirRegular) dialogAddNote.findViewById(R.id.etNoteTitle);
		final EditTextAvenirRegular etNote = (EditTextAvenirRegular) dialogAddNote.findViewById(R.id.etNote);
		etNoteBillDate = (EditText) dialogAddNote.findViewById(R.id.etNoteBillDate);
		etNoteBillAmount = (EditText) dialogAddNote.findViewById(R.id.etNoteBillAmount);
		tvNoteBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogAddNote.dismiss();
			}
		});
		tvNoteClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (TextUtils.isEmpty(etNoteTitle.getText().toString())) {
					AndyUtils.showToast(getResources().getString(R.string.error_empty_note_title),
							StartServiceActivity.this);
				} else if (TextUtils.isEmpty(etNoteBillDate.getText().toString())) {
					AndyUtils.showToast(getResources().getString(R.string.error_empty_billable_date),
							StartServiceActivity.this);
				} else if (TextUtils.isEmpty(etNote.getText().toString())) {
					AndyUtils.showToast(getResources().getString(R.string.error_empty_note),
							StartServiceActivity.this);
				} else {
					if (etNoteBillDate.getText().toString().trim().length() > 0) {
						// Splits the picker's month/day/year text, so index 2 is the year. Text
						// without two slashes throws ArrayIndexOutOfBoundsException here.
						String[] dataArr = etNoteBillDate.getText().toString().trim().split("/");
						serviceDate = (dataArr[2] + "-" + dataArr[0] + "-" + dataArr[1]);
					}

					addNote(etNoteTitle.getText().toString(), etNote.getText().toString(), serviceDate,
							etNoteBillAmount.getText().toString());
				}

			}
		});
		etNoteBillDate.setOnClickListener(this);
		dialogAddNote.show();
	}

	/**
	 * Sends a new note under code 46. onTaskCompleted parses the response as the notes list,
	 * regroups it and loads it into the open notes dialog.
	 */
	public void addNote(String subject, String note, String billableDate, String BillableAmount) {

		//id,token,request_id,subject,note,billable_date,billable_amount


		if (!AndyUtils.isNetworkAvailable(this)) {
			AndyUtils.showToast(getResources().getString(R.string.no_internet), this);
		} else {
			AndyUtils.showCustomProgressDialog(this,
					getResources().getString(R.string.progress_adding_notes), false, null);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", "https://app.client-portal.example/user/note");
			map.put("id", pHelper.getUserId());
			map.put("request_id", String.valueOf(confirmedWalker.getRequestId()));
			map.put("token", pHelper.getSessionToken());
			map.put("subject", subject);
			map.put("note", note);
			map.put("billable_date", billableDate);
			map.put("billable_amount", BillableAmount);
			new HttpRequester(this, map, 46, this);
		}
	}

	/**
	 * Same request and code 46 as the new-note overload, with note_id added from the tapped note.
	 */
	@SuppressWarnings("deprecation")
	public void addNote(String subject, String note, int noteId, String billableDate, String BillableAmount) {

		//id,token,request_id,subject,note,note_id,billable_date,billable_amount


		if (!AndyUtils.isNetworkAvailable(this)) {
			AndyUtils.showToast(getResources().getString(R.string.no_internet), this);
		} else {
			AndyUtils.showCustomProgressDialog(this,
					getResources().getString(R.string.progress_editing_notes), false, null);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", "https://app.client-portal.example/user/note");
			map.put("id", pHelper.getUserId());
			map.put("request_id", String.valueOf(confirmedWalker.getRequestId()));
			map.put("token", pHelper.getSessionToken());
			map.put("subject", subject);
			map.put("note", note);
			map.put("note_id", String.valueOf(noteId));
			map.put("billable_date", billableDate);
			map.put("billable_amount", BillableAmount);
			new HttpRequester(this, map, 46, this);
		}
	}

	/**
	 * Edit variant of the note dialog. It pre-fills the fields from the tapped note, shows the
	 * Intent's billable date and amount in the two labels, and relabels the save link with
	 * text_edit.
	 */
	@SuppressWarnings("deprecation")

	private void showAddNoteDialog(final ViewNotes viewNotes) {
		dialogAddNote = new Dialog(this);
		dialogAddNote.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogAddNote.setContentView(R.layout.dialog_add_note);
		dialogAddNote.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		TextView tvNoteBack = (TextView) dialogAddNote.findViewById(R.id.tvNoteBack);
		TextView tvNoteClose = (TextView) dialogAddNote.findViewById(R.id.tvNoteClose);
		TextView tvBillableTime = (TextView) dialogAddNote.findViewById(R.id.tvBillableTime);
		TextView tvBillableAmount = (TextView) dialogAddNote.findViewById(R.id.tvBillableAmount);
		final EditTextAvenirRegular etNoteTitle = (EditTextAvenirRegular) dialogAddNote.findViewById(R.id.etNoteTitle);
		final EditTextAvenirRegular etNote = (EditTextAvenirRegular) dialogAddNote.findViewById(R.id.etNote);
		etNoteBillDate = (EditTextAvenirRegular) dialogAddNote.findViewById(R.id.etNoteBillDate);
		etNoteBillAmount = (EditTextAvenirRegular) dialogAddNote.findViewById(R.id.etNoteBillAmount);
		tvBillableTime.setText(billableDate);
		tvBillableAmount.setText(billableamount);
		etNoteTitle.setText(viewNotes.getSubject());
		etNote.setText(viewNotes.getNote());
		etNoteBillDate.setText(viewNotes.getBillableDate());
		etNoteBillAmount.setText(viewNotes.getBillableAmount());
		tvNoteClose.setText(getResources().getString(R.string.text_edit));
		tvNoteBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogAddNote.dismiss();
			}
		});
		tvNoteClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogAddNote.dismiss();
				dialogViewNotes.dismiss();
			}
		});



		// Same validation and date conversion as the add dialog, but the save calls the overload
		// that carries the note's id.
		tvNoteClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (TextUtils.isEmpty(etNoteTitle.getText().toString())) {
					AndyUtils.showToast(getResources().getString(R.string.error_empty_note_title),
							StartServiceActivity.this);
				} else if (TextUtils.isEmpty(etNoteBillDate.getText().toString())) {
					AndyUtils.showToast(getResources().getString(R.string.error_empty_billable_date),
							StartServiceActivity.this);
				} else if (TextUtils.isEmpty(etNote.getText().toString())) {
					AndyUtils.showToast(getResources().getString(R.string.error_empty_note),
							StartServiceActivity.this);
				} else {

					// The pre-filled billable date is parsed as MM/dd/yyyy elsewhere, so it splits
					// here into the same month/day/year parts.
					if (etNoteBillDate.getText().toString().trim().length() > 0) {
						String[] dataArr = etNoteBillDate.getText().toString().trim().split("/");
						serviceDate = (dataArr[2] + "-" + dataArr[0] + "-" + dataArr[1]);
					}

					addNote(etNoteTitle.getText().toString(), etNote.getText().toString(), viewNotes.getNoteId(), serviceDate,
							etNoteBillAmount.getText().toString());
				}
			}
		});

		etNoteBillDate.setOnClickListener(this);
		dialogAddNote.show();
	}

	/**
	 * Unregisters the three receivers registered in onCreate before the base teardown.
	 */
	@Override
	protected void onDestroy() {

		unRegisterAllReceivers();
		super.onDestroy();

	}

	/**
	 * Polling runs only while the activity is in the foreground: it starts here and stops in
	 * onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		startCheckingGetRequest();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopCheckingGetRequest();
	}

	/**
	 * Dispatches HttpRequester results by the service code that each request passed in.
	 */
	@Override
	public void onTaskCompleted(String response, int serviceCode) {
		switch (serviceCode) {
			case 9:
				if (pContent.isSuccess(response)) {
					Log.i("Start Service Activity", "Get Request response" + response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						// The fields are copied only when the success flag is true. Otherwise the
						// checks below reuse the previous poll's values.
						if (jsonObject.getBoolean("success")) {
							time_left_to_cancel = jsonObject.getInt("provider_timeout");
							isCancelled = jsonObject.getInt("is_cancelled");
							isCompleted = jsonObject.getInt("is_completed");
							courtAddress = jsonObject.getString("address");
							courtDate = jsonObject.getString("court_date");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The checks run in priority order. The first poll with a timeout starts the
					// countdown and the waiting dialog, and skips the other checks for that poll.
					// Later polls handle cancellation, then completion, then simply refresh the
					// court info. For example, provider_timeout 90 gives a 90000 ms countdown that
					// ticks every 1000 ms.
					if (seekbarTimer == null && time_left_to_cancel != 0) {
						seekbarTimer = new SeekbarTimer(time_left_to_cancel * 1000, 1000);
						seekbarTimer.start();
						showTimerDialog();
					} else if (isCancelled == 1) {
						stopCheckingGetRequest();
						if (dialogCancelRequest != null) {
							dialogCancelRequest.dismiss();
						}
						finish();
					} else if (isCompleted == 1) {
						stopCheckingGetRequest();
						Intent intent = new Intent(StartServiceActivity.this, FeedbackActivity.class);
						intent.putExtra("attorneydetail", confirmedWalker);
						intent.putExtra("subtypename", subTypeList.get(0).getSubtypeName());
						startActivity(intent);
						finish();
					} else {
						// Neither cancelled nor completed: redraws the court address and date from
						// this poll.
						setCourtInfo(courtAddress, courtDate);
					}

				}

				break;

			// The progress dialog from cancelRequest is removed for any result. Only a successful
			// result stops polling and closes the screen.
			case 13:
				AndyUtils.removeCustomProgressDialog();
				if (pContent.isSuccess(response)) {
					Log.i("Cancel Request", response);
					stopCheckingGetRequest();
					dialogCancelRequest.dismiss();
					finish();

				}
				break;

			// Notes loaded by getNotes are parsed, sorted, grouped under date headers, and then
			// shown in the notes dialog.
			case 45:
				if (pContent.isSuccess(response)) {
					AndyUtils.removeCustomProgressDialog();
					Log.i("View Note Response", response);
					dateList = new ArrayList<Date>();
					mSeparatorsSet = new TreeSet<Integer>();
					listViewNotesOrg = new ArrayList<ViewNotes>();
					listViewNotes = pContent.parseViewNotes(response, listViewNotes);
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
						Calendar cal = Calendar.getInstance();
						// Sorts newest first by comparing date2 to date1, with both parsed as
						// MM/dd/yyyy. If either string fails to parse, the pair compares as equal.
						Collections.sort(listViewNotes, new Comparator<ViewNotes>() {

							@Override
							public int compare(ViewNotes o1, ViewNotes o2) {

								int compareValue = 0;

								SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
								Date date1;
								Date date2;

								try {

									String firstStrDate = o1.getBillableDate();
									String secondStrDate = o2.getBillableDate();

									Log.i("firstStrDate 1", "" + firstStrDate);
									Log.i("secondStrDate 2", "" + secondStrDate);

									date2 = dateFormat.parse(secondStrDate);
									date1 = dateFormat.parse(firstStrDate);

									Log.i("Date 1", "" + date1);
									Log.i("Date 2", "" + date2);

									compareValue = date2.compareTo(date1);

									Log.i("Value", "" + compareValue);
								} catch (ParseException e) {
									e.printStackTrace();
								}

								return compareValue;

							}
						});
						// group the notes under one separator row per billable date
						HashSet<Date> seenDays = new HashSet<Date>();
						// Collects each distinct billable day once, because HashSet.add returns
						// false for a Date already seen. Since the list is already sorted,
						// dateList ends up newest first.
						for (int i = 0; i < listViewNotes.size(); i++) {
							AppLog.Log("date", "" + listViewNotes.get(i).getBillableDate());
							if (seenDays.add(sdf.parse(listViewNotes.get(i).getBillableDate()))) {
								dateList.add(sdf.parse(listViewNotes.get(i).getBillableDate()));
							}
						}
						// For each day, appends a header item that carries only the formatted
						// date, records its index as a separator, then appends every note dated
						// that day. For example, notes on days A, A and B give [header A, note,
						// note, header B, note] with separators {0, 3}.
						for (int i = 0; i < dateList.size(); i++) {
							cal.setTime(dateList.get(i));
							ViewNotes item = new ViewNotes();
							item.setBillableDate(sdf.format(dateList.get(i)));
							listViewNotesOrg.add(item);
							mSeparatorsSet.add(listViewNotesOrg.size() - 1);
							// Scans all notes once per day, so the work grows with days times
							// notes.
							for (int j = 0; j < listViewNotes.size(); j++) {
								Calendar noteDay = Calendar.getInstance();
								noteDay.setTime(sdf.parse(listViewNotes.get(j).getBillableDate()));
								if (cal.getTime().compareTo(noteDay.getTime()) == 0) {
									listViewNotesOrg.add(listViewNotes.get(j));
								}
							}
						}
					} catch (Exception e1) {
						// A parse failure stops the grouping at that point, and the dialog still
						// opens with whatever listViewNotesOrg holds.
						e1.printStackTrace();
					}
					showViewNoteDialog();
				}
				break;

			// Result of either addNote overload. It closes the add/edit dialog, rebuilds the
			// grouped list with the same steps as code 45, and sets a new adapter on the open
			// notes list.
			case 46:
				if (pContent.isSuccess(response)) {
					AndyUtils.removeCustomProgressDialog();
					Log.i("Add Note Response", response);
					dateList = new ArrayList<Date>();
					mSeparatorsSet = new TreeSet<Integer>();
					listViewNotesOrg = new ArrayList<ViewNotes>();
					dialogAddNote.dismiss();
					listViewNotes = pContent.parseViewNotes(response, listViewNotes);
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
						Calendar cal = Calendar.getInstance();
						Collections.sort(listViewNotes, new Comparator<ViewNotes>() {

							@Override
							public int compare(ViewNotes o1, ViewNotes o2) {

								int compareValue = 0;

								SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
								Date date1;
								Date date2;

								try {

									String firstStrDate = o1.getBillableDate();
									String secondStrDate = o2.getBillableDate();

									Log.i("firstStrDate 1", "" + firstStrDate);
									Log.i("secondStrDate 2", "" + secondStrDate);

									date2 = dateFormat.parse(secondStrDate);
									date1 = dateFormat.parse(firstStrDate);

									Log.i("Date 1", "" + date1);
									Log.i("Date 2", "" + date2);

									compareValue = date2.compareTo(date1);

									Log.i("Value", "" + compareValue);
								} catch (ParseException e) {
									e.printStackTrace();
								}

								return compareValue;

							}
						});
						HashSet<Date> seenDays = new HashSet<Date>();
						for (int i = 0; i < listViewNotes.size(); i++) {
							AppLog.Log("date", "" + listViewNotes.get(i).getBillableDate());
							if (seenDays.add(sdf.parse(listViewNotes.get(i).getBillableDate()))) {
								dateList.add(sdf.parse(listViewNotes.get(i).getBillableDate()));
							}
						}
						for (int i = 0; i < dateList.size(); i++) {
							cal.setTime(dateList.get(i));
							ViewNotes item = new ViewNotes();
							item.setBillableDate(sdf.format(dateList.get(i)));
							listViewNotesOrg.add(item);
							mSeparatorsSet.add(listViewNotesOrg.size() - 1);
							for (int j = 0; j < listViewNotes.size(); j++) {
								Calendar noteDay = Calendar.getInstance();
								noteDay.setTime(sdf.parse(listViewNotes.get(j).getBillableDate()));
								if (cal.getTime().compareTo(noteDay.getTime()) == 0) {
									listViewNotesOrg.add(listViewNotes.get(j));
								}
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// lvViewNotes was set by showViewNoteDialog, and the note dialogs can only be
					// opened from that dialog, so it is non-null here.
					viewNotesAdapter = new ViewNotesAdapter(this, listViewNotesOrg, mSeparatorsSet);
					lvViewNotes.setAdapter(viewNotesAdapter);

				}

				break;

			default:
				break;
		}
	}

	/**
	 * Routes clicks from the views registered in onCreate, the action-bar menu button and the note
	 * dialogs' bill-date field.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnActionMenu:
				onBackPressed();
				break;

			case R.id.etNoteBillDate:
				showDatePicker();

				break;

			case R.id.btnCall:
			case R.id.tvAttorneyNumber:
				if (confirmedWalker != null) {
					// Without CALL_PHONE, this tap only requests the permission and places no
					// call.
					if (ActivityCompat.checkSelfPermission(StartServiceActivity.this, Manifest.permission.CALL_PHONE)
							!= PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(StartServiceActivity.this,
								new String[]{Manifest.permission.CALL_PHONE}, 116);
					} else {
						String number = confirmedWalker.getPhone();
						// An empty phone number skips the call.
						if (!TextUtils.isEmpty(number)) {
							Intent callIntent = new Intent(Intent.ACTION_CALL);
							callIntent.setData(Uri.parse("tel:" + number));
							startActivity(callIntent);
						}
					}
				}
				break;

			// The notes image button opens the chat; btnNotes below is the one that loads the
			// notes list.
			case R.id.btnViewNotes:
				fireBasegetuser();
				break;

			case R.id.btnNotes:
				getNotes();
				break;

			case R.id.btnShowInvoice:
				showInvoice();
				break;

			default:
				break;
		}
	}
	/**
	 * Opens the chat only once a Firebase user exists. It reuses mFirebaseUser if set; otherwise
	 * it signs in with the stored email and the firebase_password string, and if that fails it
	 * creates an account with the same credentials. Every success path calls fireBaseCreateDilog,
	 * which removes the progress dialog; a failed account creation removes it here instead.
	 */
	public void  fireBasegetuser(){
		AndyUtils.showCustomProgressDialog(this,
				getResources().getString(R.string.progress_getting_chat_history), false, null);
		Log.d("mFirebaseUser","**************"+mFirebaseUser);
		if(mFirebaseUser==null){
			//not login
			mFirebaseAuth.signInWithEmailAndPassword(pHelper.getEmail(), getString(R.string.firebase_password)).addOnCompleteListener(this,new OnCompleteListener<AuthResult>() {
				@Override
				public void onComplete(@NonNull Task<AuthResult> task) {
					if (!task.isSuccessful()) {
						mFirebaseAuth.createUserWithEmailAndPassword(pHelper.getEmail(), getString(R.string.firebase_password))
								.addOnCompleteListener(StartServiceActivity.this, new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										if (!task.isSuccessful()) {
											AndyUtils.removeCustomProgressDialog();
											Log.w("ClientApp", "signInWithCredential", task.getException());
										}else{
											fireBaseCreateDilog();
										}



									}
								});

					}else{
						fireBaseCreateDilog();
						Log.d("LOGIN","***********Successful**********");
					}

				}
			});
		}else{
			fireBaseCreateDilog();
			Log.d("mFirebaseUser","*****************"+mFirebaseUser.getEmail());
		}

	}

	/**
	 * Builds the chat RequestData from the locally stored User and the Driver, with the group
	 * named request_ plus the request id. It then starts FireBaseChatActivity for a result under
	 * REQUEST_MARK_READ.
	 */
	private void fireBaseCreateDilog(){
		//get current user
		DBHelper dbHelper =new DBHelper(this);
		User user=dbHelper.getUser();
		dialogName="request_"+confirmedWalker.getRequestId();
		Log.d("dialogName","************dialogName**************"+dialogName);
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int date = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

        /* current user*/
		RequestData requestData=new RequestData();
		requestData.setAttorney_id(""+confirmedWalker.getDriverId());
		requestData.setGroup_name(dialogName);
		requestData.setClient_id(pHelper.getUserId());
		requestData.setClient_picture(user.getPicture());
		requestData.setClient_name(user.getFname());
		requestData.setClient_contact(user.getContact());
		requestData.setClient_email(user.getEmail());
		requestData.setClient_membership_date(user.getMembershipDate());


        /*attorney data*/
		requestData.setAttorney_name(confirmedWalker.getFirstName());
		// Calendar.MONTH is zero-based, hence month + 1. The parse-then-format round trip pads
		// each field to two digits; for example, month index 2, day 5, hour 9 and minute 7 give
		// Y-3-5 9:7:00, then Y-03-05 09:07:00. Seconds are always 00.
		String date_ = year+"-"+(month+1)+"-"+date+" "+hour+":"+minute+":"+"00";
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = null;
		try {
			d = sf.parse(date_);
			requestData.setChat_date_time(sf.format(d));
		} catch (ParseException ex) {
			ex.printStackTrace();
		}


		// The picture is trimmed only when present; otherwise setAttorney_picture is not called.
		if (confirmedWalker.getPicture() != null) {
			requestData.setAttorney_picture(confirmedWalker.getPicture().trim());
		}

		 /*group info*/
		DialogDetail dd=new DialogDetail();
		AndyUtils.removeCustomProgressDialog();
		FireBaseChatActivity.startForResult(StartServiceActivity.this, REQUEST_MARK_READ,requestData,dd,false);
	}

	/**
	 * Invoice Method
	 */
	public void showInvoice() {
		// Invoice overlay on a translucent theme with a transparent window background. The
		// view-document and submit buttons are hidden, leaving only the close and back actions.
		invoiceDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		invoiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		invoiceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		invoiceDialog.setContentView(R.layout.bill_layout);
		TextView tvSelectedSubTypePrice = (TextView) invoiceDialog.findViewById(R.id.tvSelectedSubTypePrice);
		TextView tvDiscountPrice = (TextView) invoiceDialog.findViewById(R.id.tvDiscountPrice);
		TextView tvMonths = (TextView) invoiceDialog.findViewById(R.id.tvMonths);
		TextView tvPricePerMonth = (TextView) invoiceDialog.findViewById(R.id.tvPricePerMonth);
		LinearLayout lyMonthDetail = (LinearLayout) invoiceDialog.findViewById(R.id.lyMonthDetail);
		TextView tvAttorneyTotal = (TextView) invoiceDialog.findViewById(R.id.tvAttorneyTotal);
		TextView tvAttorneyDownPymt = (TextView) invoiceDialog.findViewById(R.id.tvAttorneyDownPymt);
		invoiceDialog.findViewById(R.id.btnViewDocument).setVisibility(View.GONE);
		invoiceDialog.findViewById(R.id.btnSubmit).setVisibility(View.GONE);
		Button btnClose = (Button) invoiceDialog.findViewById(R.id.btnClose);
		btnClose.setVisibility(View.VISIBLE);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invoiceDialog.dismiss();
			}
		});

		tvSelectedSubTypePrice.setText(getResources().getString(R.string.payment_unit) + confirmedWalker.getAmount());
		tvDiscountPrice.setText(getResources().getString(R.string.payment_unit) + confirmedWalker.getPromo_bonus());
		tvAttorneyTotal.setText(getResources().getString(R.string.payment_unit) + confirmedWalker.getTotal());
		tvAttorneyDownPymt.setText(getResources().getString(R.string.payment_unit) + confirmedWalker.getDownPayment());

		// The monthly breakdown shows only when monthly is 1 and the month count is non-zero,
		// which also keeps the division below from dividing by zero.
		if (confirmedWalker.getMonthly() == 1 && confirmedWalker.getNumber_of_month() != 0) {
			lyMonthDetail.setVisibility(View.VISIBLE);

			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			tvMonths.setText("" + confirmedWalker.getNumber_of_month());
			// The per-month amount is (total - down payment) / months, formatted to two decimals;
			// for example, total 1200, down payment 200 and 4 months give 250.00. Total and down
			// payment are strings here, so non-numeric text throws NumberFormatException.
			double permonth = ((Double.parseDouble(confirmedWalker.getTotal()) - Double.parseDouble(confirmedWalker.getDownPayment())) / (confirmedWalker.getNumber_of_month()));
			Log.d("permonth", "*************" + permonth);
			tvPricePerMonth.setText(getResources().getString(R.string.payment_unit) + decimalFormat.format(permonth));
		} else {
			lyMonthDetail.setVisibility(View.GONE);
		}

		invoiceDialog.findViewById(R.id.btnBackInvoice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (invoiceDialog != null && invoiceDialog.isShowing())
					invoiceDialog.dismiss();
			}
		});

		invoiceDialog.show();
	}

	/**
	 * method to showing date picker dailog
	 */
	private void showDatePicker() {
		// Opens on the day held in cal. It writes the choice as month/day/year without zero
		// padding, adding 1 because the picker's month is zero-based. The note dialogs later split
		// this text on the slashes.
		datePikerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				etNoteBillDate.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		datePikerDialog.show();
	}

	/**
	 * Requests this request's notes under code 45. The notes dialog opens only when that response
	 * succeeds.
	 */
	public void getNotes() {

		if (!AndyUtils.isNetworkAvailable(this)) {
			AndyUtils.showToast(getResources().getString(R.string.no_internet), this);
		} else {
			AndyUtils.showCustomProgressDialog(this,
					getResources().getString(R.string.progress_getting_notes), false, null);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", "https://app.client-portal.example/user/get_notes");
			map.put("id", pHelper.getUserId());
			map.put("request_id", String.valueOf(confirmedWalker.getRequestId()));
			map.put("token", pHelper.getSessionToken());
			new HttpRequester(this, map, 45, this);
		}
	}

	/**
	 * Always reports false to the base class.
	 */
	@Override
	protected boolean isValidate() {
		return false;
	}

	private BroadcastReceiver mCancelReceiver;
	private BroadcastReceiver mCompleteMatterReceiver;
	private BroadcastReceiver mCourtInfoReceiver;

	/**
	 * Registered once in onCreate and removed in onDestroy, so the receivers stay active while the
	 * activity is paused and polling is stopped.
	 */
	private void registerAllReceivers() {
		registerCancelReceiver();
		registerCompleteReceiver();
		registerChangeCourtInfoReceiver();
	}

	private void unRegisterAllReceivers() {
		if (mCancelReceiver != null) {
			unregisterReceiver(mCancelReceiver);
		}
		if (mCompleteMatterReceiver != null) {
			unregisterReceiver(mCompleteMatterReceiver);
		}
		if (mCourtInfoReceiver != null) {
			unregisterReceiver(mCourtInfoReceiver);
		}
	}

	/**
	 * Closes the screen when a cancel_request broadcast names this request. A broadcast without
	 * request_id reads as 0 and matches only a request id of 0.
	 */
	private void registerCancelReceiver() {
		IntentFilter intentFilter = new IntentFilter("cancel_request");
		mCancelReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (confirmedWalker.getRequestId() == intent.getIntExtra("request_id", 0)) {
					if (dialogCancelRequest != null) {
						dialogCancelRequest.dismiss();
					}
					stopCheckingGetRequest();
					finish();
				}
			}
		};
		registerReceiver(mCancelReceiver, intentFilter);
	}

	/**
	 * On complete_matter for this request, polls at once instead of waiting for the timer. The
	 * code 9 handler then opens FeedbackActivity if the response reports is_completed 1.
	 */
	private void registerCompleteReceiver() {
		IntentFilter intentCompleteMatterFilter = new IntentFilter("complete_matter");
		mCompleteMatterReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AppLog.Log("Complete", "CompleteMatter push :  " + confirmedWalker.getRequestId() + ", " + intent.getIntExtra("request_id", 0));
				if (confirmedWalker.getRequestId() == intent.getIntExtra("request_id", 0)) {
					if (dialogCancelRequest != null) {
						dialogCancelRequest.dismiss();
					}
					getRequest();
				}
			}
		};
		registerReceiver(mCompleteMatterReceiver, intentCompleteMatterFilter);
	}

	/**
	 * Applies the address and court_date carried by the broadcast directly, without a server call.
	 */
	private void registerChangeCourtInfoReceiver() {
		IntentFilter intentCourtInfoFilter = new IntentFilter("court_info");
		mCourtInfoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AppLog.Log("StartService", "CounrtInfo push :  " + confirmedWalker.getRequestId() + ", " + intent.getIntExtra("request_id", 0));
				if (confirmedWalker.getRequestId() == intent.getIntExtra("request_id", 0)) {
					AppLog.Log("StartService", "Yes matched");
					setCourtInfo(intent.getStringExtra("address"), intent.getStringExtra("court_date"));
				}
			}
		};
		registerReceiver(mCourtInfoReceiver, intentCourtInfoFilter);
	}

	/**
	 * Always sets the address. The date is redrawn only when it is non-empty and not 0000-00-00
	 * 00:00:00; otherwise the old text stays.
	 */
	private void setCourtInfo(String courtAddress, String courtDate) {
		tvCourtAddress.setText(courtAddress);
		if (!TextUtils.isEmpty(courtDate) && !courtDate.equals("0000-00-00 00:00:00")) {
			// The pattern stops at minutes, and SimpleDateFormat.parse(String) ignores any text
			// after the part it matched, so a value with seconds still parses. The output uses the
			// default locale, placing the day on one line and the 12-hour time with AM/PM on the
			// next.
			SimpleDateFormat courtDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				newDate = courtDateFormat.parse(courtDate);
				SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy\nhh:mm a");
				tvCourtDate.setText(sdf.format(newDate));
			} catch (ParseException e) {
				// An unparseable date leaves the previous text in place and only prints the stack
				// trace.
				e.printStackTrace();
			}
		}
	}

	/**
	 * CountDownTimer that shows the remaining cancel window in the waiting dialog and closes the
	 * dialog when time runs out.
	 */
	private class SeekbarTimer extends CountDownTimer {

		public SeekbarTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
			// seekbarTimer is assigned before start() is called, so this branch runs whenever the
			// countdown ends. It shows a toast, closes the waiting dialog if it is showing, and
			// cancels the timer.
			if (seekbarTimer != null) {
				AndyUtils.showToast(getResources().getString(R.string.toast_time_over), StartServiceActivity.this);
				if (dialogCancelRequest != null && dialogCancelRequest.isShowing())
					dialogCancelRequest.dismiss();
				cancel();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the milliseconds; for example, 125400 ms left gives 125 s,
			// shown as 2m 5s.
			int time = (int) (millisUntilFinished / 1000);
			min = time / 60;
			sec = time % 60;
			tvRemainingTime.setText(min + "m " + sec + "s");
		}
	}

	/**
	 * Runs on the Timer's background thread every 20 s. getRequest only builds the URL map and
	 * hands it to HttpRequester.
	 */
	private class TimerRequestStatus extends TimerTask {

		@Override
		public void run() {
			getRequest();
		}
	}
}

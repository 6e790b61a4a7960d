/*
 * Runs the client's matters screen, with three tabs for ongoing requests, past requests (history)
 * and chat groups, and drives picking an attorney, paying and cancelling. Server calls go out
 * through HttpRequester with a numeric service code, and onTaskCompleted dispatches each reply on
 * that code, often starting the next call (cards, token, create request). Ongoing and history
 * replies are merged with each request's updated_at value from the Firebase database, sorted
 * newest first and grouped under day header rows whose positions are kept in TreeSets handed to
 * the adapters. Chat groups are read from the same Firebase node after fireBasegetuser makes sure
 * a user is signed in. Choices made in dialogs are kept in fields (request_id, attorneyId,
 * attorney location, paymentMode) that later calls read.
 */
package com.zenrelix.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.braintreepayments.api.dropin.BraintreePaymentActivity;
import com.braintreepayments.api.dropin.Customization;
import com.braintreepayments.api.models.PaymentMethod;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.hb.views.PinnedSectionListView;
import com.zenrelix.client.adapter.GetRepliesAdapter;
import com.zenrelix.client.adapter.HistoryAdapter;
import com.zenrelix.client.adapter.OnGoingRequestAdapter;
import com.zenrelix.client.adapter.PaymentListAdapter;
import com.zenrelix.client.adapter.chat.GroupAdapter;
import com.zenrelix.client.db.DBHelper;
import com.zenrelix.client.models.Card;
import com.zenrelix.client.models.DialogDetail;
import com.zenrelix.client.models.Driver;
import com.zenrelix.client.models.GetReplies;
import com.zenrelix.client.models.GroupDialog;
import com.zenrelix.client.models.History;
import com.zenrelix.client.models.OnGoingRequestDetails;
import com.zenrelix.client.models.RequestData;
import com.zenrelix.client.models.User;
import com.zenrelix.client.parse.HttpRequester;
import com.zenrelix.client.parse.ParseContent;
import com.zenrelix.client.utils.AndyUtils;
import com.zenrelix.client.utils.AppLog;
import com.zenrelix.client.utils.PreferenceHelper;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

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
import java.util.Objects;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class MattersActivity extends ActionBarBaseActivitiy {

    /**
     * Request code passed with every FireBaseChatActivity launch: from the notification path in
     * onCreate, from the chat list, and from the view-notes button.
     */
    private static final int REQUEST_MARK_READ = 165;
    /**
     * Request code for the Braintree drop-in screen; onActivityResult acts only when RESULT_OK
     * comes back together with this code.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * tvAttorneyDownPymt and tvAttorneyTotal are reassigned each time showInvoice builds its
     * dialog. The Braintree token reply (code 44) reads their current text as the charge amount,
     * so they always refer to the latest invoice dialog.
     */
    private TextView tvOngoingTab, tvHistoryTab, tvChatTab, tvAttorneyDownPymt,
            tvHistoryTotal, tvAttorneyTotal;
    // Adapter class objects
    private OnGoingRequestAdapter onGoingRequestAdapter;
    /**
     * groupAdapter is built once over finalListChat, so chat changes appear by mutating that list
     * and calling notifyDataSetChanged. The ongoing and history adapters are instead rebuilt on
     * every server reply.
     */
    private HistoryAdapter historyAdapter;
    private GroupAdapter groupAdapter;
    /**
     * Both views live in dialogs: listViewPayment in the card dialog, and spnPaymentMode in the
     * invoice dialog, where it is a plain ListView that the submit button shows and hides.
     */
    private ListView listViewPayment, spnPaymentMode;
    /**
     * Each position in these lists indexes the matching Org list, which includes the day header
     * rows, not the plain parsed list.
     */
    private PinnedSectionListView lvMatters, lvHistory;
    private SwipeMenuListView lvChate;
    /**
     * Only one of these three containers is visible at a time; the tab cases in onClick switch
     * between them.
     */
    private RelativeLayout relMatters, relHistory, relChat;
    /**
     * finalListChat holds the raw Firebase snapshots of the user's chat groups. The chat click and
     * swipe handlers read it again by position.
     */
    private ArrayList<DataSnapshot> finalListChat, finalListRequest;

    // ArrayList object
    private ArrayList<OnGoingRequestDetails> listOnGoingRequestDetails, listOnGoingRequestDetailsOrg;
    /**
     * Each tab keeps two lists. The plain parsed rows (listOnGoingRequestDetails, listHistory) are
     * sorted in place. The Org lists are what the list views display: they hold a header row for
     * each day, placed before that day's rows.
     */
    private ArrayList<History> listHistory, historyListOrg;
    /**
     * Filled from the group dialog reply (service code 49); the chat tab itself is drawn from
     * finalListChat.
     */
    private ArrayList<GroupDialog> listChat;

    /**
     * Adapter for the replies dialog. The sort handler reorders the list it wraps in place and
     * then notifies it.
     */
    private GetRepliesAdapter getRepliesAdapter;
    // ImageViews
    private ImageView ivAttorneyImage, ivEmptyMatters, ivEmptyHistory, ivEmptyChat, ivEmptyView;
    /**
     * Reused by both list click handlers to build the launch intent for the feedback screen or the
     * start-service screen.
     */
    private Intent intent;
    // Buttons
    private Button btnAddNewCard, btnCancelRequest, btnShowInvoice;
    // Dialog objects
    private Dialog dialogCards, mDialog, attorneyDetailDialog, invoiceDialog;
    // PaymentListAdapter
    private PaymentListAdapter cardAdapter;
    // Driver
    private Driver confirmedWalker;

    // ImageOptions class object
    private ImageOptions imageOptions;
    // PreferenceHelper class object
    private PreferenceHelper pHelper;
    // ParseContent class object
    private ParseContent pContent;
    // RadioButton and RadioGroup
    private RadioGroup rgPaymentMode;
    private RadioButton rdInstMode, rdCardMode, rdCashMode;

    // Arraylist
    private ArrayList<Date> dateList;
    /**
     * Replaced with a new list by the card replies (codes 6 and 20). The card dialog's adapter and
     * its confirm handler both read it by position.
     */
    private ArrayList<Card> listCards;
    // TreeSet for storing the positions of datas
    private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
    /**
     * Positions in historyListOrg that hold day headers; the history click handler skips them.
     * mSeparatorsSet plays the same role for listOnGoingRequestDetailsOrg. Both sets are cleared
     * and refilled on each reply.
     */
    private TreeSet<Integer> mHistorySeparatorsSet = new TreeSet<Integer>();

    // Dialog name
    private String dialogName;

    // Logtag
    private static final String TAG = "MattersActivity";

    /**
     * Registered in onCreate and unregistered in onDestroy. Each receiver reloads the ongoing tab
     * only when that tab is selected.
     */
    private BroadcastReceiver mSubmitQuoteReceiver, mCompleteMatterReceiver, mCancelReceiver;

    // Selected request, payment and attorney state
    private int requestId, paymentMode, time_left_to_cancel, selectedMattterIdx,
            selectedChat, request_id, attorneyId;
    /**
     * These fields hold the attorney and request picked in the replies dialog.
     * createRequestProviders can then be called later from the card, Braintree and payment-mode
     * handlers without passing them along.
     */
    private String attorneyLatitude, attorneyLongitude;
    private AQuery aQuery;
    /**
     * Static, so every instance of this activity shares one flag. The refresh button sets it.
     * While it is set, the loads skip their own progress dialogs and chain on: the ongoing reply
     * calls getHistory, the history reply calls fireBasegetuser, and getAllFireBaseDialog clears
     * the flag at the end.
     */
    private static boolean isRefreshClick;
    /**
     * Static id of the request whose cancel button was tapped last. removeFirebaseDialog deletes
     * the chat node named request_ plus this id once the cancel reply arrives.
     */
    private static int cancelRequestId;

    private GoogleApiClient client;

    /**
     * Builds the lists and adapters, wires the tab and list listeners and, when launched from a
     * chat notification, opens that chat at once. No tab data is loaded here; onResume, which runs
     * next, loads the selected tab.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matters);
        pHelper = new PreferenceHelper(this);
        pContent = new ParseContent(this);
        // Paired with unRegisterReceivers in onDestroy, so the three receivers live exactly as
        // long as this activity.
        registerReceivers();
        confirmedWalker = new Driver();
        dateList = new ArrayList<>();
        this.setIconMenu(R.drawable.back);
        this.setIcon(R.drawable.refresh);
        // The notification slot of the action bar carries the refresh icon set above, and its
        // clicks reach onClick.
        btnNotification.setVisibility(View.VISIBLE);
        btnNotification.setOnClickListener(this);
        // Initialize all lists
        listOnGoingRequestDetails = new ArrayList<>();
        listOnGoingRequestDetailsOrg = new ArrayList<>();
        listHistory = new ArrayList<>();
        historyListOrg = new ArrayList<>();
        listChat = new ArrayList<>();
        finalListChat = new ArrayList<>();
        finalListRequest = new ArrayList<>();
        // Initialize all adapter objects
        groupAdapter = new GroupAdapter(this, finalListChat);
        onGoingRequestAdapter = new OnGoingRequestAdapter(
                this, listOnGoingRequestDetails, mSeparatorsSet);
        historyAdapter = new HistoryAdapter(this, listHistory, mHistorySeparatorsSet);
        // Initialize Textview
        tvOngoingTab = (TextView) findViewById(R.id.tvOngoingTab);
        tvHistoryTab = (TextView) findViewById(R.id.tvHistoryTab);
        tvChatTab = (TextView) findViewById(R.id.tvChatTab);
        // Initialize Listview
        lvMatters = (PinnedSectionListView) findViewById(R.id.lvMatters);
        lvHistory = (PinnedSectionListView) findViewById(R.id.lvHistory);
        lvChate = (SwipeMenuListView) findViewById(R.id.lvChate);
        // Initialize Relativelayout
        relMatters = (RelativeLayout) findViewById(R.id.relMatters);
        relHistory = (RelativeLayout) findViewById(R.id.relHistory);
        relChat = (RelativeLayout) findViewById(R.id.relChat);
        // Initalize Imageview
        ivEmptyMatters = (ImageView) findViewById(R.id.ivEmptyMatters);
        ivEmptyHistory = (ImageView) findViewById(R.id.ivEmptyHistory);
        ivEmptyChat = (ImageView) findViewById(R.id.ivEmptyChat);
        // Initialize click listener for textviews
        tvOngoingTab.setOnClickListener(this);
        tvHistoryTab.setOnClickListener(this);
        tvChatTab.setOnClickListener(this);
        // set ongoing as defult
        tvOngoingTab.setSelected(true);
        btnNotification.setOnClickListener(this);

        Log.d("fromNotification", "****"
                + getIntent().getStringExtra("fromNotification"));
        // Get chat notification data
        String response = getIntent().getStringExtra("new_chat_message");
        if (response != null) {
            RequestData requestData = new RequestData();
            AppLog.Log(TAG, "getStringExtra------>" + response);
            try {
                JSONObject object = new JSONObject(response);
                // Only the nested request_data object is used. optString returns an empty string
                // for a missing key, so a partial payload still yields a RequestData.
                object = object.getJSONObject("request_data");
                requestData.setAttorney_id(object.optString("attorney_id"));
                requestData
                        .setAttorney_name(object.optString("attorney_name"));
                requestData.setAttorney_picture(object
                        .optString("attorney_picture"));
                requestData.setChat_date_time(object
                        .optString("chat_date_time"));
                requestData.setClient_id(object.optString("client_id"));
                requestData.setClient_picture(object
                        .optString("client_picture"));
                requestData.setClient_name(object.optString("client_name"));
                requestData.setGroup_name(object.optString("group_name"));
                requestData
                        .setClient_contact(object.optString("client_contact"));
                requestData.setClient_email(object.optString("client_email"));
                requestData.setClient_membership_date(object
                        .optString("client_membership_date"));
                // Group names that start with request skip the case fields (address, court date,
                // sub type, location). A missing group name reads as an empty string, fails
                // startsWith and takes the branch that fills those fields.
                if (!requestData.getGroup_name().startsWith("request")) {
                    requestData.setAddress(object.optString("address"));
                    requestData.setCourt_date(object.optString("court_date"));
                    requestData
                            .setSub_type_name(object.optString("sub_type_name"));
                    requestData.setSub_type(object.optString("sub_type"));
                    requestData.setLongitude(object.optString("longitude"));
                    requestData.setLatitude(object.optString("latitude"));
                }

                // An empty DialogDetail is passed. The last argument is false for request_ groups
                // and true for the others, the same split used for the case fields above.
                DialogDetail dialogDetail = new DialogDetail();
                if (requestData.getGroup_name().startsWith("request")) {
                    FireBaseChatActivity.startForResult(MattersActivity.this,
                            REQUEST_MARK_READ, requestData, dialogDetail, false);
                } else {
                    FireBaseChatActivity.startForResult(MattersActivity.this,
                            REQUEST_MARK_READ, requestData, dialogDetail, true);
                }
            } catch (JSONException e) {
                // A malformed payload is only logged, and the activity stays on the matters list.
                e.printStackTrace();
            }
        }
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Every chat row gets exactly one swipe item, a red Delete button 90 dp wide, so the
            // menu handler in getAllFireBaseDialog receives index 0 for delete.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)
                ));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set item title
                deleteItem.setTitle("Delete");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        lvChate.setMenuCreator(creator);

        // Click listener for matters list view
        lvMatters.setOnItemClickListener(new OnItemClickListener() {

            // Positions index listOnGoingRequestDetailsOrg, the list shown with day headers. Four
            // cases are tested in order on the row's replies, status and time left to cancel; a
            // row that matches none of them does nothing.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                selectedMattterIdx = position;
                // This case needs replies to exist, the first reply to have is_response 1 and the
                // status to be 0. It records the chat group name and shows the replies dialog so
                // the user can pick an attorney. Only the first reply's flag is tested.
                if (listOnGoingRequestDetailsOrg.get(position)
                        .getListGetReplies() != null
                        && listOnGoingRequestDetailsOrg.get(position)
                        .getListGetReplies().get(0).getIs_response() == 1
                        && listOnGoingRequestDetailsOrg.get(position)
                        .getStatus() == 0) {
                    // dialogName is the Firebase group name that fireBaseCreateDilog uses when the
                    // user opens notes from the attorney detail dialog.
                    dialogName = "request_"
                            + listOnGoingRequestDetailsOrg.get(position)
                            .getRequestId();
                    showRepliesDialog(listOnGoingRequestDetailsOrg.get(position)
                                    .getListGetReplies(),
                            listOnGoingRequestDetailsOrg.get(position)
                                    .getRequestId());
                } else if (listOnGoingRequestDetailsOrg.get(position)
                        .getListGetReplies() != null
                        && listOnGoingRequestDetailsOrg.get(position)
                        .getListGetReplies().get(0).getIs_response() == 0
                        && listOnGoingRequestDetailsOrg.get(position)
                        .getStatus() == 0) {
                    // Replies exist but the first has is_response 0, so the request details are
                    // fetched (service code 48); that reply opens the attorney detail dialog
                    // showing the cancel button.
                    getRequestBeforeBid(listOnGoingRequestDetailsOrg.get(
                            position).getRequestId());
                    dialogName = "request_"
                            + listOnGoingRequestDetailsOrg.get(position)
                            .getRequestId();
                } else if (listOnGoingRequestDetailsOrg.get(position)
                        .getListGetReplies() == null
                        && listOnGoingRequestDetailsOrg.get(position)
                        .getStatus() == 1
                        && listOnGoingRequestDetailsOrg.get(position)
                        .getTimeLeftToCancel() == 0) {
                    // No replies, status 1 and zero time left to cancel. Completed matters open
                    // FeedbackActivity and the others open StartServiceActivity, with the row's
                    // attorney, bill, rating and court details as extras.
                    time_left_to_cancel = listOnGoingRequestDetailsOrg.get(
                            position).getTimeLeftToCancel();
                    requestId = listOnGoingRequestDetailsOrg.get(position)
                            .getRequestId();

                    if (listOnGoingRequestDetailsOrg.get(position)
                            .getIsCompleted() == 1) {
                        intent = new Intent(MattersActivity.this,
                                FeedbackActivity.class);
                    } else {
                        intent = new Intent(MattersActivity.this,
                                StartServiceActivity.class);
                    }

                    // These extra names must match what FeedbackActivity and StartServiceActivity
                    // read. The history click handler below uses the same names.
                    intent.putExtra("attorneydetail",
                            listOnGoingRequestDetailsOrg.get(position)
                                    .getConfirmedWalker());
                    intent.putExtra("time_left_to_cancel", time_left_to_cancel);
                    intent.putExtra("billabledate",
                            listOnGoingRequestDetailsOrg.get(position)
                                    .getDate());
                    intent.putExtra("billableamount",
                            listOnGoingRequestDetailsOrg.get(position)
                                    .getTotal());

                    intent.putExtra("requestid", requestId);
                    intent.putExtra("total_rating",
                            listOnGoingRequestDetailsOrg.get(position)
                                    .getTotalNumStar());
                    intent.putExtra("court_date",
                            listOnGoingRequestDetailsOrg.get(position)
                                    .getCourtDate());
                    intent.putExtra("court_address",
                            listOnGoingRequestDetailsOrg.get(position)
                                    .getCourtAddress());

                    // The sub type list travels in a Bundle as a Serializable under the key
                    // subTypeList.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("subTypeList",
                            listOnGoingRequestDetailsOrg.get(position)
                                    .getSubTypesList());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    Log.d(TAG, "***************if***************");
                } else if (listOnGoingRequestDetailsOrg.get(position)
                        .getListGetReplies() == null
                        && listOnGoingRequestDetailsOrg.get(position)
                        .getStatus() == 1
                        && listOnGoingRequestDetailsOrg.get(position)
                        .getTimeLeftToCancel() > 0) {

                    // Same as the case above, but with time still left to cancel; this branch also
                    // passes subtypename.
                    time_left_to_cancel = listOnGoingRequestDetailsOrg.get(
                            position).getTimeLeftToCancel();
                    requestId = listOnGoingRequestDetailsOrg.get(position)
                            .getRequestId();
                    if (listOnGoingRequestDetailsOrg.get(position)
                            .getIsCompleted() == 1) {
                        intent = new Intent(MattersActivity.this,
                                FeedbackActivity.class);
                    } else {
                        intent = new Intent(MattersActivity.this,
                                StartServiceActivity.class);
                    }
                    intent.putExtra("attorneydetail",
                            listOnGoingRequestDetailsOrg.get(position)
                                    .getConfirmedWalker());
                    intent.putExtra("time_left_to_cancel", time_left_to_cancel);
                    intent.putExtra("requestid", requestId);
                    intent.putExtra("billabledate",
                            listOnGoingRequestDetailsOrg.get(position)
                                    .getDate());
                    intent.putExtra("billableamount",
                            listOnGoingRequestDetailsOrg.get(position)
                                    .getTotal());
                    intent.putExtra("subtypename",
                            listOnGoingRequestDetailsOrg.get(position)
                                    .getSubTypeName());
                    intent.putExtra("total_rating",
                            listOnGoingRequestDetailsOrg.get(position)
                                    .getTotalNumStar());
                    intent.putExtra("court_date",
                            listOnGoingRequestDetailsOrg.get(position)
                                    .getCourtDate());
                    intent.putExtra("court_address",
                            listOnGoingRequestDetailsOrg.get(position)
                                    .getCourtAddress());

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("subTypeList",
                            listOnGoingRequestDetailsOrg.get(position)
                                    .getSubTypesList());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

        });

        lvHistory.setOnItemClickListener(new OnItemClickListener() {

            // History taps work on historyListOrg, which interleaves header rows with records in
            // the same way as the ongoing list.
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Header rows sit at the positions stored in mHistorySeparatorsSet and carry only
                // a day, so taps on them are ignored. For example, with separators {0, 3}, taps on
                // 0 and 3 do nothing, while taps on 1, 2 and 4 open a record.
                if (!mHistorySeparatorsSet.contains(position)) {
                    History history = historyListOrg.get(position);

                    // Unrated records open the feedback or start-service screen, as an ongoing
                    // matter does. Rated records only show the read-only invoice for the confirmed
                    // attorney.
                    if (history.getIs_rated() == 0) {
                        if (history.getIs_completed() == 1) {
                            intent = new Intent(MattersActivity.this,
                                    FeedbackActivity.class);
                        } else {
                            intent = new Intent(MattersActivity.this,
                                    StartServiceActivity.class);
                        }

                        intent.putExtra("attorneydetail",
                                history.getConfirmedWalker());
                        intent.putExtra("requestid", history.getId());
                        intent.putExtra("billabledate", history.getDate());
                        intent.putExtra("billableamount", history.getTotal());
                        intent.putExtra("subtypename", history.getType_name());
                        intent.putExtra("total_rating", history.getNumRating());
                        intent.putExtra("court_date", history.getCourtDate());
                        intent.putExtra("court_address",
                                history.getCourtAddress());

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("subTypeList",
                                history.getSubTypesList());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        showInvoiceDialog(history.getConfirmedWalker());
                    }

                }
            }

        });
    }

    /**
     * Asks the server for one request's details before a bid is accepted; the reply arrives under
     * service code 48 and opens showAttornyDetailDialog. Without a network only a toast is shown,
     * and no progress dialog is opened.
     */
    private void getRequestBeforeBid(int requestId) {
        if (!AndyUtils.isNetworkAvailable(this)) {
            AndyUtils.showToast(
                    getResources().getString(R.string.dialog_no_inter_message),
                    this);
        } else {
            AndyUtils.showCustomProgressDialog(this, getResources().getString(
                            R.string.progress_dialog_ongoing), false, null
            );

            HashMap<String, String> map = new HashMap<>();
            // The user id, session token and request id go in as query parameters; the logged copy
            // below leaves the token out.
            map.put("url",
                    "https://api.matters.example/user/get_request_before_bid?id="
                            + pHelper.getUserId() + "&token="
                            + pHelper.getSessionToken() + "&request_id=" + requestId
            );
            AppLog.Log("Ongoing",
                    "https://api.matters.example/user/get_request_before_bid?id="
                            + pHelper.getUserId() + "&request_id=" + requestId
            );
            new HttpRequester(this, map, 48, true, this);
        }
    }

    /**
     * Reloads whichever tab is selected each time the screen comes back to the front, so data
     * changed in the chat, feedback or payment screens is fetched again. The setSelected calls
     * keep exactly one tab flagged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (tvHistoryTab.isSelected()) {
            getHistory();
            tvHistoryTab.setSelected(true);
            tvOngoingTab.setSelected(false);
            tvChatTab.setSelected(false);
            tvTitle.setText(getResources().getString(R.string.text_history));
        } else if (tvChatTab.isSelected()) {
            fireBasegetuser(false);
            tvHistoryTab.setSelected(false);
            tvOngoingTab.setSelected(false);
            tvChatTab.setSelected(true);
            groupAdapter.notifyDataSetChanged();
            tvTitle.setText(getResources().getString(R.string.text_chat));
        } else {
            getOnGoingRequest();
            tvHistoryTab.setSelected(false);
            tvOngoingTab.setSelected(true);
            tvChatTab.setSelected(false);
            tvTitle.setText(getResources().getString(R.string.text_matters));

        }

    }

    /**
     * Requests the user's ongoing matters; the reply arrives under service code 43. During a
     * refresh the refresh button has already shown a progress dialog, so none is shown here.
     */
    public void getOnGoingRequest() {
        if (!AndyUtils.isNetworkAvailable(this)) {
            AndyUtils.showToast(
                    getResources().getString(R.string.dialog_no_inter_message),
                    this);
        } else {
            if (!isRefreshClick) {
                AndyUtils.showCustomProgressDialog(
                        this,
                        getResources().getString(
                                R.string.progress_dialog_ongoing), false, null
                );
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("url", "https://api.matters.example/user/ongoing?id="
                    + pHelper.getUserId() + "&token="
                    + pHelper.getSessionToken()
            );
            AppLog.Log("Ongoing",
                    "https://api.matters.example/user/ongoing?id="
                            + pHelper.getUserId()
            );
            new HttpRequester(this, map, 43, true, this);
        }
    }

    /**
     * Requests past matters, answered under service code 21. The history tab calls it directly,
     * and the ongoing reply calls it during a refresh.
     */
    public void getHistory() {

        if (!AndyUtils.isNetworkAvailable(this)) {
            AndyUtils.showToast(
                    getResources().getString(R.string.dialog_no_inter_message),
                    this);
        } else {
            if (!isRefreshClick) {
                AndyUtils.showCustomProgressDialog(
                        this,
                        getResources().getString(
                                R.string.progress_getting_history), false, null
                );
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("url", "https://api.matters.example/user/history?id="
                    + pHelper.getUserId() + "&token="
                    + pHelper.getSessionToken()
            );

            AppLog.Log("History",
                    "https://api.matters.example/user/history?id="
                            + pHelper.getUserId()
            );
            new HttpRequester(this, map, 21, true, this);
        }
    }

    /**
     * Handles the action bar buttons and the three tabs. Each tab case sets the title, shows only
     * its own container and flags only its own tab as selected; onResume later reads that flag to
     * decide what to reload.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnActionMenu:
                // Hides the soft keyboard before leaving, if a view has it open.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                onBackPressed();
                break;

            case R.id.tvOngoingTab:
                tvTitle.setText(getResources().getString(R.string.text_matters));
                relChat.setVisibility(View.GONE);
                relHistory.setVisibility(View.GONE);
                relMatters.setVisibility(View.VISIBLE);

                // Both the ongoing and history tab cases clear the parsed ongoing list, and the
                // next ongoing reply clears and refills it again.
                listOnGoingRequestDetails.clear();
                tvOngoingTab.setSelected(true);
                tvHistoryTab.setSelected(false);
                tvChatTab.setSelected(false);
                getOnGoingRequest();
                break;

            case R.id.tvHistoryTab:
                tvTitle.setText(getResources().getString(R.string.text_history));

                relChat.setVisibility(View.GONE);
                relMatters.setVisibility(View.GONE);
                relHistory.setVisibility(View.VISIBLE);
                listOnGoingRequestDetails.clear();
                tvHistoryTab.setSelected(true);
                tvOngoingTab.setSelected(false);
                tvChatTab.setSelected(false);
                getHistory();
                break;
            case R.id.tvChatTab:
                tvTitle.setText(getResources().getString(R.string.text_chat));
                // The chat tab makes no server call. fireBasegetuser signs in to Firebase when
                // needed and then reads the chat groups.
                fireBasegetuser(false);
                tvOngoingTab.setSelected(false);
                tvHistoryTab.setSelected(false);
                relHistory.setVisibility(View.GONE);
                relMatters.setVisibility(View.GONE);
                relChat.setVisibility(View.VISIBLE);
                tvChatTab.setSelected(true);
                break;
            // Refresh sets isRefreshClick and shows one progress dialog that stays up while the
            // ongoing, history and chat loads run in turn. The last step of that chain,
            // getAllFireBaseDialog, removes the dialog and clears the flag.
            case R.id.btnActionNotification:
                isRefreshClick = true;
                AndyUtils.showCustomProgressDialog(
                        this,
                        getResources().getString(R.string.progress_refresh),
                        false, null);
                getOnGoingRequest();
                break;
            default:
                break;
        }

    }

    @Override
    protected boolean isValidate() {
        return false;
    }

    /**
     * Dispatches every server reply by the service code given when the request was sent. Several
     * cases start the next step of a flow: 6 creates the request with the first card, 44 opens
     * Braintree, 20 opens the card dialog, and 13 removes the chat group and reloads.
     */
    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        super.onTaskCompleted(response, serviceCode);
        switch (serviceCode) {
            // Ongoing reply. Each parsed row's date is replaced by the Firebase updated_at value
            // for its request. The rows are then sorted newest first and rebuilt into
            // listOnGoingRequestDetailsOrg with a header row for each day.
            case 43:
                if (pContent.isSuccessWithMsg(response)) {
                    Log.i("Matters Activity", "ONGOING Response" + response);
                    // Every list and set built from this reply is cleared first, so a second reply
                    // does not append to the first.
                    listOnGoingRequestDetailsOrg.clear();
                    listOnGoingRequestDetails.clear();
                    dateList.clear();
                    mSeparatorsSet.clear();
                    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar cal = Calendar.getInstance();

                    // The field takes whatever list parseOnGoingRequest returns, and the Firebase
                    // listeners below read the field.
                    listOnGoingRequestDetails = pContent
                            .parseOnGoingRequest(response,
                                    listOnGoingRequestDetails);

                    // The sign-in result is not awaited; the database reads below start at once.
                    mFirebaseAuth.signInWithEmailAndPassword(
                            pHelper.getEmail(), getString(R.string.firebase_password));

                    DatabaseReference dialogReference = mFirebaseDb
                            .child(getResources().getString(
                                    R.string.database_name));
                    // Writes the value test with priority true under the key test before reading.
                    // getAllFireBaseDialog skips this key when it lists chats.
                    dialogReference.child("test").setValue("test", "true");
                    // For each existing child whose key starts with request, the number after
                    // request_ is matched against each row's request id, and the matching row's
                    // date becomes that child's updated_at string. For example, key request_42
                    // sets the date of the row whose id is 42.
                    final ChildEventListener requestDatesListener = dialogReference.addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                            for (int j = 0; j < listOnGoingRequestDetails.size(); j++) {
                                if (dataSnapshot.getKey().startsWith("request")) {
                                    if (listOnGoingRequestDetails.get(j).getRequestId() == Integer
                                            .parseInt(dataSnapshot.getKey()
                                                    .replace("request_", ""))) {
                                        listOnGoingRequestDetails
                                                .get(j)
                                                .setDate(
                                                        dataSnapshot.child("updated_at")
                                                                .getValue(String.class)
                                                );
                                    }
                                }
                            }

                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {

                        }

                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                    // Firebase raises this value event after the child events for the same initial
                    // data, so by now every matching row carries its Firebase date. The child
                    // listener is then removed so that later changes do not alter a list that is
                    // already shown.
                    dialogReference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            dialogReference.removeEventListener(requestDatesListener);
                            try {
                                // Sorts newest first by comparing the second date with the first.
                                // A date that fails to parse makes the pair compare as equal.
                                Collections
                                        .sort(listOnGoingRequestDetails,
                                                new Comparator<OnGoingRequestDetails>() {
                                                    @Override
                                                    public int compare(
                                                            OnGoingRequestDetails o1,
                                                            OnGoingRequestDetails o2) {
                                                        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat(
                                                                "yyyy-MM-dd HH:mm:ss"
                                                        );
                                                        try {
                                                            String firstStrDate = o1.getDate();
                                                            String secondStrDate = o2.getDate();
                                                            Date date2 = dateFormat
                                                                    .parse(secondStrDate);
                                                            Date date1 = dateFormat
                                                                    .parse(firstStrDate);

                                                            return date2
                                                                    .compareTo(date1);
                                                        } catch (ParseException e) {
                                                            e.printStackTrace();
                                                        }
                                                        return 0;

                                                    }
                                                }
                                        );

                                // dayFormat parses only the leading yyyy-MM-dd part of each full
                                // timestamp, so rows on the same day give the same midnight Date.
                                // The set keeps the first of each, and dateList ends up holding
                                // distinct days in newest-first order.
                                HashSet<Date> seenDays = new HashSet<>();

                                for (int i = 0; i < listOnGoingRequestDetails.size(); i++) {
                                    AppLog.Log("date",
                                            "" + listOnGoingRequestDetails.get(i)
                                                    .getDate()
                                    );
                                    if (seenDays.add(dayFormat
                                            .parse(listOnGoingRequestDetails.get(i).getDate()))) {
                                        dateList.add(dayFormat
                                                .parse(listOnGoingRequestDetails
                                                        .get(i).getDate()));
                                    }
                                }

                                // Builds the display list. For each day it adds a header row
                                // holding only that date, records the header's position in
                                // mSeparatorsSet, then adds every row on that day. For example,
                                // rows at 14:00 and 09:00 on one day and 18:00 on an earlier day
                                // give [header, 14:00, 09:00, header, 18:00] with separators {0,
                                // 3}.
                                for (int k = 0; k < dateList.size(); k++) {
                                    cal.setTime(dateList.get(k));

                                    OnGoingRequestDetails details = new OnGoingRequestDetails();
                                    details.setDate(dayFormat.format(dateList.get(k)));
                                    listOnGoingRequestDetailsOrg.add(details);

                                    mSeparatorsSet.add(listOnGoingRequestDetailsOrg.size() - 1);

                                    // Rows are matched to the header day by their parsed midnight
                                    // Date, and a compareTo of 0 means the same day. The loop
                                    // walks the already sorted list, so rows keep their
                                    // newest-first order under each header.
                                    for (int l = 0; l < listOnGoingRequestDetails.size(); l++) {
                                        Calendar rowDay = Calendar
                                                .getInstance();
                                        rowDay.setTime(dayFormat
                                                .parse(listOnGoingRequestDetails.get(l).getDate()));
                                        if (cal.getTime().compareTo(
                                                rowDay.getTime()) == 0) {
                                            listOnGoingRequestDetailsOrg
                                                    .add(listOnGoingRequestDetails
                                                            .get(l));
                                        }
                                    }
                                }

                                // Emptiness is judged on the parsed rows. When there are none,
                                // dateList is empty too, and the Org list holds no headers either.
                                if (listOnGoingRequestDetails.size() > 0) {
                                    lvMatters.setVisibility(View.VISIBLE);
                                    ivEmptyMatters.setVisibility(View.GONE);
                                } else {
                                    lvMatters.setVisibility(View.GONE);
                                    ivEmptyMatters.setVisibility(View.VISIBLE);
                                }

                                // A fresh adapter over the Org list and the separator set; list
                                // clicks index that same Org list.
                                onGoingRequestAdapter = new OnGoingRequestAdapter(
                                        MattersActivity.this,
                                        listOnGoingRequestDetailsOrg,
                                        mSeparatorsSet
                                );

                                lvMatters.setAdapter(onGoingRequestAdapter);
                                // Outside a refresh the progress dialog closes here. During a
                                // refresh the history load follows and the dialog stays up.
                                if (!isRefreshClick) {
                                    AndyUtils.removeCustomProgressDialog();
                                } else {
                                    getHistory();
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                }
                break;
            // History reply: the same Firebase date merge, newest-first sort and day grouping as
            // the ongoing case, building historyListOrg and mHistorySeparatorsSet.
            case 21:
                if (pContent.isSuccess(response)) {
                    Log.i("Matters Activity", "History Response" + response);
                    historyListOrg.clear();
                    listHistory.clear();
                    dateList.clear();
                    mHistorySeparatorsSet.clear();
                    // parseHistory fills listHistory in place; unlike the ongoing case, no
                    // returned list is assigned.
                    pContent.parseHistory(response, listHistory);
                    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar cal = Calendar.getInstance();

                    mFirebaseAuth.signInWithEmailAndPassword(
                            pHelper.getEmail(), getString(R.string.firebase_password));

                    DatabaseReference dialogReference = mFirebaseDb
                            .child(getResources().getString(
                                    R.string.database_name));
                    dialogReference.child("test").setValue("test", "true");
                    // request_ keys are matched against History ids here, not against request ids.
                    final ChildEventListener historyDatesListener = dialogReference.addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                            for (int j = 0; j < listHistory.size(); j++) {
                                if (dataSnapshot.getKey().startsWith("request")) {
                                    if (listHistory.get(j).getId() == Integer
                                            .parseInt(dataSnapshot.getKey()
                                                    .replace("request_", ""))) {
                                        listHistory.get(j).setDate(
                                                dataSnapshot.child("updated_at")
                                                        .getValue(String.class)
                                        );
                                        Log.d("request_", "**********"
                                                + Integer.parseInt(dataSnapshot.getKey()
                                                .replace("request_",
                                                        ""
                                                )));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {

                        }

                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    dialogReference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            dialogReference.removeEventListener(historyDatesListener);
                            try {
                                Collections.sort(listHistory,
                                        new Comparator<History>() {
                                            @Override
                                            public int compare(
                                                    History o1,
                                                    History o2) {
                                                @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat(
                                                        "yyyy-MM-dd HH:mm:ss"
                                                );
                                                try {
                                                    String firstStrDate = o1.getDate();
                                                    String secondStrDate = o2.getDate();
                                                    Date date2 = dateFormat
                                                            .parse(secondStrDate);
                                                    Date date1 = dateFormat
                                                            .parse(firstStrDate);

                                                    return date2
                                                            .compareTo(date1);
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                return 0;

                                            }
                                        }
                                );

                                HashSet<Date> seenDays = new HashSet<>();

                                for (int i = 0; i < listHistory.size(); i++) {
                                    AppLog.Log(
                                            "date",
                                            "" + listHistory.get(i)
                                                    .getDate()
                                    );
                                    if (seenDays.add(dayFormat
                                            .parse(listHistory.get(i)
                                                    .getDate()))) {
                                        dateList.add(dayFormat.parse(listHistory
                                                .get(i).getDate()));
                                    }
                                }

                                for (int k = 0; k < dateList.size(); k++) {
                                    cal.setTime(dateList.get(k));

                                    History history = new History();
                                    history.setDate(dayFormat.format(dateList.get(k)));
                                    historyListOrg.add(history);

                                    mHistorySeparatorsSet.add(historyListOrg.size() - 1);

                                    for (int l = 0; l < listHistory.size(); l++) {
                                        Calendar rowDay = Calendar
                                                .getInstance();
                                        rowDay.setTime(dayFormat
                                                .parse(listHistory.get(l)
                                                        .getDate()));
                                        if (cal.getTime().compareTo(
                                                rowDay.getTime()) == 0) {
                                            historyListOrg.add(listHistory
                                                    .get(l));
                                        }
                                    }
                                }


                                if (listHistory.size() > 0) {
                                    lvHistory.setVisibility(View.VISIBLE);
                                    ivEmptyHistory.setVisibility(View.GONE);
                                } else {
                                    lvHistory.setVisibility(View.GONE);
                                    ivEmptyHistory.setVisibility(View.VISIBLE);
                                }

                                historyAdapter = new HistoryAdapter(
                                        MattersActivity.this,
                                        historyListOrg,
                                        mHistorySeparatorsSet
                                );

                                lvHistory.setAdapter(historyAdapter);
                                // During a refresh the chain continues to the chat list, which
                                // removes the progress dialog at its end.
                                if (!isRefreshClick) {
                                    AndyUtils.removeCustomProgressDialog();

                                } else {
                                    fireBasegetuser(false);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });


                }
                break;

            // Reply to createrequestproviders. On success only the current ongoing adapter is
            // redrawn; no reload is started here.
            case 8:
                AndyUtils.removeCustomProgressDialog();
                if (pContent.isSuccessWithMsg(response)) {
                    AppLog.Log(TAG, "Create Request Provider " + response);
                    onGoingRequestAdapter.notifyDataSetChanged();
                }
                break;

            // Cancel reply: closes the attorney detail dialog, deletes the request_ chat node for
            // cancelRequestId through fireBasegetuser(true), and reloads the ongoing list.
            case 13:
                AndyUtils.removeCustomProgressDialog();

                if (pContent.isSuccess(response)) {
                    Log.i("Cancel request response", response);
                    if (attorneyDetailDialog != null) {
                        attorneyDetailDialog.dismiss();
                    }

                    fireBasegetuser(true);

                    getOnGoingRequest();
                }
                break;
            // Group dialog reply: stored in listChat, then the chat groups are read again from
            // Firebase, which is where the displayed list comes from.
            case 49:
                if (pContent.isSuccess(response)) {
                    AndyUtils.removeCustomProgressDialog();
                    listChat.clear();
                    Log.d("GET_CHATES", "***********************" + response);
                    listChat = pContent.parseGroupDialog(response, listChat);
                    fireBasegetuser(false);
                }
                break;
            // Request-before-bid reply, started by getRequestBeforeBid; the parsed reply fills the
            // attorney detail dialog.
            case 48:
                AndyUtils.removeCustomProgressDialog();
                Log.d("GET_REQUEST_BEFORE_BID", "***********************"
                        + response);
                if (pContent.isSuccess(response)) {
                    showAttornyDetailDialog(pContent
                            .pareseRequestBeforeBid(response));
                }
                break;
            // Reply to addCard after a Braintree card nonce. The cards are parsed, and the first
            // card listed is used in createRequestProviders. An empty card list ends the flow with
            // no request made.
            case 6:
                if (pContent.isSuccess(response)) {
                    AndyUtils.removeCustomProgressDialog();
                    listCards = new ArrayList<>();
                    new ParseContent(this).parseCards(response, listCards);
                    if (listCards.size() > 0) {
                        createRequestProviders(attorneyId, attorneyLatitude,
                                attorneyLongitude, request_id,
                                listCards.get(0).getId(), null

                        );
                    }
                }
                break;

            // Braintree token reply. When a token is present, it opens the drop-in payment screen
            // with that client token and a customization; the result returns to onActivityResult
            // under REQUEST_CODE.
            case 44:
                AndyUtils.removeCustomProgressDialog();
                if (pContent.isSuccess(response)) {
                    AppLog.Log("Braintree", response);

                    if (!TextUtils.isEmpty(pContent.getBraintreeToken(response))) {
                        Intent braintreeIntent = new Intent(this,
                                BraintreePaymentActivity.class);
                        braintreeIntent
                                .putExtra("com.braintreepayments.api.dropin.EXTRA_CLIENT_TOKEN", pContent
                                        .getBraintreeToken(response)
                                );

                        // The description shows the first sub type of the matter at
                        // selectedMattterIdx. The amount is the down payment text in installment
                        // mode (paymentMode 2) and the total text otherwise, both taken from the
                        // last invoice dialog with the currency prefix included.
                        Customization customization = new Customization.CustomizationBuilder()
                                .submitButtonText("Pay now")
                                .primaryDescription("Payment details")
                                .secondaryDescription(
                                        listOnGoingRequestDetailsOrg
                                                .get(selectedMattterIdx)
                                                .getSubTypesList().get(0)
                                                .getSubtypeName()
                                )
                                .amount(
                                        paymentMode == 2 ? tvAttorneyDownPymt.getText().toString()
                                                : tvAttorneyTotal.getText().toString()
                                )
                                .build();

                        braintreeIntent.putExtra(
                                "com.braintreepayments.api.dropin.EXTRA_CUSTOMIZATION",
                                customization
                        );
                        AppLog.Log("Order Fragment", response);
                        startActivityForResult(braintreeIntent, REQUEST_CODE);
                    }

                }

                break;
            // Card list reply. The card dialog opens even on failure, in which case it shows an
            // empty list and its empty-state image.
            case 20:
                AndyUtils.removeCustomProgressDialog();
                listCards = new ArrayList<>();
                if (new ParseContent(this).isSuccess(response)) {
                    new ParseContent(this).parseCards(response, listCards);
                    AppLog.Log("UberViewPayment", "listCards : " + listCards.size());
                }
                showViewCardDialog();
                break;
            // Reply to a chat delete request; it only redraws the chat list.
            case 51:
                AndyUtils.removeCustomProgressDialog();
                Log.d("DELETE_CHAT", "*********************" + response);
                if (new ParseContent(this).isSuccess(response)) {
                    groupAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Makes sure a Firebase user is signed in, then either deletes the cancelled request's chat
     * node (true) or reloads all chat groups (false). With no current user it signs in with the
     * stored email and the firebase_password string resource. If sign-in fails it creates that
     * account, and if creation also fails the progress dialog is removed and nothing more happens.
     */
    public void fireBasegetuser(final boolean isCancelRequest) {
        // Shown on every call and removed by the later steps, including getAllFireBaseDialog, even
        // when that method skips its own dialog during a refresh.
        AndyUtils.showCustomProgressDialog(
                this,
                getResources().getString(R.string.progress_getting_chat_history),
                false, null
        );
        Log.d("mFirebaseUser", "**************" + mFirebaseUser);
        if (mFirebaseUser == null) {

            // Sign in, or create the account when sign-in fails
            mFirebaseAuth
                    .signInWithEmailAndPassword(pHelper.getEmail(),
                            getString(R.string.firebase_password))
                    .addOnCompleteListener(this,
                            new OnCompleteListener<AuthResult>() {

                                @Override
                                public void onComplete(
                                        @NonNull Task<AuthResult> task) {
                                    // Any failed sign-in, whatever the cause, leads to an attempt
                                    // to create the account with the same email and password.
                                    if (!task.isSuccessful()) {
                                        mFirebaseAuth
                                                .createUserWithEmailAndPassword(
                                                        pHelper.getEmail(),
                                                        getString(R.string.firebase_password)
                                                )
                                                .addOnCompleteListener(
                                                        MattersActivity.this,
                                                        new OnCompleteListener<AuthResult>() {
                                                            @Override
                                                            public void onComplete(
                                                                    @NonNull Task<AuthResult> task) {
                                                                if (!task.isSuccessful()) {
                                                                    AndyUtils.removeCustomProgressDialog();
                                                                    Log.w("ClientApp",
                                                                            "signInWithCredential",
                                                                            task.getException()
                                                                    );
                                                                } else {
                                                                    if (isCancelRequest) {
                                                                        removeFirebaseDialog();
                                                                    } else {
                                                                        getAllFireBaseDialog();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                );
                                    } else {
                                        if (isCancelRequest) {
                                            removeFirebaseDialog();
                                        } else {
                                            getAllFireBaseDialog();
                                        }
                                    }
                                }
                            }
                    );
        } else {
            if (isCancelRequest) {
                removeFirebaseDialog();
            } else {
                getAllFireBaseDialog();
            }

        }
    }

    /**
     * Finds the chat node named request_ plus cancelRequestId among the chat children, deletes it
     * in Firebase and drops it from finalListChat. The listener removes itself on the first match,
     * so no further children are processed.
     */
    private void removeFirebaseDialog() {
        DatabaseReference dialogReference = mFirebaseDb.child(getResources()
                .getString(R.string.database_name));
        dialogReference.child("test").setValue("test", "true");
        dialogReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot.getKey()
                        .equals("request_" + cancelRequestId)) {
                    dialogReference.removeEventListener(this);
                    AndyUtils.removeCustomProgressDialog();
                    dataSnapshot.getRef().removeValue();
                    finalListChat.remove(dataSnapshot);
                    groupAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Rebuilds finalListChat from the Firebase chat node. A child listener collects the user's
     * groups; then a single value event, which Firebase raises after those child events, sorts the
     * groups, shows the list and wires its click and swipe handlers. The list is cleared first so
     * a reload never duplicates rows.
     */
    private void getAllFireBaseDialog() {
        final DatabaseReference dialogReference = mFirebaseDb
                .child(getResources().getString(R.string.database_name));
        dialogReference.child("test").setValue("test", "true");
        finalListChat.clear();
        if (!isRefreshClick) {
            AndyUtils.showCustomProgressDialog(
                    this,
                    getResources().getString(R.string.text_please_wait), false,
                    null
            );
        }
        final ChildEventListener chatsListener = dialogReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Skips the test key written above and every request_ node. The remaining children
                // are kept only when their request_data child deserializes, has this user's client
                // id and has a group name. Objects.equals also counts two nulls as equal.
                if (!dataSnapshot.getKey().equals("test")) {
                    if (!dataSnapshot.getKey().startsWith("request")) {
                        RequestData requestData = dataSnapshot
                                .child(
                                        getResources().getString(
                                                R.string.request_data
                                        )
                                )
                                .getValue(RequestData.class);
                        if (requestData != null) {
                            if (Objects.equals(requestData.getClient_id(),
                                    pHelper.getUserId())) {
                                if (requestData.getGroup_name() != null) {
                                    finalListChat.add(dataSnapshot);
                                }
                            }
                        }
                    }

                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        dialogReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Removing the child listener here fixes the list at its initial contents; groups
                // added later appear only after the next reload.
                dialogReference.removeEventListener(chatsListener);
                // Sorted newest first by comparing updated_at strings; for zero-padded yyyy-MM-dd
                // HH:mm:ss text, string order matches time order. A snapshot without updated_at
                // compares as equal to anything.
                for (int i = 0; i < finalListChat.size(); i++) {
                    Collections.sort(finalListChat,
                            new Comparator<DataSnapshot>() {
                                @Override
                                public int compare(DataSnapshot o1,
                                                   DataSnapshot o2) {

                                    if (o1.child("updated_at").getValue(
                                            String.class
                                    ) != null
                                            && o2.child("updated_at").getValue(
                                            String.class
                                    ) != null) {
                                        return o2.child("updated_at")
                                                .getValue(String.class)
                                                .compareTo(
                                                        o1.child("updated_at")
                                                                .getValue(
                                                                        String.class
                                                                )
                                                );
                                    } else {
                                        return 0;
                                    }
                                }
                            }
                    );
                }
                // The adapter is set only when groups exist. groupAdapter already wraps
                // finalListChat, so setting it again just rebinds it.
                if (finalListChat.size() > 0) {
                    lvChate.setAdapter(groupAdapter);
                    lvChate.setVisibility(View.VISIBLE);
                    ivEmptyChat.setVisibility(View.GONE);
                } else {
                    lvChate.setVisibility(View.GONE);
                    ivEmptyChat.setVisibility(View.VISIBLE);
                }

                AndyUtils.removeCustomProgressDialog();
                // Opens the chat screen with the row's request_data and group_massages children as
                // the chat's request data and dialog detail, under REQUEST_MARK_READ.
                lvChate.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        selectedChat = position;
                        FireBaseChatActivity.startForResult(MattersActivity.this,
                                REQUEST_MARK_READ, finalListChat.get(position)
                                        .child(
                                                getResources().getString(
                                                        R.string.request_data
                                                )
                                        ).getValue(RequestData.class),
                                finalListChat.get(position)
                                        .child("group_massages")
                                        .getValue(DialogDetail.class), true

                        );
                    }
                });
                // Swipe menu index 0 is the single Delete item built in onCreate. It removes the
                // group's Firebase node on a worker thread.
                lvChate.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(final int position,
                                                   SwipeMenu menu, int index) {
                        switch (index) {
                            case 0:
                                // Any exception from the Firebase removal is logged, and the row
                                // is still removed from the list afterwards.
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            finalListChat.get(position)
                                                    .getRef().removeValue();

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                // The list is changed on the main thread, so the
                                                // list view never lays out a shorter list early.
                                                finalListChat.remove(finalListChat
                                                        .get(position));
                                                groupAdapter
                                                        .notifyDataSetChanged();
                                            }
                                        });

                                    }
                                }).start();

                                break;
                        }
                        // false : close the menu; true : not close the menu
                        return false;
                    }
                });
                // This is the last step of the refresh chain, so the flag is cleared here.
                if (isRefreshClick) {
                    isRefreshClick = false;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Shows one attorney's reply: name, rating, photo, bio, court date and address, and service
     * type, with call and view-notes buttons. The bottom action is the invoice button when the
     * reply has is_response 1 and the cancel button otherwise. The dialog is kept in
     * attorneyDetailDialog so the cancel reply (code 13) can dismiss it.
     */
    private void showAttornyDetailDialog(final GetReplies getReplies) {
        attorneyDetailDialog = new Dialog(this, R.style.MyDialog);
        attorneyDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        attorneyDetailDialog.setContentView(R.layout.dialog_before_bid);
        // Images load through AQuery with file and memory caching, fall back to the default user
        // drawable, and show the pBar progress view while loading.
        aQuery = new AQuery(this);
        imageOptions = new ImageOptions();
        imageOptions.fileCache = true;
        imageOptions.memCache = true;
        imageOptions.fallback = R.drawable.default_user;

        btnCancelRequest = (Button) attorneyDetailDialog.findViewById(R.id.btnCancelRequest);
        btnCancelRequest.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancelRequestId is set right after the cancel call is sent; removeFirebaseDialog
                // reads it only when the cancel reply comes back.
                cancelRequest(getReplies.getRequest_id());
                cancelRequestId = getReplies.getRequest_id();
            }
        });
        btnShowInvoice = (Button) attorneyDetailDialog.findViewById(R.id.btnShowInvoice);
        btnShowInvoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showInvoice(getReplies, getReplies.getRequest_id());
            }
        });


        if (getReplies.getIs_response() == 1) {
            btnShowInvoice.setVisibility(View.VISIBLE);
            btnCancelRequest.setVisibility(View.GONE);
        } else {
            btnShowInvoice.setVisibility(View.GONE);
            btnCancelRequest.setVisibility(View.VISIBLE);
        }
        // The payment block of this layout is always hidden here; payment is chosen in the invoice
        // dialog instead.
        attorneyDetailDialog.findViewById(R.id.lyPayment).setVisibility(View.GONE);
        // Changing title text
        ((TextView) attorneyDetailDialog.findViewById(R.id.tvSubServiceTitle))
                .setText(getResources().getString(R.string.text_attorney_detail));
        // Attorney Name
        ((TextView) attorneyDetailDialog.findViewById(R.id.tvAttorneyName))
                .setText(getReplies.getAttorneyName());
        // Attorney Ratting
        if (getReplies.getRating() == 0.0) {
            // A rating of exactly 0.0 hides the rating row and leaves its text unfilled. Any other
            // value shows the rating and the total count in parentheses, for example 4.5 and (12).
            attorneyDetailDialog.findViewById(R.id.lyRatting).setVisibility(View.GONE);
        } else {
            attorneyDetailDialog.findViewById(R.id.lyRatting).setVisibility(View.VISIBLE);
        }
        if (getReplies.getRating() != 0.0) {
            ((TextView) attorneyDetailDialog.findViewById(R.id.tvAttorneyRatting))
                    .setText(String.valueOf(getReplies.getRating()));
            ((TextView) attorneyDetailDialog.findViewById(R.id.tvTotalRating))
                    .setText("(" + String.valueOf(getReplies.getTotalRating()) + ")");
        }
        // Image View
        ivAttorneyImage = (ImageView) attorneyDetailDialog.findViewById(R.id.ivAttorneyImage);
        aQuery.id(ivAttorneyImage).progress(R.id.pBar).
                image(getReplies.getAttorneyImage(), imageOptions);
        // Button call attorney
        attorneyDetailDialog.findViewById(R.id.btnCall).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("getNumber", "*******************" + getReplies.getNumber());
                // Without the CALL_PHONE permission only the permission request (request code 116)
                // is made. With it, the number is dialled directly; an empty number does nothing.
                if (ActivityCompat.checkSelfPermission(
                        MattersActivity.this,
                        android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            MattersActivity.this,
                            new String[]{android.Manifest.permission.CALL_PHONE},
                            116);
                } else {
                    String phoneNumber = getReplies.getNumber();
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + phoneNumber));
                        startActivity(callIntent);
                    }
                }
            }
        });
        // Attorney Bio
        ((TextView) attorneyDetailDialog.findViewById(R.id.tvBio)).setText(getReplies.getBio());
        // Court date
        if (!TextUtils.isEmpty(getReplies.getCourt_date()) && !getReplies.getCourt_date().equals("0000-00-00 00:00:00")) {
            // The court date is parsed to the minute and shown as month, day and year above a
            // 12-hour time; for example, 14:30 becomes 02:30 PM on the second line. An empty value
            // or the zero timestamp checked above leaves the field as it is, and a parse failure
            // is only logged.
            SimpleDateFormat courtDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                Date newDate = courtDateFormat.parse(getReplies.getCourt_date());
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "MMM d, yyyy\nhh:mm a");
                ((TextView) attorneyDetailDialog.findViewById(R.id.tvCourtDate))
                        .setText(sdf.format(newDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        // Court address
        ((TextView) attorneyDetailDialog.findViewById(R.id.tvCourtAddress))
                .setText(getReplies.getCourt_address());
        //selected service
        ((TextView) attorneyDetailDialog.findViewById(R.id.tvselectedService))
                .setText(getReplies.getType());

        // Back button
        attorneyDetailDialog.findViewById(R.id.btnBackCourtInfo).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                attorneyDetailDialog.dismiss();
            }
        });
        // View notes

        attorneyDetailDialog.findViewById(R.id.btnViewNotes).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the notes chat for this attorney after making sure Firebase is signed in.
                // dialogName, set by the matters click handler, names the group.
                fireBasegetuser(getReplies);
            }
        });
        attorneyDetailDialog.show();
    }

    /**
     * Same sign-in, then create-account fallback as the boolean overload, but it ends in
     * fireBaseCreateDilog instead of a chat reload.
     */
    public void fireBasegetuser(final GetReplies getReplies) {
        AndyUtils.showCustomProgressDialog(
                this,
                getResources().getString(R.string.progress_getting_chat_history),
                false, null
        );
        if (mFirebaseUser == null) {
            // Sign in, or create the account when sign-in fails
            mFirebaseAuth
                    .signInWithEmailAndPassword(pHelper.getEmail(),
                            getString(R.string.firebase_password))
                    .addOnCompleteListener(this,
                            new OnCompleteListener<AuthResult>() {

                                @Override
                                public void onComplete(
                                        @NonNull Task<AuthResult> task) {
                                    if (!task.isSuccessful()) {
                                        mFirebaseAuth
                                                .createUserWithEmailAndPassword(
                                                        pHelper.getEmail(),
                                                        getString(R.string.firebase_password)
                                                )
                                                .addOnCompleteListener(
                                                        MattersActivity.this,
                                                        new OnCompleteListener<AuthResult>() {
                                                            @Override
                                                            public void onComplete(
                                                                    @NonNull Task<AuthResult> task) {
                                                                if (!task.isSuccessful()) {
                                                                    AndyUtils.removeCustomProgressDialog();
                                                                    Log.w("ClientApp",
                                                                            "signInWithCredential",
                                                                            task.getException()
                                                                    );
                                                                } else
                                                                    fireBaseCreateDilog(getReplies);
                                                            }
                                                        }
                                                );
                                    } else
                                        fireBaseCreateDilog(getReplies);
                                }
                            }
                    );
        } else {
            fireBaseCreateDilog(getReplies);
        }
    }

    /**
     * Builds the RequestData for a chat between this client and the reply's attorney, from the
     * local user record and the reply. It then opens FireBaseChatActivity with an empty
     * DialogDetail and false as the last flag, the same launch the notification path uses for
     * request_ groups.
     */
    private void fireBaseCreateDilog(GetReplies getReplies) {
        DBHelper dbHelper = new DBHelper(this);
        // The client's picture, name, contact, email and membership date come from the user stored
        // in the local database.
        User user = dbHelper.getUser();
        Log.d("dialogName", "************dialogName**************" + dialogName);

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int date = c.get(Calendar.DATE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        RequestData requestData = new RequestData();

        requestData.setAttorney_id("" + getReplies.getAttorneyId());
        requestData.setGroup_name(dialogName);
        requestData.setClient_id(pHelper.getUserId());

        requestData.setClient_picture(user.getPicture());
        requestData.setClient_name(user.getFname());
        requestData.setClient_contact(user.getContact());
        requestData.setClient_email(user.getEmail());
        requestData.setClient_membership_date(user.getMembershipDate());

        requestData.setAttorney_name(getReplies.getAttorneyName());

        // The timestamp is built without zero padding, then parsed and reformatted into the padded
        // yyyy-MM-dd HH:mm:ss form that the chat list sorts on. For example, month index 2, day 7
        // and 9:05 give year-3-7 9:5:00, stored as year-03-07 09:05:00. Calendar months start at
        // 0, hence the +1, and the seconds are always 00.
        String update_at = year + "-" + (month + 1) + "-" + date + " " + hour + ":"
                + minute + ":" + "00";

        @SuppressLint("SimpleDateFormat") SimpleDateFormat sf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        try {
            Date updateDate = sf.parse(update_at);
            requestData.setChat_date_time(sf.format(updateDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The image URL is trimmed of surrounding whitespace; a null image leaves the attorney
        // picture unset.
        if (getReplies.getAttorneyImage() != null) {
            requestData.setAttorney_picture(getReplies.getAttorneyImage().trim());
        }

        DialogDetail dialogDetail = new DialogDetail();
        AndyUtils.removeCustomProgressDialog();
        FireBaseChatActivity.startForResult(this,
                REQUEST_MARK_READ, requestData, dialogDetail, false

        );
    }

    /**
     * Posts the cancel with the user id, token and request id as separate fields rather than in
     * the URL; the reply arrives under service code 13.
     */
    public void cancelRequest(int requestId) {
        if (!AndyUtils.isNetworkAvailable(this)) {
            AndyUtils.showToast(
                    getResources().getString(R.string.dialog_no_inter_message),
                    this);
        } else {
            AndyUtils.showCustomProgressDialog(
                    this,
                    getResources().getString(
                            R.string.progress_canceling_request), false, null
            );

            HashMap<String, String> map = new HashMap<>();
            map.put("url", "https://api.matters.example/user/cancelrequest");
            map.put("id", pHelper.getUserId());
            map.put("token", pHelper.getSessionToken());
            map.put("request_id", String.valueOf(requestId));

            new HttpRequester(this, map, 13, this);
        }
    }

    /**
     * Lists every attorney who replied to a request. Tapping one stores the request id and the
     * attorney's id and location in fields for the later createRequestProviders call, then opens
     * that attorney's detail dialog. The dialog is kept in mDialog so the payment choice in
     * showInvoice can close it.
     */
    public void showRepliesDialog(final ArrayList<GetReplies> listGetReplies,
                                  final int requestId) {
        mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar
        );
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setContentView(R.layout.dialog_select_attorney);
        // Get list view for display attornies
        ListView lvSelectAttorney = (ListView) mDialog.findViewById(R.id.lvSelectAttorney);
        // Hide sorting spinner button
        mDialog.findViewById(R.id.ibtnSorting).setVisibility(View.GONE);
        getRepliesAdapter = new GetRepliesAdapter(this, listGetReplies);
        lvSelectAttorney.setAdapter(getRepliesAdapter);
        // Get attornies details for selected attornies
        lvSelectAttorney.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MattersActivity.this.request_id = requestId;

                attorneyLatitude = listGetReplies.get(position).getAttorneyLatitude();
                attorneyLongitude = listGetReplies.get(position).getAttorneyLongitude();
                attorneyId = listGetReplies.get(position).getAttorneyId();
                showAttornyDetailDialog(listGetReplies.get(position));

            }
        });
        mDialog.findViewById(R.id.btnBackAttorney).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                    }
                }
        );
        // The sort options come from the attorney_sorting array and appear as a list that the sort
        // button shows and hides.
        final ListView spSorting = (ListView) mDialog
                .findViewById(R.id.spSorting);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(this, R.array.attorney_sorting,
                        R.layout.spinner_item
                );
        spSorting.setAdapter(adapter);
        final ImageButton ibtnSorting = (ImageButton) mDialog
                .findViewById(R.id.ibtnSorting);
        ibtnSorting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (spSorting.getVisibility() == View.VISIBLE) {
                    spSorting.setVisibility(View.GONE);
                } else {
                    spSorting.setVisibility(View.VISIBLE);
                }
            }
        });
        spSorting.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

                // Position 0 sorts by total rating count, highest first; 1 by distance, nearest
                // first; 2 by average rating, highest first. The shared list is sorted in place,
                // so the item click above indexes the order now shown. For example, ratings 4.0,
                // 4.8 and 3.5 sort as 4.8, 4.0, 3.5.
                if (position == 0) {
                    Collections.sort(listGetReplies,
                            new Comparator<GetReplies>() {
                                public int compare(GetReplies c1,
                                                   GetReplies c2) {
                                    return Integer.compare(c2.getTotalRating(),
                                            c1.getTotalRating());

                                }
                            }
                    );
                } else if (position == 1) {
                    Collections.sort(listGetReplies,
                            new Comparator<GetReplies>() {
                                public int compare(GetReplies c1,
                                                   GetReplies c2) {
                                    return Double.compare(
                                            c1.getAttorneyDistance(),
                                            c2.getAttorneyDistance());

                                }
                            }
                    );
                } else if (position == 2) {
                    Collections.sort(listGetReplies,
                            new Comparator<GetReplies>() {
                                public int compare(GetReplies c1,
                                                   GetReplies c2) {
                                    return Double.compare(c2.getRating(),
                                            c1.getRating());

                                }
                            }
                    );
                }

                getRepliesAdapter.notifyDataSetChanged();
            }
        });

        mDialog.show();

    }

    /**
     * Shows the bill for one reply and lets the user choose how to pay. The submit button only
     * shows or hides the payment mode list; picking a mode closes both dialogs and starts the
     * payment.
     */
    public void showInvoice(final GetReplies getReplies, int requestId) {

        invoiceDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        invoiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        invoiceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        invoiceDialog.setContentView(R.layout.bill_layout);

        TextView tvServiceCostPrice = (TextView) invoiceDialog.findViewById(R.id.tvServiceCostPrice);
        TextView tvSelectedSubTypePrice = (TextView) invoiceDialog.findViewById(R.id.tvSelectedSubTypePrice);
        TextView tvDiscountPrice = (TextView) invoiceDialog.findViewById(R.id.tvDiscountPrice);
        TextView tvMonths = (TextView) invoiceDialog.findViewById(R.id.tvMonths);
        TextView tvPricePerMonth = (TextView) invoiceDialog.findViewById(R.id.tvPricePerMonth);
        LinearLayout lyMonthDetail = (LinearLayout) invoiceDialog.findViewById(R.id.lyMonthDetail);

        // Stored in fields rather than locals because the Braintree token reply reads their text
        // as the charge amount.
        tvAttorneyTotal = (TextView) invoiceDialog.findViewById(R.id.tvAttorneyTotal);
        tvAttorneyDownPymt = (TextView) invoiceDialog.findViewById(R.id.tvAttorneyDownPymt);
        spnPaymentMode = (ListView) invoiceDialog.findViewById(R.id.spnPaymentMode);
        Button btnSubmit = (Button) invoiceDialog.findViewById(R.id.btnSubmit);
        rgPaymentMode = (RadioGroup) invoiceDialog.findViewById(R.id.rgPaymentMode);
        rgPaymentMode.setVisibility(View.VISIBLE);
        rdInstMode = (RadioButton) invoiceDialog.findViewById(R.id.rdInstMode);
        rdCashMode = (RadioButton) invoiceDialog.findViewById(R.id.rdCashMode);
        rdCardMode = (RadioButton) invoiceDialog.findViewById(R.id.rdCardMode);
        // Each payment option is shown only when its flag equals 1. The installment label shows
        // the count, for example 3 Installments.
        rdInstMode.setVisibility(getReplies.isInst() == 1 ? View.VISIBLE : View.GONE);
        rdCashMode.setVisibility(getReplies.isCash() == 1 ? View.VISIBLE : View.GONE);
        rdCardMode.setVisibility(getReplies.isCard() == 1 ? View.VISIBLE : View.GONE);
        rdInstMode.setText(getReplies.getNumberOfInst() + " Installments");

        // Every amount is shown with the payment_unit string as a prefix, so text read back from
        // these views includes it.
        tvServiceCostPrice.setText(getResources().getString(R.string.payment_unit) + getReplies.getServiceCost());
        tvSelectedSubTypePrice.setText(getResources().getString(R.string.payment_unit) + getReplies.getAmount());
        tvDiscountPrice.setText(getResources().getString(R.string.payment_unit) + getReplies.getPromotionalDiscount());
        tvAttorneyTotal.setText(getResources().getString(R.string.payment_unit) + getReplies.getTotal());
        tvAttorneyDownPymt.setText(getResources().getString(R.string.payment_unit) + getReplies.getInstallmentAmount());
        // Monthly plans with a non-zero month count show the remaining balance split evenly. For
        // example, a total of 300 with an installment amount of 60 over 4 months gives (300 - 60)
        // / 4 = 60.00 a month. Checking the count for 0 keeps the division defined.
        if (getReplies.getMonthly() == 1 && getReplies.getNumber_of_month() != 0) {
            lyMonthDetail.setVisibility(View.VISIBLE);
            DecimalFormat moneyFormat = new DecimalFormat("0.00");
            tvMonths.setText("" + getReplies.getNumber_of_month());

            double permonth = (Double.parseDouble(getReplies.getTotal()) - getReplies.getInstallmentAmount()) / getReplies.getNumber_of_month();
            tvPricePerMonth.setText(getResources().getString(R.string.payment_unit) + moneyFormat.format(permonth));
        } else {
            lyMonthDetail.setVisibility(View.GONE);
        }

        invoiceDialog.findViewById(R.id.btnBackInvoice).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (invoiceDialog != null && invoiceDialog.isShowing()) {
                            invoiceDialog.dismiss();
                        }
                    }
                }
        );
        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(this, R.array.payment_modes,
                        R.layout.spinner_item
                );

        spnPaymentMode.setAdapter(adapter);

        btnSubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (spnPaymentMode.getVisibility() == View.GONE) {
                    spnPaymentMode.setVisibility(View.VISIBLE);
                } else {
                    spnPaymentMode.setVisibility(View.GONE);
                }
            }
        });

        spnPaymentMode.setOnItemClickListener(new OnItemClickListener() {
                                                  @Override
                                                  public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                                                      // Position 0 of the payment_modes list starts no
                                                      // payment. For the others, paymentMode is set before
                                                      // any request so that createRequestProviders sends
                                                      // it: position 1 sets mode 0 and pays by card, 2
                                                      // sets mode 1 with no card, and 3 sets mode 2 and
                                                      // pays the installment by card.
                                                      if (position != 0) {
                                                          if (mDialog != null) {
                                                              mDialog.dismiss();
                                                          }
                                                          if (invoiceDialog != null) {
                                                              invoiceDialog.dismiss();
                                                          }

                                                          switch (position) {
                                                              case 1:
                                                                  paymentMode = 0;
                                                                  // Amounts of 0.50 or less skip card selection and
                                                                  // create the request at once with card id -1. For
                                                                  // example, a total of 0.50 goes straight through,
                                                                  // while 0.51 opens the card list.
                                                                  if (Double.parseDouble(getReplies.getTotal()) <= 0.50) {
                                                                      createRequestProviders(attorneyId, attorneyLatitude, attorneyLongitude, request_id, -1, null);
                                                                  } else {
                                                                      getCards();
                                                                  }

                                                                  break;
                                                              case 2:
                                                                  paymentMode = 1;
                                                                  createRequestProviders(attorneyId, attorneyLatitude, attorneyLongitude, request_id, -1, null);
                                                                  break;
                                                              case 3:
                                                                  paymentMode = 2;
                                                                  // For installments the threshold applies to the
                                                                  // installment amount, not to the total.
                                                                  if (getReplies.getInstallmentAmount() <= 0.50) {
                                                                      createRequestProviders(attorneyId, attorneyLatitude, attorneyLongitude, request_id, -1, null);
                                                                  } else {
                                                                      getCards();
                                                                  }

                                                                  break;

                                                              default:
                                                                  break;
                                                          }
                                                      }

                                                  }
                                              }
        );

        invoiceDialog.show();
    }

    /**
     * Fetches a Braintree client token (service code 44); the reply opens the drop-in screen so a
     * new card can be added.
     */
    private void getToken() {
        AndyUtils.showCustomProgressDialog(
                this,
                getString(R.string.text_getting_token), true, null
        );
        String URL = "https://api.matters.example/user/braintreekey?id="
                + pHelper.getUserId() + "&token="
                + pHelper.getSessionToken();

        AppLog.Log("URL", "https://api.matters.example/user/braintreekey?id="
                + pHelper.getUserId());
        HashMap<String, String> map = new HashMap<>();
        map.put("url", URL);

        new HttpRequester(this, map, 44, true, this);
    }

    /**
     * Read-only bill for a confirmed attorney, reached from rated history rows. It reuses the bill
     * layout, hides the view-document and submit buttons and shows a close button. Unlike
     * showInvoice, it keeps the total and down payment views local, so the fields read for the
     * Braintree amount stay as they were.
     */
    public void showInvoiceDialog(Driver confirmedWalker) {

        invoiceDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        invoiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        invoiceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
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
        btnClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                invoiceDialog.dismiss();

            }
        });

        tvSelectedSubTypePrice.setText(getResources().getString(R.string.payment_unit) + confirmedWalker.getAmount());
        tvDiscountPrice.setText(getResources().getString(R.string.payment_unit) + confirmedWalker.getPromo_bonus());

        tvAttorneyTotal.setText(getResources().getString(R.string.payment_unit) + confirmedWalker.getTotal());
        tvAttorneyDownPymt.setText(getResources().getString(R.string.payment_unit) + confirmedWalker.getDownPayment());

        if (confirmedWalker.getMonthly() == 1 && confirmedWalker.getNumber_of_month() != 0) {
            lyMonthDetail.setVisibility(View.VISIBLE);
            DecimalFormat moneyFormat = new DecimalFormat("0.00");
            tvMonths.setText("" + confirmedWalker.getNumber_of_month());

            // Here the down payment arrives as a string and is parsed. For example, a total of 500
            // with a down payment of 100 over 8 months gives 50.00 a month.
            double permonth = (Double.parseDouble(confirmedWalker.getTotal()) - Double.parseDouble(confirmedWalker.getDownPayment())) / confirmedWalker.getNumber_of_month();
            tvPricePerMonth.setText(getResources().getString(R.string.payment_unit) + moneyFormat.format(permonth));
        } else {
            lyMonthDetail.setVisibility(View.GONE);
        }
        invoiceDialog.findViewById(R.id.btnBackInvoice).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (invoiceDialog != null && invoiceDialog.isShowing()) {
                            invoiceDialog.dismiss();
                        }

                    }
                }
        );

        invoiceDialog.show();
    }

    /**
     * Sends the chosen attorney, location, request and payment to the server (service code 8),
     * after closing any open card dialog. paymentMode is read from the field set in showInvoice
     * rather than passed in.
     */
    public void createRequestProviders(int attornyId, String attorneyLatitude,
                                       String attorneyLongitude, int request_id, int cardId, String paypalNonce) {

        if (!AndyUtils.isNetworkAvailable(this)) {
            AndyUtils.showToast(
                    getResources().getString(R.string.dialog_no_inter_message),
                    this
            );
        } else {
            if (dialogCards != null && dialogCards.isShowing()) {
                dialogCards.dismiss();
            }
            AndyUtils.showCustomProgressDialog(
                    this,
                    getResources().getString(
                            R.string.progress_creating_request), false, null
            );
            HashMap<String, String> map = new HashMap<>();

            map.put("url",
                    "https://api.matters.example/user/createrequestproviders");
            map.put("id", pHelper.getUserId());
            map.put("token", pHelper.getSessionToken());
            map.put("provider_id", String.valueOf(attornyId));
            map.put("latitude", attorneyLatitude);
            map.put("longitude", attorneyLongitude);
            map.put("request_id", String.valueOf(request_id));
            map.put("payment_mode", String.valueOf(paymentMode));
            // A payment nonce is sent only on the PayPal path, where the card id is -1. card_id is
            // always sent, as -1 when no card is used.
            if (cardId == -1 && paypalNonce != null) {
                map.put("payment_token", paypalNonce);
            }
            map.put("card_id", String.valueOf(cardId));

            new HttpRequester(this, map, 8, this);

        }

    }

    /**
     * Handles the Braintree drop-in result. A PayPal nonce creates the request directly. Any other
     * method's nonce is first saved as a card through addCard, whose reply (code 6) creates the
     * request with the first card listed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, so a cancelled drop-in or any other non-OK result does nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == REQUEST_CODE) {
                    Intent addNewCardCreateRequestIntent = new Intent();
                    String paymentMethodNonce = data
                            .getStringExtra("com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE");
                    PaymentMethod method = (PaymentMethod) data
                            .getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD");

                    // The drop-in's type label decides the path: the exact text PayPal, or
                    // anything else.
                    if (method.getTypeLabel().equals("PayPal")) {
                        createRequestProviders(attorneyId, attorneyLatitude,
                                attorneyLongitude, request_id, -1, paymentMethodNonce);
                    } else {
                        addNewCardCreateRequestIntent
                                .putExtra("payment_method_nonce", paymentMethodNonce);
                        // Sets this activity's own result to carry the nonce, using REQUEST_CODE
                        // as the result code.
                        setResult(REQUEST_CODE, addNewCardCreateRequestIntent);

                        addCard(paymentMethodNonce);
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Saves a Braintree nonce as a card; the reply arrives under service code 6.
     */
    private void addCard(String paymentMethodNonce) {
        HashMap<String, String> map = new HashMap<>();
        map.put("url", "https://api.matters.example/user/addcardtoken");
        map.put("id", pHelper.getUserId());
        map.put("token", pHelper.getSessionToken());
        map.put("payment_token", paymentMethodNonce);
        new HttpRequester(this, map, 6, this);
    }

    /**
     * Loads saved cards; the reply (code 20) always opens the card dialog.
     */
    private void getCards() {
        AndyUtils.showCustomProgressDialog(this,
                getString(R.string.progress_getting_cards), false, null
        );

        String URL = "https://api.matters.example/user/cards?id="
                + new PreferenceHelper(this).getUserId() + "&token="
                + new PreferenceHelper(this).getSessionToken();
        HashMap<String, String> map = new HashMap<>();
        map.put("url", URL);
        new HttpRequester(this, map, 20, true, this);
    }

    /**
     * Full-screen list of saved cards. Tapping a card asks for confirmation and then creates the
     * request with that card's id, while Add new card fetches a Braintree token instead. The
     * adapter is given the default card stored in preferences.
     */
    private void showViewCardDialog() {
        dialogCards = new Dialog(this, R.style.MyDialog);
        dialogCards.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCards.setContentView(R.layout.activity_view_payment);
        dialogCards.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listViewPayment = (ListView) dialogCards.findViewById(R.id.listViewPayment);
        btnAddNewCard = (Button) dialogCards.findViewById(R.id.btnAddNewCard);
        ivEmptyView = (ImageView) dialogCards.findViewById(R.id.ivEmptyView);
        cardAdapter = new PaymentListAdapter(this, listCards, new PreferenceHelper(this)
                .getDefaultCard());
        listViewPayment.setAdapter(cardAdapter);
        btnAddNewCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getToken();
            }
        });
        // An empty card list shows the empty-state image instead of the list; the Add new card
        // button works either way.
        if (listCards.size() > 0) {
            listViewPayment.setVisibility(View.VISIBLE);
            ivEmptyView.setVisibility(View.GONE);
        } else {
            listViewPayment.setVisibility(View.GONE);
            ivEmptyView.setVisibility(View.VISIBLE);
        }


        listViewPayment.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // The confirmation reuses the logout layout with the payment title and message
                // text.
                final Dialog confirmPaymentDialog = new Dialog(MattersActivity.this);
                confirmPaymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                confirmPaymentDialog.getWindow()
                        .setBackgroundDrawable(new ColorDrawable(0));
                confirmPaymentDialog.setContentView(R.layout.logout);
                confirmPaymentDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT
                );
                ((TextView) confirmPaymentDialog.findViewById(R.id.tvDialogTitle))
                        .setText(getResources()
                                .getString(R.string.text_payment));
                ((TextView) confirmPaymentDialog.findViewById(R.id.tvDialogMsg))
                        .setText(getResources().getString(
                                R.string.msg_sure_payment));
                confirmPaymentDialog.findViewById(R.id.tvDialogOk).setOnClickListener(
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                confirmPaymentDialog.dismiss();
                                // The card is looked up by the tapped position in listCards, the
                                // same list the adapter shows.
                                createRequestProviders(attorneyId, attorneyLatitude,
                                        attorneyLongitude, request_id, listCards.get(position)
                                                .getId(), null
                                );
                            }
                        }
                );
                confirmPaymentDialog.findViewById(R.id.tvDialogCancel).setOnClickListener(
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                confirmPaymentDialog.dismiss();
                            }
                        }
                );
                confirmPaymentDialog.show();
            }
        });

        dialogCards.findViewById(R.id.btnBackPayment).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialogCards != null)
                            dialogCards.dismiss();
                    }
                }
        );
        dialogCards.show();
    }

    /**
     * Unregisters the three receivers registered in onCreate, each only when it is not null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceivers();
    }

    /**
     * Listens for the quote_submit, complete_matter and cancel_request broadcasts. All three
     * reload ongoing matters only when that tab is showing; on other tabs the event is ignored
     * until onResume or a tab tap reloads.
     */
    private void registerReceivers() {

        IntentFilter submitFilter = new IntentFilter("quote_submit");
        mSubmitQuoteReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (tvOngoingTab.isSelected()) {
                    getOnGoingRequest();
                }
            }
        };
        registerReceiver(mSubmitQuoteReceiver, submitFilter);

        IntentFilter intentCompleteMatterFilter = new IntentFilter(
                "complete_matter");
        mCompleteMatterReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (tvOngoingTab.isSelected()) {
                    getOnGoingRequest();
                }
            }
        };
        registerReceiver(mCompleteMatterReceiver, intentCompleteMatterFilter);

        IntentFilter intentCancelFilter = new IntentFilter("cancel_request");
        mCancelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (tvOngoingTab.isSelected()) {
                    getOnGoingRequest();
                }
            }
        };
        registerReceiver(mCancelReceiver, intentCancelFilter);
    }

    private void unRegisterReceivers() {
        // Unregister broadcast listeners
        if (mSubmitQuoteReceiver != null)
            unregisterReceiver(mSubmitQuoteReceiver);
        if (mCompleteMatterReceiver != null)
            unregisterReceiver(mCompleteMatterReceiver);
        if (mCancelReceiver != null)
            unregisterReceiver(mCancelReceiver);
    }

    /**
     * Converts density-independent pixels to whole pixels, truncating any fraction; for example,
     * 90 dp at density 1.5 is 135 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()
        );
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

}

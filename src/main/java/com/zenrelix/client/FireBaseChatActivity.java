/*
 * Shows one chat conversation stored in the Firebase Realtime Database under the database_name
 * string resource, then the group name, then the "group_massages" list. A FirebaseRecyclerAdapter
 * keeps that list on screen. Sending reuses the dd object: text is pushed as a new child, while an
 * image is first pushed as a placeholder child and then rewritten under the same key once the
 * Cloud Storage upload finishes. Server calls go through HttpRequester and come back to
 * onTaskCompleted, sorted by service code. Code 42 creates a request and moves the group to a
 * "request_" name, 53 only logs a notification reply, and 54 loads request details. fbDialog, read
 * from the launching intent, is shared state used by almost every path, and case 54 rewrites it.
 */
package com.zenrelix.client;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.zenrelix.client.models.DialogDetail;
import com.zenrelix.client.models.RequestData;
import com.zenrelix.client.parse.HttpRequester;
import com.zenrelix.client.parse.ParseContent;
import com.zenrelix.client.utils.AndyUtils;
import com.zenrelix.client.utils.PreferenceHelper;
import com.mikhaellopez.circularimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FireBaseChatActivity extends ActionBarBaseActivitiy {

    /**
     * Intent extra keys. startForResult writes these extras and onCreate reads them back, so the
     * two must use the same constants.
     */
    private static final String DIALOG_DETAIL = "dialog_detail";
    private static final String EXTRA_DIALOG = "dialog";
    private static final String EXTRA_PLACE_REQUEST_VISIBLE = "group_dailog";
    private RecyclerView mMessageRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private ProgressBar mProgressBar;
    private EditText mMessageEditText;
    private ImageView mAddMessageImageView;
    private String mUsername;
    private Button mSendButton;
    /**
     * File URI of the photo the camera app is asked to write. takePhotoFromCamera sets it and the
     * 113 result branch reads it, because a camera started with EXTRA_OUTPUT hands its picture
     * back through that file rather than through the result intent.
     */
    private Uri uripath = null;

    /**
     * Conversation metadata from the intent: group name, client and attorney ids, names and
     * pictures, court data and location. Render, send, notification and request calls read it;
     * case 54 overwrites several of its fields.
     */
    private RequestData fbDialog;
    /**
     * Intent-supplied message object that is reused for every outgoing message. Each send sets its
     * time, text, image URL and sender again before writing it, so nothing from the previous
     * message leaks through the fields set here.
     */
    private DialogDetail dd;
    /**
     * Whether the place-request action is offered; onCreate uses it to show or hide
     * tvPlaceRequest.
     */
    private boolean isPlaceRequestVisible;


    /**
     * Binds the group's "group_massages" children to rows. Built in onCreate and released in
     * onDestroy.
     */
    private FirebaseRecyclerAdapter<DialogDetail, MessageViewHolder>
            mFirebaseAdapter;

    @Override
    protected boolean isValidate() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id. This activity is registered as the click listener for
        // tvPlaceRequest in onCreate.
        switch (v.getId()) {

            case R.id.btnActionMenu:
                onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;

            // Asks for confirmation first; only the Yes button calls pickMeUp, and either button
            // dismisses the dialog.
            case R.id.tvPlaceRequest:
                new AlertDialog.Builder(FireBaseChatActivity.this)
                        .setMessage(getResources().getString(R.string.text_alert_create_request))// dialog message
                        .setPositiveButton(getResources().getString(R.string.text_yes), new DialogInterface.OnClickListener() { // Yes button

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pickMeUp();
                                dialog.dismiss();
                            }

                        }).setNegativeButton(getResources().getString(R.string.text_no), new DialogInterface.OnClickListener() { // No button
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                break;
        }
    }

    /**
     * Sends the conversation's request data (location, sub type, court date, attorney id,
     * address), together with the stored session token and user id, to the server. The reply
     * arrives in onTaskCompleted under code 42. Without a network it only shows a toast and sends
     * nothing.
     */
    public void pickMeUp() {
        if (!AndyUtils.isNetworkAvailable(FireBaseChatActivity.this)) {
            AndyUtils.showToast(getResources().getString(R.string.no_internet), FireBaseChatActivity.this);
        } else {
            // Progress dialog that the code 42 branch of onTaskCompleted removes when the reply
            // arrives.
            AndyUtils.showCustomProgressRequestDialog(FireBaseChatActivity.this, getString(R.string.text_creating_request), true, null);
            HashMap<String, String> map = new HashMap<>();
            map.put("url", "https://app.counsel-portal.example/user/getproviders_new");
            map.put("token", new PreferenceHelper(FireBaseChatActivity.this).getSessionToken());
            map.put("id", new PreferenceHelper(FireBaseChatActivity.this).getUserId());
            map.put("latitude", String.valueOf(fbDialog.getLatitude()));
            map.put("longitude", String.valueOf(fbDialog.getLongitude()));
            map.put("sub_type", fbDialog.getSub_type() + "");
            map.put("court_date", fbDialog.getCourt_date());
            map.put("provider_id", fbDialog.getAttorney_id());
            map.put("address", fbDialog.getAddress());

            // Service code 42 is what routes the reply to the matching case in onTaskCompleted.
            new HttpRequester(FireBaseChatActivity.this, map, 42, this);
        }
    }


    /**
     * Starts this screen for a result, passing the conversation data, the message object and the
     * place-request flag. Both the RequestData and the DialogDetail go through the intent as
     * Serializable extras, and onCreate casts them back.
     */
    public static void startForResult(Activity activity, int code, RequestData dialog, DialogDetail dd, boolean isPlaceRequestVisible) {
        Intent intent = new Intent(activity, FireBaseChatActivity.class);
        intent.putExtra(EXTRA_DIALOG, dialog);
        intent.putExtra(DIALOG_DETAIL, dd);
        intent.putExtra(EXTRA_PLACE_REQUEST_VISIBLE, isPlaceRequestVisible);
        // If an instance of this activity is already in the task, it is brought to the front
        // instead of a second one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(intent, code);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_firebase_chat);

        // fbDialog must be present: the adapter query built below reads its group name right away.
        fbDialog = (RequestData) getIntent().getSerializableExtra(EXTRA_DIALOG);
        dd = (DialogDetail) getIntent().getSerializableExtra(DIALOG_DETAIL);
        // The cast unboxes the extra, so the flag must be in the intent, as startForResult always
        // puts it.
        isPlaceRequestVisible = (Boolean) getIntent().getSerializableExtra(EXTRA_PLACE_REQUEST_VISIBLE);

        tvPlaceRequest.setOnClickListener(this);
        tvTitle.setText(getResources().getString(R.string.text_chat));
        setIconMenu(R.drawable.back);

        if (isPlaceRequestVisible) {
            tvPlaceRequest.setVisibility(View.VISIBLE);
        } else {
            tvPlaceRequest.setVisibility(View.GONE);
        }

        // Initialize ProgressBar and RecyclerView.
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mMessageRecyclerView = (RecyclerView) findViewById(R.id.messageRecyclerView);
        // With stackFromEnd the list fills from the bottom, so a short conversation sits next to
        // the input bar the way a chat does.
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setStackFromEnd(true);
        mMessageRecyclerView.setLayoutManager(mLinearLayoutManager);


        // The query path is database_name resource, then fbDialog's group name, then
        // "group_massages". Each child is read as a DialogDetail and bound into an item_message
        // row.
        mFirebaseAdapter = new FirebaseRecyclerAdapter<DialogDetail, MessageViewHolder>(DialogDetail.class, R.layout.item_message, MessageViewHolder.class, mFirebaseDb.child(getResources().getString(R.string.database_name)).child(fbDialog.getGroup_name()).child("group_massages")) {

            // Keeps the database key on the parsed message as its id. A snapshot that yields null
            // is returned unchanged.
            @Override
            protected DialogDetail parseSnapshot(DataSnapshot snapshot) {

                DialogDetail friendlyMessage = super.parseSnapshot(snapshot);

                if (friendlyMessage != null) {
                    friendlyMessage.setId(snapshot.getKey());
                }
                return friendlyMessage;
            }

            @Override
            protected void populateViewHolder(final MessageViewHolder viewHolder, final DialogDetail friendlyMessage, int position) {
                // The screen's loading spinner is hidden as soon as any row is bound. With no
                // messages it stays visible.
                mProgressBar.setVisibility(ProgressBar.INVISIBLE);
                viewHolder.messengeTime.setText(friendlyMessage.getMessage_time());

                // A message with text shows only its text. A message without text is treated as an
                // image message, and that covers the placeholder that onActivityResult pushes with
                // text set to null.
                if (friendlyMessage.getText() != null) {
                    viewHolder.messageTextView.setText(friendlyMessage.getText());
                    viewHolder.messageTextView.setVisibility(TextView.VISIBLE);
                    viewHolder.progressBarImage.setVisibility(View.GONE);
                    viewHolder.messageImageView.setVisibility(View.GONE);

                } else {
                    // The row's image spinner stays visible until Glide reports the image ready.
                    // On a failed load it is never hidden, because the failure callbacks only
                    // return false.
                    viewHolder.progressBarImage.setVisibility(View.VISIBLE);
                    String imageUrl = friendlyMessage.getImageUrl();
                    if (imageUrl != null && imageUrl.startsWith("gs://")) {
                        StorageReference storageReference = FirebaseStorage.getInstance()
                                .getReferenceFromUrl(imageUrl);
                        storageReference.getDownloadUrl().addOnCompleteListener(
                                new OnCompleteListener<Uri>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Uri> task) {
                                        if (task.isSuccessful()) {
                                            String downloadUrl = task.getResult().toString();
                                            Glide.with(viewHolder.messageImageView.getContext())
                                                    .load(downloadUrl).listener(new RequestListener<String, GlideDrawable>() {
                                                // Returning false from both callbacks lets Glide go
                                                // on with its usual handling: it shows the resource
                                                // when it is ready and its error placeholder when
                                                // loading fails.
                                                @Override
                                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                    viewHolder.progressBarImage.setVisibility(View.GONE);
                                                    return false;
                                                }
                                            })
                                                    .into(viewHolder.messageImageView);

                                        } else {
                                            Log.w("CounselPortal", "Getting download url was not successful.",
                                                    task.getException());
                                            viewHolder.progressBarImage.setVisibility(View.GONE);
                                        }
                                    }
                                });
                    } else {
                        Glide.with(viewHolder.messageImageView.getContext())
                                .load(friendlyMessage.getImageUrl()).listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                viewHolder.progressBarImage.setVisibility(View.GONE);
                                return false;
                            }
                        })
                                .into(viewHolder.messageImageView);

                    }

                    // Tapping the picture opens it full width through openImageDialog, using the
                    // message's stored image URL.
                    viewHolder.messageImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openImageDialog(friendlyMessage.getImageUrl());
                        }
                    });

                    viewHolder.messageImageView.setVisibility(ImageView.VISIBLE);
                    viewHolder.messageTextView.setVisibility(TextView.GONE);
                }

                // Only attorney messages get a tappable avatar. The else branch clears the
                // listener so that a recycled row cannot keep one.
                if (friendlyMessage.getSender().startsWith("attorney")) {

                    // In a group that is not a request group, the data already in fbDialog is
                    // enough to fill the attorney dialog.
                    if (!fbDialog.getGroup_name().startsWith("request")) {
                        viewHolder.receiverImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAttornyDetailDialog();
                            }

                        });

                    } else {

                        viewHolder.receiverImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // A request group is named "request_" plus the request id, so
                                // removing the prefix gives the id. For example, "request_57"
                                // becomes "57" and is sent to getRequestDetail, whose case 54
                                // reply refreshes fbDialog and then opens the dialog.
                                getRequestDetail(fbDialog.getGroup_name().replace("request_", ""));

                            }
                        });

                    }

                } else {
                    // A recycled row must not keep an attorney row's avatar listener.
                    viewHolder.receiverImageView.setOnClickListener(null);
                }

                // Messages whose sender starts with "user" are laid out on the right, with the
                // client's picture. Every other message, attorney messages included, takes the
                // left-hand layout below, with the attorney's picture.
                if (friendlyMessage.getSender().startsWith("user")) {
                    if (fbDialog.getClient_picture() == null) {
                        viewHolder.receiverImageView.setImageDrawable(ContextCompat.getDrawable(FireBaseChatActivity.this, R.drawable.default_user));
                    } else {
                        Glide.with(FireBaseChatActivity.this)
                                .load(fbDialog.getClient_picture())
                                .into(viewHolder.receiverImageView);
                    }

                    // Each LayoutParams class here has to match the parent type of its view in
                    // item_message. If those parents change, these classes must change with them,
                    // or the layout will fail.
                    RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    progressParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    progressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    viewHolder.progressBarImage.setLayoutParams(progressParams);

                    // Layout params are replaced on every bind, not only for user rows. A recycled
                    // row flips between left and right, so both branches must set every view they
                    // touch.
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    textParams.gravity = Gravity.RIGHT;

                    viewHolder.messageTextView.setLayoutParams(textParams);
                    viewHolder.messengeTime.setLayoutParams(textParams);
                    viewHolder.lyMain.setLayoutParams(textParams);

                    // Image messages get a fixed square whose side is taken from the
                    // ongoing_attorney_img_size dimension, on either side of the row.
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.ongoing_attorney_img_size), getResources().getDimensionPixelSize(R.dimen.ongoing_attorney_img_size));
                    imageParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    viewHolder.messageImageView.setLayoutParams(imageParams);

                    // The avatar is pinned to the right edge with a 10px margin on every side, and
                    // lyData is then placed to its left through the avatar's view id.
                    RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.sender_image_size), getResources().getDimensionPixelSize(R.dimen.sender_image_size));
                    avatarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    avatarParams.setMargins(10, 10, 10, 10);
                    viewHolder.receiverImageView.setLayoutParams(avatarParams);

                    RelativeLayout.LayoutParams dataParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    dataParams.addRule(RelativeLayout.LEFT_OF, viewHolder.receiverImageView.getId());
                    viewHolder.lyData.setLayoutParams(dataParams);
                } else {
                    // A null attorney picture falls back to the default_user drawable. Any
                    // non-null value is handed to Glide as it is.
                    if (fbDialog.getAttorney_picture() == null) {
                        viewHolder.receiverImageView.setImageDrawable(ContextCompat.getDrawable(FireBaseChatActivity.this, R.drawable.default_user));
                    } else {
                        Glide.with(FireBaseChatActivity.this)
                                .load(fbDialog.getAttorney_picture())
                                .into(viewHolder.receiverImageView);
                    }
                    RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    progressParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    progressParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    viewHolder.progressBarImage.setLayoutParams(progressParams);

                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Only left-side rows give the text, the time and lyMain a weight of 1.
                    textParams.weight = 1;
                    textParams.gravity = Gravity.LEFT;

                    viewHolder.messageTextView.setLayoutParams(textParams);
                    viewHolder.messengeTime.setLayoutParams(textParams);
                    viewHolder.lyMain.setLayoutParams(textParams);

                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.ongoing_attorney_img_size), getResources().getDimensionPixelSize(R.dimen.ongoing_attorney_img_size));
                    imageParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    viewHolder.messageImageView.setLayoutParams(imageParams);

                    RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.sender_image_size), getResources().getDimensionPixelSize(R.dimen.sender_image_size));
                    avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    avatarParams.setMargins(10, 10, 10, 10);
                    viewHolder.receiverImageView.setLayoutParams(avatarParams);

                    RelativeLayout.LayoutParams dataParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    dataParams.addRule(RelativeLayout.RIGHT_OF, viewHolder.receiverImageView.getId());
                    viewHolder.lyData.setLayoutParams(dataParams);
                }


            }
        };

        // Auto-scrolls when new messages arrive, but only if the user was not reading further up
        // the list.
        mFirebaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int friendlyMessageCount = mFirebaseAdapter.getItemCount();
                int lastVisiblePosition =
                        mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                // If the recycler view is initially being loaded or the
                // user is at the bottom of the list, scroll to the bottom
                // of the list to show the newly added message.
                if (lastVisiblePosition == -1 ||
                        (positionStart >= (friendlyMessageCount - 1) &&
                                lastVisiblePosition == (positionStart - 1))) {
                    // For example, 10 messages are shown and the last completely visible position
                    // is 9. A new message arrives at position 10, so the count becomes 11, 10 ≥ 10
                    // and 9 = 10 − 1, and the list scrolls to 10. If the user had scrolled up so
                    // that position 5 was last, no scroll happens.
                    mMessageRecyclerView.scrollToPosition(positionStart);
                }
            }
        });

        mMessageRecyclerView.setLayoutManager(mLinearLayoutManager);
        mMessageRecyclerView.setAdapter(mFirebaseAdapter);
        mMessageEditText = (EditText) findViewById(R.id.messageEditText);
        // The send button is enabled only while the input holds non-whitespace text. The watcher
        // touches mSendButton only on a text change, and by then onCreate has assigned it.
        mMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.toString().trim().length() > 0) {
                    mSendButton.setEnabled(true);
                } else {
                    mSendButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mSendButton = (Button) findViewById(R.id.sendButton);
        // Sends the typed text. The same dd object is reused, and all its message fields are set
        // again here so that no image URL or older text carries over.
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message time uses two-digit month, day and year, then 24-hour hours and
                // minutes, in the device's default locale and time zone.
                SimpleDateFormat sf = new SimpleDateFormat("MM/dd/yy HH:mm");
                dd.setMessage_time(sf.format(new Date()));
                dd.setText(mMessageEditText.getText().toString());
                dd.setImageUrl(null);
                // The sender tag is "user_" plus the client id. populateViewHolder uses the "user"
                // prefix to place the message on the right.
                dd.setSender("user" + "_" + fbDialog.getClient_id());

                // Before the message is pushed, the group's own metadata is written: created_at is
                // taken from fbDialog's chat time, updated_at is set to now, the last-message text
                // is stored, and a full copy of fbDialog goes under the request_data resource key.
                DatabaseReference ref_parent = mFirebaseDb.child(getResources().getString(R.string.database_name)).child(fbDialog.getGroup_name());
                ref_parent.child("created_at").setValue(fbDialog.getChat_date_time());
                SimpleDateFormat updatedAtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                ref_parent.child("updated_at").setValue(updatedAtFormat.format(new Date()));
                ref_parent.child("last_massege").setValue(mMessageEditText.getText().toString());
                ref_parent.child(getResources().getString(R.string.request_data)).setValue(fbDialog);
                // push() creates a new key that sorts by time, so the adapter appends the message
                // at the end of the list.
                ref_parent.child("group_massages").push().setValue(dd);

                // The input is read once more for the notification before it is cleared. Clearing
                // it fires the watcher, which disables the send button again.
                sentNotification(mMessageEditText.getText().toString());
                mMessageEditText.setText("");


            }
        });

        mAddMessageImageView = (ImageView) findViewById(R.id.addMessageImageView);
        // The attach icon opens the gallery-or-camera chooser. The chosen picture comes back in
        // onActivityResult.
        mAddMessageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPictureDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's database listener.
        mFirebaseAdapter.cleanup();
    }

    /**
     * Asks the server for one request's details. The reply is handled by case 54, which updates
     * fbDialog and opens the attorney dialog. Without a network it only shows a toast.
     */
    private void getRequestDetail(String uniqueId) {

        if (!AndyUtils.isNetworkAvailable(FireBaseChatActivity.this)) {
            AndyUtils.showToast(getResources().getString(R.string.dialog_no_inter_message), FireBaseChatActivity.this);
        } else {
            AndyUtils.showCustomProgressDialog(FireBaseChatActivity.this, (getResources().getString(R.string.progress_getting_profile)), false, null);
            HashMap<String, String> map = new HashMap<>();
            map.put("url", "https://app.counsel-portal.example/user/get_request_details");
            map.put("token", new PreferenceHelper(FireBaseChatActivity.this).getSessionToken());
            map.put("id", new PreferenceHelper(FireBaseChatActivity.this).getUserId());
            map.put("request_id", uniqueId);

            new HttpRequester(FireBaseChatActivity.this, map, 54, false, this);
        }


    }

    /**
     * Fills the dialog_before_bid layout from fbDialog alone. The payment, call and view-notes
     * parts are hidden because this screen only shows the details.
     */
    private void showAttornyDetailDialog() {


        final Dialog attorneyDetailDialog = new Dialog(FireBaseChatActivity.this, R.style.MyDialog);
        attorneyDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        attorneyDetailDialog.setContentView(R.layout.dialog_before_bid);

        attorneyDetailDialog.findViewById(R.id.lyPayment).setVisibility(View.GONE);
        TextView tvSubServiceTitle = (TextView) attorneyDetailDialog.findViewById(R.id.tvSubServiceTitle);
        tvSubServiceTitle.setText(getResources().getString(R.string.text_attorney_detail));
        TextView tvAttorneyName = (TextView) attorneyDetailDialog.findViewById(R.id.tvAttorneyName);
        tvAttorneyName.setText(fbDialog.getAttorney_name());

        // A null rating count skips the whole block, so lyRatting keeps whatever visibility the
        // layout gives it. Case 54 stores null when the reply has no count.
        if (fbDialog.getAttorney_num_rating() != null) {

            // The count must parse as an integer. For example, "0" hides the rating row, while
            // "12" shows the rating value and the total as "(12)".
            if (Integer.parseInt(fbDialog.getAttorney_num_rating()) == 0) {
                attorneyDetailDialog.findViewById(R.id.lyRatting).setVisibility(View.GONE);
            } else {
                attorneyDetailDialog.findViewById(R.id.lyRatting).setVisibility(View.VISIBLE);
            }

            if (Integer.parseInt(fbDialog.getAttorney_num_rating()) != 0) {
                TextView tvAttorneyRatting = (TextView) attorneyDetailDialog.findViewById(R.id.tvAttorneyRatting);
                tvAttorneyRatting.setText(String.valueOf(fbDialog.getAttorney_rating()));
                TextView tvTotalRating = (TextView) attorneyDetailDialog.findViewById(R.id.tvTotalRating);
                tvTotalRating.setText("(" + fbDialog.getAttorney_num_rating() + ")");
            }
        }

        ImageView ivAttorneyImage = (ImageView) attorneyDetailDialog.findViewById(R.id.ivAttorneyImage);
        Glide.with(FireBaseChatActivity.this).load(fbDialog.getAttorney_picture()).into(ivAttorneyImage);

        attorneyDetailDialog.findViewById(R.id.btnCall).setVisibility(View.GONE);
        attorneyDetailDialog.findViewById(R.id.btnViewNotes).setVisibility(View.GONE);

        TextView tvBio = (TextView) attorneyDetailDialog.findViewById(R.id.tvBio);
        tvBio.setText(fbDialog.getAttorney_bio());

        // An empty court date, or one made only of zeros, is left out, so tvCourtDate keeps the
        // layout's text.
        if (!TextUtils.isEmpty(fbDialog.getCourt_date()) && !fbDialog.getCourt_date().equals("0000-00-00 00:00:00")) {
            SimpleDateFormat courtDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                // DateFormat.parse(String) stops after the pattern and ignores any trailing text,
                // so a value that also has seconds still parses, and the seconds are dropped. The
                // result shows the abbreviated month, the day and the year, then 12-hour time on a
                // second line. If parsing fails, only the stack trace is printed.
                Date newDate = courtDateFormat.parse(fbDialog.getCourt_date());
                SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy\nhh:mm a");

                TextView tvCourtDate = (TextView) attorneyDetailDialog.findViewById(R.id.tvCourtDate);
                tvCourtDate.setText(sdf.format(newDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        TextView tvCourtAddress = (TextView) attorneyDetailDialog.findViewById(R.id.tvCourtAddress);
        tvCourtAddress.setText(fbDialog.getAddress());


        TextView tvselectedService = (TextView) attorneyDetailDialog.findViewById(R.id.tvselectedService);
        tvselectedService.setText(fbDialog.getSub_type_name());

        // The dialog's back button only dismisses the dialog. It leaves fbDialog and the chat
        // unchanged.
        attorneyDetailDialog.findViewById(R.id.btnBackCourtInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attorneyDetailDialog.dismiss();
            }
        });
        attorneyDetailDialog.show();
    }

    /**
     * Shows one image in a borderless dialog. The transparent window background and the full width
     * are applied to its window around setContentView.
     */
    private void openImageDialog(String image) {

        final Dialog dImage = new Dialog(FireBaseChatActivity.this);
        dImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dImage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dImage.setContentView(R.layout.dialog_image);
        dImage.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ImageView ivDisplay = (ImageView) dImage.findViewById(R.id.ivDisplay);
        final ProgressBar progressImage = (ProgressBar) dImage.findViewById(R.id.progressImage);
        TextView tvClose = (TextView) dImage.findViewById(R.id.tvClose);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dImage.dismiss();
            }
        });


        // The dialog's spinner is hidden once the image is ready. If loading fails it stays,
        // because onException returns false.
        Glide.with(FireBaseChatActivity.this)
                .load(image).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressImage.setVisibility(View.GONE);
                return false;
            }
        })
                .into(ivDisplay);
        dImage.show();
    }


    /**
     * Handles both picture sources. 112 is the gallery request from choosePhotoFromGallary and 113
     * the camera request from takePhotoFromCamera. Both follow the same two-step write: push a
     * placeholder message, then upload the file and rewrite that message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CounselPortal", "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);

        if (requestCode == 112) {
            if (resultCode == RESULT_OK) {
                // A gallery pick without a result intent has no URI to upload, so nothing is
                // written.
                if (data == null) {
                    return;
                }

                final Uri uri = data.getData();
                Log.d("CounselPortal", "Uri: " + uri.toString());
                // The placeholder is an image message still loading, not the last text sent.
                dd.setText(null);
                // The placeholder carries whatever time, sender and image URL dd still holds from
                // its last use. putImageInStorage sets all of them again after the upload.
                mFirebaseDb.child(getResources().getString(R.string.database_name)).child(fbDialog.getGroup_name())
                        .child("group_massages").push()
                        .setValue(dd, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError,
                                                   DatabaseReference databaseReference) {
                                if (databaseError != null) {
                                    Log.w("CounselPortal", "Unable to write message to database.",
                                            databaseError.toException());
                                    return;
                                }

                                // Build a StorageReference and then upload the file
                                String key = databaseReference.getKey();
                                // The file is stored at the current Firebase user's uid, then the
                                // message key, then the file's last path segment. Each upload
                                // therefore gets its own folder.
                                StorageReference storageReference =
                                        FirebaseStorage.getInstance()
                                                .getReference(mFirebaseUser.getUid())
                                                .child(key)
                                                .child(uri.getLastPathSegment());
                                // The key of the placeholder is passed along, so the upload result
                                // overwrites that same message rather than adding a second one.
                                putImageInStorage(storageReference, uri, key);
                            }
                        });
            }
        } else if (requestCode == 113) {
            // The camera returns no URI of its own. The file chosen in takePhotoFromCamera is used
            // instead, and nothing is written if that field is unset.
            if (resultCode == RESULT_OK && null != uripath) {
                final Uri uri = uripath;
                Log.d("CounselPortal", "Uri: " + uri.toString());
                dd.setText(null);
                mFirebaseDb.child(getResources().getString(R.string.database_name)).child(fbDialog.getGroup_name())
                        .child("group_massages").push()
                        .setValue(dd, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError,
                                                   DatabaseReference databaseReference) {
                                if (databaseError != null) {
                                    Log.w("CounselPortal", "Unable to write message to database.",
                                            databaseError.toException());
                                    return;
                                }

                                // Build a StorageReference and then upload the file
                                String key = databaseReference.getKey();
                                StorageReference storageReference =
                                        FirebaseStorage.getInstance()
                                                .getReference(mFirebaseUser.getUid())
                                                .child(key)
                                                .child(uri.getLastPathSegment());
                                putImageInStorage(storageReference, uri, key);
                            }
                        });
            }
        }
    }

    /**
     * Uploads the picked file and, if the upload succeeds, rewrites the placeholder message under
     * key with the upload's download URL, a fresh time and the client sender tag, then sends an
     * "Image" notification. If it fails, it only logs, and the placeholder stays in the list
     * without an image.
     */
    private void putImageInStorage(StorageReference storageReference, Uri uri, final String key) {
        // First upload the image to Cloud Storage
        storageReference.putFile(uri)
                .addOnCompleteListener(FireBaseChatActivity.this,
                        new OnCompleteListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                if (task.isSuccessful()) {
                                    // Store the download URL in the message and write it to the database
                                    dd.setImageUrl(task.getResult().getMetadata().getDownloadUrl().toString());
                                    // The text is cleared again so that populateViewHolder takes
                                    // the image branch for this row.
                                    dd.setText(null);
                                    SimpleDateFormat sf = new SimpleDateFormat("MM/dd/yy HH:mm");

                                    dd.setMessage_time(sf.format(new Date()));
                                    dd.setSender("user" + "_" + fbDialog.getClient_id());
                                    // setValue on the existing key replaces the placeholder. The
                                    // adapter sees a change to that child instead of a new
                                    // message.
                                    mFirebaseDb.child(getResources().getString(R.string.database_name)).child(fbDialog.getGroup_name())
                                            .child("group_massages").child(key)
                                            .setValue(dd);
                                    // The notification text for an image is the fixed word
                                    // "Image", since the message carries no text.
                                    sentNotification("Image");

                                } else {
                                    Log.w("CounselPortal", "Image upload task was not successful.",
                                            task.getException());
                                }
                            }
                        });
    }


    /**
     * Routes server replies by the service code given to HttpRequester: 42 from pickMeUp, 53 from
     * sentNotification and 54 from getRequestDetail. Any other code only reaches the base class
     * call.
     */
    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        super.onTaskCompleted(response, serviceCode);
        switch (serviceCode) {

            // The progress dialog opened in pickMeUp is closed before the reply is checked, so it
            // goes away whether or not the request succeeded.
            case 42:
                AndyUtils.removeCustomProgressDialog();

                Log.d("GET_PROVIDERS_NEW", "*********************" + response);

                // When the reply is not a success, nothing moves and the screen stays open.
                if (new ParseContent(FireBaseChatActivity.this).isSuccess(response)) {

                    try {
                        JSONObject object = new JSONObject(response);
                        // The new group name is "request_" plus the returned request_id. For
                        // example, id 57 gives "request_57", the same form that populateViewHolder
                        // and getRequestDetail look for. If the key is missing, the stack trace is
                        // printed and the stored name stays as it was.
                        new PreferenceHelper(FireBaseChatActivity.this).putNewDialogName("request" + "_" + object.getString("request_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The migration listens on the database root, not on one group, and scans
                    // every child until it reaches this chat's group.
                    final DatabaseReference dialogRef = mFirebaseDb.child(getResources().getString(R.string.database_name));

                    // The two-argument setValue writes the value "test" with the priority "true"
                    // at the "test" child. The filter in onChildAdded skips that key.
                    dialogRef.child("test").setValue("test", "true");
                    dialogRef.child(new PreferenceHelper(FireBaseChatActivity.this).getNewDailogName());

                    // onChildAdded runs for every existing group and for each group added later,
                    // until this listener is removed after this chat's group is handled.
                    dialogRef.addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                            // Runs once for every existing chat group and again
                            // for each later one, until this chat's group is found. It picks groups that are not the "test" node,
                            // not already request groups, and whose key starts with the local part
                            // of the user's email (the text before "@").
                            if (!dataSnapshot.getKey().equals("test") && !dataSnapshot.getKey().startsWith("request") && dataSnapshot.getKey().startsWith(new PreferenceHelper(FireBaseChatActivity.this).getEmail().split("@")[0])) {


                                // Only this chat's own group is migrated.
                                if (dataSnapshot.getKey().equals(fbDialog.getGroup_name())) {

                                    // The target group is read again from preferences, which hold
                                    // the "request_" name that was just saved.
                                    final DatabaseReference ref_parent = mFirebaseDb.child(getResources().getString(R.string.database_name)).child(new PreferenceHelper(FireBaseChatActivity.this).getNewDailogName());
                                    // The group's stored request data is copied with only its
                                    // group name changed to the new name, so that messages sent
                                    // later from the new group point back to it.
                                    RequestData data = dataSnapshot.child(getResources().getString(R.string.request_data)).getValue(RequestData.class);
                                    data.setGroup_name(new PreferenceHelper(FireBaseChatActivity.this).getNewDailogName());
                                    SimpleDateFormat updatedAtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    ref_parent.child("updated_at").setValue(updatedAtFormat.format(new Date()));
                                    ref_parent.child(getResources().getString(R.string.request_data)).setValue(data);
                                    ref_parent.child("last_massege").setValue(dataSnapshot.child("last_massege").getValue(String.class));
                                    ref_parent.child("created_at").setValue(dataSnapshot.child("created_at").getValue(String.class));
                                    // The old group's messages are copied, not moved. The child
                                    // listener writes each one under its original key, so order
                                    // and ids stay the same in the new group.
                                    final DatabaseReference message_ref = mFirebaseDb.child(getResources().getString(R.string.database_name)).child(dataSnapshot.getKey()).child("group_massages");
                                    message_ref.addValueEventListener(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot messages) {
                                            // The first value comes once the old messages are
                                            // loaded, and the mirror listener below is handed the
                                            // same messages to copy; only then is the old group
                                            // deleted, and this listener released.
                                            message_ref.removeEventListener(this);
                                            dataSnapshot.getRef().removeValue();
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                    message_ref.addChildEventListener(new ChildEventListener() {
                                        @Override
                                        public void onChildAdded(DataSnapshot messageSnapshot, String s) {
                                            DialogDetail group_massages = messageSnapshot.getValue(DialogDetail.class);
                                            // The copy keeps the message key but writes the parsed
                                            // DialogDetail, so only fields that DialogDetail maps
                                            // end up in the new group.
                                            ref_parent.child("group_massages").child(messageSnapshot.getKey()).setValue(group_massages);
                                            Log.d("getKey", "***************" + messageSnapshot.getKey());
                                            Log.d("getValue", "****************" + messageSnapshot.getValue());

                                        }

                                        @Override
                                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                                        }

                                        @Override
                                        public void onChildRemoved(DataSnapshot dataSnapshot) {
                                            // The old group is deleted: the mirror is released.
                                            message_ref.removeEventListener(this);
                                        }

                                        @Override
                                        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });

                                    // This chat's group is handled: the root listener is released.
                                    dialogRef.removeEventListener(this);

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

                    // The screen closes right after the listeners are attached; the copy and
                    // delete keep running in those listeners after the back press.
                    FireBaseChatActivity.this.onBackPressed();
                    FireBaseChatActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                }
                break;

            // The notification reply is only logged; nothing on screen depends on it.
            case 53:

                Log.d("SENT_NOTIFICATION", "***************" + response);

                break;

            // The progress dialog from getRequestDetail is closed first. On success, fbDialog is
            // updated and the attorney dialog opens with the new values.
            case 54:
                AndyUtils.removeCustomProgressDialog();
                Log.d("GET_REQUEST_DETAILS", "*********************" + response);

                if (new ParseContent(FireBaseChatActivity.this).isSuccess(response)) {

                    try {
                        // optString returns an empty string for a missing key instead of throwing,
                        // so absent fields overwrite fbDialog with "", except the rating count,
                        // which becomes null so that the dialog skips the rating block.
                        JSONObject jsonObject = new JSONObject(response);
                        fbDialog.setAddress(jsonObject.optString("address"));
                        fbDialog.setCourt_date(jsonObject.optString("court_date"));
                        fbDialog.setSub_type_name(jsonObject.optString("sub_type_name"));
                        fbDialog.setAttorney_rating(jsonObject.optString("attorney_rating"));
                        fbDialog.setAttorney_num_rating(jsonObject.optString("attorney_num_rating", null));
                        fbDialog.setAttorney_bio(jsonObject.optString("attorney_bio"));
                        showAttornyDetailDialog();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
        }
    }


    /**
     * Tells the server to notify the attorney. The body is a JSON string that holds the message, a
     * unique_id of 10 and a copy of the conversation data. Without a network it only shows a
     * toast.
     */
    private void sentNotification(String message) {
        if (!AndyUtils.isNetworkAvailable(FireBaseChatActivity.this)) {
            AndyUtils.showToast(getResources().getString(R.string.no_internet), FireBaseChatActivity.this);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("url", "https://app.counsel-portal.example/user/send_notification");
            map.put("token", new PreferenceHelper(FireBaseChatActivity.this).getSessionToken());
            map.put("id", new PreferenceHelper(FireBaseChatActivity.this).getUserId());
            map.put("other_id", fbDialog.getAttorney_id());
            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject request_data = new JSONObject();
                // On a new key, accumulate behaves like put. In the Android JSONObject, putting a
                // null value removes the key, so any getter that returns null simply leaves its
                // field out.
                request_data.accumulate("attorney_id", fbDialog.getAttorney_id());
                request_data.accumulate("attorney_name", fbDialog.getAttorney_name());
                request_data.accumulate("attorney_picture", fbDialog.getAttorney_picture());
                request_data.accumulate("chat_date_time", fbDialog.getChat_date_time());
                request_data.accumulate("client_id", fbDialog.getClient_id());
                request_data.accumulate("client_name", fbDialog.getClient_name());
                request_data.accumulate("client_picture", fbDialog.getClient_picture());
                request_data.accumulate("group_name", fbDialog.getGroup_name());
                request_data.accumulate("client_email", fbDialog.getClient_email());
                request_data.accumulate("client_contact", fbDialog.getClient_contact());
                request_data.accumulate("client_membership_date", fbDialog.getClient_membership_date());
                // Court, location and sub-type fields are sent only for groups whose name does not
                // start with "request".
                if (!fbDialog.getGroup_name().startsWith("request")) {
                    request_data.accumulate("address", fbDialog.getAddress());
                    request_data.accumulate("court_date", fbDialog.getCourt_date());
                    request_data.accumulate("latitude", fbDialog.getLatitude());
                    request_data.accumulate("longitude", fbDialog.getLongitude());
                    request_data.accumulate("sub_type_name", fbDialog.getSub_type_name());
                    request_data.accumulate("sub_type", fbDialog.getSub_type());
                }
                jsonObject.accumulate("message", message);
                jsonObject.accumulate("unique_id", 10);
                jsonObject.accumulate("request_data", request_data);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // The JSON is sent as the text of a single "message" form field. If building it threw,
            // whatever had been added before the exception is sent.
            map.put("message", String.valueOf(jsonObject));
            new HttpRequester(FireBaseChatActivity.this, map, 53, this);
        }

    }

    /**
     * Item 0 of the chooser opens the gallery and item 1 the camera, in the order of the
     * pictureDialogItems array.
     */
    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setTitle(getResources().getString(R.string.text_choosepicture));
        String[] pictureDialogItems = {
                getResources().getString(R.string.text_gallary),
                getResources().getString(R.string.text_camera)};
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                choosePhotoFromGallary();
                                break;

                            case 1:
                                takePhotoFromCamera();
                                break;

                        }
                    }
                });
        pictureDialog.show();
    }


    private void choosePhotoFromGallary() {

        // Without read permission, this call only requests it, with code 114, and does not open
        // the picker.
        if (ActivityCompat.checkSelfPermission(FireBaseChatActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(FireBaseChatActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 114);
        } else {
            // The picked image's content URI comes back in onActivityResult under request code
            // 112.
            Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            startActivityForResult(galleryIntent, 112);
        }

    }

    private void takePhotoFromCamera() {

        // The camera needs both camera and write permission, because the photo is written to
        // external storage. If either is missing, both are requested with code 117 and no photo is
        // taken.
        if (ActivityCompat.checkSelfPermission(FireBaseChatActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(FireBaseChatActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            Calendar cal = Calendar.getInstance();
            // The file is named after the current time in milliseconds with a ".jpg" extension, at
            // the root of external storage. If a file with that name already exists, it is deleted
            // and created again empty.
            File file = new File(Environment.getExternalStorageDirectory(), (cal.getTimeInMillis() + ".jpg"));
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // uripath is kept in a field so that the 113 branch of onActivityResult can find the
            // photo once the camera returns.
            uripath = Uri.fromFile(file);
            Log.d("uripath", "*********************" + uripath);
            if (uripath == null) {
            }
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT tells the camera app to write the full photo to this URI rather than
            // returning a thumbnail.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uripath);
            startActivityForResult(cameraIntent, 113);

        } else {
            ActivityCompat.requestPermissions(FireBaseChatActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 117);
        }
    }

    /**
     * Holds the views of one item_message row. The FirebaseRecyclerAdapter creates it by
     * reflection from the class given in onCreate, so it has to be a public static class with a
     * public constructor that takes a View.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView messageTextView;
        ImageView messageImageView;
        TextView messengeTime;
        CircleImageView receiverImageView;
        CircleImageView messengerImageView;
        ProgressBar progressBarImage;
        RelativeLayout lyMain;
        RelativeLayout lyData;

        public MessageViewHolder(View v) {
            super(v);
            // Each view is looked up once here by its id in item_message. populateViewHolder then
            // only changes text, images, visibility and layout params on these fields.
            messageTextView = (TextView) itemView.findViewById(R.id.messageTextView);
            messageImageView = (ImageView) itemView.findViewById(R.id.messageImageView);
            messengeTime = (TextView) itemView.findViewById(R.id.messengeTime);
            receiverImageView = (CircleImageView) itemView.findViewById(R.id.receiverImageView);
            progressBarImage = (ProgressBar) itemView.findViewById(R.id.progressBarImage);
            lyMain = (RelativeLayout) itemView.findViewById(R.id.lyMain);
            lyData = (RelativeLayout) itemView.findViewById(R.id.lyData);

        }
    }
}

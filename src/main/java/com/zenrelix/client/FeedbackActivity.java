/*
 * Lets the user rate and comment on a finished request, then sends the result to the server.
 * onCreate reads the driver and sub-type from the launching intent, binds the views and fills in
 * the picture, name and sub-type. A submit click validates the comment and then the rating before
 * giveRating posts them through HttpRequester with service code 12. onTaskCompleted receives that
 * same code back; on success it clears stored request data and closes the screen.
 */
package com.zenrelix.client;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.zenrelix.client.component.EditTextAvenirRegular;
import com.zenrelix.client.models.Driver;
import com.zenrelix.client.parse.HttpRequester;
import com.zenrelix.client.parse.ParseContent;
import com.zenrelix.client.utils.AndyUtils;
import com.zenrelix.client.utils.AppLog;
import com.zenrelix.client.utils.PreferenceHelper;
import com.mikhaellopez.circularimageview.CircleImageView;

import java.util.HashMap;

public class FeedbackActivity extends ActionBarBaseActivitiy {
	private CircleImageView ivClientImage;
	private Driver confirmedWalker;
	private Button btnSubmitFeedback;
	private RatingBar rbFeedback;
	private EditTextAvenirRegular etComment;
	private PreferenceHelper pHelper;
	private ParseContent pContent;
	private String subTypeName;
	private TextView tvSubTypeName, tvClientNameFeedback;
	private ImageOptions imageOptions;
	private AQuery aQuery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		tvTitle.setText(getResources().getString(R.string.text_feedback));
		setIconMenu(R.drawable.back);
		pHelper = new PreferenceHelper(this);
		pContent = new ParseContent(this);
		imageOptions = new ImageOptions();
		// Caches the driver picture on disk and in memory, and shows the default user image if
		// loading fails.
		imageOptions.fileCache = true;
		imageOptions.memCache = true;
		imageOptions.fallback=R.drawable.default_user;
		aQuery = new AQuery(this);
		// Both extras must be set by the launching activity; fillData reads confirmedWalker
		// without a null check.
		confirmedWalker = (Driver) getIntent().getSerializableExtra(
				"attorneydetail");
		subTypeName = getIntent().getStringExtra("subtypename");
		tvSubTypeName = (TextView) findViewById(R.id.tvSubTypeName);
		tvClientNameFeedback = (TextView) findViewById(R.id.tvClientNameFeedback);
		ivClientImage = (CircleImageView) findViewById(R.id.ivClientImage);
		rbFeedback = (RatingBar) findViewById(R.id.rbFeedback);
		etComment = (EditTextAvenirRegular) findViewById(R.id.etComment);
		btnSubmitFeedback = (Button) findViewById(R.id.btnSubmitFeedback);
		// This activity is the click listener, so submit clicks go to onClick below.
		btnSubmitFeedback.setOnClickListener(this);
		fillData();
	}

	public void fillData() {
		// Loads the picture into the circular view and shows the pBar progress view while it
		// downloads.
		aQuery.id(ivClientImage).progress(R.id.pBar).image(confirmedWalker.getPicture(), imageOptions);
		tvClientNameFeedback.setText(confirmedWalker.getFirstName());
		tvSubTypeName.setText(subTypeName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The action-bar menu button carries the back icon set in onCreate, so it acts as back.
		case R.id.btnActionMenu:
			onBackPressed();
			break;

		case R.id.btnSubmitFeedback:
			// The comment is checked before the rating, so a blank comment is reported first even
			// when no stars are set.
			if (TextUtils.isEmpty(etComment.getText().toString())) {
				AndyUtils.showToast(getResources().getString(
						R.string.text_empty_feedback), FeedbackActivity.this);
			} else if (rbFeedback.getRating() == 0) {
				AndyUtils.showToast(getResources().getString(
						R.string.text_empty_rating), FeedbackActivity.this);
			} else {
				giveRating();
			}
			break;
		}
	}

	private void giveRating() {
		// Without a network no dialog is shown and nothing is sent.
		if (!AndyUtils.isNetworkAvailable(FeedbackActivity.this)) {
			AndyUtils.showToast(getResources().getString(R.string.no_internet),
					FeedbackActivity.this);
		} else {
			AndyUtils.showCustomProgressDialog(FeedbackActivity.this,
					getResources().getString(R.string.progress_rating), false,
					null);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", "https://api.example/user/rating");
			map.put("id", pHelper.getUserId());
			map.put("token", pHelper.getSessionToken());
			map.put("request_id",
					String.valueOf(confirmedWalker.getRequestId()));
			// The float rating is sent as text, e.g. 4 stars becomes "4.0".
			map.put("rating",
					String.valueOf(rbFeedback.getRating()));
			// Surrounding whitespace is trimmed before sending.
			map.put("comment", etComment.getText().toString().trim());
			// Service code 12 ties this request to the matching case in onTaskCompleted.
			new HttpRequester(FeedbackActivity.this, map,
					12, FeedbackActivity.this);

		}
	}

	@Override
	public void onTaskCompleted(String response, int serviceCode) {
		super.onTaskCompleted(response, serviceCode);
		switch (serviceCode) {
		case 12:
			AppLog.Log("rating response", response);
			// Only on success is stored request data cleared and the screen closed; otherwise the
			// user stays here and can resubmit.
			if (pContent.isSuccess(response)) {
				pHelper.clearRequestData();

				AndyUtils.showToast(getResources().getString(
						R.string.toast_feedback_success),
						FeedbackActivity.this);
				Intent intentMatters = new Intent(FeedbackActivity.this, MattersActivity.class);
				finish();

			}
			break;
		}
	}

	@Override
	protected boolean isValidate() {
		return false;
	}
}

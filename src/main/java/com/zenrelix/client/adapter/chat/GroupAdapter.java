/*
 * Shows a list of Firebase chat snapshots as swipeable rows, one row per snapshot. getView reads
 * each snapshot's request-data child, keyed by a string resource, into a RequestData. It fills the
 * row with the attorney's name, picture, service sub-type, last message and a reformatted court
 * date. Tapping the picture passes that same RequestData to showAttornyDetailDialog, which builds
 * and shows a detail dialog from it. Row views are recycled through a ViewHolder stored as the
 * view's tag.
 */
package com.zenrelix.client.adapter.chat;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.zenrelix.client.R;
import com.zenrelix.client.models.RequestData;
import com.mikhaellopez.circularimageview.CircleImageView;
import com.swipemenulistview.BaseSwipListAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GroupAdapter extends BaseSwipListAdapter {

	private Context context;
	/**
	 * Kept as the caller's own list, not a copy, so getCount, getItem and getView always read its
	 * current contents.
	 */
	private ArrayList<DataSnapshot> listChat;
	private LayoutInflater inflater;
	/**
	 * Overwritten on every getView call and only meaningful inside that call, where it points at
	 * the holder of the row being bound.
	 */
	private ViewHolder holder;

	private ImageOptions imageOptions;
	private AQuery aQuery;

	public GroupAdapter(Context context, ArrayList<DataSnapshot> listChat) {
		this.context = context;
		this.listChat = listChat;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Built once and reused for every row: pictures are cached in memory and on disk, and
		// default_user is shown when a load fails.
		imageOptions = new ImageOptions();
		imageOptions.fileCache = true;
		imageOptions.memCache = true;
		imageOptions.fallback = R.drawable.default_user;
	}

	@Override
	public int getCount() {
		return listChat.size();
	}

	@Override
	public Object getItem(int position) {
		return listChat.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids can't tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chat_list_item, parent,
					false);
			holder = new ViewHolder();
			holder.ivDriverProfile = (CircleImageView) convertView
					.findViewById(R.id.ivDriverProfile);
			holder.tvFirstName = (TextView) convertView
					.findViewById(R.id.tvFirstName);
			holder.tvCourtDate = (TextView) convertView
					.findViewById(R.id.tvCourtDate);

			holder.tvSubTypeName = (TextView) convertView
					.findViewById(R.id.tvSubTypeName);

			holder.tvMassage = (TextView) convertView
					.findViewById(R.id.tvMassage);

			holder.tvUnreadMsg = (TextView) convertView
					.findViewById(R.id.tvUnreadMsg);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A new AQuery is bound to this row's view on each call, so the pBar id used below is
		// looked up inside this row and not another.
		aQuery = new AQuery(convertView);

		final RequestData requestData = listChat.get(position)
				.child(context.getResources().getString(R.string.request_data))
				.getValue(RequestData.class);

		// The picture loads only when the key exists, else the row shows default_user. The row's
		// pBar view shows while it downloads.
		if (listChat
				.get(position)
				.child(context.getResources().getString(R.string.request_data))
				.hasChild("attorney_picture")) {
			aQuery.id(holder.ivDriverProfile)
					.progress(R.id.pBar)
					.image(requestData.getAttorney_picture(), imageOptions);
		} else {
			aQuery.id(holder.ivDriverProfile).image(R.drawable.default_user);
		}
		// Set again on every bind so a recycled row opens the dialog for its current position, not
		// the one it showed before.
		holder.ivDriverProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAttornyDetailDialog(requestData);

			}
		});
		holder.tvFirstName.setText(requestData.getAttorney_name());
		holder.tvSubTypeName.setText(requestData.getSub_type_name());
		// The key is read exactly as spelled here and must match the database key.
		holder.tvMassage.setText(listChat.get(position).child("last_massege")
				.getValue(String.class));

		// An empty value or the all-zero timestamp means there is no court date, and the row's
		// date text is left empty.
		holder.tvCourtDate.setText("");
		if (!TextUtils.isEmpty(requestData.getCourt_date())
				&& !requestData.getCourt_date()
						.equals("0000-00-00 00:00:00")) {
			// parse reads only as far as the pattern's minutes, so a value with trailing seconds
			// still parses; the row shows it as month/day/two-digit year with a 24-hour time.
			SimpleDateFormat courtDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				Date newDate = courtDateFormat.parse(requestData.getCourt_date());
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm");
				holder.tvCourtDate.setText(sdf.format(newDate));
			} catch (ParseException e) {
				// If the date cannot be parsed, the date text is left empty.
				e.printStackTrace();
			}
		}

		return convertView;

	}

	@Override
	public boolean getSwipEnableByPosition(int position) {

		return true;
	}

	private class ViewHolder {
		CircleImageView ivDriverProfile;
		TextView tvFirstName, tvCourtDate, tvSubTypeName, tvMassage,
				tvUnreadMsg;

	}

	/**
	 * Reuses the dialog_before_bid layout, hiding the payment section and the call and notes
	 * buttons, and fills the rest from the row's RequestData.
	 */
	private void showAttornyDetailDialog(RequestData requestData) {
		final Dialog attorneyDetailDialog = new Dialog(context,
				R.style.MyDialog);
		attorneyDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		attorneyDetailDialog.setContentView(R.layout.dialog_before_bid);
		attorneyDetailDialog.findViewById(R.id.lyPayment).setVisibility(
				View.GONE);
		((TextView) attorneyDetailDialog.findViewById(R.id.tvSubServiceTitle))
				.setText(context.getResources().getString(
						R.string.text_attorney_detail));
		((TextView) attorneyDetailDialog.findViewById(R.id.tvAttorneyName))
				.setText(requestData.getAttorney_name());

		// When the count is null, the rating layout keeps its layout-file visibility. When
		// present, it must be a whole number or Integer.parseInt throws NumberFormatException; 0
		// hides the rating row, any other count shows the rating and the count in parentheses.
		if (requestData.getAttorney_num_rating() != null) {
			if (Integer.parseInt(requestData.getAttorney_num_rating()) == 0) {
				attorneyDetailDialog.findViewById(R.id.lyRatting).setVisibility(
						View.GONE);
			} else {
				attorneyDetailDialog.findViewById(R.id.lyRatting).setVisibility(
						View.VISIBLE);
			}
			if (Integer.parseInt(requestData.getAttorney_num_rating()) != 0) {
				((TextView) attorneyDetailDialog
						.findViewById(R.id.tvAttorneyRatting)).setText(String
						.valueOf(requestData.getAttorney_rating()));
				((TextView) attorneyDetailDialog.findViewById(R.id.tvTotalRating))
						.setText("("+requestData.getAttorney_num_rating()
								+")");
			}

		}
		
		ImageView ivAttorneyImage = (ImageView) attorneyDetailDialog
				.findViewById(R.id.ivAttorneyImage);

		// Loaded with Glide here, not AQuery, so the row's ImageOptions caching and fallback don't
		// apply to this image.
		Glide.with(context)
				.load(requestData.getAttorney_picture())

				.into(ivAttorneyImage);

		attorneyDetailDialog.findViewById(R.id.btnCall).setVisibility(
				View.GONE);
		attorneyDetailDialog.findViewById(R.id.btnViewNotes).setVisibility(
				View.GONE);
		((TextView) attorneyDetailDialog.findViewById(R.id.tvBio))
				.setText(requestData.getAttorney_bio());
		if (!TextUtils.isEmpty(requestData.getCourt_date())
				&& !requestData.getCourt_date().equals(
						"0000-00-00 00:00:00")) {
			// Same input pattern as the row, but shown as abbreviated month, day and year on one
			// line and a 12-hour time with AM/PM on the next.
			SimpleDateFormat courtDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				Date newDate = courtDateFormat.parse(requestData.getCourt_date());
				SimpleDateFormat sdf = new SimpleDateFormat(
						"MMM d, yyyy\nhh:mm a");
				((TextView) attorneyDetailDialog
						.findViewById(R.id.tvCourtDate)).setText(sdf
						.format(newDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		((TextView) attorneyDetailDialog.findViewById(R.id.tvCourtAddress))
				.setText(requestData.getAddress());
		((TextView) attorneyDetailDialog.findViewById(R.id.tvselectedService))
				.setText(requestData.getSub_type_name());
		attorneyDetailDialog.findViewById(R.id.btnBackCourtInfo)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						attorneyDetailDialog.dismiss();

					}
				});

		attorneyDetailDialog.show();
	}


}

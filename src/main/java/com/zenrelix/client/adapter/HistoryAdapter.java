/*
 * Feeds a PinnedSectionListView from one list that mixes date headers and matter rows. The caller
 * builds listHistory and mSeparatorsSet together. getItemViewType picks a row's type by looking up
 * its position in the set, and getView inflates or reuses the matching layout through a view
 * holder. isItemViewTypePinned keeps headers stuck at the top while scrolling. Both collections
 * are kept by reference, not copied, so the caller must change them together and then call
 * notifyDataSetChanged.
 */
package com.zenrelix.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.hb.views.PinnedSectionListView;
import com.zenrelix.client.R;
import com.zenrelix.client.models.Driver;
import com.zenrelix.client.models.History;
import com.mikhaellopez.circularimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

/**
 * History list: matter rows and date header rows in one list. Positions listed in mSeparatorsSet
 * are headers (a History holding only its yyyy-MM-dd date), pinned while scrolling.
 */
public class HistoryAdapter extends BaseAdapter implements
        PinnedSectionListView.PinnedSectionListAdapter {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

    private ArrayList<History> listHistory;
    private Context ctx;
    /**
     * Header positions, as indexes into listHistory; any position missing from the set is drawn as
     * a matter row.
     */
    private TreeSet<Integer> mSeparatorsSet;
    private LayoutInflater inflater;
    private ImageOptions imageOptions;
    /**
     * Fixed when the adapter is built, so Today is judged against that moment, while Yesterday is
     * judged against the current clock.
     */
    private Date currentDate = new Date();

    public HistoryAdapter(Context ctx, ArrayList<History> listHistory,
                          TreeSet<Integer> mSeparatorsSet) {
        this.ctx = ctx;
        this.listHistory = listHistory;
        this.mSeparatorsSet = mSeparatorsSet;

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageOptions = new ImageOptions();
        imageOptions.fileCache = true;
        imageOptions.memCache = true;
        imageOptions.fallback = R.drawable.default_user;
    }

    @Override
    public int getCount() {
        return listHistory.size();
    }

    @Override
    public Object getItem(int position) {
        return listHistory.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView only hands back a convertView made for the same view type, so the tag casts
        // below always match the layout.
        int rowType = getItemViewType(position);
        History history = listHistory.get(position);

        if (rowType == TYPE_SEPARATOR) {
            SectionViewHolder sectionHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.history_date_layout, parent, false);
                sectionHolder = new SectionViewHolder();
                sectionHolder.tv = (TextView) convertView.findViewById(R.id.tvDate);
                convertView.setTag(sectionHolder);
            } else {
                sectionHolder = (SectionViewHolder) convertView.getTag();
            }
            // A header uses only its date; its other fields are never read.
            sectionHolder.tv.setText(getHeaderText(history.getDate()));
            return convertView;
        }

        HistoryHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.inflater_history, parent, false);
            holder = new HistoryHolder();
            holder.tvSubTypeName = (TextView) convertView.findViewById(R.id.tvSubTypeName);
            holder.tvAttorneyName = (TextView) convertView.findViewById(R.id.tvAttorneyName);
            holder.tvHistoryTotal = (TextView) convertView.findViewById(R.id.tvHistoryTotal);
            holder.tvRequestStatus = (TextView) convertView.findViewById(R.id.tvRequestStatus);
            holder.ivAttorneyImage = (CircleImageView) convertView.findViewById(R.id.ivAttorneyImage);
            convertView.setTag(holder);
        } else {
            holder = (HistoryHolder) convertView.getTag();
        }

        holder.tvSubTypeName.setText(history.getType_name());
        // The payment_unit string is put before the total text as it stands, with no number
        // formatting.
        holder.tvHistoryTotal.setText(ctx.getString(R.string.payment_unit) + history.getTotal());
        // Only 1 shows matter closed; 0 or any other value shows request started.
        holder.tvRequestStatus.setText(ctx.getString(history.getIs_completed() == 1
                ? R.string.text_matter_closed : R.string.text_request_started));

        Driver attorney = history.getConfirmedWalker();
        if (attorney != null) {
            holder.tvAttorneyName.setText(attorney.getFirstName());
            // Loads the picture into the circle view, showing this row's pBar while it loads and
            // default_user if the load fails.
            new AQuery(convertView).id(holder.ivAttorneyImage).progress(R.id.pBar)
                    .image(attorney.getPicture(), imageOptions);
        } else {
            // Rows are recycled, so both views are reset here; without this, a row with no
            // attorney would keep the name and picture of the row that last used the view.
            holder.tvAttorneyName.setText("");
            holder.ivAttorneyImage.setImageResource(R.drawable.default_user);
        }
        return convertView;
    }

    /**
     * Today, Yesterday, or the day as dd-MMM-yyyy, for a header's yyyy-MM-dd date.
     */
    private String getHeaderText(String date) {
        // If the header text equals today's yyyy-MM-dd text, Today is returned, and the day before
        // gives Yesterday. Any other day is parsed and shown as a two-digit day, short month name
        // and year.
        DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (dayFormat.format(currentDate).equals(date)) {
            return ctx.getString(R.string.text_today);
        }
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        if (dayFormat.format(cal.getTime()).equals(date)) {
            return ctx.getString(R.string.text_yesterday);
        }
        try {
            return new SimpleDateFormat("dd-MMM-yyyy").format(dayFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    private class SectionViewHolder {
        TextView tv;
    }

    private class HistoryHolder {
        TextView tvSubTypeName, tvAttorneyName, tvHistoryTotal, tvRequestStatus;
        CircleImageView ivAttorneyImage;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == TYPE_SEPARATOR;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType returns, 0 and 1, so that ListView keeps a
        // separate recycling pool for each layout.
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }
}

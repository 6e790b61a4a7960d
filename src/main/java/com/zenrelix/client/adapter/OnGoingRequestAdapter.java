/*
 * Backs a PinnedSectionListView that mixes ongoing request rows and date header rows in one list.
 * The caller supplies the OnGoingRequestDetails list and a set of header positions;
 * getItemViewType checks that set, and getView inflates, recycles and binds the matching layout. A
 * header row carries a yyyy-MM-dd date, reads as today, yesterday or a reformatted date, and stays
 * pinned while scrolling. A request row shows the first reply's attorney or the confirmed walker,
 * the first subtype name and a status text. Both the list and the set are kept by reference, so
 * they must change together before notifyDataSetChanged.
 */
package com.zenrelix.client.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.hb.views.PinnedSectionListView;
import com.zenrelix.client.R;
import com.zenrelix.client.models.GetReplies;
import com.zenrelix.client.models.OnGoingRequestDetails;
import com.zenrelix.client.models.VehicleSubType;
import com.mikhaellopez.circularimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeSet;

public class OnGoingRequestAdapter extends BaseAdapter implements
        PinnedSectionListView.PinnedSectionListAdapter{

    private ArrayList<OnGoingRequestDetails> listOnGoingRequestDetails;
    private Context ctx;
    /**
     * View type ids; ListView requires them to run from 0 up to getViewTypeCount() minus 1.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
    /**
     * Positions in listOnGoingRequestDetails that are date headers; every other position is a
     * request row.
     */
    TreeSet<Integer> mSeparatorsSet;
    private LayoutInflater inflater;
    private OnGoingDetailHolder onGoingDetailHolder;
    private AQuery aQuery;
    private ImageOptions imageOptions;
    SimpleDateFormat simpleDateFormat;
    /**
     * Captured once when the adapter is built, so "today" is judged against that day rather than
     * the day a row is drawn.
     */
    private Date currentDate = new Date();
    /**
     * Shared by all header rows; it holds the last header date that parsed successfully.
     */
    private Date returnDate = new Date();
    private SectionViewHolder sectionHolder;

    /**
     * Orders Dates ascending using Date.compareTo.
     */
    Comparator<Date> myComparator = new Comparator<Date>() {
        public int compare(Date d1, Date d2) {
            return d1.compareTo(d2);
        }
    };

    class SectionViewHolder {
        TextView tv;
    }


    /**
     * The separator set must list exactly the positions of header entries, because header rows
     * only read getDate() while request rows read replies, subtypes and status.
     */
    public OnGoingRequestAdapter(Context ctx, ArrayList<OnGoingRequestDetails> listOnGoingRequestDetails,
                                 TreeSet<Integer> mSeparatorsSet) {

        this.ctx = ctx;
        this.listOnGoingRequestDetails = listOnGoingRequestDetails;
        this.mSeparatorsSet = mSeparatorsSet;

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        aQuery = new AQuery(ctx);
        imageOptions = new ImageOptions();
        imageOptions.fileCache = true;
        imageOptions.memCache = true;
        // Request images fall back to the launcher icon when loading fails, and are cached in
        // memory and on disk.
        imageOptions.fallback = R.drawable.ic_launcher;

        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    }

    @Override
    public int getCount() {
        return listOnGoingRequestDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The row type is found before recycling so the tag is cast to the matching holder.
        // ListView only passes back views of the type reported for a position, because
        // getViewTypeCount returns both types.
        int rowType = getItemViewType(position);

        if (convertView == null) {
            switch (rowType) {
                case TYPE_ITEM:
                    convertView = inflater.inflate(R.layout.inflater_ongoing_tab, parent, false);

                    onGoingDetailHolder = new OnGoingDetailHolder();

                    onGoingDetailHolder.tvSubTypeName = (TextView) convertView.findViewById(R.id.tvSubTypeName);
                    onGoingDetailHolder.tvAttorneyName = (TextView) convertView.findViewById(R.id.tvAttorneyName);

                    onGoingDetailHolder.ivSubTypeImage = (CircleImageView) convertView.findViewById(R.id.ivSubTypeImage);
                    onGoingDetailHolder.tvRequestStatus = (TextView) convertView.findViewById(R.id.tvRequestStatus);

                    convertView.setTag(onGoingDetailHolder);

                    break;

                case TYPE_SEPARATOR:
                    sectionHolder = new SectionViewHolder();
                    convertView = inflater.inflate(R.layout.history_date_layout, parent, false);

                    sectionHolder.tv = (TextView) convertView.findViewById(R.id.tvDate);
                    convertView.setTag(sectionHolder);
                    break;
            }
        } else {
            switch (rowType) {
                case TYPE_ITEM:
                    onGoingDetailHolder = (OnGoingDetailHolder) convertView.getTag();
                    break;

                case TYPE_SEPARATOR:
                    sectionHolder = (SectionViewHolder) convertView.getTag();
                    break;
            }
        }

        switch (rowType) {
            case TYPE_ITEM: {
                // A new AQuery rooted at this row, so progress(R.id.pBar) finds the progress bar
                // inside this row.
                aQuery = new AQuery(convertView);

                OnGoingRequestDetails onGoingRequestDetails = listOnGoingRequestDetails.get(position);

                // Request rows assume a non-empty subtype list. Without replies the row shows the
                // confirmed attorney.
                onGoingDetailHolder.tvAttorneyName.setText(onGoingRequestDetails.getListGetReplies() != null
                        ? onGoingRequestDetails.getListGetReplies().get(0).getAttorneyName()
                        : onGoingRequestDetails.getConfirmedWalker().getFirstName());

                aQuery.id(onGoingDetailHolder.ivSubTypeImage).progress(R.id.pBar)
                        .image(onGoingRequestDetails.getListGetReplies() != null
                                        ? onGoingRequestDetails.getListGetReplies().get(0).getAttorneyImage()
                                        : onGoingRequestDetails.getConfirmedWalker().getPicture(),
                                imageOptions);

                // Only the first subtype's name is shown, even when a request has several.
                onGoingDetailHolder.tvSubTypeName.setText(onGoingRequestDetails.getSubTypesList().get(0).getSubtypeName());

                // First match wins. With status 0 the text depends on the first reply's
                // is_response; with status 1 and isCompleted 1 the matter reads as closed; any
                // other status 1 reads as started or pending by the time left to cancel. If no
                // branch matches, the recycled view keeps its previous status text.
                if (listOnGoingRequestDetails.get(position).getListGetReplies() != null
                        && listOnGoingRequestDetails.get(position).getListGetReplies().get(0).getIs_response() ==1
                        && listOnGoingRequestDetails.get(position).getStatus() ==0){
                    onGoingDetailHolder.tvRequestStatus.setText(ctx.getString(R.string.text_attorneys_responded));
                } else if (listOnGoingRequestDetails.get(position).getListGetReplies() != null
                        && listOnGoingRequestDetails.get(position).getListGetReplies().get(0).getIs_response() ==0
                        && listOnGoingRequestDetails.get(position).getStatus() ==0){
                    onGoingDetailHolder.tvRequestStatus.setText(ctx.getString(R.string.text_waiting_for_amount));
                } else if (listOnGoingRequestDetails.get(position).getIsCompleted() ==1
                        && listOnGoingRequestDetails.get(position).getStatus() ==1){
                    onGoingDetailHolder.tvRequestStatus.setText(ctx.getString(R.string.text_matter_closed));
                } else if ((listOnGoingRequestDetails.get(position).getStatus() ==1)
                        && (listOnGoingRequestDetails.get(position).getTimeLeftToCancel()==0)){
                    // With status 1 and isCompleted 0, a timeLeftToCancel of 0 reads as started,
                    // while 30 would read as pending.
                    onGoingDetailHolder.tvRequestStatus.setText(ctx.getString(R.string.text_request_started));
                } else if ((listOnGoingRequestDetails.get(position).getStatus() ==1)
                        && (listOnGoingRequestDetails.get(position).getTimeLeftToCancel()>0)){
                    onGoingDetailHolder.tvRequestStatus.setText(ctx.getString(R.string.text_pending_request));
                }

            }
            break;

            case TYPE_SEPARATOR:


                Log.i("Return date", listOnGoingRequestDetails.get(position).getDate()+"");

                // Header dates are compared as yyyy-MM-dd strings, so an entry's date must use
                // exactly that zero-padded form to match today or yesterday.
                SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
                String date = dayFormat.format(currentDate);
                if (listOnGoingRequestDetails.get(position).getDate().equals(date)) {

                    sectionHolder.tv.setText(ctx.getResources().getString(R.string.text_today));
                } else if (listOnGoingRequestDetails.get(position).getDate().equals(getYesterdayDateString())) {

                    sectionHolder.tv.setText(ctx.getResources().getString(R.string.text_yesterday));
                } else {

                    try {
                        // On a ParseException, returnDate keeps its previous value, so the header
                        // shows the last parsed date or the adapter's creation time.
                        returnDate = dayFormat.parse(listOnGoingRequestDetails.get(position).getDate());
                    } catch (ParseException e) {

                        e.printStackTrace();
                    }

                    // Reformats to a two-digit day, a month abbreviation in the default locale and
                    // a four-digit year, turning yyyy-MM-dd into dd-MMM-yyyy.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                    Log.i("New Date", sdf.format(returnDate)+"");
                    sectionHolder.tv.setText(sdf.format(returnDate));
                }

                break;

            default:
                break;
        }
        return convertView;
    }

    private class OnGoingDetailHolder {
        TextView tvSubTypeName, tvAttorneyName, tvRequestStatus;
        CircleImageView ivSubTypeImage;
    }


    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows stay pinned at the top while their section scrolls.
        return viewType == TYPE_SEPARATOR;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }


    @Override
    public int getItemViewType(int position) {
        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }


    /**
     * Treats strDate as a UTC wall time and returns it as local clock time. It parses in the
     * default zone, adds that zone's raw offset plus any DST savings, then formats in the same
     * zone, so the offset is applied once in net. In a UTC+5:30 zone without DST, 10:00:00 gives
     * 03:30 PM. A string that can't be parsed is returned unchanged.
     */
    private String formatTime(String strDate) {
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date time = sf.parse(strDate);
            TimeZone timezone = TimeZone.getDefault();
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            sdf.setTimeZone(timezone);
            int currentOffsetFromUTC = timezone.getRawOffset()
                    + (timezone.inDaylightTime(time) ? timezone.getDSTSavings() : 0);
            return sdf.format(time.getTime() + currentOffsetFromUTC);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * Computed from the device clock on each call by subtracting one calendar day in the default
     * zone and formatting the result as yyyy-MM-dd.
     */
    private String getYesterdayDateString() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return dateFormat.format(cal.getTime());
    }

}

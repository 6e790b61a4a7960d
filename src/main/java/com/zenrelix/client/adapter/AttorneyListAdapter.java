/*
 * Binds a list of GetReplies to ListView rows that show an attorney's photo, name and rating, each
 * row with a chat button. getView inflates a row once, caches its child views in a
 * GetRepliesHolder stored as the row's tag, and on every call rebinds all fields from the list
 * entry at that position. Tapping the chat button passes that entry's attorney id to the
 * ServiceFragment given to the constructor. The adapter keeps the caller's list by reference, so
 * changes to it show only after notifyDataSetChanged.
 */
package com.zenrelix.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.zenrelix.client.R;
import com.zenrelix.client.fragments.ServiceFragment;
import com.zenrelix.client.models.GetReplies;
import com.mikhaellopez.circularimageview.CircleImageView;

import java.util.ArrayList;

public class AttorneyListAdapter extends BaseAdapter{

    private ArrayList<GetReplies> listGetReplies;
    private Context ctx;
    private LayoutInflater inflater;
    /**
     * Holds the holder of the row bound most recently; it is reassigned on each getView call, so
     * it is only meaningful inside a single call.
     */
    private GetRepliesHolder getRepliesHolder;
    private AQuery aQuery;
    private ImageOptions imageOptions;
    private ServiceFragment serviceFragment;

    public AttorneyListAdapter(Context context, ArrayList<GetReplies> listGetReplies, ServiceFragment serviceFragment) {

        this.ctx = context;
        this.serviceFragment = serviceFragment;
        this.listGetReplies = listGetReplies;

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        aQuery = new AQuery(ctx);
        imageOptions = new ImageOptions();
        // Images are cached in memory and on disk, and default_user is shown when an image can't
        // be loaded.
        imageOptions.fileCache = true;
        imageOptions.memCache = true;
        imageOptions.fallback = R.drawable.default_user;
    }

    @Override
    public int getCount() {
        return listGetReplies.size();
    }

    /**
     * getItem and getItemId return placeholders; rows read their data by position from
     * listGetReplies instead.
     */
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.inflater_select_attorney, parent, false);

            getRepliesHolder = new GetRepliesHolder();

            getRepliesHolder.ivAttorneyImageselect = (CircleImageView) convertView.findViewById(R.id.ivAttorneyImageselect);
            getRepliesHolder.tvAttorneyName = (TextView) convertView.findViewById(R.id.tvAttorneyName);
            getRepliesHolder.lybtnChat = (LinearLayout) convertView.findViewById(R.id.lybtnChat);
            getRepliesHolder.tvChat = (ImageButton) convertView.findViewById(R.id.tvChat);

            getRepliesHolder.ivStar = (ImageView) convertView.findViewById(R.id.ivStar);
            getRepliesHolder.tvRatingAttorney = (TextView) convertView.findViewById(R.id.tvRatingAttorney);
            getRepliesHolder.tvTotalRating = (TextView) convertView.findViewById(R.id.tvTotalRating);

            // A recycled row brings back the holder stored here, so findViewById runs only when a
            // row is first inflated.
            convertView.setTag(getRepliesHolder);

        } else
            getRepliesHolder = (GetRepliesHolder) convertView.getTag();

        // Loads the attorney image asynchronously into this row's circle view and shows the pBar
        // progress view while loading.
        aQuery.id(getRepliesHolder.ivAttorneyImageselect).progress(R.id.pBar)
                .image(listGetReplies.get(position).getAttorneyImage(), imageOptions);

        // Set on every bind, so the chat area is shown whatever state the recycled view was left
        // in.
        getRepliesHolder.lybtnChat.setVisibility(View.VISIBLE);

        getRepliesHolder.tvAttorneyName.setText(listGetReplies.get(position).getAttorneyName());
        // The rating is shown in its plain string form and the total in parentheses, e.g. 4.5 and
        // (12).
        getRepliesHolder.tvRatingAttorney.setText(listGetReplies.get(position).getRating() + "");
        getRepliesHolder.tvTotalRating.setText("(" + listGetReplies.get(position).getTotalRating() + ")");

        // Rounding up means only ratings above -1 and at most 0 hide the rating views: 0.2 rounds
        // to 1 and stays visible, while 0.0 gives 0 and is hidden.
        int roundedUpRating = (int) Math.ceil(listGetReplies.get(position).getRating());

        if (roundedUpRating == 0){
            getRepliesHolder.ivStar.setVisibility(View.GONE);
            getRepliesHolder.tvTotalRating.setVisibility(View.GONE);
            getRepliesHolder.tvRatingAttorney.setVisibility(View.GONE);
        } else {
            // All three views are set in both branches because a recycled row keeps the visibility
            // of the row it last showed.
            getRepliesHolder.ivStar.setVisibility(View.VISIBLE);
            getRepliesHolder.tvTotalRating.setVisibility(View.VISIBLE);
            getRepliesHolder.tvRatingAttorney.setVisibility(View.VISIBLE);
        }

        getRepliesHolder.tvChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured at bind time, but the list is read when the button is
                // tapped, so the id comes from whatever entry holds that position at click time.
                serviceFragment.fireBasegetuser(listGetReplies.get(position).getAttorneyId());
            }
        });

        return convertView;
    }

    private class GetRepliesHolder {
        TextView tvAttorneyName;
        CircleImageView ivAttorneyImageselect;
        LinearLayout lybtnChat;
        ImageButton tvChat;
        ImageView ivStar;
        TextView tvRatingAttorney, tvTotalRating;
    }
}

/*
 * Binds GetReplies entries to read-only ListView rows that show an attorney's photo, name, quoted
 * price and rating. A row is inflated once and its views are cached in a GetRepliesHolder stored
 * as the row's tag. After that, every getView call rebinds all fields from the entry at that
 * position. No click handling is attached here, and the list is kept by reference from the caller.
 */
package com.zenrelix.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.zenrelix.client.R;
import com.zenrelix.client.models.GetReplies;
import com.mikhaellopez.circularimageview.CircleImageView;

import java.util.ArrayList;

public class GetRepliesAdapter extends BaseAdapter{

    private ArrayList<GetReplies> listGetReplies;
    private Context ctx;
    private LayoutInflater inflater;
    private GetRepliesHolder getRepliesHolder;
    private AQuery aQuery;
    private ImageOptions imageOptions;

    public GetRepliesAdapter(Context context, ArrayList<GetReplies> listGetReplies) {

        this.ctx = context;
        this.listGetReplies = listGetReplies;

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        aQuery = new AQuery(ctx);
        imageOptions = new ImageOptions();
        imageOptions.fileCache = true;
        imageOptions.memCache = true;
        // Memory and disk caching, with default_user shown when an image fails to load.
        imageOptions.fallback = R.drawable.default_user;

    }

    @Override
    public int getCount() {
        return listGetReplies.size();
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
        if (convertView == null) {
            // findViewById runs only for freshly inflated rows; recycled rows take their holder
            // from the tag.
            convertView = inflater.inflate(R.layout.select_attorny, parent, false);

            getRepliesHolder = new GetRepliesHolder();

            getRepliesHolder.ivAttorneyImageselect = (CircleImageView) convertView.findViewById(R.id.ivAttorneyImageselect);
            getRepliesHolder.tvAttorneyName = (TextView) convertView.findViewById(R.id.tvAttorneyName);
            getRepliesHolder.tvAttorneyPrice = (TextView) convertView.findViewById(R.id.tvAttorneyPrice);


            getRepliesHolder.ivStar = (ImageView) convertView.findViewById(R.id.ivStar);
            getRepliesHolder.tvRatingAttorney = (TextView) convertView.findViewById(R.id.tvRatingAttorney);
            getRepliesHolder.tvTotalRating = (TextView) convertView.findViewById(R.id.tvTotalRating);

            convertView.setTag(getRepliesHolder);

        } else {
            getRepliesHolder = (GetRepliesHolder) convertView.getTag();
        }
        // The image request targets this row's circle view, with the pBar progress view shown
        // while loading.
        aQuery.id(getRepliesHolder.ivAttorneyImageselect).progress(R.id.pBar)
                .image(listGetReplies.get(position).getAttorneyImage(), imageOptions);


        getRepliesHolder.tvAttorneyName.setText(listGetReplies.get(position).getAttorneyName());
        getRepliesHolder.tvRatingAttorney.setText(listGetReplies.get(position).getRating() + "");
        getRepliesHolder.tvTotalRating.setText("(" + listGetReplies.get(position).getTotalRating() + ")");
        // The price is the payment_unit string followed directly by the amount, e.g. a unit of "$"
        // and an amount of 150 give "$150".
        getRepliesHolder.tvAttorneyPrice.setText(ctx.getResources().getString(R.string.payment_unit) + listGetReplies.get(position).getAmount());


        // Only ratings that round up to 0, such as 0.0, hide the star, the rating and the total;
        // 0.1 rounds up to 1 and shows them.
        int roundedUpRating = (int) Math.ceil(listGetReplies.get(position).getRating());

        if (roundedUpRating == 0){
            getRepliesHolder.ivStar.setVisibility(View.GONE);
            getRepliesHolder.tvTotalRating.setVisibility(View.GONE);
            getRepliesHolder.tvRatingAttorney.setVisibility(View.GONE);
        } else {
            // Visibility is reset in both branches because a recycled row may still carry the
            // hidden state of an unrated attorney.
            getRepliesHolder.ivStar.setVisibility(View.VISIBLE);
            getRepliesHolder.tvTotalRating.setVisibility(View.VISIBLE);
            getRepliesHolder.tvRatingAttorney.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Cached child views of one row, stored as that row's tag.
     */
    private class GetRepliesHolder {
        TextView tvAttorneyName, tvAttorneyPrice, tvChat;
        CircleImageView ivAttorneyImageselect;

        ImageView ivStar;
        TextView tvRatingAttorney, tvTotalRating;
    }
}

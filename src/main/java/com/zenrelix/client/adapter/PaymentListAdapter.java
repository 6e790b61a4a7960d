/*
 * Binds each Card to an inflater_payment row, reusing rows through a CardHolder tag. The check is
 * shown only on the row whose card id equals the default id given at construction. That id is
 * fixed for the adapter's life, since no setter exists, so a new default needs a new adapter.
 */
package com.zenrelix.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelix.client.R;
import com.zenrelix.client.models.Card;

import java.util.ArrayList;

/**
 * One row per saved card: its type and last four digits. The card whose id equals defaultCard is
 * marked with a check.
 */
public class PaymentListAdapter extends BaseAdapter {

    private ArrayList<Card> listCards;
    private int defaultCard;
    private LayoutInflater inflater;

    public PaymentListAdapter(Context ctx, ArrayList<Card> listCards, int defaultCard) {
        this.listCards = listCards;
        this.defaultCard = defaultCard;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listCards.size();
    }

    @Override
    public Object getItem(int position) {
        return listCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.inflater_payment, parent, false);
            holder = new CardHolder();
            holder.tvCardType = (TextView) convertView.findViewById(R.id.tvCardType);
            holder.tvCardNumber = (TextView) convertView.findViewById(R.id.tvCardNumber);
            holder.ivDefaultCard = (ImageView) convertView.findViewById(R.id.ivDefaultCard);
            convertView.setTag(holder);
        } else {
            holder = (CardHolder) convertView.getTag();
        }

        Card card = listCards.get(position);
        holder.tvCardType.setText(card.getCardType());
        // Only the last four digits are shown after a masked prefix; for example, lastFour 1234
        // shows as **** 1234.
        holder.tvCardNumber.setText("**** " + card.getLastFour());
        // Set on every bind because rows are recycled. For example, defaultCard 7 with cards of
        // ids 3 and 7 shows the check only on the second row; an id that matches no card shows no
        // check at all.
        holder.ivDefaultCard.setVisibility(card.getId() == defaultCard ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private class CardHolder {
        TextView tvCardType, tvCardNumber;
        ImageView ivDefaultCard;
    }
}

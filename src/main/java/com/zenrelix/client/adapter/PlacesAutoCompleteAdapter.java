/*
 * Suggests addresses while the user types. The framework runs performFiltering on a worker thread,
 * which geocodes the text through autocomplete. publishResults then runs on the UI thread, swaps
 * in the new resultList and tells the view to redraw. getCount and getItem read resultList, not
 * ArrayAdapter's own list, so add or clear on the adapter doesn't change what is shown.
 */
package com.zenrelix.client.adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.zenrelix.client.utils.AppLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Address suggestions for an AutoCompleteTextView: the filter asks the device's Geocoder for the
 * typed text and offers the address lines of up to five places it finds.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * Replaced whole, never edited, so the list the UI reads is never touched by the worker
     * thread.
     */
    private ArrayList<String> resultList = new ArrayList<String>();
    private Context context;

    public PlacesAutoCompleteAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves values null and count zero, so the list already shown
                // is kept but marked invalidated.
                if (constraint != null) {
                    ArrayList<String> list = autocomplete(constraint.toString());
                    filterResults.values = list;
                    filterResults.count = list.size();
                }
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.values != null) {
                    resultList = (ArrayList<String>) results.values;
                }
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Runs on the filter's worker thread, as the Geocoder may block.
     */
    private ArrayList<String> autocomplete(String input) {
        ArrayList<String> places = new ArrayList<String>();
        try {
            // Asks for at most five matches. An IOException, such as when no network is available,
            // is logged and yields an empty list.
            List<Address> addresses = new Geocoder(context).getFromLocationName(input, 5);
            if (addresses != null) {
                for (Address address : addresses) {
                    StringBuilder line = new StringBuilder();
                    // getMaxAddressLineIndex is -1 for an address with no lines, so the loop is
                    // skipped and the empty line is dropped below. For example, lines A and B give
                    // A, B.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        if (i > 0) {
                            line.append(", ");
                        }
                        line.append(address.getAddressLine(i));
                    }
                    if (line.length() > 0) {
                        places.add(line.toString());
                    }
                }
            }
        } catch (IOException e) {
            AppLog.Log("PlacesAutoCompleteAdapter", "Geocoder failed : " + e.getMessage());
        }
        return places;
    }
}

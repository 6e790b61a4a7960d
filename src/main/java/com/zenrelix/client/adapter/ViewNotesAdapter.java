/*
 * Backs a pinned-section list of notes grouped under date header rows. Positions listed in
 * mSeparatorsSet are header rows, labelled today, yesterday or a dd-MMM-yyyy date from their
 * billableDate. Every other position is a note showing its subject, body and an adjusted update
 * time. The filter keeps notes whose subject or body contains the query, sorts them newest date
 * first, then rebuilds the row list and the header positions together. publishResults swaps that
 * list and set in as a pair, so row types stay in step with filteredData; the list and set passed
 * to the constructor must follow the same layout.
 */
package com.zenrelix.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.zenrelix.client.R;
import com.zenrelix.client.models.ViewNotes;
import com.zenrelix.client.utils.AppLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.TreeSet;

public class ViewNotesAdapter extends BaseAdapter implements Filterable, PinnedSectionListView.PinnedSectionListAdapter {

	private Context ctx;
	private ArrayList<ViewNotes> filteredData;
	private ArrayList<ViewNotes> originalData;
	private LayoutInflater inflater;
	private ItemFilter mFilter = new ItemFilter();
	private ViewNoteHolder viewNoteHolder;
	private SectionViewHolder sectionHolder;
	/**
	 * Captured once when the adapter is created, so the "today" label compares against that day,
	 * while the yesterday string is computed anew on each call.
	 */
	private Date currentDate = new Date();
	/**
	 * Held as a field and reused across getView calls, holding the last header date that was
	 * parsed.
	 */
	private Date returnDate = new Date();
	
	 /**
	  * Values returned by getItemViewType. TYPE_MAX_COUNT equals the number of distinct types, so
	  * the list keeps a separate recycling pool for each.
	  */
	 public static final int TYPE_ITEM = 0;
	    public static final int TYPE_SEPARATOR = 1;
	    private static final int TYPE_MAX_COUNT = 2;

	    // Used to distinguish between list of items and date labels
	    TreeSet<Integer> mSeparatorsSet;
	    
	    Comparator<Date> myComparator = new Comparator<Date>() {

			@Override
			public int compare(Date d1, Date d2) {
				return d1.compareTo(d2);
			}
		};
	    
	public ViewNotesAdapter(Context ctx, ArrayList<ViewNotes> lisViewNotes, TreeSet<Integer> mSeparatorsSet) {
		this.ctx 			= ctx;
		this.filteredData 	= lisViewNotes;
		this.originalData 	= lisViewNotes;
		this.mSeparatorsSet 	= mSeparatorsSet;
		inflater 			= (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return filteredData.size();
	}
	
	@Override
	public Object getItem(int position) {
		return filteredData.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The type decides both which layout is inflated and which holder class sits in the tag,
		// so a recycled view matches its position's type because getViewTypeCount reports both
		// types.
		final int type = getItemViewType(position);
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case TYPE_ITEM:
				convertView = inflater.inflate(R.layout.inflater_view_notes, parent, false);
				viewNoteHolder = new ViewNoteHolder();
				
				viewNoteHolder.tvNoteTitle 	= (TextView) convertView.findViewById(R.id.tvNoteTitle);
				viewNoteHolder.tvNote 	    = (TextView) convertView.findViewById(R.id.tvNote);
				viewNoteHolder.tvNoteTime 	= (TextView) convertView.findViewById(R.id.tvNoteTime);
				
				convertView.setTag(viewNoteHolder);
				break;
				
			case TYPE_SEPARATOR:
				sectionHolder = new SectionViewHolder();
                convertView = inflater.inflate(R.layout.history_date_layout, parent, false);
                sectionHolder.tv = (TextView)convertView.findViewById(R.id.tvDate);
                convertView.setTag(sectionHolder);
                break;
				

				
			}
		} else {

			switch (type) {
			case TYPE_ITEM:
				viewNoteHolder = (ViewNoteHolder) convertView.getTag();
			break;
			case TYPE_SEPARATOR:
				sectionHolder = (ViewNotesAdapter.SectionViewHolder) convertView.getTag();
			break;
			}
		}

		switch (type) {

		case TYPE_ITEM:
			viewNoteHolder.tvNoteTitle.setText(filteredData.get(position).getSubject());
			viewNoteHolder.tvNote.setText(filteredData.get(position).getNote());
			viewNoteHolder.tvNoteTime.setText(ctx.getResources().getString(R.string.text_updated_at) + " " + formatTime(filteredData.get(position).getUpdatedAt()));
		break;
		case TYPE_SEPARATOR:
			Log.i("Return date",""+ filteredData.get(position).getBillableDate());
			SimpleDateFormat dayFormat = new  SimpleDateFormat("MM/dd/yyyy");
		    String date = dayFormat.format(currentDate);
		    // Dates are compared as MM/dd/yyyy strings, so billableDate must use that exact
		    // zero-padded format to match today or yesterday.
		    if(filteredData.get(position).getBillableDate().equals(date)){
		    	sectionHolder.tv.setText(ctx.getResources().getString(R.string.text_today));
		    }else if(filteredData.get(position).getBillableDate().equals(getYesterdayDateString())){
		    	sectionHolder.tv.setText(ctx.getResources().getString(R.string.text_yesterday));
		    } else{
		    	// Any other day is parsed from MM/dd/yyyy and shown again as dd-MMM-yyyy.
		    	try {
					returnDate = dayFormat.parse(filteredData.get(position).getBillableDate());
				} catch (ParseException e) {
					e.printStackTrace();
				}
		    	 SimpleDateFormat headerFormat = new SimpleDateFormat("dd-MMM-yyyy");
		    	 Log.i("New Date", ""+headerFormat.format(returnDate));
		    	 sectionHolder.tv.setText(headerFormat.format(returnDate));
		    }
		
	
		break;
		}
		return convertView;
	}
	
	private class ViewNoteHolder {
		TextView tvNoteTitle;
		TextView tvNote;
		TextView tvNoteTime;
	}
	
	
	@Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows stay pinned at the top while the list scrolls.
        return viewType == ViewNotesAdapter.TYPE_SEPARATOR;
		
    }
	
	@Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override 
    public int getItemViewType(int position) {
        // A position is a header exactly when it is in the separator set, so that set must
        // describe the same list as filteredData.
        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }
	
	
	@Override
	public Filter getFilter() {
		return mFilter;
	}
	
	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			String filterString = constraint.toString().toLowerCase();
			FilterResults results = new FilterResults();
			
			final ArrayList<ViewNotes> list = originalData;
			
			int count = list.size();
			final ArrayList<ViewNotes> nlist = new ArrayList<ViewNotes>(count);
			
			String subject;
			String noteText;
			
			for (int i = 0; i < count; i++) {
				subject = list.get(i).getSubject();
				noteText = list.get(i).getNote();
				// A note with an empty or null subject is left out even if its body matches.
				if (!TextUtils.isEmpty(subject)) {
					if(subject.toLowerCase().contains(filterString) || noteText.toLowerCase().contains(filterString)){
						AppLog.Log("ViewNoteAdapter" , "Added : " + i);
						nlist.add(list.get(i));
					}
				}
			}
			
			ArrayList<Date> dateList = new ArrayList<Date>();
			
	        // Built here on the filter's worker thread and handed to the adapter in publishResults.
	        final TreeSet<Integer> separators = new TreeSet<Integer>();
	        
	        ViewNotes item = null;
	        
	        ArrayList<ViewNotes> listViewNotesOrg = new ArrayList<ViewNotes>();
	        
	      
	        try 
	        {
	            SimpleDateFormat sdf = new SimpleDateFormat ("MM/dd/yyyy");
	            Calendar cal = Calendar.getInstance();
	            
	            // Newest billable date first
	            Collections.sort(nlist, new Comparator<ViewNotes>() {
					
					@Override
					public int compare(ViewNotes note1, ViewNotes note2) 
					{
						SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				        int compare = 0;
				        try
				        {
				        	String firstStrDate = note1.getBillableDate();
							String secondStrDate = note2.getBillableDate();
				        	Log.i("firstStrDate 1", ""+firstStrDate);
				        	Log.i("secondStrDate 2", ""+secondStrDate);
				        	Date date2 = sdf.parse(secondStrDate);
				        	Date date1 = sdf.parse(firstStrDate);
				        	Log.i("Date 1", ""+date1);
				        	Log.i("Date 2", ""+date2);
				        	// The arguments are reversed so that later dates sort first. If either
				        	// date fails to parse, the pair counts as equal.
				        	compare = date2.compareTo(date1);
				        	Log.i("Value", ""+compare);
				        } 
				        catch (ParseException e) 
				        {
				            e.printStackTrace();
				            
				        }
				        return compare;
					}
				});
                // Keeps each distinct day once, in sorted order, because HashSet.add returns false
                // for a Date equal to one already seen.
                HashSet<Date> seenDays = new HashSet<Date>();
                

                for (int i = 0; i < nlist.size(); i++)
                {
                   if(seenDays.add(sdf.parse(nlist.get(i).getBillableDate())))
                   dateList.add(sdf.parse(nlist.get(i).getBillableDate()));
                }
                
                
                // One separator row per distinct date, followed by that date's notes
                for (int i = 0; i < dateList.size(); i++)
	            {
	                cal.setTime(dateList.get(i));
	                
	                item = new ViewNotes();
	                item.setBillableDate(sdf.format(dateList.get(i)));
	                
	                listViewNotesOrg.add(item);
					// Records the header's index in the rebuilt list. Example: sorted notes on
					// days A, A, B give header A at 0, two notes, header B at 3, then one note, so
					// separators is {0, 3}.
					separators.add(listViewNotesOrg.size() - 1);

	                for (int j = 0; j < nlist.size(); j++)
	                {
	                    Calendar noteDay =Calendar.getInstance();
	                    noteDay.setTime(sdf.parse(nlist.get(j).getBillableDate()));

	                    // For each day, every note is scanned, and matching notes are appended in
	                    // their sorted order under that day's header.
	                    if (cal.getTime().compareTo(noteDay.getTime())==0)
						{
	                        listViewNotesOrg.add(nlist.get(j));
	                    }
	                    
	                }
	            }

				// Only a complete rebuild is published; after an error values stays null and the
				// shown rows are kept.
				results.values = new Object[] {listViewNotesOrg, separators};
				results.count = listViewNotesOrg.size();
	        }
	        catch(Exception e1) 
	        {
	            e1.printStackTrace();
	        }

			return results;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			if (results.values != null) {
				// Both values come from one rebuild and are set before notifyDataSetChanged, so
				// getItemViewType never pairs a separator set with a different list.
				filteredData = (ArrayList<ViewNotes>) ((Object[]) results.values)[0];
				mSeparatorsSet = (TreeSet<Integer>) ((Object[]) results.values)[1];
				notifyDataSetChanged();
			}
		}
	}
	

	class SectionViewHolder {
		  TextView tv;
		}

	/**
	 * Parses a yyyy-MM-dd HH:mm:ss string and adds the default zone's raw offset, plus daylight
	 * saving if it is in effect at that instant. The result is formatted in the default zone as
	 * yyyy-MM-dd hh:mm a. For a zone two hours ahead with no daylight saving, 10:00:00 is shown as
	 * 12:00 PM. If parsing fails, the input string is returned unchanged.
	 */
	private String formatTime(final String strDate) {
		String returntime =  strDate;
		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date time = sf.parse(strDate);
			
			TimeZone timezone = TimeZone.getDefault();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
			sdf.setTimeZone(timezone);
			int currentOffsetFromUTC = timezone.getRawOffset()
			+ (timezone.inDaylightTime(time) ? timezone.getDSTSavings() : 0);
		    returntime =  sdf.format(time.getTime() + currentOffsetFromUTC);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return returntime;
	}
	
	
	/**
	 * Yesterday in MM/dd/yyyy, taken from the device clock on each call, in the same format that
	 * billableDate is compared against.
	 */
	private String getYesterdayDateString() 
    {
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return dateFormat.format(cal.getTime());
    }	
	

}

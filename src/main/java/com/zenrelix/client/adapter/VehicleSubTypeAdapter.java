/*
 * Backs a list of vehicle subtypes. Each row shows the subtype name plus either a delete button or
 * a selection marker, depending on the mode fixed at construction. Rows are read from
 * filteredData, which starts as the same list as originalData. ItemFilter builds a new list from
 * originalData by case-insensitive substring match on the name and swaps it into filteredData
 * before notifying the view. Delete clicks reach the supplied listener as a position in the shown,
 * possibly filtered, list.
 */
package com.zenrelix.client.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zenrelix.client.R;
import com.zenrelix.client.component.TextViewAvenirRegular;
import com.zenrelix.client.models.VehicleSubType;
import com.zenrelix.client.parse.DeleteClickListener;
import com.zenrelix.client.utils.AppLog;

import java.util.ArrayList;

public class VehicleSubTypeAdapter extends BaseAdapter implements Filterable {

	private Context ctx;
	/**
	 * Rows currently shown. Each filter result replaces this list, so positions handed out by
	 * getItem and the delete listener index this list, not originalData.
	 */
	private ArrayList<VehicleSubType> filteredData;
	/**
	 * Full list kept for filtering. Every filter pass scans this list, so a shorter query is never
	 * applied to an earlier narrowed result.
	 */
	private ArrayList<VehicleSubType> originalData;
	private LayoutInflater inflater;
	private ItemFilter mFilter = new ItemFilter();
	private VehicleSubTypeHolder vehicleSubTypeHolder;
	/**
	 * Set once in the constructor. When true, every row shows its delete button; when false, rows
	 * show their selection state instead.
	 */
	private boolean isDeleteType;
	
	private DeleteClickListener clickListner;
	
	public VehicleSubTypeAdapter(Context ctx, ArrayList<VehicleSubType> listVehicleSubTypes, boolean isDeleteType,DeleteClickListener clickListner) {
		this.ctx 			= ctx;
		this.filteredData 	= listVehicleSubTypes;
		this.originalData 	= listVehicleSubTypes;
		this.isDeleteType = isDeleteType;
		this.clickListner = clickListner;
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
		// Only a newly inflated row looks up its child views and stores them in a holder set as
		// the row's tag; a recycled row gets that holder back from the tag.
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.inflater_main_types, parent, false);
			
			vehicleSubTypeHolder = new VehicleSubTypeHolder();
				
			vehicleSubTypeHolder.tvMainTypeName 	= (TextViewAvenirRegular) convertView.findViewById(R.id.tvMainTypeName);
			vehicleSubTypeHolder.ivSelected 	    = (ImageButton) convertView.findViewById(R.id.ivSelected);
			vehicleSubTypeHolder.ivDeleteType 	    = (ImageButton) convertView.findViewById(R.id.ivDeleteType);
			vehicleSubTypeHolder.llInflater 	    = (LinearLayout) convertView.findViewById(R.id.llInflater);
			
			convertView.setTag(vehicleSubTypeHolder);
			
		} else {
			vehicleSubTypeHolder = (VehicleSubTypeHolder) convertView.getTag();
		}
		
		vehicleSubTypeHolder.tvMainTypeName.setText(filteredData.get(position).getSubtypeName().toString());
		
		if(isDeleteType){
			vehicleSubTypeHolder.ivDeleteType.setVisibility(View.VISIBLE);
			// The position is stored on the button itself, so the shared click handler reads the
			// row the button was last bound to, even after the view is recycled for another
			// position.
			vehicleSubTypeHolder.ivDeleteType.setTag(position);
			
			vehicleSubTypeHolder.ivDeleteType.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(clickListner!=null)
					clickListner.onDeleteBtnClick((Integer)v.getTag());
				}
			});
		}else{
			// Both branches set visibility, selected state and typeface, so a recycled view that
			// last showed a selected item does not keep its bold, highlighted look.
			if(filteredData.get(position).isSelected()){
				vehicleSubTypeHolder.ivSelected.setVisibility(View.VISIBLE);
				vehicleSubTypeHolder.llInflater.setSelected(true);
				vehicleSubTypeHolder.tvMainTypeName.setSelected(true);
				vehicleSubTypeHolder.tvMainTypeName.setTypeface(null, Typeface.BOLD);
			}else{
				vehicleSubTypeHolder.ivSelected.setVisibility(View.GONE);
				vehicleSubTypeHolder.llInflater.setSelected(false);
				vehicleSubTypeHolder.tvMainTypeName.setSelected(false);
				vehicleSubTypeHolder.tvMainTypeName.setTypeface(Typeface.DEFAULT);
			}
		}
		
		
		return convertView;
	}
	
	public class VehicleSubTypeHolder {
		TextViewAvenirRegular tvMainTypeName;
		ImageButton ivSelected;
		ImageButton ivDeleteType;
		LinearLayout llInflater;
	}
	
	
	@Override
	public Filter getFilter() {
		return mFilter;
	}
	
	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			AppLog.Log("VehicleSubTypeAdapter", "Filter = : " + constraint);
			// Matching is case-insensitive because both the query and each name are lowercased, so
			// "sed" matches "Sedan". A name that is null or empty is never included.
			String filterString = constraint.toString().toLowerCase();
			FilterResults results = new FilterResults();
			
			final ArrayList<VehicleSubType> list = originalData;
			
			int count = list.size();
			final ArrayList<VehicleSubType> nlist = new ArrayList<VehicleSubType>(count);
			
			String filterableString;
			
			for (int i = 0; i < count; i++) {
				filterableString = list.get(i).getSubtypeName();
				if (!TextUtils.isEmpty(filterableString) && filterableString.toLowerCase().contains(filterString)) {
					nlist.add(list.get(i));
				}
			}
			
			results.values = nlist;
			results.count = nlist.size();

			AppLog.Log("VehicleSubTypeAdapter", "nlist.size() = : " + nlist.size());
			return results;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread. The shown list is replaced by the new one rather than edited,
			// so originalData stays intact for the next query.
			filteredData = (ArrayList<VehicleSubType>) results.values;
			AppLog.Log("VehicleSubTypeAdapter", "filteredData.size() = : "	+ filteredData.size());
			notifyDataSetChanged();
		}
	}
	
}

/*
 * Plain data holder for one row of the history list. HistoryAdapter reads date for headers, and
 * type_name, total, is_completed and confirmedWalker for matter rows. Unlike Driver it is not
 * Serializable, so it can't be put in an Intent as a Serializable extra, though the Driver inside
 * it can.
 */
package com.zenrelix.client.models;

import java.util.ArrayList;

/**
 * A matter with a confirmed attorney. Date header rows of the history list are History objects
 * with only the date set (yyyy-MM-dd); matter rows carry yyyy-MM-dd HH:mm:ss.
 */
public class History {

	private int id;
	private String date;
	private String type_name;
	/**
	 * Numeric text, handed on as the billable amount.
	 */
	private String total;
	/**
	 * HistoryAdapter shows matter closed only for 1; 0 or any other value shows request started.
	 */
	private int is_completed;
	private int is_rated;
	/**
	 * Null for a matter without an attorney; HistoryAdapter then shows a blank name and the
	 * default_user picture.
	 */
	private Driver confirmedWalker;
	private int numRating;
	private String courtDate;
	private String courtAddress;
	private ArrayList<VehicleSubType> subTypesList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public int getIs_completed() {
		return is_completed;
	}

	public void setIs_completed(int is_completed) {
		this.is_completed = is_completed;
	}

	public int getIs_rated() {
		return is_rated;
	}

	public void setIs_rated(int is_rated) {
		this.is_rated = is_rated;
	}

	public Driver getConfirmedWalker() {
		return confirmedWalker;
	}

	public void setConfirmedWalker(Driver confirmedWalker) {
		this.confirmedWalker = confirmedWalker;
	}

	public int getNumRating() {
		return numRating;
	}

	public void setNumRating(int numRating) {
		this.numRating = numRating;
	}

	public String getCourtDate() {
		return courtDate;
	}

	public void setCourtDate(String courtDate) {
		this.courtDate = courtDate;
	}

	public String getCourtAddress() {
		return courtAddress;
	}

	public void setCourtAddress(String courtAddress) {
		this.courtAddress = courtAddress;
	}

	public ArrayList<VehicleSubType> getSubTypesList() {
		return subTypesList;
	}

	public void setSubTypesList(ArrayList<VehicleSubType> subTypesList) {
		this.subTypesList = subTypesList;
	}
}

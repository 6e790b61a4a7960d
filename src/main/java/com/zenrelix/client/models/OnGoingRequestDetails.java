/*
 * Serializable bean describing one request in progress: ids, a status and completion flag as ints,
 * the list of GetReplies received, the confirmed walker, a countdown for cancelling, dates, court
 * details, the available sub-types and amounts. Every member is a private field with a plain
 * getter and setter, and no value is derived or checked.
 */
package com.zenrelix.client.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializing this object also writes listGetReplies, confirmedWalker and subTypesList, so their
 * element and field types must be Serializable at that time or writeObject throws
 * NotSerializableException; null fields are written as null.
 */
public class OnGoingRequestDetails implements Serializable {
	/**
	 * total is a String while amount and installmentAmount are doubles, so only the latter can be
	 * used in arithmetic directly.
	 */
	private String total;
	private int requestId;
	private int subTypeId;
	private int status;
	private String subTypeImage;
	private String subTypeName;
	private ArrayList<GetReplies> listGetReplies;
	private Driver confirmedWalker;
	private int timeLeftToCancel;
	private String date;
	private int isCompleted;
	private int totalNumStar;
	private String courtDate;
	private String courtAddress;
	private ArrayList<VehicleSubType> subTypesList;
	private double amount;
	private double installmentAmount;

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public int getSubTypeId() {
		return subTypeId;
	}

	public void setSubTypeId(int subTypeId) {
		this.subTypeId = subTypeId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSubTypeImage() {
		return subTypeImage;
	}

	public void setSubTypeImage(String subTypeImage) {
		this.subTypeImage = subTypeImage;
	}

	public String getSubTypeName() {
		return subTypeName;
	}

	public void setSubTypeName(String subTypeName) {
		this.subTypeName = subTypeName;
	}

	/**
	 * Returns the stored list itself, so adding or removing through it changes this object; it is
	 * null until set.
	 */
	public ArrayList<GetReplies> getListGetReplies() {
		return listGetReplies;
	}

	public void setListGetReplies(ArrayList<GetReplies> listGetReplies) {
		this.listGetReplies = listGetReplies;
	}

	public Driver getConfirmedWalker() {
		return confirmedWalker;
	}

	public void setConfirmedWalker(Driver confirmedWalker) {
		this.confirmedWalker = confirmedWalker;
	}

	public int getTimeLeftToCancel() {
		return timeLeftToCancel;
	}

	public void setTimeLeftToCancel(int timeLeftToCancel) {
		this.timeLeftToCancel = timeLeftToCancel;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getIsCompleted() {
		return isCompleted;
	}

	public void setIsCompleted(int isCompleted) {
		this.isCompleted = isCompleted;
	}

	public int getTotalNumStar() {
		return totalNumStar;
	}

	public void setTotalNumStar(int totalNumStar) {
		this.totalNumStar = totalNumStar;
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

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getInstallmentAmount() {
		return installmentAmount;
	}

	public void setInstallmentAmount(double installmentAmount) {
		this.installmentAmount = installmentAmount;
	}

}

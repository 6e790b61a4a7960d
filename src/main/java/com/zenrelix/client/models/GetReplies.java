/*
 * Serializable bean holding one reply to a request: request fields, the replying attorney's
 * profile, location, pricing and payment options, each in a private field with a plain getter and
 * setter and no checks or derived values. Money and rating values are split across types: amount,
 * rating and installmentAmount are doubles, while serviceCost, promotionalDiscount and total are
 * Strings, so callers convert the strings themselves. compareTo gives no order between replies.
 */
package com.zenrelix.client.models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing a
 * member changes it, and instances serialized before the change will not deserialize.
 */
public class GetReplies implements Serializable, Comparable<GetReplies> {

	/**
	 * monthly and number_of_month are plain ints with no range check; any value, including
	 * negatives, is stored as given.
	 */
	private int monthly;
	private int number_of_month;
	private int request_id;
	private String type, court_date, court_address, email, bio;

	public int getMonthly() {
		return monthly;
	}

	public void setMonthly(int monthly) {
		this.monthly = monthly;
	}

	public int getNumber_of_month() {
		return number_of_month;
	}

	public void setNumber_of_month(int number_of_month) {
		this.number_of_month = number_of_month;
	}

	public int getRequest_id() {
		return request_id;
	}

	public void setRequest_id(int request_id) {
		this.request_id = request_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCourt_date() {
		return court_date;
	}

	public void setCourt_date(String court_date) {
		this.court_date = court_date;
	}

	public String getCourt_address() {
		return court_address;
	}

	public void setCourt_address(String court_address) {
		this.court_address = court_address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	private int attorneyId;
	private String attorneyImage;
	private String attorneyName;
	private String number;
	private double rating;
	private double amount;
	/**
	 * Coordinates are Strings here and must be parsed before any distance math, while
	 * attorneyDistance is already a double.
	 */
	private String attorneyLatitude;
	private String attorneyLongitude;
	private String serviceCost;
	private String promotionalDiscount;
	private String total;
	private String attorneyDoc;
	private double attorneyDistance;
	private int totalRating;

	/**
	 * Payment options are stored as ints, and isCash, isCard and isInst return the stored int
	 * rather than a boolean, so callers decide which values count as enabled.
	 */
	private int isCash;
	private int isCard;
	private int isInst;
	private int numberOfInst;
	private double installmentAmount;
	private int is_response;

	public int getAttorneyId() {
		return attorneyId;
	}

	public void setAttorneyId(int attorneyId) {
		this.attorneyId = attorneyId;
	}

	public String getAttorneyImage() {
		return attorneyImage;
	}

	public void setAttorneyImage(String attorneyImage) {
		this.attorneyImage = attorneyImage;
	}

	public String getAttorneyName() {
		return attorneyName;
	}

	public void setAttorneyName(String attorneyName) {
		this.attorneyName = attorneyName;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getAttorneyLatitude() {
		return attorneyLatitude;
	}

	public void setAttorneyLatitude(String attorneyLatitude) {
		this.attorneyLatitude = attorneyLatitude;
	}

	public String getAttorneyLongitude() {
		return attorneyLongitude;
	}

	public void setAttorneyLongitude(String attorneyLongitude) {
		this.attorneyLongitude = attorneyLongitude;
	}

	public String getServiceCost() {
		return serviceCost;
	}

	public void setServiceCost(String serviceCost) {
		this.serviceCost = serviceCost;
	}

	public String getPromotionalDiscount() {
		return promotionalDiscount;
	}

	public void setPromotionalDiscount(String promotionalDiscount) {
		this.promotionalDiscount = promotionalDiscount;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getAttorneyDoc() {
		return attorneyDoc;
	}

	public void setAttorneyDoc(String attorneyDoc) {
		this.attorneyDoc = attorneyDoc;
	}

	public double getAttorneyDistance() {
		return attorneyDistance;
	}

	public void setAttorneyDistance(double attorneyDistance) {
		this.attorneyDistance = attorneyDistance;
	}

	public int getTotalRating() {
		return totalRating;
	}

	public void setTotalRating(int totalRating) {
		this.totalRating = totalRating;
	}

	/**
	 * Returns 0 for any pair, so all replies compare equal and a stable sort such as
	 * Collections.sort keeps the list in its existing order.
	 */
	@Override
	public int compareTo(GetReplies another) {
		return 0;
	}

	public int isCash() {
		return isCash;
	}

	public void setIsCash(int isCash) {
		this.isCash = isCash;
	}

	public int isCard() {
		return isCard;
	}

	public void setIsCard(int isCard) {
		this.isCard = isCard;
	}

	public int isInst() {
		return isInst;
	}

	public void setIsInst(int isInst) {
		this.isInst = isInst;
	}

	public int getNumberOfInst() {
		return numberOfInst;
	}

	public void setNumberOfInst(int numberOfInst) {
		this.numberOfInst = numberOfInst;
	}

	public double getInstallmentAmount() {
		return installmentAmount;
	}

	public void setInstallmentAmount(double installmentAmount) {
		this.installmentAmount = installmentAmount;
	}

	/**
	 * Like the payment flags, is_response is an int, with a getter and setter named after the
	 * snake_case field.
	 */
	public int getIs_response() {
		return is_response;
	}

	public void setIs_response(int is_response) {
		this.is_response = is_response;
	}
}

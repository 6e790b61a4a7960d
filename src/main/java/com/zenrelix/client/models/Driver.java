/*
 * Plain data holder in which every field is a primitive or a String, so default Java serialization
 * writes the whole object with no custom code. The money fields amount, promo_bonus, total and
 * downPayment are kept as text, while monthly and number_of_month are ints. HistoryAdapter reads
 * only firstName and picture from it.
 */
package com.zenrelix.client.models;

import java.io.Serializable;

/**
 * The attorney confirmed on a matter, with the matter's costs. It travels in intents, so it is
 * Serializable. total and downPayment are numeric text, since the invoice parses them to split
 * the rest into monthly parts.
 */
public class Driver implements Serializable {

	/**
	 * No serialVersionUID is declared, so Java derives one from the class shape; a copy serialized
	 * before a field change then fails to read back with InvalidClassException.
	 */
	private int driverId;
	private int requestId;
	private String firstName;
	private String picture;
	private String phone;
	private String bio;
	private double rating;
	private int numRating;
	private String amount;
	private String promo_bonus;
	private String total;
	private String downPayment;
	private int monthly;
	private int number_of_month;

	public int getDriverId() {
		return driverId;
	}

	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * HistoryAdapter uses this as the image address for the circle view; a load that fails shows
	 * default_user.
	 */
	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public int getNumRating() {
		return numRating;
	}

	public void setNumRating(int numRating) {
		this.numRating = numRating;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPromo_bonus() {
		return promo_bonus;
	}

	public void setPromo_bonus(String promo_bonus) {
		this.promo_bonus = promo_bonus;
	}

	/**
	 * Numeric text that is not parsed in this class; a value that is not a number is stored as
	 * given.
	 */
	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getDownPayment() {
		return downPayment;
	}

	public void setDownPayment(String downPayment) {
		this.downPayment = downPayment;
	}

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
}

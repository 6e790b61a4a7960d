/*
 * Serializable bean for one request record in which every field, including ids, coordinates and
 * ratings, is a String. GroupAdapter fills it from a Firebase snapshot with
 * getValue(RequestData.class), which needs the implicit no-argument constructor and the public
 * getters and setters. The adapter then shows the name, picture, sub-type, court date, address,
 * bio and rating fields. Since no field is numeric, readers convert values themselves, as the
 * adapter does with Integer.parseInt on the rating count.
 */
package com.zenrelix.client.models;

import java.io.Serializable;

/**
 * Firebase maps database keys through the accessor names, so getAttorney_name matches the key
 * attorney_name. Renaming an accessor changes which key it reads, a key with no matching accessor
 * is ignored, and a field whose key is absent stays null.
 */
public class RequestData implements Serializable {
	private String latitude;
	private String longitude;
	private String client_id;
	private String attorney_id;
	private String group_name;
	private String chat_date_time;
	private String court_date;
	private String address;
	private String sub_type_name;
	private String client_contact;
	private String client_picture;
	private String attorney_picture;
	private String client_email;
	private String sub_type;
	private String attorney_rating;
	private String attorney_num_rating;

	private String attorney_bio;
	private String client_name;
	private String attorney_name;
	private String client_membership_date;

	public String getClient_membership_date() {
		return client_membership_date;
	}

	public void setClient_membership_date(String client_membership_date) {
		this.client_membership_date = client_membership_date;
	}

	public String getClient_contact() {
		return client_contact;
	}

	public void setClient_contact(String client_contact) {
		this.client_contact = client_contact;
	}

	public String getClient_email() {
		return client_email;
	}

	public void setClient_email(String client_email) {
		this.client_email = client_email;
	}

	public String getClient_name() {
		return client_name;
	}

	public void setClient_name(String client_name) {
		this.client_name = client_name;
	}

	public String getAttorney_name() {
		return attorney_name;
	}

	public void setAttorney_name(String attorney_name) {
		this.attorney_name = attorney_name;
	}

	public String getClient_picture() {
		return client_picture;
	}

	public void setClient_picture(String client_picture) {
		this.client_picture = client_picture;
	}

	public String getAttorney_picture() {
		return attorney_picture;
	}

	public void setAttorney_picture(String attorney_picture) {
		this.attorney_picture = attorney_picture;
	}

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getAttorney_id() {
		return attorney_id;
	}

	public void setAttorney_id(String attorney_id) {
		this.attorney_id = attorney_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getSub_type_name() {
		return sub_type_name;
	}

	public void setSub_type_name(String sub_type_name) {
		this.sub_type_name = sub_type_name;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * The adapter expects this to start in the form year-month-day hour:minute; otherwise it does
	 * not show the date.
	 */
	public String getCourt_date() {
		return court_date;
	}

	public void setCourt_date(String court_date) {
		this.court_date = court_date;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSub_type() {
		return sub_type;
	}

	public void setSub_type(String sub_type) {
		this.sub_type = sub_type;
	}

	public String getChat_date_time() {
		return chat_date_time;
	}

	public void setChat_date_time(String chat_date_time) {
		this.chat_date_time = chat_date_time;
	}

	public String getAttorney_bio() {
		return attorney_bio;
	}

	public void setAttorney_bio(String attorney_bio) {
		this.attorney_bio = attorney_bio;
	}

	public String getAttorney_rating() {
		return attorney_rating;
	}

	public void setAttorney_rating(String attorney_rating) {
		this.attorney_rating = attorney_rating;
	}

	/**
	 * When present this must hold a whole number, because the detail dialog passes it to
	 * Integer.parseInt; attorney_rating is shown as text without conversion.
	 */
	public String getAttorney_num_rating() {
		return attorney_num_rating;
	}

	public void setAttorney_num_rating(String attorney_num_rating) {
		this.attorney_num_rating = attorney_num_rating;
	}
}

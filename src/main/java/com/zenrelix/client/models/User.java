/*
 * Plain holder with getters and setters and no checks of its own;
 * ParseContent.parseUserAndStoreToDb fills it from a sign-in or registration answer and hands it
 * to DBHelper.createUser.
 */
package com.zenrelix.client.models;

/**
 * The signed-in client as the server returns it and DBHelper stores it.
 */
public class User {

	/**
	 * Read with getInt, the only required key; the text fields are read with optString and hold ""
	 * rather than null when a key is absent.
	 */
	private int id;
	private String fname;
	private String lname;
	private String email;
	/**
	 * From the answer's "phone" key.
	 */
	private String contact;
	private String picture;
	/**
	 * The day the account was registered, as the server sends it.
	 */
	private String membershipDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getMembershipDate() {
		return membershipDate;
	}

	public void setMembershipDate(String membershipDate) {
		this.membershipDate = membershipDate;
	}
}

/*
 * Serializable bean for one chat group: its ids, display name, address, chat and court dates,
 * service sub-type, walker picture and id, and a map position, each with a plain getter and
 * setter.
 */
package com.zenrelix.client.models;

import java.io.Serializable;

public class GroupDialog implements Serializable {

	/**
	 * group_id is a String while chat_id, sub_type_id and walker_id are ints, so the group id
	 * can't be compared numerically with the others.
	 */
	private String group_id;

	private int chat_id;

	private int sub_type_id;

	private String name;
	private String address;
	/**
	 * Both date fields are stored as raw text; nothing here parses or checks their format.
	 */
	private String chat_date_time;

	private String court_date;

	private String sub_type_name;

	private String walker_picture;
	private int walker_id;

	/**
	 * Coordinates are doubles here, unlike RequestData, where they are Strings.
	 */
	private double longitude;
	private double latitude;

	public String getChat_date_time() {
		return chat_date_time;
	}

	public void setChat_date_time(String chat_date_time) {
		this.chat_date_time = chat_date_time;
	}

	public String getSub_type_name() {
		return sub_type_name;
	}

	public void setSub_type_name(String sub_type_name) {
		this.sub_type_name = sub_type_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCourt_date() {
		return court_date;
	}

	public void setCourt_date(String court_date) {
		this.court_date = court_date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWalker_picture() {
		return walker_picture;
	}

	public void setWalker_picture(String walker_picture) {
		this.walker_picture = walker_picture;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public int getChat_id() {
		return chat_id;
	}

	public void setChat_id(int chat_id) {
		this.chat_id = chat_id;
	}

	public int getSub_type_id() {
		return sub_type_id;
	}

	public void setSub_type_id(int sub_type_id) {
		this.sub_type_id = sub_type_id;
	}

	public int getWalker_id() {
		return walker_id;
	}

	public void setWalker_id(int walker_id) {
		this.walker_id = walker_id;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}

/*
 * A bean with public accessors for each field, read and written whole by Firebase's mapper. Being
 * Serializable, it can also be put in an Intent or a Bundle. Every field is a String, so all
 * stored values are text, message_time included.
 */
package com.zenrelix.client.models;

import java.io.Serializable;

/**
 * One chat message as stored under group_massages. Firebase maps it by property name (text,
 * imageUrl, message_time, sender, id), so the no-arg constructor and the getter/setter pairs must
 * stay. A message has either text or imageUrl.
 */
public class DialogDetail implements Serializable {

	private String text;
	private String imageUrl;
	private String message_time;
	/**
	 * "user_<client id>" for the client, "attorney_<id>" for the attorney.
	 */
	private String sender;
	private String id;

	public DialogDetail() {
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Firebase takes the property name from this getter and its setter, so renaming either one
	 * changes the stored key message_time.
	 */
	public String getMessage_time() {
		return message_time;
	}

	public void setMessage_time(String message_time) {
		this.message_time = message_time;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}

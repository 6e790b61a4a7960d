/*
 * Plain holder; ParseContent.parseType fills id, name, icon and description from one entry of a
 * "types" array.
 */
package com.zenrelix.client.models;

import java.io.Serializable;

/**
 * A service type from the server: id, name, icon and description, plus the selection flag the
 * service list keeps. Serializable because case details receive the request's types in an
 * intent.
 */
public class VehicleSubType implements Serializable {

	private int id;
	/**
	 * Read from the JSON key "name"; the first type's name also labels requests and history
	 * entries.
	 */
	private String subtypeName;
	private String icon;
	private String description;
	/**
	 * Never set by the parser, so every parsed type starts unselected.
	 */
	private boolean selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSubtypeName() {
		return subtypeName;
	}

	public void setSubtypeName(String subtypeName) {
		this.subtypeName = subtypeName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

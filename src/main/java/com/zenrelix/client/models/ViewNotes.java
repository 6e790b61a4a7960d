/*
 * Plain holder for one note, filled by ParseContent.parseViewNotes; every value except the id
 * stays a string.
 */
package com.zenrelix.client.models;

/**
 * A case note. billableDate is kept as MM/dd/yyyy, the form the notes list groups and sorts by;
 * updatedAt is the server's yyyy-MM-dd HH:mm:ss time in UTC.
 */
public class ViewNotes {

	private int noteId;
	private String subject;
	private String note;
	/**
	 * Holds the server's text unchanged when it did not parse as yyyy-MM-dd, so code splitting it
	 * on '/' must allow for that.
	 */
	private String billableDate;
	/**
	 * Text from "billable_amount"; nothing here parses or checks it as a number.
	 */
	private String billableAmount;
	private String updatedAt;

	public int getNoteId() {
		return noteId;
	}

	public void setNoteId(int noteId) {
		this.noteId = noteId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getBillableDate() {
		return billableDate;
	}

	public void setBillableDate(String billableDate) {
		this.billableDate = billableDate;
	}

	public String getBillableAmount() {
		return billableAmount;
	}

	public void setBillableAmount(String billableAmount) {
		this.billableAmount = billableAmount;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
}

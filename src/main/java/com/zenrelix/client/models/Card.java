/*
 * Plain data holder with accessors only. PaymentListAdapter compares id with the default card id
 * and shows lastFour after a masked prefix; lastFour is text, so leading zeros are kept.
 */
package com.zenrelix.client.models;

/**
 * A saved payment card of the client: its server id, last four digits and card type.
 */
public class Card {

	private int id;
	private String lastFour;
	private String cardType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLastFour() {
		return lastFour;
	}

	public void setLastFour(String lastFour) {
		this.lastFour = lastFour;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
}

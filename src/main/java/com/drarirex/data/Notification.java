package com.drarirex.data;

/**
 * A push notification of the shop: its formatted date and its HTML message.
 */
public class Notification {

	/**
	 * Both values are null until set and are stored as given.
	 */
	private String date, message;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

/*
 * Serializable message with an id, text, kind, a list of recipient deliveries and sender
 * statistics. Serializing it succeeds only if the stored list and sender objects are serializable
 * too.
 */
package com.galdavik.model;

import java.io.Serializable;
import java.util.List;

public class Notice implements Serializable {

	private String id;
	private String text;
	private String kind;
	private List<Delivery> recipients;
	private Statistics sender;
	
	public String getId() {
		return id;
	}

	public void setRecipients(List<Delivery> recipients) {
		this.recipients = recipients;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSender(Statistics sender) {
		this.sender = sender;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public List<Delivery> getRecipients() {
		return recipients;
	}
	
	public Statistics getSender() {
		return sender;
	}

	/**
	 * Returns only the text, so a list of notices shows the message body; null text yields null.
	 */
	@Override
	public String toString() {
		return text;
	}

}

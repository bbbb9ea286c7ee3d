/*
 * Event that delivers a summary message and an optional list of detail messages to error handlers.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.GwtEvent;

import java.util.List;

/**
 * An event carrying an error message and optional detail messages.
 */
public class ErrorEvent extends GwtEvent<ErrorEventHandler> {
	public static final Type<ErrorEventHandler> TYPE = new Type<ErrorEventHandler>();
	private final String message;
	private final List<String> detailMessages;

	public ErrorEvent(String summaryMessage, List<String> detailMessages) {
		this.message = summaryMessage;
		this.detailMessages = detailMessages;
	}

	/**
	 * Detail messages are null here, so handlers must check for null before iterating them.
	 */
	public ErrorEvent(String message) {
		this(message, null);
	}

	public String getMessage() {
		return message;
	}

	public List<String> getDetailMessages() {
		return detailMessages;
	}

	@Override
	protected void dispatch(ErrorEventHandler handler) {
		handler.handleError(this);
	}

	@Override
	public Type<ErrorEventHandler> getAssociatedType() {
		return TYPE;
	}
}

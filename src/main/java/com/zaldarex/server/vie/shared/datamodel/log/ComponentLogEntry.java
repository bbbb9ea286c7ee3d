/*
 * Holds one log entry's timestamp, text, session and type as a mutable bean that GWT RPC can
 * carry, because it implements IsSerializable and keeps a no-argument constructor. Entries order
 * by timestamp alone, while equality and hash codes use all four fields together.
 */
package com.zaldarex.server.vie.shared.datamodel.log;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.Date;
import java.util.Objects;

/**
 * One entry of a component log.
 */
public class ComponentLogEntry implements IsSerializable, Comparable<ComponentLogEntry> {

	private Date timestamp;
	private String text;
	private String session;
	private LogEntryType type;

	ComponentLogEntry() {
		// for serialisation
	}

	public ComponentLogEntry(final Date timestamp, final String text, final String session, final LogEntryType type) {
		this.timestamp = timestamp;
		this.text = text;
		this.session = session;
		this.type = type;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(final Date timestamp) {
		this.timestamp = timestamp;
	}

	public String getText() {
		return text;
	}

	public void setText(final String text) {
		this.text = text;
	}

	public String getSession() {
		return session;
	}

	public void setSession(final String session) {
		this.session = session;
	}

	public LogEntryType getType() {
		return type;
	}

	public void setType(final LogEntryType type) {
		this.type = type;
	}

	/**
	 * Entries sort by time.
	 */
	public int compareTo(final ComponentLogEntry other) {
		// Throws NullPointerException when either timestamp is null. Two entries with the same
		// timestamp compare as 0 even if their text, session or type differ.
		return timestamp.compareTo(other.timestamp);
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, so equal entries always share a hash
		// code.
		return Objects.hash(timestamp, text, session, type);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// The getClass test makes an instance of a subclass unequal to a plain entry, even when
		// every field matches.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final ComponentLogEntry other = (ComponentLogEntry) obj;
		return Objects.equals(timestamp, other.timestamp)
				&& Objects.equals(text, other.text)
				&& Objects.equals(session, other.session)
				&& Objects.equals(type, other.type);
	}

	@Override
	public String toString() {
		return "ComponentLogEntry [timestamp=" + timestamp + ", text=" + text + ", session=" + session + ", type=" + type + "]";
	}
}

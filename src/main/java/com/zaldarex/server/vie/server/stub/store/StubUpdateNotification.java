/*
 * Describes what one stub update changed, for the store's listeners: the previous revision and,
 * per aspect, a changed flag plus the old value. The store fills a Builder while applying an
 * update and builds the notification once the update is done. Construction requires a stub id and
 * a previous revision. Previous state and previous name are required only when their flags are
 * set.
 */
package com.zaldarex.server.vie.server.stub.store;

import com.google.common.base.Strings;
import com.google.gwt.thirdparty.guava.common.base.Preconditions;
import com.zaldarex.server.vie.server.stub.StubState;

public class StubUpdateNotification {
	public final String stubId;
	public final Object previousRevision;
	public final boolean stubInstanceIdsChanged;
	public final boolean stateChanged;
	public final StubState previousState;
	public final String previousName;
	public final boolean nameChanged;
	public final boolean criteriaChanged;
	
	/**
	 * Validation runs after all fields are copied, so a notification with stateChanged true but no
	 * previous state fails with IllegalArgumentException.
	 */
	private StubUpdateNotification(Builder builder) {
		this.stubId = builder.stubId;
		this.previousRevision = builder.previousRevision;
		this.stubInstanceIdsChanged = builder.stubInstanceIdsChanged;
		this.stateChanged = builder.stateChanged;
		this.previousState = builder.previousState;
		this.nameChanged = builder.nameChanged;
		this.previousName = builder.previousName;
		this.criteriaChanged = builder.criteriaChanged;
		Preconditions.checkArgument(!Strings.isNullOrEmpty(this.stubId), "Missing stub id");
		Preconditions.checkArgument(this.previousRevision != null, "Missing previous revision");
		if (this.stateChanged) {
			Preconditions.checkArgument(this.previousState != null, "Missing previous state");
		}
		if (this.nameChanged) {
			Preconditions.checkArgument(!Strings.isNullOrEmpty(this.previousName), "Missing previous name");
		}
	}
	
	public static final Builder builder(String stubId) {
		return new Builder(stubId);
	}
	
	/**
	 * Flag-setting methods only ever set flags to true; nothing clears them, so one builder
	 * reports every change it has seen.
	 */
	public static final class Builder {
		public final String stubId;
		private Object previousRevision;
		private boolean stubInstanceIdsChanged;
		private boolean stateChanged;
		private StubState previousState;
		private boolean criteriaChanged;
		private String previousName;
		private boolean nameChanged;
		
		private Builder(String stubId) {
			this.stubId = stubId;
		}
		
		public Builder previousRevision(Object previousRevision) {
			this.previousRevision = previousRevision;
			return this;
		}
		
		public Builder stubInstanceIdsChanged() {
			this.stubInstanceIdsChanged = true;
			return this;
		}
		
		/**
		 * Records the state before the change and raises the flag together, so the check in the
		 * constructor holds.
		 */
		public Builder stateChanged(StubState previousState) {
			this.previousState = previousState;
			this.stateChanged = true;
			return this;
		}
		
		public Builder criteriaChanged() {
			this.criteriaChanged = true;
			return this;
		}
		
		/**
		 * The old name must be non-empty, or build() rejects it.
		 */
		public Builder nameChanged(String previousName) {
			this.previousName = previousName;
			this.nameChanged = true;
			return this;
		}
		
		public StubUpdateNotification build() {
			return new StubUpdateNotification(this);
		}
	}
}

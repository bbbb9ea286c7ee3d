/*
 * Carries a partial update for one engine: a required engine id plus optional process id, memory
 * usage, existence flag, previous deployment id and directories. Callers set values on the nested
 * Builder through chained calls and then call build(), which hands the Builder to the private
 * constructor. The constructor wraps each nullable Builder field in an Optional, so any value
 * never set arrives as absent. It rejects a null or empty engine id.
 */
package com.zaldarex.server.vie.server.agent.alt.cmd;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

public class UpdateEngineCommand {

	public final String engineId;
	
	public final Optional<String> processId;
	public final Optional<Long> memoryUsage;
	public final Optional<Boolean> exists;

	public final Optional<String> previousDeploymentId;
	/**
	 * A plain boolean kept apart from previousDeploymentId, so it is false unless the Builder set
	 * it and can travel together with a new id.
	 */
	public final boolean clearPreviousDeploymentId;
	
	public final Optional<String> logsDirectory;
	public final Optional<String> projectDirectory;
	
	
	private UpdateEngineCommand(Builder builder) {
		this.engineId = builder.engineId;
		this.exists = Optional.fromNullable(builder.exists);

		this.processId = Optional.fromNullable(builder.processId);
		this.memoryUsage = Optional.fromNullable(builder.memoryUsage);

		this.previousDeploymentId = Optional.fromNullable(builder.previousDeploymentId);
		this.clearPreviousDeploymentId = builder.clearPreviousDeploymentId;

		this.logsDirectory = Optional.fromNullable(builder.logsDirectory);
		this.projectDirectory = Optional.fromNullable(builder.projectDirectory);

		// This check runs after every field is copied, so a missing id makes build() throw
		// IllegalArgumentException and no command is returned.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(engineId), "Missing engine id");		
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {

		private String engineId;
		private String processId;
		private Long memoryUsage;
		/**
		 * Boxed so that an untouched Builder leaves it null and the command reports it absent.
		 * Once exists(boolean) is called, the value is autoboxed and is always present, even when
		 * false.
		 */
		private Boolean exists;

		private String previousDeploymentId;
		/**
		 * Primitive, so it defaults to false when the setter is never called.
		 */
		private boolean clearPreviousDeploymentId;

		private String logsDirectory;
		private String projectDirectory;

		public Builder engineId(String engineId) {
			this.engineId = engineId;
			return this;
		}

		public Builder exists(boolean exists) {
			this.exists = exists;
			return this;
		}

		public Builder processId(String processId) {
			this.processId = processId;
			return this;
		}

		public Builder memoryUsage(Long memoryUsage) {
			this.memoryUsage = memoryUsage;
			return this;
		}

		public Builder previousDeploymentId(String previousDeploymentId) {
			this.previousDeploymentId = previousDeploymentId;
			return this;
		}

		public Builder clearPreviousDeploymentId(boolean clearPreviousDeploymentId) {
			this.clearPreviousDeploymentId = clearPreviousDeploymentId;
			return this;
		}

		public Builder logsDirectory(String logsDirectory) {
			this.logsDirectory = logsDirectory;
			return this;
		}

		public Builder projectDirectory(String projectDirectory) {
			this.projectDirectory = projectDirectory;
			return this;
		}

		public UpdateEngineCommand build() {
			return new UpdateEngineCommand(this);
		}
	}

}

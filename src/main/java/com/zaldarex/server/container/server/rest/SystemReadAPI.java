/*
 * Answers GET on the root path with a JSON description of the running server: build and release
 * details, whether security features are on, and the session inactivity timeout. readSystem
 * gathers these from three sources on every request and wraps them in SystemResponseBody, whose
 * annotated getters Jackson serializes. String and Boolean entries that are empty or null are left
 * out of the JSON, while sessionTimeout carries no such rule.
 */
package com.zaldarex.server.container.server.rest;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.server.util.VersionUtils;
import com.zaldarex.server.container.shared.Version;
import com.zaldarex.server.container.shared.datamodel.SecurityConfigDetails;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * REST API exposing application details.
 *
 */
@Controller
@RequestMapping(produces = "application/json")
@Tag(name = "application")
public class SystemReadAPI {

	private SecurityEnablementService enablementService;
	private AuthenticationService authService;

	/**
	 * Spring builds the controller through this constructor, its only one, so both services must
	 * exist as beans.
	 */
	public SystemReadAPI(final SecurityEnablementService enablementService, final AuthenticationService authService) {
		this.enablementService = enablementService;
		this.authService = authService;
	}

	/**
	 * Test Presence of the application Endpoint
	 *
	 * @return the buildId and Release information
	 */
	@GetMapping("/")
	@ResponseStatus(HttpStatus.OK)
	@ResponseBody
	@Operation(
			summary = "Retrieve application details",
			description = "Get information on the application and its settings.")
	public SystemResponseBody readSystem() {
		// Version and security details are fetched per call rather than held in fields, so each
		// request reflects the current values of those sources.
		final Version version = VersionUtils.getVersion();
		final SecurityConfigDetails securityDetails = enablementService.getSecurityConfigDetails();
		// Clients read this value as milliseconds, per the schema text on getSessionTimeout.
		final long sessionTimeout = authService.getSessionInactiveTimeout();

		return new SystemResponseBody(version, securityDetails, sessionTimeout);
	}

	/**
	 * Values are fixed at construction; the JSON keys come from the JsonGetter names, so getYear
	 * appears as releaseYear and isAuthenticationEnabled as authEnabled.
	 */
	public static class SystemResponseBody {

		private final Version version;
		private final SecurityConfigDetails securityDetails;
		private final long sessionTimeout;

		public SystemResponseBody(final Version version, final SecurityConfigDetails securityDetails,
				final long sessionTimeout) {
			this.version = version;
			this.securityDetails = securityDetails;
			this.sessionTimeout = sessionTimeout;
		}

		@JsonGetter("buildId")
		@JsonInclude(Include.NON_EMPTY)
		@Schema(description = "Build identifier of the software that is running.")
		public String getBuildId() {
			// The buildId key is filled from the version's revision, not a separate build field.
			return version.getRevision();
		}

		@JsonGetter("marketingRelease")
		@JsonInclude(Include.NON_EMPTY)
		@Schema(
				description = "Branding version number of the software that is running.",
				example = "2023.09")
		public String getMarketingRelease() {
			return version.getMarketingRelease();
		}

		@JsonGetter("release")
		@JsonInclude(Include.NON_EMPTY)
		@Schema(description = "Version number of the software that is running.", example = "9.2.1")
		public String getRelease() {
			return version.getRelease();
		}

		@JsonGetter("releaseYear")
		@JsonInclude(Include.NON_EMPTY)
		@Schema(description = "Year that this version of the software was released.", example = "2018")
		public String getYear() {
			return version.getReleaseYear();
		}

		@JsonGetter("dlsEnabled")
		@JsonInclude(Include.NON_NULL)
		@Schema(description = "Whether Domain Level Security is enabled.")
		public Boolean isDlsEnabled() {
			// The return type is the boxed Boolean, so a null here drops dlsEnabled from the
			// output under NON_NULL instead of writing false.
			return securityDetails.domainLevelSecurityEnabled;
		}

		@JsonGetter("authEnabled")
		@JsonInclude(Include.NON_NULL)
		@Schema(
				description = "Whether user authentication is enbaled; " +
						"API access will require the inclusion of a suitable token to perform actions.")
		public Boolean isAuthenticationEnabled() {
			return securityDetails.securityEnabled;
		}

		@JsonGetter("sessionTimeout")
		@Schema(
				description = "The number of milliseconds before a session will expire if authentication is enabled")
		public long getSessionTimeout() {
			// With no JsonInclude rule, this key follows the mapper's default inclusion, so a zero
			// timeout is not dropped the way empty strings are.
			return sessionTimeout;
		}
	}

}

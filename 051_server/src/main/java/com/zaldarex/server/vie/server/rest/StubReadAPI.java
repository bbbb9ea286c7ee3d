/*
 * Serves read-only JSON views of stubs over HTTP GET, in two forms: a listing for one domain and
 * environment, and the full detail of a single stub. Both endpoints load stubs through the stub
 * service. For each stub, they find the available version whose version equals the stub's project
 * version and take that version's artifact id. They then fetch the project for that artifact id.
 * Each stub is wrapped with its project in a resource object whose Jackson getters compute every
 * JSON field during serialisation. Operation and component names are resolved through the
 * project's maps. Nested configuration resources read the same stub to describe versions, tags,
 * response time and engine settings.
 */
package com.zaldarex.server.vie.server.rest;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.zaldarex.server.vie.server.Component;
import com.zaldarex.server.vie.server.Operation;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.ProjectService;
import com.zaldarex.server.vie.server.Version;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.server.vie.server.stub.StubReadService;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Every handler here produces application/json; the resource classes below define the JSON shapes.
 */
@Controller
@RequestMapping(produces = "application/json")
public class StubReadAPI {

	private final StubReadService stubService;
	private final ProjectService projectService;

	private StubReadAPI(StubReadService stubService, ProjectService projectService) {
		this.stubService = stubService;
		this.projectService = projectService;
	}

	/**
	 * Handles GET /api with both query parameters required; Spring rejects a request missing
	 * either one before this method runs.
	 */
	@RequestMapping(value = "/api", method = RequestMethod.GET)
	@ResponseStatus(HttpStatus.OK)
	@ResponseBody
	public Collection<StubSummaryResource> readStubs(@RequestParam("domain") Long domainId,
													 @RequestParam("environment") String environmentName) {
		Set<String> stubIds = stubService.findStubsByEnvironment(domainId, environmentName);
		Set<Stub> stubs = stubService.readStubs(stubIds);
		List<StubSummaryResource> page = new ArrayList<>();
		for (Stub stub : stubs) {
			// The scan does not stop at the first match, so if several available versions equal
			// the project version, the last one's artifact id is used.
			String artifactId = null;
			for (Stub.AvailableVersion candidate : stub.availableVersions) {
				if (candidate.version.equals(stub.projectVersion)) {
					artifactId = candidate.artifactId;
				}
			}
			// A stub whose project version is not among its available versions is left out
			// silently. For example, a stub at 1.2 with only 1.0 and 1.1 available is skipped, so
			// the page can be shorter than the set of found ids.
			if (artifactId == null) {
				continue;
			}
			// One project lookup is made per listed stub, even when several stubs share an
			// artifact id.
			Project project = projectService.getProjectByArtifactId(artifactId);
			page.add(new StubSummaryResource(stub, project));
		}
		return page;
	}

	/**
	 * Carries no explicit status annotation, so a successful read returns Spring's default 200.
	 */
	@RequestMapping(value = "/api/{stubId}", method = RequestMethod.GET)
	@ResponseBody
	public StubDetailResource readStub(@PathVariable("stubId") String stubId) {
		Stub stub = stubService.readStub(stubId);
		if (stub == null) {
			throw new NotFoundException();
		}
		// Unlike the listing, a stub without a matching version is not skipped. It is reported as
		// not found, since no project can be looked up for it.
		String artifactId = null;
		for (Stub.AvailableVersion candidate : stub.availableVersions) {
			if (candidate.version.equals(stub.projectVersion)) {
				artifactId = candidate.artifactId;
			}
		}
		if (artifactId == null) {
			throw new NotFoundException();
		}
		Project project = projectService.getProjectByArtifactId(artifactId);
		return new StubDetailResource(stub, project);
	}

	/**
	 * Declares the field order for the listing JSON; "id" is dropped when null or empty.
	 */
	@JsonPropertyOrder({
			"id",
			"name",
			"state",
			"version",
			"components",
			"operations"
	})
	public static class StubSummaryResource {

		// These fields are protected so the detail subclass can read the same stub and project.
		protected final Stub stub;
		protected final Project project;

		public StubSummaryResource(Stub stub, Project project) {
			this.stub = stub;
			this.project = project;
		}

		@JsonGetter("id")
		@JsonInclude(JsonInclude.Include.NON_EMPTY)
		public String getId() {
			return stub.id;
		}

		@JsonGetter("name")
		public String getName() {
			return stub.name;
		}

		@JsonGetter("version")
		public String getVersion() {
			// Renders the stub's project version as a dotted string, which also identifies the
			// version that was matched when the project was looked up.
			return stub.projectVersion.toDotSeparatedString();
		}

		@JsonGetter("state")
		public String getState() {
			// Lowercases the enum constant name, so a constant FOO_BAR is written as "foo_bar".
			return stub.state.name().toLowerCase();
		}

		@JsonGetter("operations")
		public List<ReferencedOperation> getOperations() {
			List<ReferencedOperation> list = new ArrayList<>();
			// Keeps the order of the stub's operation ids and resolves each id through the
			// project's operations map to get its name.
			for (String operationId : stub.operations) {
				list.add(new ReferencedOperation(project.operations.get(operationId)));
			}
			return list;
		}

		@JsonGetter("components")
		public List<ReferencedComponent> getComponents() {
			List<ReferencedComponent> list = new ArrayList<>();
			for (String componentId : stub.components) {
				list.add(new ReferencedComponent(project.components.get(componentId)));
			}
			return list;
		}
	}

	/**
	 * Properties missing from this order list, such as the created_* and modified_* fields, are
	 * placed by Jackson after the ordered ones.
	 */
	@JsonPropertyOrder({
			"id",
			"name",
			"description",
			"state",
			"version",
			"components",
			"operations",
			"configuration"
	})
	public static class StubDetailResource extends StubSummaryResource {

		public StubDetailResource(Stub stub, Project project) {
			super(stub, project);
		}

		@JsonGetter("description")
		@JsonInclude(JsonInclude.Include.NON_EMPTY)
		public String getDescription() {
			return stub.description;
		}

		// Formats with the JVM's default locale and time zone. A null timestamp gives null, which
		// NON_EMPTY then omits. A new DateFormat is made on each call, so no formatter instance is
		// shared between threads.
		@JsonGetter("created_at")
		@JsonInclude(JsonInclude.Include.NON_EMPTY)
		public String getCreatedAt() {
			if (stub.created.at != null) {
				return DateFormat.getDateTimeInstance().format(stub.created.at);
			} else {
				return null;
			}
		}

		@JsonGetter("created_by")
		@JsonInclude(JsonInclude.Include.NON_EMPTY)
		public String getCreatedBy() {
			return stub.created.by;
		}

		@JsonGetter("modified_at")
		@JsonInclude(JsonInclude.Include.NON_EMPTY)
		public String getLastModifiedAt() {
			if (stub.lastUpdated.at != null) {
				return DateFormat.getDateTimeInstance().format(stub.lastUpdated.at);
			} else {
				return null;
			}
		}

		@JsonGetter("modified_by")
		@JsonInclude(JsonInclude.Include.NON_EMPTY)
		public String getLastModifiedBy() {
			return stub.lastUpdated.by;
		}

		@JsonGetter("configuration")
		public StubConfigurationResource getConfiguration() {
			return new StubConfigurationResource(stub);
		}
	}

	/**
	 * The nested resource types are inner, non-static classes, so they can reach the enclosing
	 * stub. AlternateVersion needs that access to compare names.
	 */
	public static class StubConfigurationResource {

		private final Stub stub;

		private StubConfigurationResource(Stub stub) {
			this.stub = stub;
		}

		@JsonProperty("logging_level")
		public String getLoggingLevel() {
			// NONE maps to "none" and DEBUG to "debug"; every other log level is reported as
			// "normal".
			switch (stub.configuration.logLevel) {
				case NONE:
					return "none";
				case DEBUG:
					return "debug";
				default:
					return "normal";
			}
		}

		@JsonGetter("available_versions")
		public Set<AlternateVersion> getAvailableVersions() {
			// The TreeSet orders entries through AlternateVersion.compareTo. Two available
			// versions with equal versions count as one entry, and only the first one added is
			// kept.
			Set<AlternateVersion> versions = new TreeSet<>();
			for (Stub.AvailableVersion version : stub.availableVersions) {
				versions.add(new AlternateVersion(version));
			}
			return versions;
		}

		@JsonGetter("agent_tags")
		public AgentTags getAgentTags() {
			return new AgentTags(stub.configuration);
		}

		@JsonGetter("input_tags")
		public Collection<InputTag> getInputTags() {
			List<InputTag> inputs = new ArrayList<>();
			for (StubConfiguration.Input input : stub.configuration.inputs) {
				inputs.add(new InputTag(input));
			}
			return inputs;
		}

		@JsonGetter("optimise_for_performance")
		public boolean optimiseForPerformance() {
			// Inverts the stored flag, so a configuration with optimisations disabled reports
			// false here.
			return !stub.configuration.disablePerformanceOptimisations;
		}

		@JsonGetter("worked_thread_count")
		public int getWorkerThreadCount() {
			return stub.configuration.workerThreadCount;
		}

		@JsonGetter("response_time")
		public ResponseTime getResponseTime() {
			return new ResponseTime(stub.configuration.responseTimeDistribution);
		}

		@JsonGetter("dedicated_engine")
		@JsonInclude(JsonInclude.Include.NON_NULL)
		public DedicatedEngine getDedicateEngine() {
			// Returns null unless a dedicated engine is configured, and NON_NULL then removes the
			// field entirely.
			return stub.configuration.dedicatedEngine ? new DedicatedEngine(stub.configuration) : null;
		}

		@JsonPropertyOrder({
				"name",
				"stub_alias"
		})
		public class AlternateVersion implements Comparable<AlternateVersion> {

			private final Stub.AvailableVersion version;

			private AlternateVersion(Stub.AvailableVersion version) {
				this.version = version;
			}

			@JsonGetter("name")
			public String getName() {
				return version.version.toDotSeparatedString();
			}

			@JsonGetter("published_at")
			@JsonInclude(JsonInclude.Include.NON_EMPTY)
			public String getPublishedAt() {
				if (version.published.at != null) {
					return DateFormat.getDateTimeInstance().format(version.published.at);
				} else {
					return null;
				}
			}

			@JsonGetter("published_by")
			@JsonInclude(JsonInclude.Include.NON_EMPTY)
			public String getPublishedBy() {
				return version.published.by;
			}

			@JsonGetter("stub_alias")
			@JsonInclude(JsonInclude.Include.NON_NULL)
			public String getAlias() {
				// The alias appears only when a version was published under a name different from
				// the stub's current name; a matching name gives null, and the field is omitted.
				return stub.name.equals(version.name) ? null : version.name;
			}

			@Override
			public int compareTo(AlternateVersion that) {
				// Orders by the wrapped Version's natural order, which gives the sorted output of
				// getAvailableVersions.
				return this.version.version.compareTo(that.version.version);
			}
		}

		@JsonPropertyOrder({
				"selected",
				"available"
		})
		public class AgentTags {

			private final StubConfiguration configuration;

			public AgentTags(StubConfiguration configuration) {
				this.configuration = configuration;
			}

			@JsonGetter("selected")
			public Collection<String> getSelected() {
				return configuration.agentTags;
			}

			@JsonGetter("available")
			public Collection<String> getAvailable() {
				// The available list is fixed and does not depend on the configuration. A fresh
				// list is built on each call.
				return Arrays.asList("public",
						"unix",
						"windows",
						"ops-team-only");
			}
		}

		public class InputTag {

			private final StubConfiguration.Input input;

			public InputTag(StubConfiguration.Input input) {
				this.input = input;
			}

			@JsonGetter("name")
			public String getName() {
				return input.name;
			}

			@JsonGetter("value")
			public String getValue() {
				return input.value;
			}

			@JsonGetter("applicable_versions")
			public Collection<String> getApplicableVersions() {
				List<String> versions = new ArrayList<>();
				// Copying into a TreeSet sorts the versions by their natural order and drops
				// duplicates before they become strings. For example, {2.0, 1.5, 2.0} becomes
				// ["1.5", "2.0"] if 1.5 orders before 2.0.
				TreeSet<Version> sorted = new TreeSet<>(input.applicableVersions);
				for (Version version : sorted) {
					versions.add(version.toDotSeparatedString());
				}
				return versions;
			}
		}
	}

	/**
	 * The reported fields depend on the distribution type. FIXED reports only "value", GAUSSIAN
	 * and UNIFORM report "min" and "max", and any other type is reported as "no_delay" with no
	 * numbers.
	 */
	public static class ResponseTime {

		private final StubConfiguration.ResponseTimeDistribution distribution;

		public ResponseTime(StubConfiguration.ResponseTimeDistribution responseTimeDistribution) {
			this.distribution = responseTimeDistribution;
		}

		@JsonGetter("type")
		public String getType() {
			switch (distribution.distributionType) {
				case FIXED:
					return "fixed";
				case GAUSSIAN:
					return "gaussian";
				case UNIFORM:
					return "uniform";
				default:
					return "no_delay";
			}
		}

		@JsonGetter("value")
		@JsonInclude(JsonInclude.Include.NON_NULL)
		public Long getValue() {
			// Non-FIXED types return null here, so NON_NULL keeps "value" out of their JSON.
			return distribution.distributionType == StubConfiguration.ResponseTimeDistribution.DistributionType.FIXED
					? distribution.value
					: null;
		}

		@JsonGetter("min")
		@JsonInclude(JsonInclude.Include.NON_NULL)
		public Long getMin() {
			// GAUSSIAN falls through to UNIFORM so both return the bound; any other type leaves
			// the switch and returns null.
			switch (distribution.distributionType) {
				case GAUSSIAN:
				case UNIFORM:
					return distribution.min;
			}
			return null;
		}

		@JsonGetter("max")
		@JsonInclude(JsonInclude.Include.NON_NULL)
		public Long getMax() {
			switch (distribution.distributionType) {
				case GAUSSIAN:
				case UNIFORM:
					return distribution.max;
			}
			return null;
		}
	}

	/**
	 * Built only when a dedicated engine is configured, and exposes its JVM arguments as given.
	 */
	public static class DedicatedEngine {

		private final StubConfiguration configuration;

		public DedicatedEngine(StubConfiguration configuration) {
			this.configuration = configuration;
		}

		@JsonGetter("jvm_options")
		public Collection<String> getJvmOptions() {
			return configuration.jvmArguments;
		}
	}

	/**
	 * Serialises a referenced operation as its id, plus its name unless that name is empty.
	 */
	@JsonPropertyOrder({
			"id",
			"name"
	})
	public static class ReferencedOperation {

		private final Operation operation;

		ReferencedOperation(Operation operation) {
			this.operation = operation;
		}

		@JsonGetter("id")
		public String getId() {
			return operation.id;
		}

		@JsonGetter("name")
		@JsonInclude(JsonInclude.Include.NON_EMPTY)
		public String getName() {
			return operation.name;
		}
	}

	/**
	 * Serialises a referenced component the same way: its id, plus its name unless that name is
	 * empty.
	 */
	@JsonPropertyOrder({
			"id",
			"name"
	})
	public static class ReferencedComponent {

		private final Component component;

		ReferencedComponent(Component component) {
			this.component = component;
		}

		@JsonGetter("id")
		public String getId() {
			return component.id;
		}

		@JsonGetter("name")
		@JsonInclude(JsonInclude.Include.NON_EMPTY)
		public String getName() {
			return component.name;
		}
	}
}

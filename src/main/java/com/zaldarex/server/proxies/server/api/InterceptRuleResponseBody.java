/*
 * Builds the JSON view of one proxy interception rule for the REST API. The constructor copies the
 * rule's id, timestamps, domain, environment and originator, and looks up the domain id by name.
 * It then renders the rule's condition tree as three strings: full and detail from ProxyRuleUtils,
 * and a URL-like target whose scheme depends on the proxy type. Last, it picks an activity:
 * Recording for recording rules and JDBC learn mode, or Routing for routing, HTTP and JDBC
 * simulate rules. Routing asks the agent and project services which managed stubs sit behind each
 * destination. The recursive helpers find and splitAnd walk the condition tree, and Jackson
 * serialises the annotated getters.
 */
package com.zaldarex.server.proxies.server.api;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Iterables;
import com.google.common.net.HostAndPort;
import com.zaldarex.server.container.server.domains.alt.Domain;
import com.zaldarex.server.proxies.ProxyRule;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.agent.alt.Agent;
import com.zaldarex.server.vie.server.agent.alt.AgentReadService;
import com.zaldarex.server.vie.server.agent.alt.Deployment;
import com.zaldarex.server.vie.server.agent.alt.Engine;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.stub.StubReadService;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.proxy.util.ProxyRuleUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Every field is set once in the constructor and there are no setters, so an instance is a
 * snapshot of the rule and of service lookups at construction time.
 */
public class InterceptRuleResponseBody {

    private String id;
    private Long domainId;
    private String domainName;
    private String environment;
    private String createdBy;
    private String createdFrom;
    private Long createdAt;
    /**
     * Both resources are created up front so the constructor can fill their fields in place. When
     * the rule has no originator, originator still serialises as an object whose fields are all
     * null.
     */
    private ConditionResource condition = new ConditionResource();
    /**
     * Stays null when the activity type is not ROUTING, HTTP, RECORDING or JDBC, and when a JDBC
     * rule's mode is neither LEARN nor SIMULATE.
     */
    private ActivityResource activity;
    private OriginatorResource originator = new OriginatorResource();

    public InterceptRuleResponseBody(ProxyRule rule, DomainReadService domainReadService, AgentReadService agentService, StubReadService stubReadService,
            ProjectReadService projectService)
    {
        this.id = rule.getId();

        this.createdAt = rule.getCreated();
        // When no domain has this name, domainId stays null while domainName still carries the
        // rule's text.
        Domain domain = domainReadService.findDomainByName(rule.getDomain());
        this.domainId = domain != null ? domain.id : null;
        this.domainName = rule.getDomain();
        this.environment = rule.getEnvironment();
        // createdBy and createdFrom repeat the originator's user and host. Without an originator
        // both stay null, and their NON_NULL getters leave them out of the JSON.
        if (rule.getOriginator() != null) {
            this.createdBy = rule.getOriginator().getUser();
            this.createdFrom = rule.getOriginator().getHost();
            this.originator.host = createdFrom;
            this.originator.user = createdBy;
            this.originator.resourceId = rule.getOriginator().getResourceId();
            this.originator.resourceName = rule.getOriginator().getResourceName();
        }

        // Full uses conditionToString(…, true, true) and detail uses (…, true, false). Target
        // starts as a copy of full, so any proxy type the switch does not render, and any HTTP or
        // TCP rule without a HOST condition, keeps the full text as its target.
        this.condition.full = ProxyRuleUtils.conditionToString(rule.getProxyType(), rule.getCondition(), true, true);
        this.condition.target = this.condition.full;

        this.condition.detail = ProxyRuleUtils.conditionToString(rule.getProxyType(), rule.getCondition(), true, false);

        // Each case overwrites condition.target with a scheme-prefixed address built from
        // conditions found anywhere in the tree. Proxy types not listed fall to the empty default.
        switch (rule.getProxyType()) {
        case HTTP : {
            // For example, HOST "h1", PORT 8443 and URL "orders" give "http(s)://h1:8443/orders".
            // Without a PORT the colon part is skipped.
            Proxy.Condition host = find(rule.getCondition(), Proxy.Condition.Type.HOST);
            if (host == null) {
                break;
            }
            Proxy.Condition port = find(rule.getCondition(), Proxy.Condition.Type.PORT);
            this.condition.target = "http(s)://" + host.getStringCondition();
            if (port != null) {
                this.condition.target += ":" + port.getIntCondition();
            }
            // Appends the URL, URL_PREFIX or URL_TEMPLATE path, or nothing when none of them is
            // present.
            this.condition.target += pathConditionToString(rule.getCondition());
            break;
        }
        case TCP : {
            Proxy.Condition host = find(rule.getCondition(), Proxy.Condition.Type.HOST);
            if (host == null) {
                break;
            }
            Proxy.Condition port = find(rule.getCondition(), Proxy.Condition.Type.PORT);
            // Only the first CONNECTION_PROPERTY found in depth-first order is kept here, whatever
            // its name. Its name decides between the IMS and FIX forms below.
            Proxy.Condition prop = find(rule.getCondition(), Proxy.Condition.Type.CONNECTION_PROPERTY);

            // The address always ends in "/": host "mq1" with port 1414 gives "mq1:1414/", and
            // with no port it gives "mq1/".
            String address = host.getStringCondition() + (port != null ? ":" + port.getIntCondition() + "/" : "/");

            this.condition.target = "tcp://" + address;

            // A CICS_TYPE condition anywhere in the tree takes precedence over the property
            // checks. The ipic target is the address followed by the program name, when one
            // exists.
            if (find(rule.getCondition(), Proxy.Condition.Type.CICS_TYPE) != null) {
                // A rule with a CICS_TYPE condition is presumed to be an IPIC rule.
                this.condition.target = "ipic://" + address;
                Proxy.Condition name = find(rule.getCondition(), Proxy.Condition.Type.PROGRAM_NAME);
                if (name != null) {
                    this.condition.target += name.getStringCondition();
                }
            } else if (prop != null) {
                String propName = prop.getPropertyName();

                List<String> imsFields = new ArrayList<String>();
                imsFields.add("MessageType");
                imsFields.add("TranCode");
                imsFields.add("DatastoreName");
                imsFields.add("clientid");

                if (imsFields.contains(propName)) {

                    this.condition.target = "ims://" + address;

                    Proxy.Condition name = find(rule.getCondition(), Proxy.Condition.Type.CONNECTION_PROPERTY, "clientid");
                    if (name != null) {
                        this.condition.target += name.getStringCondition() + "/";
                    }
                    name = find(rule.getCondition(), Proxy.Condition.Type.CONNECTION_PROPERTY, "DatastoreName");
                    if (name != null) {
                        this.condition.target += name.getStringCondition() + "/";
                    }
                    name = find(rule.getCondition(), Proxy.Condition.Type.CONNECTION_PROPERTY, "TranCode");
                    if (name != null) {
                        this.condition.target += name.getStringCondition() + "/";
                    }

                } else if ("49".equals(propName) || "56".equals(propName)) {
                    // FIX tags: 49 is SenderCompID, 56 is TargetCompID
                    this.condition.target = "fix://" + address + prop.getStringCondition();
                }
            }
            break;
        }
        case CTG : {
            Proxy.Condition cType = find(rule.getCondition(), Proxy.Condition.Type.CICS_TYPE);
            Proxy.Condition cName = find(rule.getCondition(), Proxy.Condition.Type.PROGRAM_NAME);
            String name = (cName != null ? cName.getStringCondition().toLowerCase() : "unknown") + "/";

            Proxy.Condition cTrans = find(rule.getCondition(), Proxy.Condition.Type.TRANSACTION);
            if (cTrans != null) {
                name += cTrans.getStringCondition().toLowerCase();
            }

            if (cType != null && "TS".equals(cType.getStringCondition())) {
                this.condition.target = "dpl://" + name;
                break;
            }

            Proxy.Condition sName = find(rule.getCondition(), Proxy.Condition.Type.SERVER_NAME);
            this.condition.target = "ctg://" + name;
            if (sName != null) {
                this.condition.target += "?" + sName.getStringCondition().toLowerCase();
            }
            break;
        }
        case JMS : {
            // not host, port, etc. just look for a Destination property
            this.condition.target = "jms://destination/";
            Proxy.Condition prop = find(rule.getCondition(), Proxy.Condition.Type.CONNECTION_PROPERTY, "Destination");
            if (prop != null) {
                // Keeps only the text before the first "|": "queue.A|x" becomes "queue.A", and a
                // value without "|" is kept whole.
                this.condition.target += prop.getStringCondition().split("\\|")[0];
            }
            break;
        }
        case JDBC : {
            // Target is still the full text at this point. Everything from the first "?" onward is
            // dropped.
            this.condition.target = this.condition.target.split("\\?")[0];
            break;
        }
        case JAVA_AGENT : {
            // The AND tree is flattened into its leaves. Leaves of other types, including OR
            // nodes, reach the default branch and add nothing.
            List<Proxy.Condition> parts = new ArrayList<>(4);

            splitAnd(parts, rule.getCondition());
            String mAddress = "*";
            String mMethod = "";
            String mExtended = "";
            // A later HOST overwrites mAddress. mExtended collects ", key=value" pieces in
            // left-to-right tree order.
            for (Proxy.Condition c : parts) {
                switch (c.getType()) {
                case HOST :
                    mAddress = c.getStringCondition();
                    mExtended += ", Host=" + c.getStringCondition();
                    break;
                case CONNECTION_PROPERTY :
                    if ("method".equals(c.getPropertyName())) {
                        mMethod = c.getStringCondition().split(" ")[0];
                        mExtended += ", Method=" + c.getStringCondition();
                    } else {
                        mExtended += ", " + c.getPropertyName() + "=" + c.getStringCondition();
                    }
                    break;
                case URL:
                    mExtended += ", " + c.getStringCondition();
                    break;
                default :
                    break;
                }
            }
            this.condition.target = "method://" + mAddress +
                    "/" + mMethod;
            // substring(2) strips the leading ", " of the first entry. When there are entries, this
            // replaces the full text set earlier, but detail keeps the generic form.
            this.condition.full  = mExtended.isEmpty() ? this.condition.full : mExtended.substring(2);
            break;
        }
        default:
        }

        // Runs after the condition switch, so the JDBC LEARN suffix below is appended to whatever
        // full ended up as.
        switch (rule.getActivity().getType()) {
        case ROUTING :
        case HTTP :
            // Routing reads the rule's own activity type again to choose between routing
            // destinations and HTTP routes.
            this.activity = new Routing(rule, agentService, stubReadService, projectService);
            break;
        case RECORDING :
            this.activity = new Recording(rule);
            break;
        case JDBC :
            Proxy.JDBCActivity jdbcActivity = rule.getActivity().getJdbcActivity();
            switch (jdbcActivity.getMode()) {
            case LEARN :
                // In learn mode the recipient is the JDBC simulation URL rather than a recording
                // URL.
                this.activity = new Recording(rule, jdbcActivity.getSimulationURL());
                this.condition.full += " [Rows=" + jdbcActivity.getMaxRowCount() + ", RS=" + jdbcActivity.getMaxResultSetRowCount() + ", Proc="
                        + jdbcActivity.getMaxProcCallCount() + ", PLB=" + jdbcActivity.getProcLearningBehaviour() + "]";

                break;
            case SIMULATE :
                // For a JDBC rule, Routing falls into its own default branch, so it has no
                // recipients, agents or stubs.
                this.activity = new Routing(rule, agentService, stubReadService, projectService);
                break;
            default :
            }

            break;
        default:
        }

    }

    /**
     * Checks for a path in a fixed order: URL first, then URL_PREFIX (marked with a trailing '…'),
     * then URL_TEMPLATE. Whichever is used gets a leading "/" when it lacks one, and an empty
     * string comes back when none exists. For example, prefix "api/v1" gives "/api/v1…".
     */
    private String pathConditionToString(Proxy.Condition rulesCondition) {
        StringBuilder sb = new StringBuilder();

        Proxy.Condition path = InterceptRuleResponseBody.find(rulesCondition, Proxy.Condition.Type.URL);

        if (path != null ) {
            if (!path.getStringCondition().startsWith("/")) {
                sb.append("/");
            }
            sb.append(path.getStringCondition());
            return sb.toString();
        }
        Proxy.Condition prefix = InterceptRuleResponseBody.find(rulesCondition, Proxy.Condition.Type.URL_PREFIX);
        if (prefix != null) {
            if (!prefix.getStringCondition().startsWith("/")) {
                sb.append("/");
            }
            sb.append(prefix.getStringCondition());
            sb.append('…');
            return sb.toString();
        }
        Proxy.Condition template = InterceptRuleResponseBody.find(rulesCondition, Proxy.Condition.Type.URL_TEMPLATE);
        if (template != null) {
            if (!template.getStringCondition().startsWith("/")) {
                sb.append("/");
            }
            sb.append(template.getStringCondition());
            return sb.toString();

        }
        return "";
    }

    /**
     * A null property name makes any CONNECTION_PROPERTY node match.
     */
    private static Proxy.Condition find(Proxy.Condition condition, Proxy.Condition.Type type) {
        return find(condition, type, null);
    }

    /**
     * Walks the tree depth-first in pre-order (the node, then its first subtree, then its second)
     * and returns the first match, or null. The property name only matters for
     * CONNECTION_PROPERTY, where it is compared case-insensitively; for other types it is ignored.
     * condition must be non-null.
     */
    private static Proxy.Condition find(Proxy.Condition condition, Proxy.Condition.Type type, String propertyName) {
        if (condition.getType() == type) {
            if (type != Proxy.Condition.Type.CONNECTION_PROPERTY || propertyName == null) {
                return condition;
            }
            if (propertyName.equalsIgnoreCase(condition.getPropertyName())) {
                return condition;
            }
        }

        if (condition.hasFirstCondition()) {
            Proxy.Condition first = find(condition.getFirstCondition(), type, propertyName);
            if (first != null) {
                return first;
            }
        }

        if (condition.hasSecondCondition()) {
            Proxy.Condition second = find(condition.getSecondCondition(), type, propertyName);
            if (second != null) {
                return second;
            }
        }

        return null;
    }

    /**
     * Recursively replaces each AND node with its two operands, in order, so AND(AND(a,b),c) adds
     * [a, b, c]. A non-AND root is added as a single element.
     */
    private static void splitAnd(Collection<? super Proxy.Condition> target, Proxy.Condition source) {
        if (source.getType() == Proxy.Condition.Type.AND) {
            splitAnd(target, source.getFirstCondition());
            splitAnd(target, source.getSecondCondition());
        } else {
            target.add(source);
        }
    }

    /**
     * Public fields are filled only by the outer constructor and serialised through getCondition.
     */
    public class ConditionResource {
        public String target;
        public String full;
        public String detail;
    }

    /**
     * Fields stay null when the rule has no originator.
     */
    public class OriginatorResource {
        public String user;
        public String host;
        public String resourceId;
        public String resourceName;
    }

    @JsonProperty("id")
    @Schema(description = "Version number of the software that is running.")
    public String getId() {
        return this.id;
    }

    @JsonProperty("domainId")
    public Long getDomainId() {
        return this.domainId;
    }

    @JsonProperty("domainName")
    @Schema(description = "The Domain name that this rule applies to", example = "Finance Systems")
    public String getDomainName() {
        return this.domainName;
    }

    @JsonProperty("environmentName")
    @Schema(description = "The Environment name that this rule applies to", example = "UAT")
    public String getEnvironment() {
        return this.environment;
    }

    @JsonProperty("createdBy")
    @Schema(description = "The User who created this rule", example="Luke.Skywalker")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getCreatedBy() {
        return this.createdBy;
    }

    @JsonProperty("createdFrom")
    @Schema(description = "The machine name from which this rule was created", example="Hoth")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getCreatedFrom() {
        return this.createdFrom;
    }

    @JsonProperty("createdAt")
    @Schema(description = "The date and time of when this rule was created")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getCreatedAt() {
        // Epoch milliseconds become an ISO-8601 UTC string through Instant.toString, so 0 becomes
        // "1970-01-01T00:00:00Z". A null timestamp returns null, which NON_NULL then leaves out.
        if (this.createdAt != null) {
            return Instant.ofEpochMilli(createdAt).toString();
        }
        return null;
    }

    @JsonProperty("originator")
    @Schema(description = "The id and name of the resource")
    public OriginatorResource getOriginator() {
        return this.originator;
    }

    @JsonProperty("condition")
    @Schema(description = "The set of conditions that the rule expresses")
    public ConditionResource getCondition() {
        return this.condition;
    }

    @JsonProperty("activity")
    @Schema(description = "The activity that should be performed if the conditions of the rule are matched")
    public ActivityResource getActivity() {
        return this.activity;
    }

    /**
     * Each subclass constructor sets mode and type. type comes from the proxy type through
     * AgentResponseBody.proxyTypeMappings.
     */
    public static abstract class ActivityResource {

        public Mode mode;
        public String type;

        public enum Mode {
            @JsonProperty("recording") RECORDING,
            @JsonProperty("routing")   ROUTING
        }

        @JsonProperty("mode")
        @Schema(description = "Whether the rule indicates that traffic capture or virtualization should take place")
        public Mode getMode() {
            return this.mode;
        }

        @JsonProperty("type")
        @Schema(description = "The scope/technology that this rule applies to")
        public String getType() {
            return this.type;
        }

    }

    public static class Recording extends ActivityResource {

        private String recipient;

        /**
         * Uses the recording activity's URL as the single recipient.
         */
        Recording(ProxyRule rule) {
            this(rule, rule.getActivity().getRecording().getUrl());
        }

        Recording(ProxyRule rule, String recipient) {
            this.mode = Mode.RECORDING;
            this.type = AgentResponseBody.proxyTypeMappings.get(rule.getProxyType());
            this.recipient = recipient;
        }

        @JsonProperty("recipients")
        @Schema(description = "Where captured traffic should be sent to, typically an instance of the desktop application")
        public List<String> getReceipients() {
            // Always returns a one-element list, even when the recipient is null.
            return Collections.singletonList(this.recipient);
        }

    }

    public static class Routing extends ActivityResource {

        /**
         * Set only for HTTP routing activities. Otherwise it stays null and the NON_NULL getter
         * leaves it out.
         */
        public Strategy strategy;

        private List<String> recipients;
        private List<AgentRef> agents;
        private List<StubRef> stubs;

        Routing(ProxyRule rule, AgentReadService agentService, StubReadService stubReadService, ProjectReadService projectService) {
            this.mode = Mode.ROUTING;
            this.type = AgentResponseBody.proxyTypeMappings.get(rule.getProxyType());

            List<HostAndPort> recipientHosts;

            // Collects the destination hosts and ports. Activity types other than ROUTING and
            // HTTP, such as JDBC, yield an empty list, so the loops below do nothing.
            switch (rule.getActivity().getType()) {
            case ROUTING :
                List<Proxy.Address> dests = rule.getActivity().getRoutingActivity().getDestinationsList();
                recipientHosts = dests.stream().map((Proxy.Address a) -> HostAndPort.fromParts(a.getHost(), a.getPort())).collect(Collectors.toList());
                break;
            case HTTP :
                switch (rule.getActivity().getHttpActivity().getStrategy()) {
                case BALANCED :
                    this.strategy = Strategy.BALANCED;
                    break;
                case ROUND_ROBIN :
                    this.strategy = Strategy.ROUND_ROBIN;
                    break;
                case STICKY :
                    this.strategy = Strategy.STICKY;
                    break;
                default :
                    break;
                }
                List<Proxy.HTTPRoutingActivity.HTTPRoute> routes = rule.getActivity().getHttpActivity().getDestinationsList();
                recipientHosts = routes.stream().map((Proxy.HTTPRoutingActivity.HTTPRoute r) -> HostAndPort.fromParts(r.getHost(), r.getPort())).collect(Collectors.toList());
                break;
            default :
                recipientHosts = Collections.<HostAndPort> emptyList();
                break;
            }

            // The set starts as a copy of the destinations so that ones served by a known managed
            // stub can be removed while the loop below still walks the original list. Duplicate
            // destinations collapse here.
            Set<HostAndPort> recipients = new HashSet<>(recipientHosts);
            Set<Agent> agents = new HashSet<>();
            Map<String, String> stubs = new HashMap<>();

            // Agents are looked up by host only, so the destination's port plays no part in
            // matching. A stub instance counts when its definition id equals the rule id, it has a
            // managed stub id, and that id has not been recorded yet.
            for (HostAndPort recipient : recipientHosts) {
                boolean removed = false;
                for (String agentId : agentService.findAgents(recipient.getHost())) {
                    Agent agent = agentService.readAgent(agentId);
                    agents.add(agent);
                    for (Engine engine : agent.engines) {
                        if (engine.deployment.isPresent()) {
                            Deployment deployment = engine.deployment.get();
                            for (StubInstance stub : deployment.stubInstances) {
                                if (Objects.equals(rule.getId(), stub.stubDefinitionId) && stub.managedStubId.isPresent()
                                        && !stubs.containsKey(stub.managedStubId.get()))
                                {
                                    ProjectReadService.StubDefinitionFilter.Builder filter = ProjectReadService.StubDefinitionFilter.builder();
                                    filter.domainId(deployment.project.artifact.domainId);
                                    filter.environmentName(deployment.project.artifact.environment);
                                    filter.artifactId(deployment.project.artifact.artifactId);
                                    filter.definitionId(stub.stubDefinitionId);
                                    // The filter uses the deployment's project artifact
                                    // coordinates plus the definition id, and only the first
                                    // matching definition is used.
                                    StubDefinition def = Iterables.getFirst(projectService.findStubs(filter.build()), null);

                                    // A null name is still stored so the same managed stub is not
                                    // looked up twice. Those entries are dropped after the loop.
                                    stubs.put(stub.managedStubId.get(), def != null ? def.name : null);
                                    // The flag removes the destination once at most, and only when
                                    // a definition was found, so a destination whose stubs cannot
                                    // be resolved stays in recipients.
                                    if (!removed && def != null) { // Remove managed stub from the recipient list

                                        removed = true;
                                        recipients.remove(recipient);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Removes every entry whose definition lookup failed, so only named stubs are
            // reported.
            stubs.values().removeAll(Collections.singleton(null));

            // Each recipient is rendered by HostAndPort.toString, for example "h1:8080". The list
            // order follows the HashSet and is not defined.
            this.recipients = recipients.stream().map((HostAndPort h) -> h.toString()).collect(Collectors.toList());
            this.agents = agents.stream().map(AgentRef::new).collect(Collectors.toList());
            this.stubs = stubs.entrySet().stream().map(StubRef::new).collect(Collectors.toList());
        }

        @JsonProperty("stubs")
        @Schema(description = "The stub(s) that will service requests routed as a result of this rule")
        public List<StubRef> getStubs() {
            return this.stubs;
        }

        @JsonProperty("agents")
        @Schema(description = "The agent(s) that are hosting the stubs, if known")
        public List<AgentRef> getAgents()
        {
            return this.agents;
        }

        @JsonProperty("recipients")
        public List<String> getReceipients()
        {
            return this.recipients;
        }

        @JsonProperty("strategy")
        @Schema(description = "The load balancing strategy if applicable")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public Strategy getStrategy() {
            return this.strategy;
        }
    }

    /**
     * Serialises an Agent's id, name and host, and leaves out any of them that is null.
     */
    public static class AgentRef {

        private Agent agent;

        public AgentRef(Agent agent) {
            this.agent = agent;
        }

        @JsonProperty("id")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String getId()
        {
            return this.agent.id;
        }

        @JsonProperty("name")
        @Schema(description = "Optional name of agent")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String getName()
        {
            return this.agent.identifierName;
        }

        @JsonProperty("host")
        @Schema(description = "Host on which the agent is running")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String getHost()
        {
            // Returns null when the agent has no known host and port.
            return this.agent.hostAndPort.isPresent() ? this.agent.hostAndPort.get().toString() : null;
        }
    }

    /**
     * Wraps one entry of Routing's stub map: the key is the managed stub id and the value is the
     * stub definition's name.
     */
    public static class StubRef {

        private Map.Entry<String, String> entry;

        public StubRef(Map.Entry<String, String> entry) {
            this.entry = entry;
        }

        @JsonProperty("id")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String getId() {
            return this.entry.getKey();
        }

        @JsonProperty("name")
        @Schema(description = "Descriptive name of the stub that traffic will be routed to")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public String getName() {
            return this.entry.getValue();
        }
    }

    /**
     * Shape OBJECT makes each constant serialise as an object with name and description, rather
     * than as its constant name.
     */
    @JsonFormat(shape = JsonFormat.Shape.OBJECT)
    public enum Strategy {

        BALANCED("balanced", "Balances load across all stubs"),
        ROUND_ROBIN("round-robin", "Uses each stub in turn regardless of workload"),
        STICKY("sticky", "Uses the same stub for each session");

        private final String name;
        private final String description;

        Strategy(String name, String description) {
            this.name = name;
            this.description = description;
        }

        @JsonProperty("name")
        public String getName() {
            return this.name;
        }

        @JsonProperty("description")
        public String getDescription() {
            return this.description;
        }
    }

}

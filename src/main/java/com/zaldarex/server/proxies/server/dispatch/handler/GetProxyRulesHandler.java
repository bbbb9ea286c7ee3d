/*
 * Serves the proxy rules page in two modes. With no proxy in the action, it loads every stored
 * ProxyRule through the rule service and turns each one into a single WireProxyRule that carries
 * domain, environment and originator. With a proxy, it picks column headings by the wire proxy
 * type, copies the stub and recorder rules out of that proxy's live configuration, and emits one
 * WireProxyRule per activity, with null domain, environment and originator. Both paths share
 * activityToStrings, whose cells per activity are laid out to line up with the headings chosen in
 * execute.
 */
package com.zaldarex.server.proxies.server.dispatch.handler;

import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.util.TCPEndpoint;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.proxies.ConfiguredProxy;
import com.zaldarex.server.proxies.ProxyRule;
import com.zaldarex.server.proxies.ProxyRuleService;
import com.zaldarex.server.proxies.ProxyService;
import com.zaldarex.server.proxies.shared.action.GetProxyRulesAction;
import com.zaldarex.server.proxies.shared.action.GetProxyRulesResult;
import com.zaldarex.server.proxies.shared.datamodel.WireProxy;
import com.zaldarex.server.proxies.shared.datamodel.WireProxyRule;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.proxy.util.ProxyRuleUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetProxyRulesHandler extends BaseHandler<GetProxyRulesAction, GetProxyRulesResult> {
    /**
     * Used only by the single-proxy path, to reach a proxy's live configuration.
     */
    private final ProxyService proxyService;
    private final Logger log = Logger.getLogger(GetProxyRulesHandler.class.getName());
    /**
     * Used only by the all-proxies path, which passes null for every getRules argument.
     */
    private final ProxyRuleService proxyRuleService;

    public GetProxyRulesHandler(final ProxyService proxyService, final ProxyRuleService proxyRuleService) {
        this.proxyService = proxyService;
        this.proxyRuleService = proxyRuleService;
    }

    @Override
    public GetProxyRulesResult execute(final GetProxyRulesAction action, final ExecutionContext context) throws DispatchException {
        // A null proxy selects the all-proxies view, which is built from stored rules rather than
        // from any proxy's running configuration.
        if (action.getProxy() == null) {
            // rules page for all proxies
            Iterable<ProxyRule> rules = proxyRuleService.getRules(null, null, null);
            List<WireProxyRule> wireProxyRules = new ArrayList<>();
            for (ProxyRule rule : rules) {
                WireProxyRule wireProxyRule = convertRule(rule);
                wireProxyRules.add(wireProxyRule);
            }

            // The first argument is an empty string list, so this view carries no per-type column
            // headings; the rule list itself may also be empty.
            return new GetProxyRulesResult(Collections.<String>emptyList(), wireProxyRules);
        }

        // rules page for a single proxy
        String proxyId = action.getProxy().getId();
        GetProxyRulesResult result = new GetProxyRulesResult();

        // Rules read from a proxy configuration have no domain or environment, so the result says
        // so here, and convertRule fills those fields with null.
        result.setHasDomainsAndEnvironments(false);

        List<WireProxyRule> wireProxyRules;
        WireProxy.WireProxyType proxyType = action.getProxy().getType();
        // Each case sets headings whose count matches the cells activityToStrings builds for that
        // type; for example, TCP gets two headings for its two-cell routing row.
        switch (proxyType) {
            case HTTP:
                result.setActivityFieldNames(Arrays.asList(
                        NLSResources.getInstance().get("getProxyRulesHandler_strategy"),
                        NLSResources.getInstance().get("getProxyRulesHandler_destination")
                        ));
                wireProxyRules = retrieveRules(proxyId, Proxy.ProxyType.HTTP);
                break;
            case TCP:
                result.setActivityFieldNames(Arrays.asList(
                        NLSResources.getInstance().get("getProxyRulesHandler_mode"),
                        NLSResources.getInstance().get("getProxyRulesHandler_routingTo")
                        ));
                wireProxyRules = retrieveRules(proxyId, Proxy.ProxyType.TCP);
                break;
            case CTG:
                result.setActivityFieldNames(Arrays.asList(
                        NLSResources.getInstance().get("getProxyRulesHandler_mode"),
                        NLSResources.getInstance().get("getProxyRulesHandler_url")
                        ));
                wireProxyRules = retrieveRules(proxyId, Proxy.ProxyType.CTG);
                break;
            // JDBC and DB2_Z share one branch and are both read as Proxy.ProxyType.JDBC. This
            // gives a condition heading for the real database URL plus three activity headings,
            // which the three JDBC activity cells fill.
            case JDBC:
            case DB2_Z:
                result.setConditionFieldName(
                        NLSResources.getInstance().get("getProxyRulesHandler_realDatabaseURL"));
                result.setActivityFieldNames(Arrays.asList(
                        NLSResources.getInstance().get("getProxyRulesHandler_mode"),
                        NLSResources.getInstance().get("getProxyRulesHandler_virtualDatabaseURL"),
                        NLSResources.getInstance().get("getProxyRulesHandler_virtualDatabaseUsername")
                        ));
                wireProxyRules = retrieveRules(proxyId, Proxy.ProxyType.JDBC);
                break;
            case JAVA_AGENT:
                result.setActivityFieldNames(Arrays.asList(
                        NLSResources.getInstance().get("getProxyRulesHandler_mode"),
                        NLSResources.getInstance().get("getProxyRulesHandler_destination")
                        ));
                wireProxyRules = retrieveRules(proxyId, Proxy.ProxyType.JAVA_AGENT);
                break;
            // SIB sets no headings; its routing and recording activities each produce a single
            // cell.
            case SIB:
                wireProxyRules = retrieveRules(proxyId, Proxy.ProxyType.SIB);
                break;
            // Any other wire type is logged and reported to the caller as a ServerSideException
            // that names the type; no partial result is returned.
            default:
                log.warning("Unexpected proxy type: " + proxyType + ". "
                        + "Cannot retrieve rules.");
                throw new ServerSideException(
                        NLSResources.getInstance().get(
                                "getProxyRulesHandler_canNotRetrieveRulesForProxyType",
                                proxyType));
        }

        result.setRules(wireProxyRules);
        return result;
    }

    /**
     * Returns an empty list when the id names no configured proxy, so an unknown id looks the same
     * as a proxy with no rules.
     */
    private List<WireProxyRule> retrieveRules(final String proxyId, final Proxy.ProxyType type) {
        List<WireProxyRule> wireProxyRules = new ArrayList<>();
        ConfiguredProxy proxy = proxyService.getProxy(proxyId);
        if (proxy != null) {
            List<Proxy.Rule> rulesList = new ArrayList<>();
            Proxy.Configuration.Builder configuration = proxy.getConfiguration();
            // The stubs and recorders are copied while holding the configuration builder's
            // monitor, so the conversion below works on a snapshot and runs outside the lock.
            synchronized (configuration) {
                List<Proxy.Rule> stubs = proxy.getConfiguration().getStubsList();
                if (stubs != null) {
                    // Stubs are added before recorders, so stub rows come first in the output,
                    // each group in configuration order.
                    rulesList.addAll(stubs);
                }
                List<Proxy.Rule> recorders = proxy.getConfiguration().getRecordersList();
                if (recorders != null) {
                    rulesList.addAll(recorders);
                }
            }

            for (Proxy.Rule serverRule : rulesList) {
                convertRule(serverRule, wireProxyRules, type);
            }
        }
        return wireProxyRules;
    }

    /**
     * Appends one row per activity, all sharing the rule's full and simplified condition strings.
     * A rule with three activities yields three rows, and a rule with none yields nothing. The
     * row's type comes from the rule itself, while the passed type only steers string formatting.
     */
    private void convertRule(final Proxy.Rule serverRule, final List<WireProxyRule> wireProxyRules, final Proxy.ProxyType type) {
        Proxy.Condition condition = serverRule.getCondition();
        List<Proxy.Activity> activities = serverRule.getActivitiesList();

        WireProxy.WireProxyType ruleType = GetProxiesHandler.convertType(serverRule.getType());
        String conditionString = ProxyRuleUtils.conditionToString(type, condition);
        String simplifiedConditionString = ProxyRuleUtils.conditionToString(type, condition, true, true);

        for (Proxy.Activity activity : activities) {
            List<String> activityStrings = activityToStrings(activity, type, condition);
            WireProxyRule wireProxyRule = new WireProxyRule(getActivityId(activity), conditionString, simplifiedConditionString,
                    activityStrings,
                    null /* domain */, null /* environment */, ruleType, null /* originatedByUser */, null /* originatedByHost */);
            wireProxyRules.add(wireProxyRule);
        }
    }

    /**
     * Checks the recording, routing, HTTP and JDBC activities in that order and returns the first
     * id found, or null when none is set.
     */
    private String getActivityId(final Proxy.Activity activity) {
        if (activity.hasRecording()) {
            return activity.getRecording().getId();
        }
        if (activity.hasRoutingActivity()) {
            return activity.getRoutingActivity().getId();
        }
        if (activity.hasHttpActivity()) {
            return activity.getHttpActivity().getId();
        }
        if (activity.hasJdbcActivity()) {
            return activity.getJdbcActivity().getId();
        }
        return null;
    }

    /**
     * Turns a stored rule into exactly one row; unlike the per-activity path, it fills domain,
     * environment and originator.
     */
    private WireProxyRule convertRule(final ProxyRule rule) {
        String id = rule.getId();
        String condition = ProxyRuleUtils.conditionToString(rule.getProxyType(), rule.getCondition());
        String simplifiedConditionString = ProxyRuleUtils.conditionToString(rule.getProxyType(), rule.getCondition(), true, true);
        List<String> activity = activityToStrings(rule.getActivity(), rule.getProxyType(), rule.getCondition());
        String domain = rule.getDomain();
        String environment = rule.getEnvironment();
        WireProxy.WireProxyType ruleType = GetProxiesHandler.convertType(rule.getProxyType());
        Proxy.Originator originator = rule.getOriginator();

        // A missing originator becomes empty strings, not null, for both user and host.
        String originUser = "";
        String originHost = "";
        if (originator != null) {
            originUser = originator.getUser();
            originHost = originator.getHost();
        }

        return new WireProxyRule(id, condition, simplifiedConditionString, activity, domain, environment, ruleType, originUser,
                originHost);
    }

    /**
     * Builds the cells for one activity. The branching by activity type and proxy type decides the
     * cell count, which must agree with the headings execute sets for that proxy type.
     */
    private List<String> activityToStrings(final Proxy.Activity activity, final Proxy.ProxyType type, final Proxy.Condition condition) {
        switch (activity.getType()) {
            case JDBC:
                Proxy.JDBCActivity jdbc = activity.getJdbcActivity();
                String mode = jdbcModeToString(jdbc.getMode());
                String simulationURL = jdbc.getSimulationURL();
                String simulationUsername = jdbc.getSimulationUsername();
                return Arrays.asList(mode, simulationURL, simulationUsername);
            case HTTP:
                Proxy.HTTPRoutingActivity http = activity.getHttpActivity();
                String destinations = httpDestinationsToString(http.getDestinationsList());
                String strategy = strategyToString(http.getStrategy());
                return Arrays.asList(strategy, destinations);
            case ROUTING:
                // SIB routing is shown as a single label cell with no destination.
                if (type == Proxy.ProxyType.SIB) {
                    return Arrays.asList(NLSResources.getInstance().get("getProxyRulesHandler_routing"));
                }

                Proxy.RoutingActivity routing = activity.getRoutingActivity();
                String destination = addressListToString(routing.getDestinationsList());
                if (type == Proxy.ProxyType.TCP) {
                    return Arrays.asList(NLSResources.getInstance().get("getProxyRulesHandler_routing"), destination);
                }

                // For other proxy types, the first cell is the host:port taken from the rule
                // condition, falling back to a generic route label when the condition has no such
                // pair.
                String local = addressFromCondition(condition);
                if (local == null) {
                    local = NLSResources.getInstance().get("getProxyRulesHandler_route");
                }
                return Arrays.asList(local, destination);
            case RECORDING:
                Proxy.RecordingActivity rec = activity.getRecording();
                // SIB recordings show one cell; HTTP, TCP, CTG and Java agent recordings show a
                // label and a URL; any other type, such as JDBC, gets a third empty cell to fill
                // its three columns.
                if (type == Proxy.ProxyType.SIB) {
                    return Arrays.asList(NLSResources.getInstance().get("getProxyRulesHandler_recording"));
                }
                if (type == Proxy.ProxyType.HTTP || type == Proxy.ProxyType.TCP || type == Proxy.ProxyType.CTG
                        || type == Proxy.ProxyType.JAVA_AGENT) {
                    return Arrays.asList(NLSResources.getInstance().get("getProxyRulesHandler_recording"), rec.getUrl());
                }
                return Arrays.asList(NLSResources.getInstance().get("getProxyRulesHandler_recording"), rec.getUrl(), "");
            // Unknown activity types fall back to the activity's toString in a single cell and log
            // a warning.
            default:
                log.warning("Using default case (calling toString()) for converting proxy rule activity <" + activity
                        + "> for serialisation");
                return Arrays.asList(activity.toString());
        }
    }

    /**
     * Recognises only a top-level AND of a HOST condition and a PORT condition, in either order;
     * nested or other shapes give null. For HOST db1 AND PORT 50000 it returns db1:50000. The
     * starting value of -1 marks an unset port, so port 0 is still accepted.
     */
    private String addressFromCondition(final Proxy.Condition condition) {
        String destinationHost = null;
        int destinationPort = -1;
        if (condition.getType() == Proxy.Condition.Type.AND) {
            Proxy.Condition firstCondition = condition.getFirstCondition();
            Proxy.Condition secondCondition = condition.getSecondCondition();
            if (firstCondition.getType() == Proxy.Condition.Type.HOST) {
                if (secondCondition.getType() == Proxy.Condition.Type.PORT) {
                    destinationHost = firstCondition.getStringCondition();
                    destinationPort = secondCondition.getIntCondition();
                }
            } else if (secondCondition.getType() == Proxy.Condition.Type.HOST) {
                if (firstCondition.getType() == Proxy.Condition.Type.PORT) {
                    destinationHost = secondCondition.getStringCondition();
                    destinationPort = firstCondition.getIntCondition();
                }
            }
        }
        if ((destinationHost != null) && (destinationPort > -1)) {
            return String.format("%s:%d", destinationHost, destinationPort);
        }
        return null;
    }

    /**
     * Joins the addresses, each formatted by TCPEndpoint.uriString, with a comma and a space; an
     * empty list yields an empty string.
     */
    private String addressListToString(final List<Proxy.Address> addresses) {
        StringBuilder routesStringBuilder = new StringBuilder();
        boolean first = true;
        for (Proxy.Address address : addresses) {
            if (!first) {
                routesStringBuilder.append(", ");
            }

            String uriString = TCPEndpoint.uriString(address.getHost(), address.getPort());
            routesStringBuilder.append(uriString);
            first = false;
        }
        return routesStringBuilder.toString();
    }

    /**
     * LIVE maps to a fixed English word, while LEARN and SIMULATE use localised text. An unknown
     * mode falls back to its enum name and a null mode yields a null cell, both with a warning.
     */
    private String jdbcModeToString(final Proxy.JDBCActivity.Mode mode) {
        if (mode != null) {
            switch (mode) {
                case LIVE:
                    return "Live";
                case LEARN:
                    return NLSResources.getInstance().get("getProxyRulesHandler_learn");
                case SIMULATE:
                    return NLSResources.getInstance().get("getProxyRulesHandler_simulate");
                default:
                    log.warning("Using default case (getName()) for converting proxy JDBC rule mode <" + mode
                            + "> for serialisation");
                    return mode.toString();
            }
        } else {
            log.warning("Using null case for converting proxy JDBC rule mode <" + mode + "> for serialisation");
            return null;
        }
    }

    /**
     * Maps each HTTP strategy to localised text. Unknown values fall back to the enum name and
     * null yields a null cell, each logged as a warning.
     */
    private String strategyToString(final Proxy.HTTPRoutingActivity.Strategy strategy) {
        if (strategy != null) {
            switch (strategy) {
                case BALANCED:
                    return NLSResources.getInstance().get("getProxyRulesHandler_balanced");
                case ROUND_ROBIN:
                    return NLSResources.getInstance().get("getProxyRulesHandler_roundRobin");
                case STICKY:
                    return NLSResources.getInstance().get("getProxyRulesHandler_sticky");
                default:
                    log.warning(
                            "Using default case (getName()) for converting proxy HTTP rule strategy <" + strategy
                                    + "> for serialisation");
                    return strategy.toString();
            }
        } else {
            log.warning("Using null case for converting proxy HTTP rule strategy <" + strategy + "> for serialisation");
            return null;
        }
    }

    /**
     * Uses the same join as addressListToString, but over HTTP routes; an empty route list gives
     * an empty string.
     */
    private String httpDestinationsToString(final List<Proxy.HTTPRoutingActivity.HTTPRoute> destinations) {
        StringBuilder routesStringBuilder = new StringBuilder();
        boolean first = true;
        for (Proxy.HTTPRoutingActivity.HTTPRoute route : destinations) {
            if (!first) {
                routesStringBuilder.append(", ");
            }

            String uriString = TCPEndpoint.uriString(route.getHost(), route.getPort());
            routesStringBuilder.append(uriString);
            first = false;
        }
        return routesStringBuilder.toString();
    }
}

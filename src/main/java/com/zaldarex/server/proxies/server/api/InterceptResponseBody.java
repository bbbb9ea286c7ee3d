/*
 * Builds the JSON view of an intercept, a configured proxy, for the server API. The constructor
 * reads the proxy configuration to choose a log level and an observation level. It then adds
 * localized capability labels based on the proxy type and, for CTG proxies, on their registration
 * flags. Jackson serializes through the annotated getters, and the two enums translate between
 * internal values and lower-case wire names.
 */
package com.zaldarex.server.proxies.server.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Joiner;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.proxies.ConfiguredProxy;
import com.zaldarex.vie.comms.logger.Logger;
import com.zaldarex.vie.comms.proxy.Proxy;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.HashSet;
import java.util.Set;

@Schema(description = "Response body for intercepts")
public class InterceptResponseBody extends AgentResponseBody {

    /**
     * Pairs each wire name with the logger level it stands for, which getLevel returns.
     */
    public enum LogLevel {
        @JsonProperty("debug")
        DEBUG(Logger.LogEvent.Level.DEBUG),

        @JsonProperty("info")
        INFO(Logger.LogEvent.Level.INFO),

        @JsonProperty("warn")
        WARNING(Logger.LogEvent.Level.WARN),

        @JsonProperty("error")
        ERROR(Logger.LogEvent.Level.ERROR);

        private Logger.LogEvent.Level level;
        LogLevel(Logger.LogEvent.Level level) {
            this.level = level;
        }

        public Logger.LogEvent.Level getLevel() {
            return level;
        }
    }

    /**
     * Pairs each wire name with the integer used in the proxy configuration.
     */
    public enum ObservationLevel {
        @JsonProperty("none")
        NONE(0),

        @JsonProperty("stats")
        STATS(1),

        @JsonProperty("resources")
        RESOURCES(2);

        private int level;
        ObservationLevel(int level) {
            this.level = level;
        }
        public int getLevel() {
            return level;
        }

        /**
         * Maps 0, 1 and 2 back to their constants and returns null for any other number.
         */
        public static ObservationLevel valueOf(int value) {
            switch (value) {
                case 0: return NONE;
                case 1: return STATS;
                case 2: return RESOURCES;
            }
            return null;
        }

    }

    /**
     * Maps logger levels to API levels in both directions; a logger level not in the map makes get
     * return null, which leaves logLevel null.
     */
    private static final BiMap<Logger.LogEvent.Level, LogLevel> logLevels = ImmutableBiMap.<Logger.LogEvent.Level, LogLevel>of(
            Logger.LogEvent.Level.DEBUG  , LogLevel.DEBUG,
            Logger.LogEvent.Level.ERROR  , LogLevel.ERROR,
            Logger.LogEvent.Level.WARN   , LogLevel.WARNING,
            Logger.LogEvent.Level.INFO   , LogLevel.INFO
    );

    private LogLevel logLevel;
    private ObservationLevel obsLevel;
    /**
     * Holds localized labels rather than resource keys, and as a set it keeps a single copy of any
     * label added twice; the joined string follows the set's iteration order, not the order of
     * adding.
     */
    private Set<String> capabilities = new HashSet<>();

    @JsonProperty("logLevel")
    @Schema(allowableValues = "debug,info,warn,error", example = "debug")
    public LogLevel getLogLevel() {
        return logLevel;
    }

    @JsonProperty("observationLevel")
    @Schema(allowableValues = "none,stats,resources", example = "stats")
    public ObservationLevel getObservationLevel() {
        return obsLevel;
    }

    @JsonProperty("capabilities")
    public String capabilities() { return Joiner.on(", ").skipNulls().join(capabilities); }

    public InterceptResponseBody(ConfiguredProxy proxy) {
        super(proxy);
        logLevel = logLevels.get(proxy.getConfiguration().getLogLevel());
        obsLevel = ObservationLevel.valueOf(proxy.getConfiguration().getObservationLevel());

        // A CTG proxy with a registration reports recording and routing only when enabled, plus
        // exactly one of cicsTS or cicsTG. Without a registration it defaults to recording and
        // cicsTG.
        if (proxy.getType() == Proxy.ProxyType.CTG) {
            if (proxy.getDetails().hasCtgRegistration()) {
                Proxy.CTGRegistration ctg = proxy.getDetails().getCtgRegistration();
                if (ctg.getRecordingEnabled()) {
                    capabilities.add(NLSResources.getInstance().get("getProxiesHandler_recording"));
                }
                if (ctg.getRoutingEnabled()) {
                    capabilities.add(NLSResources.getInstance().get("getProxiesHandler_routing"));
                }
                // Any CICS type other than an explicit TS, including a missing one, counts as TG.
                if (ctg.hasCicsType() && ctg.getCicsType() == Proxy.CTGRegistration.CICSRegType.TS) {
                    capabilities.add(NLSResources.getInstance().get("getProxiesHandler_cicsTS"));
                } else {
                    capabilities.add(NLSResources.getInstance().get("getProxiesHandler_cicsTG"));
                }
            } else {
                capabilities.add(NLSResources.getInstance().get("getProxiesHandler_recording"));
                capabilities.add(NLSResources.getInstance().get("getProxiesHandler_cicsTG"));
            }
        } else if (proxy.getType() == Proxy.ProxyType.JDBC) {
            capabilities.add(NLSResources.getInstance().get("getProxiesHandler_recording"));
            capabilities.add(NLSResources.getInstance().get("getProxiesHandler_simulation"));
        } else {
            capabilities.add(NLSResources.getInstance().get("getProxiesHandler_recording"));
            capabilities.add(NLSResources.getInstance().get("getProxiesHandler_routing"));
        }
    }
}

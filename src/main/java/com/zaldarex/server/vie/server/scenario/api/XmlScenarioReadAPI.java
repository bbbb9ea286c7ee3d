/*
 * Serves an XML listing of the scenarios in one named domain. The domain name is resolved first,
 * and an unknown one ends the request with 412. Given a scenarioId, the single scenario is read
 * and kept only if it matches every other filter supplied; without one, the filters go to
 * ScenarioReadService.find. Each match becomes a REST Scenario entry with id, name, owner and a
 * relative href, and the page is returned with 200.
 */
package com.zaldarex.server.vie.server.scenario.api;

import com.google.common.base.Objects;
import com.zaldarex.server.container.server.domains.alt.Domain;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.rest.scenarios.Scenarios;
import com.zaldarex.server.vie.server.scenario.Scenario;
import com.zaldarex.server.vie.server.scenario.ScenarioReadService;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * The class-level mapping limits handlers to GET requests producing application/xml under
 * /scenarios.
 */
@RequestMapping(value = "/scenarios", method = RequestMethod.GET, produces = "application/xml")
public class XmlScenarioReadAPI {

    private final DomainReadService domainService;
    private final ScenarioReadService scenarioService;

    public XmlScenarioReadAPI(final DomainReadService domainService, final ScenarioReadService scenarioService) {
        this.domainService = domainService;
        this.scenarioService = scenarioService;
    }

    @RequestMapping(value = "/", method = RequestMethod.GET)
    @ResponseBody
    public ResponseEntity<?> findScenarios(@RequestParam("domain") final String domainName,
                                           @RequestParam(value = "env", required = false) final String environmentName,
                                           @RequestParam(value = "scenarioName", required = false) final String scenarioName,
                                           @RequestParam(value = "scenarioId", required = false) final String scenarioId,
                                           @RequestParam(value = "owner", required = false) final String owner) {

        // Domain is the only required parameter. An unknown name returns 412 with no body rather
        // than an empty list.
        final Domain domain = domainService.findDomainByName(domainName);
        if (domain == null) {
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
        }

        final Collection<Scenario> found;

        // On the direct lookup path, each optional filter is checked against the loaded scenario,
        // and any mismatch yields an empty result instead of an error. For example, scenarioId s1
        // with env prod, for a scenario in dev, returns an empty page. The name comparison ignores
        // case; the owner comparison does not.
        if (scenarioId != null) {
            final Scenario scenario = scenarioService.readScenario(scenarioId);

            if (scenario == null) {
                found = Collections.emptyList();
            } else if (!domain.id.equals(scenario.domainId)) {
                found = Collections.emptyList();
            } else if (environmentName != null && !environmentName.equals(scenario.environmentName)) {
                found = Collections.emptyList();
            } else if (scenarioName != null && !scenarioName.equalsIgnoreCase(scenario.name)) {
                found = Collections.emptyList();
            } else if (owner != null && !Objects.equal(owner, Scenario.findOwner.apply(scenario))) {
                found = Collections.emptyList();
            } else {
                found = Arrays.asList(scenario);
            }
        } else {
            // Optional parameters that are null are passed into the filter as they are;
            // ScenarioReadService decides how null is treated.
            final ScenarioReadService.ScenarioFilter.Builder filter = ScenarioReadService.ScenarioFilter.builder();
            filter.domainId(domain.id);
            filter.environmentName(environmentName);
            filter.scenarioName(scenarioName);
            filter.owner(owner);

            found = scenarioService.find(filter.build());
        }

        final Scenarios page = new Scenarios();

        for (final Scenario scenario : found) {
            final UriComponentsBuilder uri = UriComponentsBuilder.newInstance();
            // For domain id 7, environment dev and id s1 the href is /7/dev/s1/. encode
            // percent-escapes characters such as spaces within each segment.
            uri.pathSegment(String.valueOf(scenario.domainId), scenario.environmentName, scenario.id).path("/");
            final String href = uri.build().encode().toUriString();

            page.addScenario(
                    new com.zaldarex.server.vie.server.rest.scenarios.Scenario(scenario.id, scenario.name, Scenario.findOwner.apply(scenario), href));
        }

        return ResponseEntity.ok(page);
    }
}

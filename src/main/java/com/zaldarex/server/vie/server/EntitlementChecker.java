/*
 * Decides, just before a stub starts, whether it may start, by asking a metrics server how many
 * API calls are left in the quota. The veto hook lets every other state change through, and skips
 * the check when no server URL was parsed. A JSON reply with a count of zero or less, or with an
 * upstream fault and no count, vetoes the start. Network errors, non-200 replies, bad JSON and
 * non-numeric counts all log a warning and let the stub start.
 */
package com.zaldarex.server.vie.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zaldarex.server.vie.server.stub.StubState;
import com.zaldarex.server.vie.server.stub.cmd.UpdateStubCommand;
import com.zaldarex.server.vie.server.stub.store.StubVetoListener;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class EntitlementChecker extends StubVetoListener.Adapter
{
    private static final Logger logger = LoggerFactory.getLogger(EntitlementChecker.class);

    private final RestTemplate restTemplate = new RestTemplate();
    /**
     * Stays null when the base URL is null or malformed, which turns every later check into a
     * logged skip.
     */
    private URI uri;

    public EntitlementChecker(String serverBaseUrl)
    {
        try
        {
            if (serverBaseUrl != null)
            {
                uri = new URI(serverBaseUrl).resolve("/metric/quota/API_Calls");
            }
        }
        catch (URISyntaxException e)
        {
            logger.error("Failed to read server base url", e);
        }
    }

    @Override
    public Set<VetoReason> vetoStubUpdate(UpdateStubCommand cmd, Set<VetoReason> overrides)
    {
        if (cmd.state != StubState.STARTING)
        {
            return NONE;
        }
        if (uri == null)
        {
            logger.warn("Skipped entitlement check because the metrics server url is null");
            return NONE;
        }

        ResponseEntity<String> response;
        try
        {
            // The default RestTemplate error handler throws for 4xx and 5xx replies, so those end
            // up in the catch below.
            response = restTemplate.getForEntity(uri, String.class);
        }
        catch (RestClientException e)
        {
            logger.warn("Skipped entitlement check", e);
            return NONE;
        }

        // Only exactly 200 counts; a 204 or a redirect status is skipped too.
        if (response.getStatusCode() != HttpStatus.OK)
        {
            logger.warn("Skipped entitlement check becasue the metrics server returned status code " + response.getStatusCodeValue());
            return NONE;
        }

        try
        {
            JsonNode responseObject = new ObjectMapper().readTree(new StringReader(response.getBody()));
            JsonNode availableField = responseObject.at("/local/available");
            if (!availableField.isMissingNode())
            {
                String available = availableField.asText();
                // The match is case-sensitive, so "Unlimited" goes on to parsing, fails, and the
                // start is allowed.
                if (available.equals("unlimited"))
                {
                    return NONE;
                }
                else
                {
                    try
                    {
                        // "0" or "-3" vetoes; "5" falls through to the final return and allows the
                        // start.
                        if (Long.parseLong(available) < 1)
                        {
                            logger.info("Vetoing stub start as no remaining entitlement");
                            return Collections.singleton(VetoReason.ENITITLEMENT_LIMIT_REACHED);
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        logger.warn("Skipped entitlement check as the response contained an invalid entitlement", e);
                    }
                }
            }
            else
            {
                // Faults are looked at only when there is no available count.
                JsonNode fault = responseObject.at("/upstream/fault");
                if (!fault.isMissingNode())
                {
                    logger.info("Vetoing stub start as a fault occurred connecting to the license server: " + fault.asText());
                    return Collections.singleton(VetoReason.LICENSE_SERVER_FAULT);
                }
            }
        }
        catch (IOException e)
        {
            logger.warn("Skipped entitlement check", e);
        }
        return NONE;
    }
}

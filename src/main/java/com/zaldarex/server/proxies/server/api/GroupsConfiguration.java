/*
 * Registers an OpenAPI bean with the eight tag groups used to list the server API operations, each
 * with a short description, plus the document's title, description and version. Controllers choose
 * a group by naming one of these tags, as InterceptRuleReadAPI does with "network", so a tag name
 * must match exactly for its description to apply.
 */
package com.zaldarex.server.proxies.server.api;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.tags.Tag;

import java.util.Arrays;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GroupsConfiguration {

    @Bean
    public OpenAPI serverOpenAPI() {
        return new OpenAPI().tags(Arrays.asList(
                new Tag().name("stubs").description("Managed Stubs."),
                new Tag().name("application").description("Application details and settings."),
                new Tag().name("landscape").description("Domains and Environments."),
                new Tag().name("scenarios").description("Scenario management."),
                new Tag().name("user").description("User settings."),
                new Tag().name("schedule").description("Scheduled test assets."),
                new Tag().name("infrastructure").description("Agents and Intercepts."),
                new Tag().name("network").description("Recording and Routing rules.")
         )).info(new Info().title("Server APIs").description("A collection of APIs that provide access to resources that are present on the server.").version("10.2"));
    }

}

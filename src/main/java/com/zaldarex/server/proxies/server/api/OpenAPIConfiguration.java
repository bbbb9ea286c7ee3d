/*
 * Registers an OpenApiCustomizer that reworks the generated OpenAPI document. It drops tags that
 * have no description and sorts the rest by name. It also reorders paths and component schemas by
 * key.
 */
package com.zaldarex.server.proxies.server.api;

import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.tags.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springdoc.core.customizers.OpenApiCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan(basePackages = {"org.springdoc"})
public class OpenAPIConfiguration
{
	@Bean

	public OpenApiCustomizer sortSchemasAlphabetically()
	{
		return openApi ->
		{
			List<Tag> tags = openApi.getTags();
			List<Tag> tagsWithDescriptions = new ArrayList<>();
			for (Tag t:tags)
			{
				if (t.getDescription()!=null)
				{
					tagsWithDescriptions.add(t);
				}
			}

			tagsWithDescriptions.sort((o1, o2) -> o1.getName().compareTo(o2.getName()));
			openApi.setTags(tagsWithDescriptions);

			// The entries are copied into a list before clearing, because the entry set is a view
			// that clear() would empty. Re-adding them in sorted order works because Paths keeps
			// insertion order.
			List<Map.Entry<String, PathItem>> entries =
					new ArrayList<Map.Entry<String, PathItem>>( openApi.getPaths().entrySet() );
			Collections.sort(
					entries,
					(a, b) -> a.getKey().compareTo(b.getKey())
			);
			openApi.getPaths().clear();
			for (Map.Entry<String, PathItem> entry:entries)
			{
				openApi.getPaths().addPathItem(entry.getKey(),entry.getValue());
			}

			// A TreeMap keeps the schemas ordered by name.
			openApi.getComponents().setSchemas(new TreeMap<>(openApi.getComponents().getSchemas()));
		};
	}

}

/*
 * Converts string maps into lists of Tag objects: apply copies one entry's key and value into a
 * new Tag, and convert applies it to every entry of a map.
 */
package com.zaldarex.server.container.server.rest;

import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;

import java.util.ArrayList;
import java.util.Map;

public class MapEntryToTagFunction implements Function<Map.Entry<String,String>, Tag> {

	@Override
	public Tag apply(Map.Entry<String, String> input) {
		Tag tag = new Tag();
		tag.name = input.getKey();
		tag.value = input.getValue();
		return tag;
	}

	/**
	 * A null map yields null, not an empty list; otherwise the result list is presized to the
	 * map's entry count.
	 */
	public static ArrayList<Tag> convert(Map<String, String> tagsMap) {
		ArrayList<Tag> tagsList;
		if (tagsMap == null) {
			tagsList = null;
		}
		else {
			tagsList = CollectionUtils.transform(tagsMap.entrySet(), 
				new MapEntryToTagFunction(),
				new ArrayList<Tag>(tagsMap.size()));
		}
		return tagsList;
	}

}

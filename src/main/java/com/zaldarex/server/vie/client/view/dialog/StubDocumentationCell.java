/*
 * Renders a stub definition's documentation as HTML inside a cell. It writes the description
 * lines, then titled sections for what the stub satisfies, its publish, update and create dates
 * with authors, and its external ID, and finally a small grey internal ID line. The helpers skip
 * any section whose value is null or empty. Every value goes through SafeHtml templates, which
 * escape their string arguments.
 */
package com.zaldarex.server.vie.client.view.dialog;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.vie.client.datamodel.StubDefinition;

public class StubDocumentationCell extends AbstractCell<StubDefinition> {

	public interface StubDefinitionDocumentationTemplates extends
	SafeHtmlTemplates {
		@Template("<h4 style='margin-bottom: 0; margin-top: 1.5ex;'>{0}</h4>")
		SafeHtml title(String title);

		@Template("<p style='margin: 0 0 0 1ex;'>{0}</p>")
		SafeHtml value(String value);

		@Template("<p style='font-size: smaller;color: #A8A8A8;'>{0}: {1}</p>")
		SafeHtml minorValue(String title, String value);
	}




	private final StubDefinitionDocumentationTemplates templates = GWT.create(StubDefinitionDocumentationTemplates.class);

	public StubDocumentationCell() {
		super();
	}


	@Override
	public void render(Cell.Context context,
			StubDefinition value, SafeHtmlBuilder sb) {
		
		// appendEscapedLines escapes the text and keeps its line breaks; a null description adds
		// nothing.
		String description = value.getDescription();
		if (description != null) {
			sb.appendEscapedLines(description);
		}
		
		// If the joined list is an empty string, the Satisfies section is left out.
		String stubbed = CollectionUtils.join(value.getStubbed(), ", ");
		append(sb, "Satisfies", stubbed);
		append(sb, "Published", value.getPublished(), value.getPublishedBy());
		append(sb, "Updated", value.getUpdated(), value.getUpdatedBy());
		append(sb, "Created",value.getCreated(), value.getCreatedBy());
		append(sb, "External ID", value.getExternalId());
		String uuid = value.getUuid();
		appendMinor(sb, "Internal ID", uuid);

	}

	private void append(SafeHtmlBuilder sb, String title, String uuid) {
		if (uuid == null || "".equals(uuid)) {
			return;
		}
		sb.append(templates.title(title));
		sb.append(templates.value(uuid));
	}
	
	/**
	 * Needs a non-empty date and a non-null author. Date "d" with author "" shows only the title
	 * and date; author null shows nothing at all.
	 */
	private void append(SafeHtmlBuilder sb, String title, String date, String by) {
		if (date == null || "".equals(date) || by == null) {
			return;
		}
		sb.append(templates.title(title));
		sb.append(templates.value(date));
		if ("".equals(by) == false) {
			sb.append(templates.value("By " + by));
		}
	}

	/**
	 * Shown as one small grey "title: value" line instead of a heading.
	 */
	private void appendMinor(SafeHtmlBuilder sb, String title, String uuid) {
		if (uuid == null || "".equals(uuid)) {
			return;
		}
		sb.append(templates.minorValue(title, uuid));
	}

}

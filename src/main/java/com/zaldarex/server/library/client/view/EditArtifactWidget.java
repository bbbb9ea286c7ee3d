/*
 * Shows an artifact's name, short and full description and labels in UiBinder-bound fields, which
 * are editable or read-only as chosen at construction. populateWidgetData copies an artifact into
 * the fields; nothing here reads them back.
 */
package com.zaldarex.server.library.client.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.library.shared.Artifact;
import com.zaldarex.server.library.shared.ArtifactCommonFields;

/**
 * The editable metadata of an artifact: name, descriptions and labels.
 */
public class EditArtifactWidget extends Composite {

	interface Binder extends UiBinder<Widget, EditArtifactWidget> {
	}

	private static final Binder binder = GWT.create(Binder.class);

	@UiField
	TextBox name;
	@UiField
	TextBox shortDescription;
	@UiField
	TextArea description;
	@UiField
	TextBox labels;

	public EditArtifactWidget(final boolean readOnly) {
		// initWidget must run first, because createAndBindUi fills the @UiField fields, which are
		// null before it.
		initWidget(binder.createAndBindUi(this));
		// Length caps on the two single-line boxes come from the shared field widths; description
		// and labels get none here.
		name.setMaxLength(ArtifactCommonFields.NAME_WIDTH);
		shortDescription.setMaxLength(ArtifactCommonFields.SHORT_DESCRIPTION_WIDTH);
		name.setReadOnly(readOnly);
		shortDescription.setReadOnly(readOnly);
		description.setReadOnly(readOnly);
		labels.setReadOnly(readOnly);
	}

	public void populateWidgetData(final Artifact artifact) {
		name.setValue(artifact.getName());
		shortDescription.setValue(artifact.getShortDescription());
		description.setValue(artifact.getDescription());
		labels.setValue(artifact.getLabels());
	}
}

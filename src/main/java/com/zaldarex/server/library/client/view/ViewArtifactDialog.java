/*
 * Shows an artifact's metadata in a dialog: the constructor sets the localized title, builds the
 * dialog body from its UiBinder template, adds a close button, and then fills the embedded
 * artifact widget from the given artifact.
 */
package com.zaldarex.server.library.client.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.view.dialog.AbstractDialog;
import com.zaldarex.server.library.client.nls.GHMessages;
import com.zaldarex.server.library.shared.Artifact;

public class ViewArtifactDialog extends AbstractDialog {

	private static GHMessages ghMessages = GWT
			.create(GHMessages.class);

	interface Binder extends UiBinder<Widget, ViewArtifactDialog> {
	}

	private static final Binder binder = GWT.create(Binder.class);

	/**
	 * Marked as provided so UiBinder binds this existing instance instead of creating its own;
	 * because it is set at field initialization, it exists before the constructor calls
	 * createAndBindUi.
	 */
	@UiField(provided = true)
	EditArtifactWidget editArtifactWidget = new EditArtifactWidget(true);

	public ViewArtifactDialog(final ILibraryPageView.Presenter presenter, final Artifact artifact) {
		super(ghMessages.viewArtifactDialog_viewArtifactMetadata(), true);

		setWidget(binder.createAndBindUi(this));

		this.showCloseButton();

		editArtifactWidget.populateWidgetData(artifact);
	}
}

/*
 * Renders the artifact list as a cell table with five text columns (name, type, short description,
 * labels, creator) and a button column. Rows come only from setArtifacts, which replaces the
 * table's data; pressing a row's button passes that row's artifact to the presenter.
 */
package com.zaldarex.server.library.client.view;

import com.google.gwt.cell.client.ButtonCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.library.client.nls.GHMessages;
import com.zaldarex.server.library.shared.Artifact;

import java.util.List;

public class LibraryPageView extends Composite implements ILibraryPageView {

	interface Binder extends UiBinder<Widget, LibraryPageView> {
	}

	private static final Binder binder = GWT.create(Binder.class);
	/**
	 * Column headers and the button label come from the localized messages, created once and
	 * shared by every view.
	 */
	private static final GHMessages ghMessages = GWT.create(GHMessages.class);

	@UiField
	CellTable<Artifact> artifactsTable;

	private Presenter presenter;

	public LibraryPageView() {
		initWidget(binder.createAndBindUi(this));
		artifactsTable.addColumn(new TextColumn<Artifact>() {
			@Override
			public String getValue(final Artifact artifact) {
				return artifact.getName();
			}
		}, ghMessages.libraryPage_name());
		artifactsTable.addColumn(new TextColumn<Artifact>() {
			@Override
			public String getValue(final Artifact artifact) {
				// A missing type shows as an empty cell rather than failing on getKey.
				return artifact.getType() == null ? "" : artifact.getType().getKey();
			}
		}, ghMessages.libraryPage_type());
		artifactsTable.addColumn(new TextColumn<Artifact>() {
			@Override
			public String getValue(final Artifact artifact) {
				return artifact.getShortDescription();
			}
		}, ghMessages.libraryPage_shortDescription());
		artifactsTable.addColumn(new TextColumn<Artifact>() {
			@Override
			public String getValue(final Artifact artifact) {
				return artifact.getLabels();
			}
		}, ghMessages.libraryPage_labels());
		artifactsTable.addColumn(new TextColumn<Artifact>() {
			@Override
			public String getValue(final Artifact artifact) {
				return artifact.getCreatedUser();
			}
		}, ghMessages.libraryPage_createdUser());
		// Every row's button shows the same localized label; the value is not taken from the
		// artifact.
		final Column<Artifact, String> viewColumn = new Column<Artifact, String>(new ButtonCell()) {
			@Override
			public String getValue(final Artifact artifact) {
				return ghMessages.libraryPage_view();
			}
		};
		// The updater runs when a row's button is pressed and reads the presenter at that moment,
		// so setPresenter must have been called before the user can click.
		viewColumn.setFieldUpdater(new FieldUpdater<Artifact, String>() {
			@Override
			public void update(final int index, final Artifact artifact, final String value) {
				presenter.onViewArtifact(artifact);
			}
		});
		artifactsTable.addColumn(viewColumn);
	}

	@Override
	public void setPresenter(final Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void setArtifacts(final List<Artifact> artifacts) {
		// setRowData replaces all rows and sets the row count to the list's length.
		artifactsTable.setRowData(artifacts);
	}
}

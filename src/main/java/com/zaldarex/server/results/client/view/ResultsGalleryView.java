/*
 * Builds the results gallery screen from a UiBinder template, with a filter form (date range,
 * search type, name text), a results database dropdown, a cell tree of app model items and a slot
 * for a separately supplied executions widget. Clicking the filter button calls
 * refreshAppModelItems on the presenter given through setPresenter, and the getters expose the
 * current filter values. The tree starts on an empty model and is replaced as a whole widget
 * whenever a new tree model is set. The selection model comes from the constructor and is handed
 * back unchanged.
 */
package com.zaldarex.server.results.client.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.cellview.client.CellTree;
import com.google.gwt.user.cellview.client.TreeNode;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.datepicker.client.DateBox;
import com.google.gwt.view.client.SingleSelectionModel;
import com.zaldarex.server.container.client.widget.DropDownListBox;
import com.zaldarex.server.container.client.widget.resultsdb.ResultsDatabaseDescriptor;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.results.client.datamodel.tree.AppModelItemTreeModel;
import com.zaldarex.server.results.shared.datamodel.ResultsSearchType;

import java.util.Date;
import java.util.List;

public class ResultsGalleryView extends Composite implements IResultsGalleryView {
	
	interface ResultsGalleryViewUiBinder extends UiBinder<Widget, ResultsGalleryView> {
	}
	
	private static ResultsGalleryViewUiBinder uiBinder = GWT.create(ResultsGalleryViewUiBinder.class);
	
    @UiField DateBox from;
    @UiField DateBox to;
    @UiField ListBox type;
    @UiField TextBox name;
    @UiField Button filterButton;
    
    @UiField ScrollPanel cellTreeContainer;
    /**
     * Because it is provided, UiBinder uses whatever instance this field holds when binding
     * instead of creating its own, so it must be assigned before createAndBindUi runs.
     */
    @UiField(provided=true) CellTree cellTree;
    @UiField SimplePanel executionsHolder;
    @UiField DropDownListBox<ResultsDatabaseDescriptor> database;
    
    private Presenter presenter;
    private final SingleSelectionModel<AppModelItem> selectionModel;
    private final EmptyTreeViewModel emptyTreeModel = new EmptyTreeViewModel();
	
	public ResultsGalleryView(Widget executionsView, SingleSelectionModel<AppModelItem> selectionModel) {
		this.selectionModel = selectionModel;
		// This must come before createAndBindUi because the tree field is provided to UiBinder;
		// the empty model keeps the tree renderable until a real model arrives.
		this.cellTree = new CellTree(emptyTreeModel, null);

		initWidget(uiBinder.createAndBindUi(this));
		
		executionsHolder.setWidget(executionsView);
		// Each descriptor in the dropdown is shown by its long display name.
		database.setRenderer(new Function<ResultsDatabaseDescriptor, String>() {
			@Override
			public String apply(ResultsDatabaseDescriptor input) {
				return input.getLongDisplayName();
			}
		});
		// Item values are the enum constant names, which is what getType's valueOf and setType's
		// name comparison rely on; the first constant starts selected, so getType always has a
		// selected index to read.
		for (ResultsSearchType searchType : ResultsSearchType.values()) {
			type.addItem(searchType.name());
		}
		type.setSelectedIndex(0);
	}
	
	@Override
	public void setAppModelItemTreeModel(AppModelItemTreeModel treeModel) {
		// ScrollPanel holds a single child, so the old tree is detached before the new one is
		// added; the rebuilt tree uses the new model with a null root value.
		cellTree.removeFromParent();
		cellTree = new CellTree(treeModel, null);
		cellTreeContainer.add(cellTree);
	}

	@Override
	public TreeNode getRootTreeNode() {
		// This is the root of whichever tree is current, so a node obtained before
		// setAppModelItemTreeModel belongs to the discarded tree.
		return cellTree.getRootTreeNode();
	}
	
	@Override
	public SingleSelectionModel<AppModelItem> getSelectionModel() {
		return selectionModel;
	}
	
	@Override
	public void setPresenter(Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void setStartTime(long startTime) {
		from.setValue(new Date(startTime));
	}
	
	@Override
	public void setEndTime(long endTime) {
		to.setValue(new Date(endTime));
	}
	
	@UiHandler("filterButton")
	void onFilterButtonClick(ClickEvent event) {
		// A presenter must be set before the button can be clicked.
		presenter.refreshAppModelItems();
	}

	@Override
	public long getStartTime() {
		// The selected date as milliseconds since the epoch; this expects the box to hold a date.
		return from.getValue().getTime();
	}

	@Override
	public long getEndTime() {
		return to.getValue().getTime();
	}

	@Override
	public void setType(ResultsSearchType itemType) {
		// Item values are distinct enum names, so at most one index matches; if none does, the
		// current selection stays as it is.
		for (int i = 0; i < type.getItemCount(); i++) {
			if (type.getValue(i).equals(itemType.name())) {
				type.setSelectedIndex(i);
			}
		}
	}

	@Override
	public ResultsSearchType getType() {
		return ResultsSearchType.valueOf(type.getValue(type.getSelectedIndex()));
	}

	@Override
	public void setSearchString(String searchString) {
		name.setValue(searchString);
	}

	@Override
	public String getSearchString() {
		return name.getValue();
	}

	@Override
	public void setDatabases(List<ResultsDatabaseDescriptor> descriptors) {
		database.setItems(descriptors);
	}

	@Override
	public ResultsDatabaseDescriptor getDatabase() {
		return database.getSelectedItem();
	}
	
	@Override
	public void setDatabase(ResultsDatabaseDescriptor descriptor) {
		database.setSelectedItem(descriptor);
	}
}

/*
 * Sends one search for app model items and turns the reply into a parent-to-children map that
 * fills an AppModelItemTreeModel. The tree model is returned at once and filled later, when the
 * dispatcher calls back. On an empty result or a failure, it gets a single message node instead.
 * Each wire item is wrapped in an Item whose accept picks the visitor overload from the wire type,
 * and these wrappers let createExecutionsDataProvider reach the executions that came with a
 * selected item.
 */
package com.zaldarex.server.results.client.datamodel;

import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.IDispatcher;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;
import com.zaldarex.server.results.client.datamodel.tree.AppModelItemTreeModel;
import com.zaldarex.server.results.client.datamodel.tree.TreeExpander;
import com.zaldarex.server.results.client.nls.GHMessages;
import com.zaldarex.server.results.client.presenter.ExecutionsFactory;
import com.zaldarex.server.results.client.view.IResultsGalleryView.AppModelItem;
import com.zaldarex.server.results.client.view.IResultsGalleryView.AppModelItemVisitor;
import com.zaldarex.server.results.client.view.IResultsGalleryView.Component;
import com.zaldarex.server.results.client.view.IResultsGalleryView.Folder;
import com.zaldarex.server.results.client.view.IResultsGalleryView.Operation;
import com.zaldarex.server.results.client.view.IResultsGalleryView.Project;
import com.zaldarex.server.results.client.view.IResultsGalleryView.Stub;
import com.zaldarex.server.results.client.view.IResultsGalleryView.Suite;
import com.zaldarex.server.results.client.view.IResultsGalleryView.Test;
import com.zaldarex.server.results.client.view.IResultsGalleryView.TestCycle;
import com.zaldarex.server.results.client.view.IResultsGalleryView.UnknownAppModelItem;
import com.zaldarex.server.results.shared.action.GetAppModelItemsAction;
import com.zaldarex.server.results.shared.action.GetAppModelItemsResult;
import com.zaldarex.server.results.shared.datamodel.ResultsSearchType;
import com.zaldarex.server.results.shared.datamodel.WireAppModelItem;
import com.zaldarex.server.results.shared.datamodel.WireExecution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gwt.view.client.SelectionModel;

/**
 * Searches a results database for app model items and turns them into the gallery's tree: each
 * item's children are listed under that item, the top level under the null key.
 */
public class ResultsGalleryDataProvider {

	private final IDispatcher dispatcher;
	private final SelectionModel<AppModelItem> selectionModel;
	private final ExecutionsFactory executionsFactory;
	private final GHMessages messages;

	public ResultsGalleryDataProvider(IDispatcher dispatcher, SelectionModel<AppModelItem> selectionModel,
			ExecutionsFactory executionsFactory, GHMessages messages) {
		this.dispatcher = dispatcher;
		this.selectionModel = selectionModel;
		this.executionsFactory = executionsFactory;
		this.messages = messages;
	}

	public AppModelItemTreeModel getAppModelItemTreeModel(WireResultsDatabaseDescriptor database, long start, long end,
			ResultsSearchType type, String search, TreeExpander<AppModelItem> treeExpander) {
		// Created before the request so the caller can show it straight away; its children arrive
		// later through setTreeNodeChildren.
		final AppModelItemTreeModel treeModel = new AppModelItemTreeModel(selectionModel, treeExpander);
		dispatcher.execute(new GetAppModelItemsAction(database, start, end, type, search),
				new DefaultAsyncCallback<GetAppModelItemsResult>() {
					@Override
					public void onSuccess(GetAppModelItemsResult result) {
						Map<AppModelItem, List<AppModelItem>> children = new HashMap<AppModelItem, List<AppModelItem>>();
						// convert fills children for every nested item as a side effect and
						// returns only the top-level list.
						List<AppModelItem> topLevel = convert(result.getItems(), null, children);
						// An empty search still gets one node carrying the no-results message, so
						// the tree shows why it is empty.
						if (topLevel.isEmpty()) {
							topLevel.add(new LoadingAppModelItem(messages.resultsGalleryDataProviderImpl_noResultsMatched()));
						}
						// The null key holds the top level. It is put only after the placeholder
						// may have been added.
						children.put(null, topLevel);
						treeModel.setTreeNodeChildren(children);
					}

					@Override
					public void onFailure(Throwable caught) {
						// On failure, the top level holds only one failure-message node;
						// super.onFailure then does the default failure handling.
						treeModel.setTreeNodeChildren(Collections.<AppModelItem, List<AppModelItem>>singletonMap(null,
								Collections.<AppModelItem>singletonList(new LoadingAppModelItem(
										messages.resultsGalleryDataProviderImpl_failedLoadResults()))));
						super.onFailure(caught);
					}
				});
		return treeModel;
	}

	public ExecutionsDataProvider createExecutionsDataProvider(long start, long end, AppModelItem appModelItem) {
		// Only Item wrappers carry executions. Any other node, such as a message node, makes the
		// factory receive null.
		List<WireExecution> executions = appModelItem instanceof Item ? ((Item) appModelItem).wireItem.getExecutions() : null;
		return new ExecutionsDataProvider(executionsFactory.createModel(executions));
	}

	/**
	 * Works depth-first: each item's children are converted and stored under that item before the
	 * next sibling. A leaf gets an empty list in the map, and a null wire list also yields an
	 * empty list.
	 */
	private List<AppModelItem> convert(List<WireAppModelItem> wireItems, Item parent, Map<AppModelItem, List<AppModelItem>> children) {
		List<AppModelItem> items = new ArrayList<AppModelItem>();
		if (wireItems != null) {
			for (WireAppModelItem wireItem : wireItems) {
				Item item = new Item(wireItem, parent);
				// Item keeps Object's equals and hashCode, so each wrapper is its own map key even
				// when two wire items share an id.
				children.put(item, convert(wireItem.getChildren(), item, children));
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * One app model item of the search result; its type decides which kind of node it is.
	 */
	private static class Item implements Folder, Component, Project, Operation, UnknownAppModelItem, Test, Stub, Suite, TestCycle {

		private final WireAppModelItem wireItem;
		/**
		 * Null for a top-level item.
		 */
		private final Item parent;

		Item(WireAppModelItem wireItem, Item parent) {
			this.wireItem = wireItem;
			this.parent = parent;
		}

		@Override
		public String getName() {
			return wireItem.getName();
		}

		@Override
		public String getId() {
			return wireItem.getId();
		}

		@Override
		public AppModelItem getParent() {
			return parent;
		}

		@Override
		public boolean hasChildren() {
			// Taken from the wire item, not from the converted children list.
			return wireItem.hasChildren();
		}

		@Override
		public <RETURN_TYPE> RETURN_TYPE accept(AppModelItemVisitor<RETURN_TYPE> visitor) {
			// Checked first because switching on a null enum throws NullPointerException.
			if (wireItem.getType() == null) {
				return visitor.visit((UnknownAppModelItem) this);
			}
			// Item implements every node interface, so each cast chooses which visit overload
			// runs. FOLDER and LOGICAL_FOLDER both go to the folder overload, and any other value
			// goes to the unknown one.
			switch (wireItem.getType()) {
			case PROJECT:
				return visitor.visit((Project) this);
			case FOLDER:
			case LOGICAL_FOLDER:
				return visitor.visit((Folder) this);
			case COMPONENT:
				return visitor.visit((Component) this);
			case OPERATION:
				return visitor.visit((Operation) this);
			case SUITE:
				return visitor.visit((Suite) this);
			case TEST:
				return visitor.visit((Test) this);
			case STUB:
				return visitor.visit((Stub) this);
			case TEST_CYCLE:
				return visitor.visit((TestCycle) this);
			default:
				return visitor.visit((UnknownAppModelItem) this);
			}
		}
	}
}

/*
 * Backs a GWT cell tree of results-gallery items, starting with a single loading placeholder at
 * the root until setTreeNodeChildren supplies a map from each parent to its children, with the
 * null key holding the top level. getNodeInfo gives every container node a child level whose list
 * comes from that map, while isLeaf and the null node info mark suites, tests, stubs, test cycles
 * and no-data items as leaves. An optional expandedPath of names drives automatic restoring:
 * setTreeNodeChildren expands the matching top-level item, and each container level, once
 * displayed, either selects or expands the next named step through the TreeExpander.
 * setExpandedPath must therefore be called before setTreeNodeChildren for the top-level step to
 * run.
 */
package com.zaldarex.server.results.client.datamodel.tree;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.view.client.AbstractDataProvider;
import com.google.gwt.view.client.HasData;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.SelectionModel;
import com.google.gwt.view.client.TreeViewModel;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.widget.cells.LabelledIconCell;
import com.zaldarex.server.container.client.widget.celltable.AdapterCell;
import com.zaldarex.server.container.shared.tuple.Pair;
import com.zaldarex.server.results.client.datamodel.LoadingAppModelItem;
import com.zaldarex.server.results.client.view.IResultsGalleryView.AppModelItem;
import com.zaldarex.server.results.client.view.IResultsGalleryView.AppModelItemVisitor;
import com.zaldarex.server.results.client.view.IResultsGalleryView.Component;
import com.zaldarex.server.results.client.view.IResultsGalleryView.Container;
import com.zaldarex.server.results.client.view.IResultsGalleryView.ExecutableEntity;
import com.zaldarex.server.results.client.view.IResultsGalleryView.ExecutableEntityVisitor;
import com.zaldarex.server.results.client.view.IResultsGalleryView.Folder;
import com.zaldarex.server.results.client.view.IResultsGalleryView.NoData;
import com.zaldarex.server.results.client.view.IResultsGalleryView.Operation;
import com.zaldarex.server.results.client.view.IResultsGalleryView.Project;
import com.zaldarex.server.results.client.view.IResultsGalleryView.Stub;
import com.zaldarex.server.results.client.view.IResultsGalleryView.Suite;
import com.zaldarex.server.results.client.view.IResultsGalleryView.Test;
import com.zaldarex.server.results.client.view.IResultsGalleryView.TestCycle;
import com.zaldarex.server.results.client.view.IResultsGalleryView.UnknownAppModelItem;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AppModelItemTreeModel implements TreeViewModel {

	private final ListDataProvider<AppModelItem> firstLevelDataProvider;
	/**
	 * Keyed by parent item, with null as the key for the top level; it starts as an empty map, so
	 * child lookups made before data arrives find no list.
	 */
	private Map<AppModelItem, List<AppModelItem>> treeNodeChildren;
	private final SelectionModel<AppModelItem> selectionModel;

	/**
	 * Item names from the root downward; null turns off automatic expansion and selection.
	 */
	private List<String> expandedPath;

	private final TreeExpander<AppModelItem> treeExpander;
	private List<AppModelItem> topLevelItems;

	public AppModelItemTreeModel(SelectionModel<AppModelItem> selectionModel, TreeExpander<AppModelItem> treeExpander) {
		super();
		this.selectionModel = selectionModel;
		this.treeExpander = treeExpander;
		treeNodeChildren = Collections.emptyMap();
		// Shows the loading placeholder until setTreeNodeChildren replaces this list with the real
		// top-level items.
		firstLevelDataProvider = new ListDataProvider<AppModelItem>(Collections.<AppModelItem> singletonList(LoadingAppModelItem.INSTANCE));
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T> NodeInfo<?> getNodeInfo(T value) {
		// The tree asks for the root level with a null value.
		if (value == null) {
			return new DefaultNodeInfo<AppModelItem>(firstLevelDataProvider, new AppModelItemCell(), selectionModel, null);
		}
		AppModelItem node = (AppModelItem) value;
		// Container kinds get a child level, and the remaining kinds return null so they have no
		// children, matching what isLeaf reports for them.
		NodeInfo<?> nodeInfo = node.accept(new AppModelItemVisitor<NodeInfo<?>>() {
			@Override
			public NodeInfo<?> visit(Folder folder) {
				AbstractDataProvider<AppModelItem> dataProvider = createAppModelItemsTreeLevelDataProvider(folder);
				return new DefaultNodeInfo<AppModelItem>(dataProvider, new AppModelItemCell(), selectionModel, null);
			}

			@Override
			public NodeInfo<?> visit(UnknownAppModelItem node) {
				AbstractDataProvider<AppModelItem> dataProvider = createAppModelItemsTreeLevelDataProvider(node);
				return new DefaultNodeInfo<AppModelItem>(dataProvider, new AppModelItemCell(), selectionModel, null);
			}

			@Override
			public NodeInfo<?> visit(Suite suite) {
				return null;
			}

			@Override
			public NodeInfo<?> visit(Test test) {
				return null;
			}

			@Override
			public NodeInfo<?> visit(Stub stub) {
				return null;
			}

			@Override
			public NodeInfo<?> visit(TestCycle testCycle) {
				return null;
			}

			@Override
			public NodeInfo<?> visit(Component component) {
				AbstractDataProvider<AppModelItem> dataProvider = createAppModelItemsTreeLevelDataProvider(component);
				return new DefaultNodeInfo<AppModelItem>(dataProvider, new AppModelItemCell(), selectionModel, null);
			}

			@Override
			public NodeInfo<?> visit(Project project) {
				AbstractDataProvider<AppModelItem> dataProvider = createAppModelItemsTreeLevelDataProvider(project);
				return new DefaultNodeInfo<AppModelItem>(dataProvider, new AppModelItemCell(), selectionModel, null);
			}

			@Override
			public NodeInfo<?> visit(Operation operation) {
				AbstractDataProvider<AppModelItem> dataProvider = createAppModelItemsTreeLevelDataProvider(operation);
				return new DefaultNodeInfo<AppModelItem>(dataProvider, new AppModelItemCell(), selectionModel, null);
			}

			@Override
			public NodeInfo<?> visit(NoData node) {
				return null;
			}
		});
		return nodeInfo;
	}

	protected AbstractDataProvider<AppModelItem> createAppModelItemsTreeLevelDataProvider(final Container container) {
		// The child list is looked up once, when this container is opened, from the map held at
		// that moment.
		return new ListDataProvider<AppModelItem>(treeNodeChildren.get(container)) {
			@Override
			protected void onRangeChanged(HasData<AppModelItem> display) {
				// Each time this level is displayed, the path from the root to this container is
				// compared against expandedPath. This only continues while every ancestor's name
				// matches the path element at the same depth. A null expandedPath skips the walk.
				super.onRangeChanged(display);
				if (expandedPath == null) {
					return;
				}
				boolean matched = true;

				LinkedList<AppModelItem> stack = createStackToItem(container);
				LinkedList<String> pathStack = new LinkedList<String>(expandedPath);

				// Example: expandedPath [P, F, T] and container F whose parent is P give stack [P,
				// F]; P and F match, the stack empties with [T] left, so child T is selected if
				// executable or expanded if a container, and its own level repeats this walk one
				// step deeper.
				while (!stack.isEmpty() && matched) {
					final AppModelItem currentItem = stack.removeFirst();
					// The ancestry is deeper than the path, so this level lies off the path.
					if (pathStack.isEmpty()) {
						matched = false;
					} else {
						String currentPathElement = pathStack.removeFirst();
						if (!currentItem.getName().equals(currentPathElement)) {
							matched = false;
						} else {
							if (stack.isEmpty()) {
								// The path ends exactly at this container, so the container itself
								// is selected.
								if (pathStack.isEmpty()) {
									selectionModel.setSelected(currentItem, true);
								} else {
									String childPathElement = pathStack.removeFirst();
									// Every child whose name matches is handled, since the loop
									// does not stop at the first match.
									for (final AppModelItem child : treeNodeChildren.get(currentItem)) {
										if (child.getName().equals(childPathElement)) {
											// No-data children are ignored, executable entities
											// are selected, and containers are expanded to
											// continue the walk.
											child.accept(new ExecutableEntityVisitor<Void>() {
												@Override
												public Void visit(NoData node) {
													return null;
												}

												@Override
												public Void visit(ExecutableEntity executableEntity) {
													selectionModel.setSelected(child, true);
													return null;
												}

												@Override
												public Void visit(Container container) {
													treeExpander.expandTreeTo(child);
													return null;
												}

											});
										}
									}
								}
							}
						}
					}
				}
			}

		};
	}

	/**
	 * Only the top-level step is expanded here; deeper steps happen in onRangeChanged as each
	 * opened level is displayed.
	 */
	public void setTreeNodeChildren(Map<AppModelItem, List<AppModelItem>> treeNodeChildren) {
		this.treeNodeChildren = treeNodeChildren;
		topLevelItems = treeNodeChildren.get(null);
		firstLevelDataProvider.setList(topLevelItems);
		if (expandedPath != null && !expandedPath.isEmpty()) {
			String topLevelName = expandedPath.get(0);
			for (AppModelItem item : topLevelItems) {
				String itemName = item.getName();
				// Items without a name are skipped, and the first item whose name matches is the
				// only one expanded.
				if (itemName != null && itemName.equals(topLevelName)) {
					treeExpander.expandTreeTo(item);
					break;
				}
			}
		}
	}

	@Override
	public boolean isLeaf(Object value) {
		AppModelItem node = (AppModelItem) value;
		// The null root always counts as having children; containers ask their own hasChildren,
		// and every other kind has none, so the result is the negation.
		boolean hasChildren = node == null || node.accept(new AppModelItemVisitor<Boolean>() {
			@Override
			public Boolean visit(Suite suite) {
				return false;
			}

			@Override
			public Boolean visit(Test test) {
				return false;
			}

			@Override
			public Boolean visit(Stub stub) {
				return false;
			}

			@Override
			public Boolean visit(TestCycle testCycle) {
				return false;
			}

			@Override
			public Boolean visit(UnknownAppModelItem node) {
				return node.hasChildren();
			}

			@Override
			public Boolean visit(Folder folder) {
				return folder.hasChildren();
			}

			@Override
			public Boolean visit(Component component) {
				return component.hasChildren();
			}

			@Override
			public Boolean visit(Project project) {
				return project.hasChildren();
			}

			@Override
			public Boolean visit(Operation operation) {
				return operation.hasChildren();
			}

			@Override
			public Boolean visit(NoData node) {
				return false;
			}
		});
		return !hasChildren;
	}

	/**
	 * Renders an item through LabelledIconCell as an icon paired with the item's name; no-data
	 * items get a null icon.
	 */
	private final class AppModelItemCell extends AdapterCell<AppModelItem, Pair<ImageResource, String>> {

		public AppModelItemCell() {
			super(new LabelledIconCell());
		}

		@Override
		protected Pair<ImageResource, String> getValue(Cell.Context context, AppModelItem value) {
			ImageResource icon = value.accept(new AppModelItemVisitor<ImageResource>() {
				@Override
				public ImageResource visit(Suite suite) {
					return Client.getResources().suite();
				}

				@Override
				public ImageResource visit(Test test) {
					return Client.getResources().test();
				}

				@Override
				public ImageResource visit(Stub stub) {
					return Client.getResources().stub();
				}

				@Override
				public ImageResource visit(TestCycle testCycle) {
					return Client.getResources().testCycle();
				}

				@Override
				public ImageResource visit(UnknownAppModelItem node) {
					return Client.getResources().unknown();
				}

				@Override
				public ImageResource visit(NoData node) {
					return null;
				}

				@Override
				public ImageResource visit(Folder folder) {
					return Client.getResources().folder();
				}

				@Override
				public ImageResource visit(Project project) {
					return Client.getResources().project();
				}

				@Override
				public ImageResource visit(Operation operation) {
					return Client.getResources().operation();
				}

				@Override
				public ImageResource visit(Component component) {
					return Client.getResources().component();
				}

			});
			return new Pair<ImageResource, String>(icon, value.getName());
		}

	}

	/**
	 * Only stores the reference; it is read by the next setTreeNodeChildren call and by every
	 * level displayed afterwards.
	 */
	public void setExpandedPath(List<String> expandedPath) {
		this.expandedPath = expandedPath;
	}

	/**
	 * Builds the root-first chain by following getParent until it is null, e.g. folder F under
	 * project P, whose parent is null, gives [P, F].
	 */
	private LinkedList<AppModelItem> createStackToItem(Container folder) {
		LinkedList<AppModelItem> stack = new LinkedList<AppModelItem>();
		stack.addFirst(folder);
		AppModelItem current = folder;
		while (current.getParent() != null) {
			current = current.getParent();
			stack.addFirst(current);
		}
		return stack;
	}
}

/*
 * Defines the items of the application model tree shown in the results gallery, and the view
 * contract its presenter uses. Items are containers (folder, component, project, operation,
 * unknown item), executable entities (test, stub, suite, test cycle) or NoData, and a generic
 * visitor returns a value from each visit. ExecutableEntityVisitor folds the container and
 * executable kinds into two abstract overloads. The view side holds the search criteria, the tree
 * and its selection model, and the chosen results database.
 */
package com.zaldarex.server.results.client.view;

import com.google.gwt.user.cellview.client.TreeNode;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.view.client.SingleSelectionModel;
import com.zaldarex.server.container.client.widget.resultsdb.ResultsDatabaseDescriptor;
import com.zaldarex.server.results.client.datamodel.tree.AppModelItemTreeModel;
import com.zaldarex.server.results.shared.datamodel.ResultsSearchType;

import java.util.List;

public interface IResultsGalleryView extends IsWidget {

    public interface AppModelItem {
        String getName();

        String getId();

        AppModelItem getParent();

        <RETURN_TYPE> RETURN_TYPE accept(AppModelItemVisitor<RETURN_TYPE> visitor);
    }

    public interface Folder extends Container {
    }

    public interface Component extends Container {
    }

    public interface Project extends Container {
    }

    /**
     * Being a Container, an unknown item is routed to visit(Container) by ExecutableEntityVisitor.
     */
    public interface UnknownAppModelItem extends Container {
    }
    
    public interface Operation extends Container {
    }
    
    public interface Container extends AppModelItem {
        boolean hasChildren();
    }

    public interface ExecutableEntity extends AppModelItem {
    }

    public interface Test extends ExecutableEntity {
    }

    public interface Stub extends ExecutableEntity {
    }

    public interface Suite extends ExecutableEntity {
    }

    public interface TestCycle extends ExecutableEntity {
    }

    /**
     * Neither a container nor an executable entity, so ExecutableEntityVisitor leaves its visit
     * abstract for subclasses to handle.
     */
    public interface NoData extends AppModelItem {
    }

    public interface AppModelItemVisitor<RETURN_TYPE> {
        RETURN_TYPE visit(Test test);

        RETURN_TYPE visit(Stub stub);

        RETURN_TYPE visit(Suite suite);

        RETURN_TYPE visit(TestCycle testCycle);

        RETURN_TYPE visit(UnknownAppModelItem unknownAppModelItem);

        RETURN_TYPE visit(NoData node);

        RETURN_TYPE visit(Folder folder);

        RETURN_TYPE visit(Component component);

        RETURN_TYPE visit(Project project);

        RETURN_TYPE visit(Operation operation);
    }

    /**
     * The nine overrides are final, so a subclass answers only visit(ExecutableEntity),
     * visit(Container) and the NoData visit; each cast is what picks the broader overload, and
     * without it the call would resolve to the same method and recurse.
     */
    public static abstract class ExecutableEntityVisitor<RETURN_TYPE> implements
            AppModelItemVisitor<RETURN_TYPE> {
        @Override
        public final RETURN_TYPE visit(Test test) {
            return visit((ExecutableEntity) test);
        }

        @Override
        public final RETURN_TYPE visit(Stub stub) {
            return visit((ExecutableEntity) stub);
        }

        @Override
        public final RETURN_TYPE visit(Suite suite) {
            return visit((ExecutableEntity) suite);
        }

        @Override
        public final RETURN_TYPE visit(TestCycle testCycle) {
            return visit((ExecutableEntity) testCycle);
        }

        /**
         * Receives tests, stubs, suites and test cycles.
         */
        public abstract RETURN_TYPE visit(ExecutableEntity executableEntity);

        @Override
        public final RETURN_TYPE visit(Folder folder) {
            return visit((Container) folder);
        }

        @Override
        public final RETURN_TYPE visit(Component component) {
            return visit((Container) component);
        }

        @Override
        public final RETURN_TYPE visit(Project project) {
            return visit((Container) project);
        }

        @Override
        public final RETURN_TYPE visit(Operation operation) {
            return visit((Container) operation);
        }

        @Override
        public final RETURN_TYPE visit(UnknownAppModelItem node) {
            return visit((Container) node);
        }

        /**
         * Receives folders, components, projects, operations and unknown items.
         */
        public abstract RETURN_TYPE visit(Container container);
    }

    public interface Presenter {
        /**
         * Asks the presenter to load the tree items again.
         */
        void refreshAppModelItems();
    }

    void setPresenter(Presenter presenter);

    void setStartTime(long timestamp);

    long getStartTime();

    void setEndTime(long timestamp);

    long getEndTime();

    void setType(ResultsSearchType type);

    ResultsSearchType getType();

    void setSearchString(String searchString);

    String getSearchString();

    /**
     * Supplies the model the tree is built from; getRootTreeNode and getSelectionModel expose that
     * tree.
     */
    void setAppModelItemTreeModel(AppModelItemTreeModel treeModel);

    SingleSelectionModel<AppModelItem> getSelectionModel();

    TreeNode getRootTreeNode();

    /**
     * The databases offered for choice; getDatabase returns the current one and setDatabase
     * changes it.
     */
    void setDatabases(List<ResultsDatabaseDescriptor> databases);

    ResultsDatabaseDescriptor getDatabase();

    void setDatabase(ResultsDatabaseDescriptor databaseDescriptor);

}

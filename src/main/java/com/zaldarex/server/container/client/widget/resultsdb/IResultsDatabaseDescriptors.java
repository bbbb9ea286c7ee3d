/*
 * Defines the contract for a results database descriptor widget split into presenter and view. The
 * presenter receives user requests to create, duplicate, delete, test or save a descriptor. The
 * view is given its presenter through setPresenter, and it shows the descriptor list, the
 * selection, the new-database form, errors, messages and connection test results.
 */
package com.zaldarex.server.container.client.widget.resultsdb;

import com.google.gwt.user.client.ui.IsWidget;

import java.util.List;

public interface IResultsDatabaseDescriptors extends IsWidget {

    void loadResultsDatabaseDescriptors();



    public interface IResultsDatabaseDescriptorsPresenter {
        void onRequestCreateNewResultsDatabaseDescriptor();

        void onRequestDuplicateResultsDatabaseDescriptor();

        void onRequestDeleteResultsDatabaseDescriptor();

        /**
         * Only the test and save requests carry the edited details; the other requests take no
         * arguments.
         */
        void onRequestTestResultsDatabaseDescriptor(MutableResultsDatabaseDescriptor details);

        void onRequestSaveResultsDatabaseDescriptor(MutableResultsDatabaseDescriptor details);
    }



    public interface IResultsDatabaseDescriptorsView extends IsWidget {

        void setPresenter(IResultsDatabaseDescriptorsPresenter presenter);

        void setResultsDatabaseDescriptors(List<ResultsDatabaseDescriptor> resultsDatabaseDescriptors);

        void setSelected(ResultsDatabaseDescriptor details);

        void displayNewDatabaseForm(MutableResultsDatabaseDescriptor defaults);

        ResultsDatabaseDescriptor getSelected();

        void showErrors(List<String> errors);

        void showMessage(String message);

        void showTestConnectionResult(boolean success, String errorMessage);

    }

}

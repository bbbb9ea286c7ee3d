/*
 * Declares the localized texts for the results client as a GWT Messages interface. GWT generates
 * the implementation, and each method returns the text stored under a key equal to its name in
 * that locale's properties files. Methods are grouped by the views and presenters that show them,
 * and any parameters are filled into placeholders in the text. No default-message annotations are
 * present, so renaming a method changes its key, and the properties files must be changed to
 * match.
 */
package com.zaldarex.server.results.client.nls;

import com.google.gwt.i18n.client.Messages;

/**
 * Green Hat Messages
 * <p>
 * Externalized UI strings for the results client.
 */
@SuppressWarnings("nls")
public interface GHMessages extends Messages {

	/**
	 * Constants used in AppModelItemTreeModel
	 */
	String appModelItemTreeModel_componentAltText();
	/**
	 * Each kind of tree item gets its own alt-text method, so a new kind needs both a method here
	 * and a matching properties entry.
	 */
	String appModelItemTreeModel_databaseAltText();
	String appModelItemTreeModel_folderAltText();
	String appModelItemTreeModel_nodeAltText();
	String appModelItemTreeModel_operationAltText();
	String appModelItemTreeModel_projectAltText();
	String appModelItemTreeModel_stubAltText();
	String appModelItemTreeModel_suiteAltText();
	String appModelItemTreeModel_testAltText();
	String appModelItemTreeModel_testCycleAltText();

	/**
	 * Constants used in the execution records and executions views.
	 */
	String executionRecordsView_previousEntry();

	String executionRecordsView_nextEntry();

	/**
	 * The earlier and later cases each have two keys, a short message and a "found" variant, and
	 * both keys must exist in the properties files.
	 */
	String executionRecordsPresenter_noEarlierExecution();

	String executionRecordsPresenter_noEarlierExecutionFound();

	String executionRecordsPresenter_noLaterExecution();

	String executionRecordsPresenter_noLaterExecutionFound();

	String executionRecordsView_loading();

	String executionsView_endTime();

	String executionsView_environment();

	String executionsView_label();

	String executionsView_parentScenatio();

	String executionsView_rootSuite();

	String executionsView_startTime();

	String executionsView_status();

	String executionsView_passed();

	String executionsView_failed();

	String executionsView_testCycle();

	String loadingAppModelItem_loading();
	
	/**
	 * Constants used in the results views.
	 */
	String results_results();

	/**
	 * The database fills placeholder {0} and the search type fills {1}, by argument order, so each
	 * locale's text can place them in any order.
	 */
	String results_databaseAndSearchType(String database, String searchType);

	String results_selectedExecution();
	
	String resultsGalleryDataProviderImpl_noResultsMatched();	
	
	String resultsWebContentProvider_results();
	
	String resultsWebContentProvider_resultsToolTip();

	String resultsWebContentProvider_reports();

	String resultsWebContentProvider_reportsToolTip();

	String executionRecourdsView_loadingReports();

	String resultsSearchTypeRenderer_stubs();

	String resultsSearchTypeRenderer_suites();

	String resultsSearchTypeRenderer_tests();

	String resultsSearchTypeRenderer_testCycles();

	String resultsGalleryView_database();

	String resultsGalleryView_type();

	String resultsGalleryView_from();

	String resultsGalleryView_name();

	String resultsGalleryView_to();

	String resultsGalleryView_search();

	String resultsGalleryView_nextArrowAltText();

	String resultsGalleryView_previousArrowAltText();

	/**
	 * These column headings are separate keys from the executionsView and status-cell texts, so
	 * the same word may need translating in several entries.
	 */
	String executionRecordsGridColumn_passed();

	String executionRecordsGridColumn_failed();

	String executionRecordsGridColumn_name();

	String executionRecordsGridColumn_startTime();

	String executionRecordsGridColumn_endTime();

	String executionRecordsGridColumn_totalIterations();

	String executionRecordsGridColumn_status();

	//NLS strings in results Executions grid panel

	String executionRecordsGridColumn_suiteAltText();

	String executionRecordsGridColumn_scenarioAltText();

	String executionRecordsGridColumn_testCycleAltText();

	String executionRecordsGridColumn_testAltText();

	String executionRecordsGridColumn_stubAltText();

	String executionRecordsStatusCell_failed();

	String executionRecordsStatusCell_passed();

	String resultsGalleryView_noDatabaseConfigured();

	String resultsGalleryDataProviderImpl_failedLoadResults();

	/**
	 * The database name that has no descriptor fills placeholder {0}.
	 */
	String resultsGalleryPresenter_CouldNotFindDatabaseDescriptor(String databaseName);

	/**
	 * These arrow titles are separate keys from the arrow alt texts above, so each locale needs
	 * both.
	 */
	String resultsGalleryView_nextArrowTitle();

	String resultsGalleryView_previousArrowTitle();

	
	
}

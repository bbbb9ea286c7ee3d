/*
 * Declares the client's user-visible texts as a GWT Messages interface, whose implementation GWT
 * generates and which is obtained with GWT.create. Each method returns its @DefaultMessage text
 * unless a localized properties file gives another text for the method's name. Each {n}
 * placeholder is filled with the n-th method argument, counting from zero. The same text can
 * appear under several methods, for example "Scenarios" or "Environment locked", and each of these
 * is translated on its own.
 */
package com.zaldarex.server.vie.client.nls;

import com.google.gwt.i18n.client.Messages;

/** Texts of the VIE client. */
public interface GHMessages extends Messages {
	/**
	 * The default text is shown whenever no translation for the current locale supplies this
	 * method's key.
	 */
	@DefaultMessage("Logging")
	String behaviourConfigWidget_logging();

	@DefaultMessage("No properties defined")
	String behaviourConfigWidget_noPropertiesDefined();

	@DefaultMessage("Select a stub")
	String behaviourConfigWidget_selectStub();

	@DefaultMessage("Add custom JVM option")
	String customJvmOptionsTable_addCustomJvmOptionLabelText();

	@DefaultMessage("Delete row")
	String customJvmOptionsTable_deleteRowCaptionText();

	/**
	 * Labels for the response time distribution types. Uniform and gaussian are the two types for
	 * which ResponseTime.isValid also requires min not to be above max.
	 */
	@DefaultMessage("As published")
	String responseDistributionName_asPublished();

	@DefaultMessage("Fixed delay")
	String responseDistributionName_fixed();

	@DefaultMessage("Gaussian distribution")
	String responseDistributionName_gaussian();

	@DefaultMessage("No delay")
	String responseDistributionName_noDelay();

	@DefaultMessage("Uniform distribution")
	String responseDistributionName_uniform();

	@DefaultMessage("Databases")
	String databasesVirtualComponent_databases();

	@DefaultMessage("Projects")
	String domainProjectsPresenter_projects();

	@DefaultMessage("Delete Scenario")
	String domainScenariosPresenter_deleteScenario();

	@DefaultMessage("Scenarios")
	String domainScenariosPresenter_scenarios();

	/**
	 * Declared again as vieView_environmentLocked with the same text; translating one leaves the
	 * other unchanged.
	 */
	@DefaultMessage("Environment locked")
	String domainSelectionView_environmentLocked();

	@DefaultMessage("Lock this environment")
	String domainSelectionView_lockThisEnviroment();

	@DefaultMessage("Environment tasks associated with this stub")
	String environmentTasksWidget_environmentTasksAssociated();

	@DefaultMessage("No environment tasks are associated with this stub")
	String environmentTasksWidget_noEnvironmentTasksAssociated();

	@DefaultMessage("Delete")
	String manageScenariosWidget_delete();

	@DefaultMessage("Delete scenario")
	String manageScenariosWidget_deleteScenario();

	@DefaultMessage("Environment")
	String manageScenariosWidget_environment();

	@DefaultMessage("Owner")
	String manageScenariosWidget_owner();

	@DefaultMessage("Scenario")
	String manageScenariosWidget_scenario();

	@DefaultMessage("Deploying")
	String metricColumn_deloying();

	@DefaultMessage("Error")
	String metricColumn_error();

	@DefaultMessage("Running")
	String metricColumn_running();

	@DefaultMessage("Stopped")
	String metricColumn_stopped();

	@DefaultMessage("Stopping")
	String metricColumn_stopping();

	@DefaultMessage("Component")
	String nameColumn_componentImage();

	@DefaultMessage("Database")
	String nameColumn_databaseImage();

	@DefaultMessage("Operation")
	String nameColumn_operationImage();

	@DefaultMessage("Running scenario")
	String nameColumn_runningScenario();

	@DefaultMessage("Database stub")
	String satisfiedByColumn_databaseStubAltText();

	@DefaultMessage("Live System")
	String satisfiedByColumn_liveSystem();

	@DefaultMessage("Scenario")
	String satisfiedByColumn_scenarioAltText();

	@DefaultMessage("Stub")
	String satisfiedByColumn_standardOperationStubAltText();

	@DefaultMessage("Stub in scenario")
	String satisfiedByColumn_standardOperationStubInScenarioAltText();

	@DefaultMessage("Running Scenarios")
	String scenariosVirtualComponent_runningScenarios();

	@DefaultMessage("Engine")
	String selectEngineWidget_dedicatedEngineStubLabelKey();

	/**
	 * Both arguments are inserted as given, so passing the key "Engine" and the value "4GB" yields
	 * "Engine=4GB".
	 */
	@DefaultMessage("{0}={1}")
	String selectEngineWidget_dedicatedEngineStubLabelTemplate(String key, String value);

	@DefaultMessage("Default")
	String selectEngineWidget_defaultGCPolicy();

	/**
	 * Message and title of the same alert; both are plain texts without placeholders.
	 */
	@DefaultMessage("The memory values entered are not valid.")
	String selectEngineWidget_invalidMemoryOptionValueAlertMessage();

	@DefaultMessage("Invalid memory option")
	String selectEngineWidget_invalidMemoryOptionValueAlertTitle();

	/**
	 * The default is a comma followed by a single space; a translation must keep any trailing
	 * space it needs, as that space is part of the text.
	 */
	@DefaultMessage(", ")
	String selectEngineWidget_jvmOptionLabelSeparator();

	/**
	 * Takes the range bounds as long values, so min 0 and max 100 give "Enter a value between 0
	 * and 100".
	 */
	@DefaultMessage("Enter a value between {0} and {1}")
	String sliderWithTextDisplay_textBoxTitle(long min, long max);

	@DefaultMessage("Agent")
	String startStubDialog_agent();

	@DefaultMessage("Cancel")
	String startStubDialog_cancel();

	@DefaultMessage("Component")
	String startStubDialog_component();

	@DefaultMessage("Database")
	String startStubDialog_database();

	@DefaultMessage("Input Tags")
	String startStubDialog_inputTags();

	@DefaultMessage("Invalid configuration")
	String startStubDialog_invalidConfiguration();

	/**
	 * The single argument fills {0}, so "Orders" gives "No stubs have been published for Orders."
	 */
	@DefaultMessage("No stubs have been published for {0}.")
	String startStubDialog_noStubsPublishedFor(String name);

	@DefaultMessage("None selected")
	String startStubDialog_noneSelected();

	@DefaultMessage("Operation")
	String startStubDialog_operation();

	@DefaultMessage("Select an agent")
	String startStubDialog_selectAnAgent();

	@DefaultMessage("Select one or more agents")
	String startStubDialog_selectOneOrMoreAgents();

	@DefaultMessage("Select a stub to start")
	String startStubDialog_selectStubToStart();

	@DefaultMessage("Start Stub")
	String startStubDialog_startStub();

	@DefaultMessage("Time limitation")
	String startStubDialog_timeLimitation();

	@DefaultMessage("an unknown user")
	String vieView_anUnknownUser();

	@DefaultMessage("Environment locked")
	String vieView_environmentLocked();

	/**
	 * Three lock texts cover a known end time only, a known user only, or both. In the last, {0}
	 * is the user and {1} the end time, matching the parameter order.
	 */
	@DefaultMessage("This environment is locked until {0}.")
	String vieView_environmentLockedTextContainer(String endTime);

	@DefaultMessage("This environment is locked by {0}.")
	String vieView_environmentLockedUserContainer(String user);

	@DefaultMessage("This environment is locked by {0} until {1}.")
	String vieView_environmentLockedUserContainerTextContainer(String user, String endTime);

	@DefaultMessage("Handled")
	String vieView_handled();

	@DefaultMessage("Lock environment")
	String vieView_lockEnvironment();

	@DefaultMessage("Name")
	String vieView_name();

	@DefaultMessage("No scenarios")
	String vieView_noScenarios();

	@DefaultMessage("There are no scenarios saved for this environment.")
	String vieView_noScenariosDialogContent();

	@DefaultMessage("No stubs have been published to this environment.")
	String vieView_noStrubsPublishedMsg();

	@DefaultMessage("Request unlock")
	String vieView_requestUnlock();

	@DefaultMessage("Satisfied By")
	String vieView_satisfiedBy();

	/**
	 * The double quotes are escaped for Java only. GWT Messages treats an apostrophe as a quote
	 * character, so a literal apostrophe in any of these texts has to be written twice.
	 */
	@DefaultMessage("A scenario named \"{0}\" already exists. Overwrite it?")
	String vieView_scenarioOverwriteDialog(String name);

	@DefaultMessage("Scenario saved")
	String vieView_scenarioSaved();

	/**
	 * {0} stands for the scenario name, shown inside the double quotes.
	 */
	@DefaultMessage("Scenario \"{0}\" saved successfully.")
	String vieView_scenarioSavedSuccessfully(String name);

	@DefaultMessage("Scenarios")
	String vieView_scenariosButtonAltText();

	@DefaultMessage("Show agents")
	String vieView_showAgents();

	@DefaultMessage("Show unstubbed branches")
	String vieView_showUnstubbedBranchesTooltip();

	@DefaultMessage("Status")
	String vieView_status();

	@DefaultMessage("Since Reset")
	String vieView_subceReset();

	@DefaultMessage("unknown")
	String vieView_unknown();

	@DefaultMessage("Unlock environment")
	String vieView_unlockEnvironment();

	@DefaultMessage("you")
	String vieView_you();

}

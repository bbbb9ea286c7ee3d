/*
 * Declares the localised texts of the administration client: dialog buttons, log panel headers and
 * filters, security, domain and user screens, audit action labels and metrics notices. Callers
 * hold a generated instance and call one method per text; in this document
 * ActivityLogFieldRenderer turns activity log fields into labels through the wireActivityLogField
 * keys. Most methods take no arguments and return fixed text for the locale. The parameterised
 * ones mostly take Strings the caller has already formatted, while three take an int count that
 * selects a plural form and metricsView_notice takes two Object values.
 */
package com.zaldarex.server.container.client.nls;

import com.google.gwt.i18n.client.Messages;
import com.google.gwt.i18n.client.impl.plurals.DefaultRule_en;

/**
 * GWT generates the implementation at compile time. Each method name is the key looked up in the
 * locale properties files, and parameters fill {0}, {1} and so on in declaration order. Renaming a
 * method detaches it from every existing translation. A key with no default-locale entry fails the
 * GWT compile.
 */
public interface GHMessages extends Messages {

    // ok and cancel buttons
    String abstractDialog_cancel();

    /**
     * No-argument methods like this one return the same text on every call within a locale, so a
     * caller can fetch the text whenever a widget is built.
     */
    String alertDialog_ok();

    // activity log panel messages

    String activityLogPanel_settingDialogInfo();

    /**
     * Translations are read as MessageFormat patterns, so an apostrophe in any of these texts has
     * to be written twice and a literal brace quoted, or the text comes out wrong or fails the GWT
     * compile.
     */
    String administration_Administration();

    String administrationActivity_savingDomain();

    // auditLog panel

    String auditLogPanel_clearingDialogInfo();

    String browserVersionErrorDialog_unsupportedBrowser();

    String browserVersionErrorDialog_ignore();

    String browserVersionErrorDialog_close();

    /**
     * browserName fills {0} as given, so nothing here localises the browser name itself.
     */
    String browserVersionErrorDialog_browserSupported(String browserName);

    String browserVersionErrorDialog_errorImageAltText();

    String confirmDialog_areYouSure();

    String confirmDialog_yes();

    String confirmDialog_no();

    String confirmDialog_imageAltText();


    String deleteIconCell_deleteAltText();

    String domainAdminView_domainNotCreate();

    String domainDetailsContribution_details();

    String domainDetailsWidget_helpIconAltText();

    String domainDetailsWidget_domainNotSave();

    /**
     * domainName is inserted verbatim at {0}, and each translation decides where it appears.
     */
    String domainListPresenter_deleteDomainFailed(String domainName);

    /**
     * Takes the same single domain name at {0} as domainListPresenter_deleteDomainFailed; the
     * caller passes it unchanged and each translation places it.
     */
    String domainListView_deleteDomain(String domainName);

    String environmentsListContribution_environments();

    String environmentsListWidget_environmentName();

    String environmentsListWidget_noEnvironments();

    String environmentsListWidget_unknown();

    String errorDialog_imageAltText();

    String domainUsersPresenter_users();

    String domainUsersView_addUsersAltText();

    String domainUsersView_users();

    String domainUsersView_user();

    String domainUsersView_roles();

    String userRolesCell_domainAdmin();

    String userRolesCell_apiUser();

    String userRolesCell_user();

    String userRolesCell_roleSeparator();

    String addUsersToDomainDialog_title();

    String addUsersToDomainDialog_users();

    String userRolesDialog_usersDescription(String domainName);

    String userRolesDialog_newUsersInformation();

    String userRolesDialog_thirdPartyInformation();

    String addUsersToDomainDialog_roles();

    String addUsersToDomainDialog_rolesDescription();

    String userRolesDialog_rolesDescriptionSingleUser();

    String addUsersToDomainDialog_ok();

    String addUsersToDomainDialog_selectUsers();

    String userRolesDialog_editUserRoles();

    String userRolesDialog_user();

    String userMultiSelectionWidget_addUser();

    String userMultiSelectionWidget_add();

    String removeUserFromDomainCommand_removeUser();

    String editDomainUserRolesCommand_tooltip();


    String errorDialog_errorInfo();

    String errorDialog_unexpectedError();

    String home_home();

    String licenceView_Unlimited();

    String loginDialog_loggingInInfo();

    String loginDialog_loginFailed();

    String mainWindow_Home();

    String mainWindow_HomeToolTip();

    String mainWindow_warningAltText();

    String mainWindow_LoggingOut();

    String mainWindow_LogoutCongirmDialog();

    String newResultsDatabaseDescriptor_newDatabase();

    String progressDialog_inProgress();

    /**
     * operationName is {0}, the same single argument as progressDialog_stopInfo.
     */
    String progressDialog_startingInfo(String operationName);

    String progressDialog_stopInfo(String operationName);

    String resultsDatabaseDescriptorDialog_enterNewDataBaseDetails();

    String resultsDatabaseDescriptorsPresenter_databaseChangedSaved();

    String resultsDatabaseDescriptorsView_databaseConenctionMessage();

    String resultsDatabaseDescriptorsView_dataBaseConnectionSuccessInfo();

    /**
     * databaseName is {0}.
     */
    String resultsDatabaseDescriptorsView_deletaDatabaseInfo(String databaseName);

    String resultsDatabaseDescriptorWidget_editConnectionDetails();

    String serverSettingsDialog_settings();

    String usersView(@PluralCount int count);

    String administrationView_ui_userName();

    String administrationView_ui_currentPassword();

    String administrationView_ui_newPassword();

    String administrationView_ui_ReenterPassword();

    String administrationView_ui_changePasswordCaption();

    String administrationView_ui_changePasswordButton();

    String administrationView_ui_userProfile();

    String administrationView_ui_defaultDomain();

    String administrationView_ui_password();

    String administrationView_ui_autoUpdate();

    String administrationView_ui_autoUpdate2();

    String administrationView_ui_add();

    String administrationView_newUser();

    String administrationView_users();

    String administrationView_security();

    String administrationView_domainsAndEnvironments();

    String administrationView_resultsDatabases();

    String administrationView_auditLog();

    String administrationView_activityLog();

    String administrationView_diagnosticLog();

    String mainWindow_about();

    String mainWindow_userProfile();

    String mainWindow_examples();

    String mainWindow_help();

    String mainWindow_logout();

    /**
     * userName fills {0} in the greeting text.
     */
    String mainWindow_welcome(String userName);

    String usersView_changePasswords();

    String usersView_newPassword();

    String usersView_confirmPassword();

    String usersView_deleteUsers();

    String usersView_deleteSeletedUsers();

    String aboutDialog_buildID();

    String aboutDialog_close();

    String dialogLayoutPanel_close();

    String progressDialog_pleaseWait();

    String serverSettingsDialog_configure();

    String serverSettingsDialog_save();

    String loginDialog_userID();

    String loginDialog_password();

    String loginDialog_login();

    String loginDialog_licensedMaterials();

    String loginDialog_version();

    String loginDialog_buildID();

    String activityLogPanel_noEntries();

    String activityLogPanel_enable();

    String activityLogPanel_downloadAsCSV();

    String activityLogPanel_autoUpdate();

    String activityLogPanel_export();

    String activityLogPanel_logExpiry();

    String activityLogPanel_after();

    String activityLogPanel_days();

    String activityLogPanel_set();

    String activityLogPanel_dateRange();

    String activityLogPanel_from();

    String activityLogPanel_to();

    String activityLogPanel_lastEntry();

    String activityLogPanel_date();

    String activityLogPanel_environmentHeader();

    String activityLogPanel_activityHeader();

    String activityLogPanel_domainHeader();

    String diagnosticLogPanel_noEntries();

    String diagnosticLogPanel_enable();

    String diagnosticLogPanel_downloadAsCSV();

    String diagnosticLogPanel_autoUpdate();

    String diagnosticLogPanel_export();

    String diagnosticLogPanel_logExpiry();

    String diagnosticLogPanel_days();

    String diagnosticLogPanel_set();

    String diagnosticLogPanel_dateRange();

    String diagnosticLogPanel_from();

    String diagnosticLogPanel_to();

    String diagnosticLogPanel_date();

    String diagnosticLogPanel_lastEntry();

    String auditLogPanel_noEntries();

    String auditLogPanel_clearLog();

    String auditLogPanel_dateRange();

    String auditLogPanel_from();

    String auditLogPanel_to();

    String auditLogPanel_lastEntry();

    String auditLogPanel_date();

    String logFilterList_filter();

    String logWidget_autoScroll();

    String logWidget_enableAutoScroll();

    // Common component to many of the log PLAces
    String logFilterList_allValues();

    String securityAdminView_security();

    String securityAdminView_enabled();

    /**
     * enabledYes and enabledNo are separate keys, so each locale words the two states on its own
     * rather than filling one pattern.
     */
    String securityAdminView_enabledYes();

    String securityAdminView_enabledNo();

    String securityAdminView_valuesSetInInstaller();

    String securityAdminView_domainLevelSecurity();

    String securityAdminView_domainLevelSecurityEnabled();

    String securityAdminView_domainLevelSecurityEnableMessage();

    String securityAdminView_domainLevelSecurityDisableMessage();

    String securityAdminView_domainLevelSecurityDisabled();

    String securityAdminView_domainLevelSecurityDisable();

    String securityAdminView_domainLevelSecurityEnable();

    String securityAdminView_longTermTokens();

    String securityAdminView_createTokenTitle();

    String securityAdminView_createTokenUser();

    String securityAdminView_createTokenDescription();

    String securityAdminView_createToken();

    /**
     * token is {0} and user is {1}. Swapping the parameters would swap them in every translation
     * at once.
     */
    String securityAdminView_tokenCreated(String token, String user);

    /**
     * Same order as tokenCreated: token {0}, user {1}.
     */
    String securityAdminView_tokenDeleted(String token, String user);

    String securityAdminView_tokenColumn();

    String securityAdminView_userColumn();

    String securityAdminView_expiryColumn();

    String securityAdminView_expiryNever();

    String securityAdminView_deleteToken();

    String securityAdminView_descriptionColumn();

    /**
     * Same order as tokenCreated: token {0}, user {1}.
     */
    String securityAdminView_confirmDeleteToken(String token, String user);

    String domainAdminView_domains();

    String domainAdminView_newDomain();

    String domainAdminView_add();

    String domainAdminView_loading();

    String domainDetailsWidget_overrideResultsDetails();

    String domainDetailsWidget_driverClass();

    String domainDetailsWidget_databaseURL();

    String domainDetailsWidget_userName();

    String domainDetailsWidget_password();

    String domainDetailsWidget_changePassword();

    /**
     * expiryDate arrives as a String, so the caller does any date formatting, not this message.
     */
    String expiryWarningMessage_expiryWarningMsg(String expiryDate);

    String keyWarningMessage_keyWarningMsg();

    String resultsDatabaseDescriptorDialog_testConnection();

    String resultsDatabaseDescriptorDialog_save();

    String resultsDatabaseDescriptorDialog_cancel();

    String resultsDatabaseDescriptorsView_resultsDatabases();

    String resultsDatabaseDescriptorsView_new();

    String resultsDatabaseDescriptorsView_duplicate();

    String resultsDatabaseDescriptorsView_delete();

    String resultsDatabaseDescriptorsView_selectADatabase();


    String resultsDatabaseDescriptorWidget_name();

    String resultsDatabaseDescriptorWidget_publishedFromProject();

    String resultsDatabaseDescriptorWidget_type();

    String resultsDatabaseDescriptorWidget_databaseURL();

    String resultsDatabaseDescriptorWidget_username();

    String resultsDatabaseDescriptorWidget_password();

    String resultsDatabaseDescriptorWidget_changePassword();


    String wireAuditLogField_level();

    String wireAuditLogField_dateAndTime();

    String wireAuditLogField_source();

    String wireAuditLogField_action();

    String wireAuditLogField_description();

    String wireAuditLogField_user();

    String wireAuditLogField_domain();

    String wireAuditLogField_environment();


    String logFilterList_noUser();

    String logFilterList_activity();

    String logFilterList_trace();

    String logFilterList_debug();

    String logFilterList_info();

    String logFilterList_warn();

    String logFilterList_warning();

    String logFilterList_error();

    /**
     * ActivityLogFieldRenderer maps the LEVEL, RECEIVED, SOURCE, SOURCE_TYPE, SOURCE_HOST and
     * MESSAGE fields onto this key and the ones below. Its output escapes the text and turns line
     * breaks into br, so a translation can split a label over two lines but cannot add markup.
     */
    String wireActivityLogField_level();

    String wireActivityLogField_created();

    String wireActivityLogField_received();

    String wireActivityLogField_source();

    String wireActivityLogField_sourceType();

    String wireActivityLogField_sourceHost();

    String wireActivityLogField_message();

    /**
     * ActivityLogFieldRenderer returns this text for the CREATED field.
     */
    String wireActivityLogField_createdReceived();

    /**
     * timestamp is a preformatted String at {0}. Any characters around it come from the
     * translation.
     */
    String activityLogTwoValueColumn_receivedTimestampBrackets(String timestamp);

    String wireDiagnosticLogField_level();

    String wireDiagnosticLogField_created();

    String wireDiagnosticLogField_received();

    String wireDiagnosticLogField_createdReceived();

    /**
     * Takes the same single preformatted timestamp as
     * activityLogTwoValueColumn_receivedTimestampBrackets.
     */
    String diagnosticLogTwoValueColumn_receivedTimestampBrackets(String timestamp);

    String wireDiagnosticLogField_timeOffset();

    String wireDiagnosticLogField_logger();

    String wireDiagnosticLogField_message();

    String wireDiagnosticLogField_traceData();

    String wireDiagnosticLogField_source();

    /**
     * Counts arrive as Strings, so the caller does any number formatting. startCount, endCount and
     * maxCount are {0}, {1} and {2}. For example, 11, 20 and 57 would describe the second page of
     * ten rows out of 57.
     */
    String i18nSimplePager_labelTextExact(String startCount, String endCount, String maxCount);

    /**
     * Takes the same three arguments in the same order as labelTextExact.
     */
    String i18nSimplePager_labelTextInexact(String startCount, String endCount, String maxCount);

    String resultsSearchType_suite();

    String resultsSearchType_test();

    String resultsSearchType_stub();

    String resultsSearchType_testCycle();

    String resultsDatabaseDescriptorsView_noDatabaseDescriptors();

    String domainListView_noDomainsFound();

    String administration_activityTitle();

    /**
     * name is {0}, as in administration_userIsAdministrator.
     */
    String administration_userIsNotAdministrator(String name);

    String administration_userIsAdministrator(String name);

    /**
     * autoUpdate is a String at {0}, as in the WithoutAutoUpdate variant.
     */
    String administration_userProfileSaveWithAutoUpdate(String autoUpdate);

    String administration_userProfileSaveWithoutAutoUpdate(String autoUpdate);

    String administration_passwordChanged();

    String administration_currentPasswordIncorrect();

    String administration_passwordsMustMatch();

    /**
     * userName is {0}, as in administration_userCreated.
     */
    String administration_userAlreadyExists(String userName);

    /**
     * AdministrationPresenter shows this when CreateUserResult.isCreated() is true and
     * administration_userAlreadyExists otherwise, each with the name as typed into the form.
     */
    String administration_userCreated(String userName);

    /**
     * DefaultRule_en forces English plural rules whatever the locale. A count of 1 selects the
     * singular entry, and 0 or 3 select the general one.
     */
    String administration_usersDeleted(@PluralCount(DefaultRule_en.class) int usersTobeDeatils);

    /**
     * Uses the same forced English plural rule as administration_usersDeleted.
     */
    String administration_passwordsReset(@PluralCount(DefaultRule_en.class) int resetPasswordLength);

    // Audit log entries

    String audit_action_clear_audit_log();

    /**
     * Each audit_action key is one fixed label with no arguments, so nothing about a particular
     * logged action can appear in it.
     */
    String audit_action_security_off();

    String audit_action_security_on();

    String audit_action_domain_security_off();

    String audit_action_domain_security_on();

    String audit_action_unauthorised_action();

    String audit_action_authenticate();

    String audit_action_create_user();

    String audit_action_modify_user();

    String audit_action_delete_users();

    String audit_action_change_password();

    String audit_action_change_passwords();

    String audit_action_delete_user();

    String audit_action_add_role();

    String audit_action_remove_role();

    String audit_action_alter_roles();

    String audit_action_alter_database_descriptor();

    String audit_action_delete_database_descriptor();

    String audit_action_create_domain();

    String audit_action_alter_domain();

    String audit_action_delete_domain();

    String audit_action_rename_domain();

    String audit_action_lock();

    String audit_action_unlock();

    String audit_action_request_unlock();

    String audit_action_license();

    String audit_action_register_proxy();

    String audit_action_schedule();

    String audit_action_clear();

    String audit_action_deploy();

    String audit_action_reset();

    String audit_action_start();

    String audit_action_stop();

    String audit_action_close();

    String audit_action_publish_project();

    String audit_action_delete_domain_projects();

    // audit log column names
    String audit_log_field_action();

    /**
     * The audit_log_field keys are a second set of audit column names beside the wireAuditLogField
     * keys; the two sets are separate keys and are translated apart from each other.
     */
    String audit_log_field_datetime();

    String audit_log_field_description();

    String audit_log_field_domain();

    String audit_log_field_environment();

    String audit_log_field_level();

    String audit_log_field_source();

    String audit_log_field_user();

    // AuditLogEntry source fields
    String audit_log_field_entry_noUser();

    String audit_log_field_entry_remoteProxy();

    String audit_log_field_entry_remoteRITUser();

    String compactDomainSelectionWidget_domain();

    String compactDomainSelectionWidget_noDomains();

    String compactDomainSelectionWidget_noDomainsShort();

    /**
     * There are two tooltips for invalid input: this one for signed integers, the next for
     * unsigned only.
     */
    String integerOnlyTextBox_invalidInputTooltipSignedIntegers();

    String integerOnlyTextBox_invalidInputTooltipUnsignedIntegers();

    String numberSpinner_upButtonAltText();

    String numberSpinner_downButtonAltText();

    String serverSettingsDialog_questionImageAltText();

    String administration_activityTitleToolTip();

    // metrics screen

    String metrics_activityTitle();

    String metrics_activityTitleToolTip();

    /**
     * productName fills {0}. The result is HTML.
     */
    String metricsView_descriptionHtml(String productName);

    /**
     * Local available calls {0} at {1}, upstream available calls {2}, upstream expiry {3} at {4}.
     * The result is HTML.
     */
    String metricsView_notice(Object localAvailable, String localAt, Object upstreamAvailable, String upstreamExpiry, String upstreamAt);

    /**
     * Local time {0}, upstream expiry {1} at {2}. The result is HTML.
     */
    String metricsView_noticeUnlimited(String localAt, String upstreamExpiry, String upstreamAt);

    /**
     * Upstream fault {0} at {1}. The result is HTML.
     */
    String metricsView_warningNotice(String upstreamFault, String upstreamAt);

    /**
     * message is inserted at {0} as given, so whatever text the caller passes is shown
     * untranslated inside the localised sentence.
     */
    String metricsView_failedToQueryBackend(String message);

    String examples_toolTip();

    // environments list of the domain administration

    String environmentsListWidget_delete();

    /**
     * None of the environment deletion keys takes an argument, so the confirm, progress and done
     * texts cannot name the environment being deleted.
     */
    String environmentsListWidget_deleteEnvironmentConfirmDialog();

    String environmentsListWidget_deletingEnvironment();

    String environmentsListWidget_environmentDeleted();

    String environmentsListWidget_nonOverridableProblems();

    String environmentsListWidget_overridableProblems();

    String environmentsListWidget_override();

    String environmentsListWidget_returnToAdministrationPage();

    String environmentsListWidget_yes();

    String environmentsListWidget_asyncEnvironmentDeletionInProgress();

    String environmentsListWidget_asyncEnvironmentDeletionInProgressTitle();

}

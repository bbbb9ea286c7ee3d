/*
 * Starts the client module and keeps its app-wide state in static fields, which other classes read
 * through static getters. On load it injects styles and stops at an error dialog for user agents
 * reporting MSIE below 8, unless the user chooses to ignore it. It then asks the server whether
 * its settings are usable. On success it stores help URL, language, version, domains, permissions
 * and profile, starts permission polling and sets the user; otherwise it shows a settings dialog.
 * init() must run before setWebContentProviders(), which wires activities and browser history into
 * the main window's content panel.
 */
package com.zaldarex.server.container.client;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.activity.shared.ActivityManager;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.place.shared.PlaceHistoryHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.web.bindery.event.shared.EventBus;
import com.zaldarex.server.container.client.capability.ClientCapability;
import com.zaldarex.server.container.client.event.ApplicationLoadedEvent;
import com.zaldarex.server.container.client.event.AvailableDomainsChangedEvent;
import com.zaldarex.server.container.client.event.CheckPermissionChangesEvent;
import com.zaldarex.server.container.client.event.CheckPermissionChangesHandler;
import com.zaldarex.server.container.client.event.ReloadDomainsEvent;
import com.zaldarex.server.container.client.event.ReloadDomainsHandler;
import com.zaldarex.server.container.client.event.SecurityStatusEvent;
import com.zaldarex.server.container.client.event.UserProfileSetEvent;
import com.zaldarex.server.container.client.event.UserSetEvent;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.place.Home;
import com.zaldarex.server.container.client.presenter.MainWindowPresenter;
import com.zaldarex.server.container.client.security.PermissionsChangedEvent;
import com.zaldarex.server.container.client.security.PermissionsChangedHandler;
import com.zaldarex.server.container.client.sessioncontext.ICapabilities;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.sessioncontext.StaticClientSessionContext;
import com.zaldarex.server.container.client.view.IMainWindow;
import com.zaldarex.server.container.client.view.dialog.BrowserVersionErrorDialog;
import com.zaldarex.server.container.client.view.dialog.DialogNavigationCloseController;
import com.zaldarex.server.container.client.view.dialog.ServerSettingsDialog;
import com.zaldarex.server.container.client.view.dialog.login.LoginDialog;
import com.zaldarex.server.container.client.view.dialog.login.LoginResources;
import com.zaldarex.server.container.client.webcontent.WebContentProvider;
import com.zaldarex.server.container.shared.Version;
import com.zaldarex.server.container.shared.action.CheckServerSettingsAction;
import com.zaldarex.server.container.shared.action.CheckServerSettingsResult;
import com.zaldarex.server.container.shared.action.GetDomainReferencesAction;
import com.zaldarex.server.container.shared.action.GetDomainReferencesResult;
import com.zaldarex.server.container.shared.action.GetPermissionsAction;
import com.zaldarex.server.container.shared.action.GetPermissionsForOtherDomainAction;
import com.zaldarex.server.container.shared.action.GetPermissionsForOtherDomainResult;
import com.zaldarex.server.container.shared.action.GetPermissionsResult;
import com.zaldarex.server.container.shared.action.SaveServerSettingsAction;
import com.zaldarex.server.container.shared.action.SaveServerSettingsResult;
import com.zaldarex.server.container.shared.datamodel.ClientInitialisationDetails;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.DomainReference;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.customware.gwt.dispatch.client.DefaultExceptionHandler;
import net.customware.gwt.dispatch.client.standard.StandardDispatchAsync;

public class Client implements EntryPoint, ReloadDomainsHandler, CheckPermissionChangesHandler {
	/**
	 * Pattern of the timestamps shown in the client, in the browser's time zone.
	 */
	public static final String DATE_TIME_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String PRODUCT_NAME = "Rational Test Control Panel";
	/**
	 * A single dispatcher carries every server call made through getDispatcher, wrapping the
	 * standard dispatch with its default exception handler.
	 */
	private static final Dispatcher dispatchAsync = new Dispatcher(new StandardDispatchAsync(new DefaultExceptionHandler()));
	private static final EventBus eventBus = new SimpleEventBus();
	/**
	 * Place changes travel on the same event bus that carries the rest of the client's events.
	 */
	private static final PlaceController placeController = new PlaceController(eventBus);
	private static ActivityMapper activityMapper;
	private static ActivityManager activityManager;
	private static PlaceHistoryMapper historyMapper;
	
	private static User user;
	/**
	 * Made for the current user on first use and dropped when the user changes.
	 */
	private static ClientCapability capabilities;
	private static UserProfileDetails userProfile;
	private static List<WebContentProvider> providers;
	private static Resources resources;
	private static Version version;
	private static String helpUrl;
	private static MainWindowPresenter presenter;
	/**
	 * Starts as true, so login() shows its dialog until a permissions change reports that security
	 * is off.
	 */
	private static boolean securityEnabled = true;
	private static final Preferences preferences = new CookieBasedPreferences();
	private static boolean isIE;
	private static SimplePanel widget;
	/**
	 * Polls permissions in the background; the period argument 10 * 60 * 60 * 1000 equals
	 * 36,000,000, which is ten hours if read as milliseconds.
	 */
	private static final RepeatingDispatcher permissionsRepeatingDispatcher = new RepeatingDispatcher(StaticClientSessionContext.INSTANCE, 10 * 60 * 60 * 1000);
	private static List<DomainReference> availableDomains;
	/**
	 * Holds the current domain and its permissions; setPermissions, hasPermission, getDomain and
	 * setDomain all delegate here.
	 */
	private static TenantModel tenantModel = new TenantModel(new StaticClientSessionContext(eventBus));
	/**
	 * Stays null until the first login, and resetTimeout does nothing while it is null.
	 */
	private static Long timeout;
	
	/**
	 * True while the server settings check is in flight; setUser ignores every call during that
	 * time.
	 */
	private static boolean checkingServerSettings;

	@Override
	public void onModuleLoad() {
		getResources().style().ensureInjected();
		getResources().zIndexStyle().ensureInjected();
		GWT.<LoginResources>create(LoginResources.class).style().ensureInjected();
		DialogNavigationCloseController.setEventBus(eventBus);
		
		final String userAgent = Window.Navigator.getUserAgent();
		
		// The browser check and the server call both wait until the frame is visible.
		FrameVisibilityUtils.doWhenFrameVisible(new Runnable() {
			@Override
			public void run() {
				boolean versionError = false;
				// Example: for "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.1)", the text
				// after "MSIE " is cut at the first ";" to give "7.0". That parses to 7.0, which
				// is below 8, so the error dialog opens. If no ";" follows, no version check
				// happens.
				if (userAgent.contains("MSIE")) {
					isIE = true;
					
					String[] split = userAgent.split("MSIE ");
					if (split.length >= 2) {
						String stringContainingVersion = split[1];
						int index = stringContainingVersion.indexOf(";");
						if (index != -1) {
							String version = stringContainingVersion.substring(0, index);
							float versionNumber = Float.parseFloat(version);
							if (versionNumber < 8) {
								versionError = true;
								showVersionError(userAgent);
							}
						}
					}
				}
				// Only a browser that passed goes straight on. After a version error, the dialog's
				// ignore action calls checkServerSettings instead.
				if (!versionError) {
					checkServerSettings();
				}
			}
		});		
	}
	
	public static void init() {
		// Must run before setWebContentProviders, which uses the presenter's view; widget is the
		// content panel that login() hides and shows again.
		presenter = new MainWindowPresenter(RootLayoutPanel.get(), getClientSessionContext(), GWT.<GHMessages>create(GHMessages.class));
		widget = presenter.getView().getContentPanel();
	}
	
	public static void setWebContentProviders(List<WebContentProvider> providers) {
		// The display is set before the history handler navigates, so the first activity is shown
		// in the content panel.
		activityMapper = new ActivityMapper(providers);
		activityManager = new ActivityManager(activityMapper, eventBus);
		Client.providers = providers;
		activityManager.setDisplay(presenter.getView().getContentPanel());
		historyMapper = new PlaceHistoryMapper(providers);
		historyMapper.addTokenizer(new Home.Tokenizer());
		PlaceHistoryHandler historyHandler = new PlaceHistoryHandler(historyMapper);
		// Home.PLACE is used when the URL carries no token; handleCurrentHistory then navigates to
		// whatever the current token maps to.
		historyHandler.register(placeController, eventBus, Home.PLACE);
		historyHandler.handleCurrentHistory();
		presenter.setWebContentProviders(providers);
		
		// On each permissions change, the tenant model decides whether security is on;
		// setSecurityEnabled fires SecurityStatusEvent only when the value flips.
		getEventbus().addHandler(PermissionsChangedEvent.TYPE, new PermissionsChangedHandler() {			
			@Override
			public void handlePermissionsChanged(PermissionsChangedEvent permissionsChangedEvent) {
				boolean securityEnabled = tenantModel.isSecurityEnabled();
				setSecurityEnabled(securityEnabled);			
			}
		});
		setSecurityEnabled(securityEnabled);
	}
	
	private void showVersionError(String userAgent) {
		BrowserVersionErrorDialog dialog = new BrowserVersionErrorDialog(userAgent, new BrowserVersionErrorDialog.IgnoreCallback() {					
			@Override
			public void ignore() {
				checkServerSettings();
			}
		});
		dialog.center();
	}
	
	private void checkServerSettings() {
		// Set before the request, so setUser calls made while it runs are dropped. A failed
		// request goes to DefaultAsyncCallback and leaves the flag set.
		checkingServerSettings = true;
		final CheckServerSettingsAction action = new CheckServerSettingsAction();
		getDispatcher().execute(action, new DefaultAsyncCallback<CheckServerSettingsResult>() {
			@Override
			public void onSuccess(final CheckServerSettingsResult result) {
				if (result.isOk()) {
					helpUrl = result.getHelpUrl();
					// Language and version are applied first, before domains and permissions are
					// loaded.
					setClientInitialisationDetails(result.getClientInitialisationDetails());
					DomainReference domain = result.getInitialDomainSelection();
					List<DomainReference> domains = result.getDomains();
					setAvailableDomains(domains);
					Log.debug("Loaded domains: " + domains);
					// The reload and permission-check handlers are registered only after a
					// successful check, so those events have no effect before then.
					getEventbus().addHandler(ReloadDomainsEvent.TYPE, Client.this);
					tenantModel.setInitialState(domain, result.getPermissions());
					Log.debug("Set default domain: " + domain);
					getEventbus().addHandler(CheckPermissionChangesEvent.TYPE, Client.this);
					userProfile = result.getUserProfile();
					// ApplicationLoadedEvent fires only once domains, tenant state and profile are
					// in place.
					eventBus.fireEvent(new ApplicationLoadedEvent());
					setupBackgroundActions();
					// Cleared just before setUser so that the server's user is accepted and
					// UserSetEvent fires.
					checkingServerSettings = false;
					setUser(result.getUser());
				} else {
					// The settings were not accepted. The dialog's save goes through saveSettings,
					// which reports ok or failed back to the dialog.
					checkingServerSettings = false;
					ServerSettingsDialog.SaveSettingsCallback callback = new ServerSettingsDialog.SaveSettingsCallback() {						
						@Override
						public void onSave(ServerSettingsDialog.SaveResultCallback callback) {
							saveSettings(callback);						
						}
					};
					ServerSettingsDialog dialog = new ServerSettingsDialog(callback);
					dialog.center();
				}
			}
			
		});
	}
	
	private void setAvailableDomains(List<DomainReference> domains) {
		availableDomains = domains;
		// Listeners read the new list through getAvailableDomains.
		getEventbus().fireEvent(new AvailableDomainsChangedEvent());
	}
	
	private void setupBackgroundActions() {
		// Each poll result replaces the permissions of the domain it names.
		permissionsRepeatingDispatcher.executeRepeating(new GetPermissionsAction(), new DefaultAsyncCallback<GetPermissionsResult>() {							
			@Override
			public void onSuccess(GetPermissionsResult result) {
				setPermissions(result.domainId, result.usersPermissions);
			}
		});
	}

	@Override
	public void onReloadDomainsEvent() {
		getDispatcher().execute(new GetDomainReferencesAction(), new DefaultAsyncCallback<GetDomainReferencesResult>() {	
			@Override
			public void onSuccess(GetDomainReferencesResult result) {
				setAvailableDomains(result.domains);
			}
		});
	}

	@Override
	public void checkPermissionChanges(CheckPermissionChangesEvent event) {
		// Fetches permissions for the domain named in the event and stores them the same way as
		// the polled ones.
		getDispatcher().execute(new GetPermissionsForOtherDomainAction(event.domainId), new DefaultAsyncCallback<GetPermissionsForOtherDomainResult>() {							
			@Override
			public void onSuccess(GetPermissionsForOtherDomainResult result) {
				setPermissions(result.domainId, result.permissions);
			}
		});		
	}
	
	public static void setPermissions(DomainId domainId, Set<Permission> permissions) {
		tenantModel.setPermissions(domainId, permissions);
	}
	
	protected void saveSettings(final ServerSettingsDialog.SaveResultCallback callback) {
		SaveServerSettingsAction action = new SaveServerSettingsAction();
		getDispatcher().execute(action, new DefaultAsyncCallback<SaveServerSettingsResult>() {
			@Override
			public void onSuccess(SaveServerSettingsResult result) {
				callback.ok();
			}

			@Override
			public void onFailure(Throwable caught) {
				// Keeps the default error handling, then tells the dialog that the save failed.
				super.onFailure(caught);
				callback.failed();
			}
		});				
	}
	
	public static void login(final LoginCallback callback) {
		// When security is off, no dialog is shown and callback is never called.
		if (securityEnabled) {
			// widget is null until init() has run.
			if (widget != null) {
				widget.setVisible(false);
			}
			LoginDialog dialog = new LoginDialog(new LoginDialog.LoginCompleteCallback() {						
				@Override
				public void complete(SecurityToken sessionID, long timeout, User user, UserProfileDetails userProfile) {
					// Kept so resetTimeout can later extend the cookie by the same amount. For
					// example, a timeout of 1,800,000 keeps the session cookie for 30 minutes from
					// now.
					Client.timeout = timeout;
					getClientSessionContext().getCookies().setToken(sessionID, timeout);
					setUser(user);
					setUserProfile(userProfile);
					if (widget != null) {
						widget.setVisible(true);
					}				
					callback.loggedin();
				}
			});
			dialog.show();
		}
		
	}
	
	public static void removeDomain(Long domainId) {
		// Needs the domain list loaded by the server check. Every entry with a matching id is
		// removed from that shared list, which getAvailableDomains returns, and then listeners are
		// notified.
		Iterator<DomainReference> domainIterator = availableDomains.iterator();
		while (domainIterator.hasNext()) {
			DomainReference currentDomain = domainIterator.next();
			if (currentDomain.id == domainId) {
				domainIterator.remove();
			}
		}
		
		getEventbus().fireEvent(new AvailableDomainsChangedEvent());
	}
	
	public static void resetTimeout(SecurityToken token) {
		// Before any login, timeout is null, so the cookie is left as it is.
		if (securityEnabled && timeout != null) {
			getClientSessionContext().getCookies().setToken(token, timeout);
		}
	}
	
	public interface LoginCallback {
		void loggedin();
	}	
	
	public static User getUser() {
		return user;
	}
	
	public static void setUser(User user) {
		// Calls made during the server settings check are dropped without notice.
		if (!checkingServerSettings) {
			Log.debug("Set user: " + user);
			Client.user = user;
			// Clearing this makes getCapabilities rebuild for the new user.
			capabilities = null;
			eventBus.fireEvent(new UserSetEvent(user));
		}
	}
	
	public static UserProfileDetails getUserProfile() {
		return userProfile;
	}
	
	public static void setUserProfile(UserProfileDetails userProfile) {
		Client.userProfile = userProfile;
		eventBus.fireEvent(new UserProfileSetEvent(userProfile));
	}
	
	public static ICapabilities getCapabilities() {
		// Built from whichever user is set at the first call after setUser.
		if (capabilities == null) {
			capabilities = new ClientCapability(user, getClientSessionContext());
		}
		return capabilities;
	}
	
	public static Dispatcher getDispatcher() {
		return dispatchAsync;
	}
	
	public static PlaceController getPlaceController() {
		return placeController;
	}
	
	public static List<WebContentProvider> getProviders() {
		return providers;
	}
	
	public static EventBus getEventbus() {
		return eventBus;
	}
	
	public static Resources getResources() {
		// Created lazily, so the first call in onModuleLoad creates the bundle before its styles
		// are injected.
		if (resources == null) {
			resources = GWT.create(Resources.class);
		}
		return resources;
	}
	
	public static Version getVersion() {
		return version;
	}
	
	public static String getHelpUrl() {
		return helpUrl;
	}
	
	static void setVersion(Version version) {
		Client.version = version;
	}
	
	public static IMainWindow.Presenter getMainWindowPresenter() {
		return presenter;
	}
	
	private static void setSecurityEnabled(boolean enabled) {
		boolean wasEnabled = securityEnabled;
		securityEnabled = enabled;
		// Fires only on a real change, so setting the same value again stays silent.
		if (wasEnabled != securityEnabled) {
			eventBus.fireEvent(new SecurityStatusEvent(enabled));
		}
	}
	
	public static boolean isSecurityEnabled() {
		return securityEnabled;
	}
	
	public static boolean isIE() {
		return isIE;
	}
	
	public static Preferences getPreferences() {
		return preferences;
	}
	
	public static PlaceHistoryMapper getHistoryMapper() {
		return historyMapper;
	}
	
	public static IClientSessionContext getClientSessionContext() {
		// Always the shared static instance; tenantModel was built with its own
		// StaticClientSessionContext on the event bus.
		return StaticClientSessionContext.INSTANCE;
	}

	public static boolean hasPermission(Permission permission) {
		return tenantModel.hasPermission(permission);
	}
	
	public static List<DomainReference> getAvailableDomains() {
		return availableDomains;
	}
	
	public static DomainReference getDomain() {
		return tenantModel.getDomain();
	}
	
	public static void setDomain(DomainReference domain) {
		tenantModel.setDomain(domain);
	}
	
	public static void setLanguageTag(String languageTag) {
		Element documentElement = Document.get().getDocumentElement();
		// Both attributes get the same tag, so readers of either attribute see one language.
		documentElement.setAttribute("lang", languageTag);
		documentElement.setAttribute("xml:lang", languageTag);		
	}
	
	public static void setClientInitialisationDetails(ClientInitialisationDetails clientInitialisationDetails) {
		// Called with the server check result; sets the page language and the version later
		// returned by getVersion.
		setLanguageTag(clientInitialisationDetails.languageTag);
		setVersion(clientInitialisationDetails.version);
	}
}

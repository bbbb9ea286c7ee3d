/*
 * A GWT entry point that waits for the application to finish loading, asks the server which
 * modules are licensed, and then hands a list of web content providers to the client. Control runs
 * from onModuleLoad, which initialises the client and subscribes to the load event, to
 * applicationLoaded, which dispatches the licence query. When the reply arrives, onSuccess builds
 * the providers into the shared providers field and passes that list to Client. The licence result
 * decides only which administration provider goes into the list.
 */
package com.zaldarex.server.container.web.client;

import com.google.gwt.core.client.EntryPoint;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.event.ApplicationLoadedEvent;
import com.zaldarex.server.container.client.event.ApplicationLoadedHandler;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.sessioncontext.StaticClientSessionContext;
import com.zaldarex.server.container.client.webcontent.AdministrationWebContentProvider;
import com.zaldarex.server.container.client.webcontent.ExamplesWebContentProvider;
import com.zaldarex.server.container.client.webcontent.MetricsWebContentProvider;
import com.zaldarex.server.container.client.webcontent.WebContentProvider;
import com.zaldarex.server.container.shared.action.GetLicensedModulesAction;
import com.zaldarex.server.container.shared.action.GetLicensedModulesResult;
import com.zaldarex.server.container.starter.client.webcontent.AdministrationStarterEditionWebContentProvider;
import com.zaldarex.server.library.client.webcontent.LibraryWebContentProvider;
import com.zaldarex.server.proxies.client.webcontent.ProxiesWebContentProvider;
import com.zaldarex.server.results.client.webcontent.ResultsWebContentProvider;
import com.zaldarex.server.scheduling.client.webcontent.SchedulingWebContentProvider;
import com.zaldarex.server.vie.client.webcontent.VieWebContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own ApplicationLoadedHandler, so the same instance that starts the module also
 * reacts to the load event.
 */
public class Container implements EntryPoint, ApplicationLoadedHandler
{
  /**
   * Filled only in the licensed-modules callback; each successful call appends eight more
   * providers.
   */
  List<WebContentProvider> providers = new ArrayList<WebContentProvider>();

  @Override
  public void onModuleLoad()
  {
    Client.init();
    // Registration comes after Client.init(); applicationLoaded runs only once an
    // ApplicationLoadedEvent is fired on this bus.
    Client.getEventbus().addHandler(ApplicationLoadedEvent.TYPE, this);
  }

  @Override
  public void applicationLoaded()
  {
    // The request is asynchronous, so Client receives providers only when the server replies.
    // onFailure is not overridden here, so on a failed call DefaultAsyncCallback's own handling
    // applies and setWebContentProviders is never reached.
    Client.getDispatcher().execute(new GetLicensedModulesAction(), new DefaultAsyncCallback<GetLicensedModulesResult>()
    {

      @Override
      public void onSuccess(GetLicensedModulesResult result)
      {
        // A single session context instance is shared by the six module providers built below.
        IClientSessionContext clientSessionContext = StaticClientSessionContext.INSTANCE;

        SchedulingWebContentProvider schedulingWebContentProvider = new SchedulingWebContentProvider(clientSessionContext);
        providers.add(schedulingWebContentProvider);

        ProxiesWebContentProvider proxiesWebContentProvider = new ProxiesWebContentProvider(clientSessionContext);
        providers.add(proxiesWebContentProvider);

        ResultsWebContentProvider resultsWebContentProvider = new ResultsWebContentProvider(clientSessionContext);
        providers.add(resultsWebContentProvider);

        LibraryWebContentProvider libraryWebContentProvider = new LibraryWebContentProvider(clientSessionContext);
        providers.add(libraryWebContentProvider);

        VieWebContentProvider vieWebContentProvider = new VieWebContentProvider(clientSessionContext);
        providers.add(vieWebContentProvider);

        MetricsWebContentProvider metricsWebContentProvider = new MetricsWebContentProvider(clientSessionContext);
        providers.add(metricsWebContentProvider);

        // The examples provider takes no session context.
        providers.add(new ExamplesWebContentProvider());

        // Unlike the other providers, this one is built without the session context; the starter
        // edition's administration stands in for the full one.
        AdministrationWebContentProvider administrationWebContentProvider = result.isFullEdition()
            ? new AdministrationWebContentProvider() : new AdministrationStarterEditionWebContentProvider();
        providers.add(administrationWebContentProvider);

        // The field's own list is passed, in insertion order: scheduling first, administration
        // last.
        Client.setWebContentProviders(providers);
      }
    });

  }
}

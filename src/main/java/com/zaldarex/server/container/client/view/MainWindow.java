/*
 * Builds the frame of the container page: a UiBinder layout with a banner that holds a horizontal
 * menu of links between a west part and an east part, a breadcrumb toolbar, a warning strip and a
 * content panel. The constructor binds the UI, adds a Home link, wires the about, profile,
 * examples, help-label and logout menu items, and registers this view for user-set and
 * application-loaded events on the session event bus. Those two events later fill in the user menu
 * label and the help entry. Header height and banner widths are measured from rendered child
 * widgets, so resizeMenu runs after menu or header contents change, on every resize, and once
 * deferred after construction. Logout goes from a confirm dialog to a progress dialog to a
 * deferred dispatcher call, and reloads the page on success.
 */
package com.zaldarex.server.container.client.view;

import com.google.gwt.aria.client.Roles;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeUri;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineHyperlink;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.SimpleLayoutPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.HtmlTemplates;
import com.zaldarex.server.container.client.Resources;
import com.zaldarex.server.container.client.event.ApplicationLoadedEvent;
import com.zaldarex.server.container.client.event.ApplicationLoadedHandler;
import com.zaldarex.server.container.client.event.UserSetEvent;
import com.zaldarex.server.container.client.event.UserSetHandler;
import com.zaldarex.server.container.client.event.VisibilityListener;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.place.Administration;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.dialog.AboutDialog;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;
import com.zaldarex.server.container.client.view.dialog.ErrorDialog;
import com.zaldarex.server.container.client.view.dialog.ProgressDialog;
import com.zaldarex.server.container.client.webcontent.WebContentProvider;
import com.zaldarex.server.container.client.widget.BreadCrumb;
import com.zaldarex.server.container.client.widget.BreadcrumbWidget;
import com.zaldarex.server.container.client.widget.ButtonBarWidget;
import com.zaldarex.server.container.client.widget.CompactDomainSelectionWidget;
import com.zaldarex.server.container.client.widget.HorizontalScroller;
import com.zaldarex.server.container.shared.Version;
import com.zaldarex.server.container.shared.action.LogoutAction;
import com.zaldarex.server.container.shared.action.LogoutResult;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.List;

/**
 * View for the container page.
 * 
 */
public class MainWindow extends ResizeComposite implements IMainWindow,
    UserSetHandler, ApplicationLoadedHandler {

  interface Binder extends UiBinder<Widget, MainWindow> {
  }

  private static final Binder binder = GWT.create(Binder.class);
  private static final GHMessages ghMessages = GWT.create(GHMessages.class);

  @UiField
  FlowPanel menu;

  @UiField
  BreadcrumbWidget breadcrumbBar;

  @UiField
  SimpleLayoutPanel contentPanel;

  @UiField
  SimplePanel headerDividingLine;

  @UiField
  MenuBar mainWindowMenuBar;

  @UiField
  Image warningImage;

  @UiField
  Panel headerContainer;

  @UiField
  VerticalPanel headerStack;

  @UiField
  ButtonBarWidget buttonBar;

  /**
   * Provided fields are not created by the binder, so the constructor must assign domainsBox
   * before createAndBindUi runs.
   */
  @UiField(provided = true)
  CompactDomainSelectionWidget domainsBox;

  @UiField
  HorizontalPanel toolbar;

  @UiField
  DockLayoutPanel layoutPanel;

  @UiField
  LayoutPanel bannerLayout;

  @UiField
  HorizontalPanel bannerWest;

  @UiField
  HorizontalScroller menuScroller;

  @UiField
  HorizontalPanel bannerEast;

  @UiField
  SimplePanel warningPanelContent;

  @UiField
  FlowPanel warningPanel;

  /**
   * CSS resource declared in the template; its class names are placed into the HTML built for the
   * menu items below.
   */
  @UiField
  Style style;

  @UiField
  MenuItem menuAboutButton;

  @UiField
  MenuItem menuExamplesButton;

  @UiField
  MenuItem menuHelpButton;

  @UiField
  MenuItem menuUserProfileButton;

  @UiField
  MenuItem menuLogoutButton;

  @UiField
  MenuItem mainWindowUserBar;

  @UiField
  MenuItem mainWindowHelpBar;

  @UiField
  MenuBar mainWindowHelpMenuBar;

  private Presenter presenter;

  private final IClientSessionContext clientSessionContext;

  private static final Resources RESOURCES = Client.getResources();

  private final com.zaldarex.server.container.client.Style containerStyle;

  /**
   * Generated SafeHtml templates for span, a and img fragments, so text and URLs reach menu HTML
   * escaped.
   */
  final HtmlTemplates templates = GWT.create(HtmlTemplates.class);

  /**
   * Constructor for the MainWindow view.
   * 
   * @param clientSessionContext
   */
  public MainWindow(IClientSessionContext clientSessionContext) {
    // Create the domain drop down box
    domainsBox = new CompactDomainSelectionWidget(clientSessionContext);
    // Every @UiField used from here on is null until this call returns, which is why domainsBox is
    // created first.
    initWidget(binder.createAndBindUi(this));
    this.clientSessionContext = clientSessionContext;
    containerStyle = Client.getResources().style();
    headerContainer.setStylePrimaryName(containerStyle.header());
    headerDividingLine.setStylePrimaryName(containerStyle
        .headerDividingLine());

    // The Home link uses an empty history token, so clicking it moves the history to the empty
    // token.
    InlineHyperlink homeLabel = new InlineHyperlink(
        ghMessages.mainWindow_Home(), "");
    homeLabel.addStyleName(containerStyle.mainWindowMenuItem());
    // Marks Home as the first menu entry; provider links from setWebContentProviders are appended
    // after it in the same panel.
    homeLabel.addStyleName(containerStyle.first());
    homeLabel.setTitle(ghMessages.mainWindow_HomeToolTip());
    menu.add(homeLabel);
    // From now on userSet and applicationLoaded are called by the event bus, which may happen
    // after the constructor has finished.
    clientSessionContext.getEventBus().addHandler(UserSetEvent.TYPE, this);
    clientSessionContext.getEventBus().addHandler(
        ApplicationLoadedEvent.TYPE, this);

    // Recalculate the total horizontal menu size before showing, otherwise the
    // calculation of the menu size done while building the page may not have
    // correct width values.
    Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
      @Override
      public void execute() {
        resizeMenu();
      }
    });

    warningImage.setAltText(ghMessages.mainWindow_warningAltText());

    // The version is read on each click rather than once here, so the dialog shows whatever Client
    // returns at that moment.
    Command openAboutCommand = new Command() {
      @Override
      public void execute() {

        Version version = Client.getVersion();
        new AboutDialog(version);
      }
    };
    menuAboutButton.setHTML(templates.span(style.verticalMenuText(),
        ghMessages.mainWindow_about()));
    menuAboutButton.setScheduledCommand(openAboutCommand);

    // The anchor href gives the entry a real link target, while the scheduled command navigates
    // through the place controller when the menu item is chosen.
    final SafeUri userProfileLink = UriUtils
        .fromSafeConstant("#Administration:profile");

    menuUserProfileButton
        .setHTML(templates.span(
            style.verticalMenuText(), templates.a(userProfileLink,
                ghMessages.mainWindow_userProfile())));

    menuUserProfileButton.setScheduledCommand(new Command() {
      @Override
      public void execute() {
        Client.getPlaceController().goTo(Administration.PROFILE);
      }
    });

    // A relative URL, so the examples page is resolved against the current page location; the
    // command loads it in the same window.
    final SafeUri examplesLink = UriUtils.fromSafeConstant("examples/");

    menuExamplesButton
        .setHTML(templates.span(
            style.verticalMenuText(), templates.a(examplesLink,
                ghMessages.mainWindow_examples())));

    menuExamplesButton.setScheduledCommand(new Command() {
      @Override
      public void execute() {
        Window.Location.assign(examplesLink.asString());
      }
    });

    // Help bar label followed by a drop down arrow
    SafeUri dropDownImgUrl = RESOURCES.dropDownArrowWhite().getSafeUri();
    // The label text is escaped and followed by the white drop-down arrow, whose alt text is the
    // presentation role name from the template.
    SafeHtml helpBarHtml = new SafeHtmlBuilder().appendEscaped(
        ghMessages.mainWindow_help()).append(
        templates.img(dropDownImgUrl, style.imageMiddleAlign(), Roles
            .getPresentationRole()
            .getName())).toSafeHtml();
    mainWindowHelpBar.setHTML(helpBarHtml);

    // Logout is only sent after the user confirms; the session token from the cookies identifies
    // the session to end.
    Command openLogoutCommand = new Command() {
      @Override
      public void execute() {
        ConfirmDialog dialog = new ConfirmDialog(
            ghMessages.mainWindow_LogoutCongirmDialog(),
            new ConfirmDialog.ResponseCallback() {

              @Override
              public void ok() {
                final ProgressDialog progressDialog = new ProgressDialog(
                    ghMessages.mainWindow_LoggingOut());
                progressDialog.center();
                // The request is sent after the current event handling finishes, once the progress
                // dialog has been centered.
                Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

                  @Override
                  public void execute() {
                    Client.getDispatcher().execute(new LogoutAction(
                        clientSessionContext.getCookies().getToken()),
                        new DefaultAsyncCallback<LogoutResult>() {

                          @Override
                          public void onSuccess(LogoutResult result) {
                            progressDialog.hide();
                            // A full reload restarts the client from scratch after the session has
                            // ended, instead of updating this view in place.
                            Window.Location.reload();
                          }

                          @Override
                          public void onFailure(Throwable caught) {
                            progressDialog.hide();
                            // The progress dialog is hidden before the default failure handling
                            // runs, so it does not stay on screen over any error report.
                            super.onFailure(caught);
                          }
                        });

                  }
                });
              }

              // Cancelling sends no request and leaves the session as it was.
              @Override
              public void cancel() {
              }
            });
        dialog.center();
      }
    };
    menuLogoutButton.setHTML(templates.span(style.verticalMenuText(),
        ghMessages.mainWindow_logout()));
    menuLogoutButton.setScheduledCommand(openLogoutCommand);

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setWebContentProviders(List<WebContentProvider> providers) {
    // Each provider becomes one menu link, appended in list order after the entries already in the
    // menu.
    for (final WebContentProvider provider : providers) {
      String menuText = provider.getMenuText();
      String toolTipText = provider.getToolTipText();
      // A provider without a place links to its external resource.
      final Widget menuLabel = provider.getPlace() == null ? new Anchor(menuText, provider.getExternalLink())
          : new InlineHyperlink(menuText, Client.getHistoryMapper().getToken(provider.getPlace()));
      menuLabel.addStyleName(containerStyle.mainWindowMenuItem());
      menuLabel.setTitle(toolTipText);
      // The starting visibility comes from the provider; the listener below keeps the label in
      // step with later changes.
      menuLabel.setVisible(provider.isVisible());
      provider.addVisibilityListener(new VisibilityListener() {
        @Override
        public void changed(boolean visibility) {
          menuLabel.setVisible(visibility);
        }
      });
      menu.add(menuLabel);
    }
    // Called once after all links are added, because the new links change the width the menu
    // scroller must fit.
    resizeMenu();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SimplePanel getContentPanel() {
    return contentPanel;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setPresenter(Presenter presenter) {
    this.presenter = presenter;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void updateBreadcrumbBar(List<BreadCrumb> breadcrumbs) {
    // The last breadcrumb names the current page; an empty list leaves pageName null, so the title
    // is just the product name.
    breadcrumbBar.setBreadcrumbs(breadcrumbs);

    // update the window title with the name of the current page
    String pageName = null;
    if (breadcrumbs.size() > 0) {
      pageName = breadcrumbs.get(breadcrumbs.size() - 1).getDisplayText();
    }
    setWindowTitle(pageName);
  }

  /**
   * For a page named "Users" the title becomes "Users - " followed by the product name; a null or
   * empty name gives the product name alone.
   */
  private void setWindowTitle(String pageName) {
    String title = Client.PRODUCT_NAME;
    if (pageName != null && !"".equals(pageName)) {
      title = pageName + " - " + title;
    }
    Window.setTitle(title);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void hideBreadcrumbBar() {
    // Hiding the toolbar changes the header height, so the dock is resized, and the page name is
    // removed from the title.
    toolbar.setVisible(false);
    resizeHeader();
    setWindowTitle(null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void showBreadcrumbBar() {
    // Showing the toolbar again changes the header height, so the dock and banner are resized to
    // match.
    toolbar.setVisible(true);
    resizeHeader();
  }

  /**
   * Sets the header height first, then splits the banner: with a west width of 200 and an east
   * width of 150, west sits at 0 to 200 px, east takes the right 150 px, and the menu scroller
   * fills the space left between them.
   */
  private void resizeHeader() {
    resizeDockLayoutPanel(layoutPanel, headerContainer, headerStack);
    int westWidth = calculateWidth(bannerWest);
    bannerLayout.setWidgetLeftWidth(bannerWest, 0, Unit.PX, westWidth,
        Unit.PX);
    int eastWidth = calculateWidth(bannerEast);
    bannerLayout.setWidgetRightWidth(bannerEast, 0, Unit.PX, eastWidth,
        Unit.PX);
    bannerLayout.setWidgetLeftRight(menuScroller, westWidth, Unit.PX,
        eastWidth, Unit.PX);
  }

  /**
   * The header is laid out before the scroller recalculates, because the scroller sizes itself to
   * the space the banner gives it.
   */
  private void resizeMenu() {
    resizeHeader();
    menuScroller.onResize();
  }

  private void resizeDockLayoutPanel(DockLayoutPanel dockLayoutPanel,
      Panel resizableContainer, VerticalPanel widgetToMeasure) {
    // Sums heights of attached, non-absolute children only: children of 40 and 30 px plus an
    // absolute toolbar give 70. Detached widgets have no rendered height, which is why the
    // constructor defers its first resize.
    int height = 0;
    for (Widget child : widgetToMeasure) {
      // Do not add height of absolute positioned toolbar
      if (child.isAttached()
          && !"absolute".equalsIgnoreCase(child.getElement().getStyle()
              .getPosition())) {
        height += child.getOffsetHeight();
      }
    }
    // The stack gets an explicit CSS height, and the dock gets the same number in its own unit for
    // the header container's size.
    widgetToMeasure.setHeight(height + "px");
    dockLayoutPanel.setWidgetSize(resizableContainer, height);
  }

  /**
   * Same rule as the height measurement, but summing widths; returns 0 when no child is attached
   * or all are absolute.
   */
  private int calculateWidth(HorizontalPanel widgetToMeasure) {
    int width = 0;
    for (Widget child : widgetToMeasure) {
      if (child.isAttached()
          && !"absolute".equalsIgnoreCase(child.getElement().getStyle()
              .getPosition())) {
        width += child.getOffsetWidth();
      }
    }
    return width;
  }

  @Override
  public MenuItem getLogoutButton() {
    return menuLogoutButton;
  }

  @Override
  public MenuItem getMainWindowUserBar() {
    return mainWindowUserBar;
  }

  @Override
  public ButtonBarWidget getButtonBar() {
    return buttonBar;
  }

  @Override
  public void displayWarning(IsWidget warningMessageWidget) {
    // A null widget hides the strip; the previous content stays in the panel but is not shown.
    if (warningMessageWidget == null) {
      warningPanel.setVisible(false);
    } else {
      warningPanel.setVisible(true);
      warningPanelContent.setWidget(warningMessageWidget);
    }
  }

  @Override
  public void displayError(String message, List<String> detailMessages) {
    // Each call opens a new dialog, so repeated errors produce separate dialogs.
    new ErrorDialog(message, detailMessages).center();
  }

  @Override
  public void onResize() {
    // e.g. when window is resized we want to resize menu scroller
    resizeMenu();
    // The banner layout is updated before the composite passes the resize on to its child widgets.
    super.onResize();
  }

  @Override
  public void userSet(UserSetEvent event) {
    // The user is read from the session context rather than from the event, so the label reflects
    // the context's current user.
    User user = clientSessionContext.getUser();

    SafeUri dropDownImgUrl = RESOURCES.dropDownArrowWhite().getSafeUri();
    SafeUri userImgUrl = RESOURCES.userImage().getSafeUri();
    Image userImage = new Image(userImgUrl);
    Roles.getPresentationRole().set(userImage.getElement());
    userImage.setAltText("");

    SafeHtml safeHtml;

    // If there is no user or if the user is the default one, do not
    // display any user name
    if (user != null && !User.DEFAULT_USER.equals(user)) {
      String name = user.getName();
      // If the name is too long we cut it to give the most room to menu items.
      if (name.length() > 30) {
        name = name.substring(0, 27) + "...";
      }
      safeHtml = new SafeHtmlBuilder()
          .append(
              templates.img(userImgUrl, style.imageMiddleAlign(), Roles
                  .getPresentationRole()
                  .getName())).appendEscaped(name).toSafeHtml();
    } else {
      safeHtml = templates.img(userImgUrl, style.imageMiddleAlign(), Roles
          .getPresentationRole()
          .getName());
    }

    // Both variants end with the drop-down arrow, so the label always shows that the user menu
    // opens.
    safeHtml = new SafeHtmlBuilder().append(safeHtml).append(
        templates.img(dropDownImgUrl, style.imageMiddleAlign(), Roles
            .getPresentationRole().getName())).toSafeHtml();

    mainWindowUserBar.setHTML(templates.span(style.userMenuBorder(), safeHtml));
    // The user label's width changes the east banner width, so the menu space is recomputed.
    resizeMenu();
  }

  @Override
  public void applicationLoaded() {
    // A null help URL hides the help entry; otherwise the entry links to that URL and the command
    // loads it in the same window.
    final String helpUrlString = Client.getHelpUrl();
    final SafeUri helpUrl = helpUrlString == null ? null
        : UriUtils.fromSafeConstant(helpUrlString);
    if (helpUrl == null) {
      menuHelpButton.setVisible(false);
    } else {
      menuHelpButton.setHTML(templates.span(style.verticalMenuText(),
          templates.a(helpUrl, ghMessages.mainWindow_help())));
      menuHelpButton.setScheduledCommand(new Command() {
        @Override
        public void execute() {
          Window.Location.assign(helpUrl.asString());
        }
      });
      menuHelpButton.setVisible(true);
    }
  }

  /**
   * Class names from the template's style block, used when building menu HTML in code.
   */
  interface Style extends CssResource {
    String userMenuBorder();

    String verticalMenuText();

    String imageMiddleAlign();
  }

}

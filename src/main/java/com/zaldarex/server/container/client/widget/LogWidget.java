package com.zaldarex.server.container.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.HasOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimpleLayoutPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.event.UserProfileSetEvent;
import com.zaldarex.server.container.client.event.UserProfileSetHandler;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;
import com.google.web.bindery.event.shared.HandlerRegistration;

/**
 * Widget for showing logs.
 */
public class LogWidget extends ResizeComposite implements HasOneWidget {

    interface LogWidgetUiBinder extends UiBinder<Widget, LogWidget> {
    }

    private static LogWidgetUiBinder uiBinder = GWT
            .create(LogWidgetUiBinder.class);

    @UiField
    TextArea logTextArea;

    @UiField
    CheckBox autoScroll;
    
    @UiField
    SimplePanel extensionPoint;
    
    @UiField
    SimpleLayoutPanel logTextAreaParent;
    
    @UiField
    CaptionPanel autoScrollPanel;
    
    private final IClientSessionContext clientSessionContext;
    
    private final UserProfileSetHandler userProfileSetHandler;
    
    private HandlerRegistration userProfileSetRegistration;
    
    /**
     * Constructor.
     * 
     * @param clientSessionContext
     *            the session context in which the widget will operate
     */
    public LogWidget(IClientSessionContext clientSessionContext) {
        initWidget(uiBinder.createAndBindUi(this));
        
        // With wrapping off, long log lines stay on one line and scroll horizontally; the resize
        // handle is hidden so the layout panel controls the size.
        logTextArea.getElement().setAttribute("wrap", "off");
        logTextArea.getElement().getStyle().setProperty("resize", "none");
        
        // Auto scroll can be toggled only while the profile has autoUpdate set, and this follows
        // later profile changes while the widget is attached.
        this.clientSessionContext = clientSessionContext;
        userProfileSetHandler = new UserProfileSetHandler() {
            
            @Override
            public void userProfileSet(UserProfileSetEvent event) {
                UserProfileDetails userProfile = event.getUserProfile();
                
                LogWidget.this.onUserProfileSet(userProfile);
            }
            
        };
        // Applies the current profile now, since the handler above is registered only while attached.
        onUserProfileSet(clientSessionContext.getUserProfile());
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        userProfileSetRegistration = clientSessionContext.getEventBus().addHandler(
                UserProfileSetEvent.TYPE, userProfileSetHandler);
        onUserProfileSet(clientSessionContext.getUserProfile());
    }

    @Override
    protected void onUnload() {
        if (userProfileSetRegistration != null) {
            userProfileSetRegistration.removeHandler();
            userProfileSetRegistration = null;
        }
        super.onUnload();
    }

    /**
     * Sets the text of the log. Also automatically scrolls the text area
     * according to the state of the scroll check box.
     * 
     * @param logText
     *            the text of the log to show
     */
    public void setLogText(String logText) {
        // logTextArea is null once setLogTextWidget has replaced it.
        if (logTextArea == null) {
            throw new IllegalStateException(
                    "You cannot call setLogText() after changing the method of displaying log text by calling setLogTextWidget()");
        }
        // Positions are read before setText, which may reset them.
        final int originalScrollLeft = logTextArea.getElement()
                .getScrollLeft();
        final int originalScrollTop = logTextArea.getElement().getScrollTop();
        final int originalScrollHeight = logTextArea.getElement().getScrollHeight();
        
        logTextArea.setText(logText);
        final TextArea logTextArea = this.logTextArea;
        // Deferred so that the scroll position is applied after any events triggered
        // by the setText call and thus overrides any scrolling set as a result of them.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                int newScrollHeight = logTextArea.getElement().getScrollHeight(); 
                // Jumps to the bottom only when auto scroll is ticked and the content height
                // changed; otherwise the reader's vertical position is kept, e.g. when the same
                // text is set again.
                if (autoScroll.getValue() && originalScrollHeight != newScrollHeight) {
                    
                    logTextArea.getElement().setScrollTop(
                            logTextArea.getElement().getScrollHeight());
                } else {
                    logTextArea.getElement().setScrollTop(originalScrollTop);
                }
                // The horizontal position is always restored, so auto scroll never moves the view
                // sideways.
                logTextArea.getElement().setScrollLeft(originalScrollLeft);            
            }
        });
    }

    /* (non-Javadoc)
     * @see com.google.gwt.user.client.ui.HasOneWidget#setWidget(com.google.gwt.user.client.ui.IsWidget)
     */
    @Override
    public void setWidget(IsWidget w) {
        extensionPoint.setWidget(w);
    }

    /* (non-Javadoc)
     * @see com.google.gwt.user.client.ui.HasOneWidget#setWidget(com.google.gwt.user.client.ui.Widget)
     */
    @Override
    public void setWidget(Widget w) {
        extensionPoint.setWidget(w);
    }

    /* (non-Javadoc)
     * @see com.google.gwt.user.client.ui.HasOneWidget#getWidget()
     */
    @Override
    public Widget getWidget() {
        return extensionPoint.getWidget();
    }
    
    /**
     * Call this instead of {@link #setLogText(String)} if you wish to display your log text using
     * a custom widget. This method largely exists for highly customizable views.  For most cases
     * {@link #setLogText(String)} is preferable because it does a lot of scroll handling that is seamless for
     * most users. You may implement that behaviour yourself or pass <code>true</code> for <code>handlesScrolling</code>
     * if you would rather do so. <code>true</code> might be useful if you plan to pass a <code>ComplexPanel</code>
     * (like {@link ScrollPanel}). See {@link #setLogTextWidget(IsWidget,boolean)} for more info.
     * @param logTextWidget the <code>IsWidget</code> for the text
     */
    public void setLogTextWidget(IsWidget logTextWidget) {
        setLogTextWidget(logTextWidget, false);
    }
    
    /**
     * Call this instead of {@link #setLogText(String)} if you wish to display your log text using a custom
     * widget. This method largely exists for highly customizable views.  For most cases
     * {@link #setLogText(String)} is preferable because it does a lot of scroll handling that is seamless for
     * most users. If you pass a <code>ComplexPanel</code> or <code>Widget</code> in <code>logTextWidget</code>
     * that needs to resize, you may pass <code>true</code> for <code>handlesScrolling</code> to avoid using a
     * {@link ScrollPanel} to resize it.
     * 
     * @param logTextWidget the <code>IsWidget</code> for the log area
     * @param handlesScrolling - whether the passed in <code>logTextWidget</code> is a <code>ComplexPanel</code> and
     * handles its own resizing.
     */
    public void setLogTextWidget(IsWidget logTextWidget, boolean handlesScrolling) {
        // remove the text area
        logTextArea.removeFromParent();
        // Later setLogText calls fail with IllegalStateException. Because this method dereferences
        // logTextArea first, it can be called only once.
        logTextArea = null;
        
        Widget asWidget = logTextWidget.asWidget();
        // A widget can have only one parent; detaching it first lets a widget shown elsewhere be
        // moved here.
        asWidget.removeFromParent(); // detach the widget from any current parent before it gets added
        
        if (handlesScrolling) {
            logTextAreaParent.setWidget(asWidget);
        } else {
            // Otherwise the widget is wrapped in a full-size ScrollPanel, so overflowing content
            // scrolls inside the layout panel.
            ScrollPanel scrollPanel = new ScrollPanel(asWidget);
            scrollPanel.setSize("100%", "100%");
            logTextAreaParent.setWidget(scrollPanel);
        }
        
    }
    
    /**
     * Sets whether the "Auto Scroll" checkbox is visible or not.
     * 
     * @param visible true will make the checkbox visible, false will hide it
     */
    public void setAutoScrollCheckboxVisible(boolean visible) {
        autoScrollPanel.setVisible(visible);
    }
    
    /**
     * super.getWidget is the template root, not the extension-point widget returned by getWidget.
     * The root must implement RequiresResize or this cast fails.
     */
    @Override
    public void onResize() {
        ((RequiresResize)super.getWidget()).onResize();
    }

    /**
     * Event handler for the <code>UserProfileSetEvent</code>.
     * 
     * @param userProfile The user profile
     */
    private void onUserProfileSet(UserProfileDetails userProfile) {
        // The profile's autoUpdate flag decides whether the user may toggle auto scroll.
        autoScroll.setEnabled(userProfile.autoUpdate);
    }
}

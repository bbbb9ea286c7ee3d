/*
 * Adapts one DomainDetailsWidget to the DomainAdministrationContribution interface, and most calls
 * are forwarded to that widget. The widget is created once, with the save callback, so buildWidget
 * hands back the same instance after initialising it. setDomain passes only the domain and ignores
 * the permission set. Visibility is fixed at true, and listeners are not kept.
 */
package com.zaldarex.server.container.client.widget.domainadmin.contributions;

import com.google.gwt.core.client.GWT;
import com.zaldarex.server.container.client.datamodel.Domain;
import com.zaldarex.server.container.client.event.DomainAdministrationContribution;
import com.zaldarex.server.container.client.event.VisibilityListener;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.container.shared.datamodel.Permission;

import java.util.List;
import java.util.Set;

public class DomainDetailsContribution implements DomainAdministrationContribution {
    private static final GHMessages ghMessages = GWT.create(GHMessages.class);

    private final DomainDetailsWidget widget;

    /**
     * The callback is fixed for the life of the widget and is invoked only when its Save button is
     * clicked.
     */
    public DomainDetailsContribution(DomainDetailsWidget.SaveDomainDetailsCallback callback) {
        this.widget = new DomainDetailsWidget(callback);
    }

    @Override
    public String getName() {
        return ghMessages.domainDetailsContribution_details();
    }

    @Override
    public void setDomain(Domain domain, Set<Permission> domainPermissions) {
        widget.setDomain(domain);
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    /**
     * The listener is dropped because isVisible never changes from true.
     */
    @Override
    public void addVisibilityListener(VisibilityListener visibilityListener) {
    }

    @Override
    public DomainDetailsWidget buildWidget(IClientSessionContext clientSessionContext, IViewContext viewContext) {
        // buildWidget must run before the message methods, because the widget only gets its view
        // context here and its success message uses that context.
        widget.init(clientSessionContext, viewContext);
        return widget;
    }

    public void showSuccessMessage() {
        widget.showSuccessMessage();
    }

    public void showDatabaseDetailsWarningMessage() {
        widget.showDatabaseDetailsWarningMessage();
    }

    public void showErrorMessages(List<String> failureMessages) {
        widget.showErrorMessages(failureMessages);
    }

    public void updateDomain(Domain domain) {
        widget.updateDomain(domain);
    }

    @Override
    public void focus() {
        widget.focus();
    }
}

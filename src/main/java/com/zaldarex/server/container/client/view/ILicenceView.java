/*
 * Contract for the licence screen: the presenter pushes the licence status, domain limit, domain
 * count, agent limit and expiry text into the view, and the view hands an entered key back through
 * saveKey.
 */
package com.zaldarex.server.container.client.view;

import com.google.gwt.user.client.ui.IsWidget;

/**
 * The licence screen.
 */
public interface ILicenceView extends IsWidget {
    void setPresenter(Presenter presenter);

    void hasLicense(boolean hasLicence);

    void setDomainLimit(Integer domainLimit);

    void setDomainCount(int domainCount);

    void setAgentLimit(long agentLimit);

    void setExpiry(String expiry);

    interface Presenter {
        void saveKey(String key);
    }
}

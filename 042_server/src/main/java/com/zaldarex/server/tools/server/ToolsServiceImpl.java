/*
 * Returns the tool list localised for the locale bound to the current thread, falling back to
 * Locale.ROOT when none is set, by delegating each call to the store.
 */
package com.zaldarex.server.tools.server;

import com.zaldarex.server.tools.shared.datamodel.ToolDetails;
import com.zaldarex.vie.comms.i18n.LocaleThreadLocal;

import java.util.List;
import java.util.Locale;

public class ToolsServiceImpl implements ToolsService {

    private final ToolsStore store;

    public ToolsServiceImpl(ToolsStore store) {
        this.store = store;
    }

    @Override
    public List<ToolDetails> getTools() {
        Locale locale = LocaleThreadLocal.get();
        if (locale == null) {
            locale = Locale.ROOT;
        }
        return store.getTools(locale);
    }

}

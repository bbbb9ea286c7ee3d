/*
 * Returns the store's tool list localised for the calling thread's locale from LocaleThreadLocal,
 * using Locale.ROOT when that thread has no locale set.
 */
package com.zaldarex.server.tools.server;

import com.zaldarex.server.tools.shared.datamodel.ToolDetails;
import com.zaldarex.vie.comms.i18n.LocaleThreadLocal;

import java.util.List;
import java.util.Locale;

public class ToolsServiceImpl implements ToolsService {

	private final ToolsStore store;

	public ToolsServiceImpl(final ToolsStore store) {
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

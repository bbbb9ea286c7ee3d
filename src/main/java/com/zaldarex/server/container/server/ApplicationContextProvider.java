/*
 * Holds the Spring ApplicationContext in a process-wide provider, so code outside Spring beans can
 * reach it through getProvider.
 */
package com.zaldarex.server.container.server;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ApplicationContextProvider implements ApplicationContextAware {

	private ApplicationContext context;
	private static ApplicationContextProvider self = null;
	public ApplicationContextProvider() {
		// Only the first instance constructed becomes the shared one; later instances keep their
		// own context but are never returned by getProvider.
		if(self == null) {
			self = this;
		}
	}
	
	@Override
	public void setApplicationContext(final ApplicationContext context) throws BeansException {

		// store ApplicationContext reference to access required beans later on
		this.setContext(context);
	}
	
	private void setContext(final ApplicationContext ctx) {
		this.context = ctx;
	}

	public ApplicationContext getApplicationContext() {

		return context;
	}
	public static ApplicationContextProvider getProvider() {
		return self;
	}
}

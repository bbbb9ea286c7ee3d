/*
 * Combines several EventSourceService delegates into one. getSource asks each non-null delegate in
 * list order, returns the first non-null result, and otherwise returns null.
 * setEventSourceServices appends, so repeated calls add to the delegates already held.
 */
package com.zaldarex.server.container.server.diagnosticlogging;

import java.util.ArrayList;
import java.util.List;

public class EventSourceServiceImpl implements EventSourceService {

	private final List<EventSourceService> eventSourceServices =
			new ArrayList<>();

	public void setEventSourceServices(
			final List<EventSourceService> eventSourceServices) {
		this.eventSourceServices.addAll(eventSourceServices);
	}

	@Override
	public EventSource getSource(final String id) {
		if (eventSourceServices != null) {
			for (EventSourceService service : eventSourceServices) {
				if (service != null) {
					EventSource source = service.getSource(id);
					if (source != null) {
						return source;
					}
				}
			}
		}
		return null;
	}

}

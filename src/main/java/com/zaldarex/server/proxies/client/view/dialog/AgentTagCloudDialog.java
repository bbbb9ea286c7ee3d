package com.zaldarex.server.proxies.client.view.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.zaldarex.server.container.client.view.dialog.AbstractDialog;
import com.zaldarex.server.proxies.client.nls.GHMessages;

import java.util.Map;
import java.util.TreeMap;

/**
 * Shows the agent attributes (tags) of the domain, each sized by how many agents carry it.
 */
public class AgentTagCloudDialog extends AbstractDialog {

	private static final GHMessages ghMessages = GWT.create(GHMessages.class);

	public AgentTagCloudDialog(final Map<String, Integer> tags) {
		super(ghMessages.agentTagCloudDialog_agentAttributeCloud());
		int max = 1;
		for (final Integer count : tags.values()) {
			max = Math.max(max, count);
		}
		final FlowPanel cloud = new FlowPanel();
		for (final Map.Entry<String, Integer> tag : new TreeMap<String, Integer>(tags).entrySet()) {
			final InlineLabel label = new InlineLabel(tag.getKey() + " ");
			// From 100% for the rarest tag up to 250% for the most common one.
			label.getElement().getStyle().setProperty("fontSize", (100 + 150 * tag.getValue() / max) + "%");
			label.setTitle(String.valueOf(tag.getValue()));
			cloud.add(label);
		}
		setWidget(cloud);
		showCloseButton(ghMessages.agentInstancesDialog_close());
	}
}

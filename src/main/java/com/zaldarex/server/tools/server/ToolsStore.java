/*
 * Contract for a tool catalogue: lists tool details localised for a given locale and opens a
 * tool's archive by its id.
 */
package com.zaldarex.server.tools.server;

import com.zaldarex.server.tools.shared.datamodel.ToolDetails;
import com.zaldarex.server.tools.shared.datamodel.ToolId;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public interface ToolsStore {

	public List<ToolDetails> getTools(Locale locale);

	public InputStream getToolAsInputStream(ToolId toolId) throws FileNotFoundException;
}

/*
 * Scans a tools directory for zip files, reads each zip's sibling JSON descriptor into tool
 * details, and serves localised copies of those details plus the raw zip bytes. init must run
 * before getTools or getToolAsInputStream, because it fills the id list and the details list that
 * both read. Until then both lists are empty, so no tool is found. Tool ids are zip paths relative
 * to the tools directory with forward slashes. Localisation swaps %key% tokens in name and
 * description for entries from a resource bundle kept in an nls folder beside the zip.
 */
package com.zaldarex.server.tools.server;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.tools.shared.datamodel.ToolDetails;
import com.zaldarex.server.tools.shared.datamodel.ToolId;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.input.BOMInputStream;

public class ToolsStoreImpl implements ToolsStore {

	private static final Logger logger = Logger.getLogger(ToolsStoreImpl.class.getName());

	private static String TOOL_NLS_MARKER = "%";
	/**
	 * Matches a marker-delimited run of one or more non-marker characters, so "%tool.name%"
	 * matches but "%%" does not.
	 */
	private static Pattern TOOL_NLS_DATA_PATTERN = Pattern.compile(TOOL_NLS_MARKER + "[^" + TOOL_NLS_MARKER + "]+"
			+ TOOL_NLS_MARKER);
	private static String TOOL_NLS_FOLDER_NAME = "nls";

	/**
	 * Comments are allowed inside the JSON descriptors.
	 */
	private static JsonFactory JSON_FACTORY = new JsonFactory().enable(JsonParser.Feature.ALLOW_COMMENTS);

	private final File toolsDir;
	/**
	 * Holds the id of every zip found by init, including zips whose descriptor is missing or
	 * unreadable; getToolAsInputStream opens only these ids.
	 */
	private final List<ToolId> toolIds = new ArrayList<ToolId>();
	/**
	 * Replaced on each init and holds only tools whose descriptor exists and has a name.
	 */
	private List<ToolDetails> tools = new ArrayList<ToolDetails>();

	public ToolsStoreImpl(final File installationDir, final String toolsPath) {
		this.toolsDir = resolve(installationDir, toolsPath);
		logger.info("toolsDir: " + toolsDir.toString());
	}

	/**
	 * A relative path is resolved under the installation dir, so "tools" with /opt/app gives
	 * /opt/app/tools, while "/srv/tools" is used as is.
	 */
	private static File resolve(final File installationDir, final String toolsPath) {
		File toolsPathFile = new File(toolsPath);
		if (toolsPathFile.isAbsolute()) {
			return toolsPathFile;
		}
		return new File(installationDir, toolsPath);
	}

	public void init() {
		if (toolsDir.isDirectory()) {
			// The search is recursive, so zips in subfolders are found, and their ids keep the
			// subfolder path.
			Collection<File> zips = FileUtils.listFiles(toolsDir, new String[] { "zip" }, true);
			tools = new ArrayList<ToolDetails>();
			for (File toolZip : zips) {
				ToolId toolId = getToolId(toolZip);
				// The id is registered before the descriptor is read, so a zip without valid
				// details can still be downloaded but is not listed.
				toolIds.add(toolId);
				ToolDetails toolDetails = getToolDetailsFromJson(toolId, toolZip.getParent());
				if (toolDetails != null) {
					tools.add(toolDetails);
				}
			}
		} else {
			logger.severe("Cannot find tools directory: " + toolsDir);
		}

	}

	@Override
	public List<ToolDetails> getTools(final Locale locale) {

		// Builds a fresh copy for each call, so the shared details read by init are never changed
		// by localisation.
		return CollectionUtils.transform(tools, new Function<ToolDetails, ToolDetails>() {
			@Override
			public ToolDetails apply(final ToolDetails unLocalisedDetails) {

				ToolDetails localisedDetails = new ToolDetails();
				localisedDetails.id = unLocalisedDetails.id;
				localisedDetails.version = unLocalisedDetails.version;

				ResourceBundle toolMessagesBundle = null;
				try {
					// The id is the relative zip path; for "editors/foo.zip" the bundle base name
					// is "foo", and it is looked up in editors/nls through a class loader rooted
					// at that folder.
					File zipFile = new File(toolsDir, unLocalisedDetails.id.id);
					String resourceBundleName = FilenameUtils.removeExtension(zipFile.getName());
					File messagesFolder = new File(zipFile.getParent(), TOOL_NLS_FOLDER_NAME);
					ClassLoader loader = new URLClassLoader(new URL[] { messagesFolder.toURI().toURL() });
					toolMessagesBundle = ResourceBundle.getBundle(resourceBundleName, locale, loader);
				} catch (Exception e) {
					logger.log(
							Level.WARNING,
							String.format(
									"Could not load the message bundles for tool %s. Using the plain content in the json file instead.",
									unLocalisedDetails.id.id), e);
				}

				localisedDetails.name = localiseToolData(toolMessagesBundle, unLocalisedDetails.name);
				localisedDetails.description = localiseToolData(toolMessagesBundle, unLocalisedDetails.description);

				return localisedDetails;
			}

			// Collects the translations of all tokens first and then replaces every occurrence, so
			// "%title% v2" with title=Editor becomes "Editor v2"; tokens whose key is not in the
			// bundle keep their markers.
			private String localiseToolData(final ResourceBundle localisedBundle, String value) {
				if (localisedBundle != null && value != null) {
					Matcher nlsPatternMatcher = TOOL_NLS_DATA_PATTERN.matcher(value);
					Map<String, String> nlsReplacements = new HashMap<String, String>();

					// Keying the map by message key means a token repeated in the text is looked
					// up once, and String.replace then swaps all of its occurrences.
					while (nlsPatternMatcher.find()) {
						String messageKey = value.substring(nlsPatternMatcher.start() + 1, nlsPatternMatcher.end() - 1);
						if (localisedBundle.containsKey(messageKey)) {
							String translatedMessage = localisedBundle.getString(messageKey);
							if (translatedMessage != null) {
								nlsReplacements.put(messageKey, translatedMessage);
							}
						}
					}
					for (Map.Entry<String, String> replacement : nlsReplacements.entrySet()) {
						value = value.replace(TOOL_NLS_MARKER + replacement.getKey() + TOOL_NLS_MARKER,
								replacement.getValue());
					}
				}
				return value;
			}
		});
	}

	private ToolDetails getToolDetailsFromJson(final ToolId id, final String toolJsonDirPath) {
		logger.log(Level.FINEST, "Getting details for tool " + id);
		// The descriptor is the zip's base name plus ".json" in the zip's own folder, so
		// "a/b/foo.zip" needs "foo.json" beside it.
		final String toolName = FilenameUtils.getBaseName(id.id);
		final String jsonFileName = toolName + ".json";
		File toolJsonFile = new File(toolJsonDirPath, jsonFileName);
		if (toolJsonFile.exists()) {
			return readToolDetailsFile(id, toolJsonFile);
		} else {
			logger.warning("Cannot find json file '" + jsonFileName + "' for tool zip: " + id);
		}
		return null;
	}

	private ToolId getToolId(final File zip) {
		return new ToolId(getRelativePath(toolsDir, zip));
	}

	private ToolDetails readToolDetailsFile(final ToolId id, final File toolJsonFile) {
		InputStream in = null;
		JsonParser parser = null;
		String name = null;
		// Version and description default to empty strings, while name has no default, so a
		// descriptor without a name yields no tool.
		String version = "";
		String description = "";
		try {
			in = new FileInputStream(toolJsonFile);
			// Strips a leading UTF-8 byte order mark so the parser sees the opening brace first.
			BOMInputStream bomIn = new BOMInputStream(in, ByteOrderMark.UTF_8);
			InputStreamReader reader = new InputStreamReader(bomIn, StandardCharsets.UTF_8);
			parser = JSON_FACTORY.createJsonParser(reader);
			// The first call consumes the opening token, taken to be the object start, and the
			// second moves to the first field name; the loop then reads top-level fields until the
			// closing brace.
			JsonToken token = parser.nextToken();
			token = parser.nextToken();
			while (token != null && token != JsonToken.END_OBJECT) {
				String fieldname = parser.getCurrentName();
				// Advances from the field name to its value.
				token = parser.nextToken();
				if ("name".equals(fieldname)) {
					name = parser.getText();
				} else if ("version".equals(fieldname)) {
					version = parser.getText();
				} else if ("description".equals(fieldname)) {
					description = parser.getText();
				}
				// Moves past a nested object or array value. Does nothing for a plain value.
				parser.skipChildren();
				// Moves to the next field name, or to END_OBJECT, which ends the loop.
				token = parser.nextToken();
			}
		} catch (IOException e) {
			// Malformed JSON drops the tool from the list, but init has already registered its id.
			logger.log(Level.SEVERE, "Cannot get tool details from tool.json: " + toolJsonFile.getAbsolutePath(), e);
			return null;
		} finally {
			if (parser != null) {
				try {
					parser.close();
				} catch (IOException ignore) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {
				}
			}
		}
		return name == null ? null : new ToolDetails(id, name, version, description);
	}

	/**
	 * Canonical paths resolve ".." and links before relativizing, and backslashes become '/' so
	 * ids look the same on every platform; for example, tools dir /t and file /t/x/y.zip give
	 * "x/y.zip". If a canonical path fails, the file's full path string is returned instead.
	 */
	private static String getRelativePath(final File parentDir, final File file) {
		try {
			return Paths
					.get(parentDir.getCanonicalPath())
					.relativize(Paths.get(file.getCanonicalPath()))
					.toString()
					.replace('\\', '/');
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Cannot get id for tool", e);
		}
		return file.toString();
	}

	@Override
	public InputStream getToolAsInputStream(final ToolId toolId) throws FileNotFoundException {
		// Ids that init did not register return null rather than throwing; a registered zip
		// deleted since init raises FileNotFoundException.
		return (toolIds.contains(toolId)) ? new FileInputStream(new File(toolsDir, toolId.id)) : null;
	}

}

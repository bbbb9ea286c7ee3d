/*
 * Scans a tools directory for zip archives, reads each archive's JSON description file, and serves
 * localised tool listings and raw archive streams. init must run first: it walks the directory
 * recursively, records every zip under a slash-separated id relative to the directory, and keeps
 * details only for archives whose JSON yields a name. getTools copies those details per request,
 * replacing %key% markers in name and description from a per-tool resource bundle.
 * getToolAsInputStream opens only archives recorded by init.
 */
package com.zaldarex.server.tools.server;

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
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class ToolsStoreImpl implements ToolsStore {

	private static final Logger logger = Logger.getLogger(ToolsStoreImpl.class
			.getName());
	private static String TOOL_NLS_MARKER = "%";
	/**
	 * Matches a marker, one or more non-marker characters, then a marker, such as %tool.name%
	 * inside a JSON value.
	 */
	private static Pattern TOOL_NLS_DATA_PATTERN = Pattern
			.compile(TOOL_NLS_MARKER + "[^" + TOOL_NLS_MARKER + "]+"
					+ TOOL_NLS_MARKER);
	private static String TOOL_NLS_FOLDER_NAME = "nls";
	/**
	 * Lets the tool JSON files contain comments.
	 */
	private static JsonFactory JSON_FACTORY = new JsonFactory().enable(
			JsonParser.Feature.ALLOW_COMMENTS);
	private final File toolsDir;
	/**
	 * Ids of every zip found by init, including ones without usable JSON; getToolAsInputStream
	 * accepts only these.
	 */
	private final List<ToolId> toolIds = new ArrayList<ToolId>();
	/**
	 * Unlocalised details read at init; getTools only reads this list and never changes the stored
	 * entries.
	 */
	private List<ToolDetails> tools = new ArrayList<ToolDetails>();

	public ToolsStoreImpl(File installationDir, String toolsPath) {
		this.toolsDir = resolve(installationDir, toolsPath);
		logger.info("toolsDir: " + toolsDir.toString());
	}

	/**
	 * An absolute toolsPath is used as is; a relative one, e.g. tools with installationDir
	 * /opt/app, becomes /opt/app/tools.
	 */
	static private File resolve(File installationDir, String toolsPath) {
		File toolsPathFile = new File(toolsPath);
		if (toolsPathFile.isAbsolute()) {
			return toolsPathFile;
		}
		return new File(installationDir, toolsPath);
	}

	/**
	 * Must run before getTools or getToolAsInputStream, which see only what it collects; if the
	 * directory is missing, both lists keep their previous contents and an error is logged.
	 */
	public void init() {
		if (toolsDir.isDirectory()) {
			Collection<File> zips = FileUtils.listFiles(toolsDir,
					new String[] { "zip" }, true);
			this.tools = new ArrayList<ToolDetails>();
			for (File toolZip : zips) {
				ToolId toolId = getToolId(toolZip);

				this.toolIds.add(toolId);

				ToolDetails toolDetails = getToolDetailsFromJson(toolId,
						toolZip.getParent());
				if (toolDetails != null) {
					this.tools.add(toolDetails);
				}
			}
		} else {
			logger.severe("Cannot find tools directory: " + toolsDir);
		}
	}

	@Override
	public List<ToolDetails> getTools(final Locale locale) {
		// Builds a fresh ToolDetails per tool on every call, copying id and version and localising
		// name and description, so the stored unlocalised entries stay untouched.
		return CollectionUtils.transform(tools,
				new Function<ToolDetails, ToolDetails>() {

					@Override
					public ToolDetails apply(ToolDetails unLocalisedDetails) {
						ToolDetails localisedDetails = new ToolDetails();
						localisedDetails.id = unLocalisedDetails.id;
						localisedDetails.version = unLocalisedDetails.version;

						// Any failure, such as a missing bundle, leaves this null and the plain
						// JSON text is returned unchanged.
						ResourceBundle toolMessagesBundle = null;
						try {
							// For id a/foo.zip the bundle base name is foo and it is looked up in
							// toolsDir/a/nls through a class loader rooted there, so a French
							// locale finds foo_fr.properties, falling back along the usual
							// ResourceBundle chain.
							File zipFile = new File(toolsDir,
									unLocalisedDetails.id.id);
							String resourceBundleName = FilenameUtils
									.removeExtension(zipFile.getName());
							File messagesFolder = new File(
									zipFile.getParent(), TOOL_NLS_FOLDER_NAME);

							@SuppressWarnings("resource")
							ClassLoader loader = new URLClassLoader(
									new URL[] { messagesFolder.toURI().toURL() });
							toolMessagesBundle = ResourceBundle.getBundle(
									resourceBundleName, locale, loader);
						} catch (Exception e) {
							// don't let any problems stop the tools from
							// loading, just use the plain json content
							logger.log(
									Level.WARNING,
									String.format(
											"Could not load the message bundles for tool %s. Using the plain content in the json file instead.",
											unLocalisedDetails.id.id), e);
						}

						localisedDetails.name = localiseToolData(
								toolMessagesBundle, unLocalisedDetails.name);
						localisedDetails.description = localiseToolData(
								toolMessagesBundle,
								unLocalisedDetails.description);
						return localisedDetails;
					}

					// Collects the translation for each distinct key whose marker appears and the
					// bundle holds, then replaces every occurrence; e.g. %title% (beta) with
					// title=Outil becomes Outil (beta). Keys absent from the bundle keep their
					// markers, and a null bundle or value returns the value unchanged.
					private String localiseToolData(
							ResourceBundle localisedBundle, String value) {
						if ((localisedBundle != null) && (value != null)) {
							Matcher nlsPatternMatcher = TOOL_NLS_DATA_PATTERN
									.matcher(value);
							Map<String, String> nlsReplacements = new HashMap<String, String>();
							while (nlsPatternMatcher.find()) {
								// Strips the surrounding markers to get the bundle key.
								String messageKey = value.substring(
										nlsPatternMatcher.start() + 1,
										nlsPatternMatcher.end() - 1);
								if (localisedBundle.containsKey(messageKey)) {
									String translatedMessage = localisedBundle
											.getString(messageKey);
									if (translatedMessage != null) {
										nlsReplacements.put(messageKey,
												translatedMessage);
									}
								}
							}

							for (Map.Entry<String, String> replacement : nlsReplacements
									.entrySet()) {
								value = value.replace(
										TOOL_NLS_MARKER + replacement.getKey()
												+ TOOL_NLS_MARKER,
										replacement.getValue());
							}
						}

						return value;
					}
				});
	}

	/**
	 * The JSON sits beside the zip with the same base name, e.g. a/foo.zip is described by
	 * foo.json in the zip's folder; when that file is absent this returns null and the tool is
	 * left out of the listing.
	 */
	private ToolDetails getToolDetailsFromJson(ToolId id, String toolJsonDirPath) {
		logger.log(Level.FINEST, "Getting details for tool " + id);
		String toolName = FilenameUtils.getBaseName(id.id);
		String jsonFileName = toolName + ".json";
		File toolJsonFile = new File(toolJsonDirPath, jsonFileName);
		if (toolJsonFile.exists()) {
			return readToolDetailsFile(id, toolJsonFile);
		}
		logger.warning("Cannot find json file '" + jsonFileName
				+ "' for tool zip: " + id);
		return null;
	}

	/**
	 * The id is the zip's path relative to toolsDir with forward slashes, e.g. a/foo.zip, which
	 * getTools and getToolAsInputStream later resolve against toolsDir again.
	 */
	private ToolId getToolId(File zip) {
		return new ToolId(getRelativePath(toolsDir, zip));
	}

	/**
	 * Reads only the top-level name, version and description fields; version and description
	 * default to empty and a missing name makes it return null. A leading UTF-8 byte order mark is
	 * skipped and the text is decoded as UTF-8.
	 */
	private ToolDetails readToolDetailsFile(ToolId id, File toolJsonFile) {
		InputStream in = null;
		JsonParser parser = null;
		String name = null;
		String version = "";
		String description = "";
		try {
			in = new FileInputStream(toolJsonFile);
			BOMInputStream bomIn = new BOMInputStream(in, ByteOrderMark.UTF_8);
			InputStreamReader reader = new InputStreamReader(bomIn,
					StandardCharsets.UTF_8);
			parser = JSON_FACTORY.createJsonParser(reader);
			// Consumes the opening token of the top-level object so the loop starts at the first
			// field name.
			JsonToken token = parser.nextToken();
			for (token = parser.nextToken(); token != null
					&& token != JsonToken.END_OBJECT; token = parser
						.nextToken()) {
				String fieldname = parser.getCurrentName();
				// Moves to the field's value; skipChildren then jumps past a nested object or
				// array value so the loop next lands on a field name.
				parser.nextToken();
				if ("name".equals(fieldname)) {
					name = parser.getText();
				} else if ("version".equals(fieldname)) {
					version = parser.getText();
				} else if ("description".equals(fieldname)) {
					description = parser.getText();
				}
				parser.skipChildren();
			}
		} catch (IOException e) {
			logger.log(Level.SEVERE,
					"Cannot get tool details from tool.json: "
							+ toolJsonFile.getAbsolutePath(), e);
			// A read or parse error drops only this tool from the listing rather than failing
			// init.
			return null;
		} finally {
			if (parser != null) {
				try {
					parser.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return name == null ? null : new ToolDetails(id, name, version,
				description);
	}

	/**
	 * Canonical paths resolve symlinks and .. segments so relativizing works; backslashes become
	 * slashes so ids look the same on every platform. On IOException the file's own path is used
	 * as the id.
	 */
	private static String getRelativePath(File parentDir, File file) {
		try {
			return Paths.get(parentDir.getCanonicalPath())
					.relativize(Paths.get(file.getCanonicalPath())).toString()
					.replace('\\', '/');
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Cannot get id for tool", e);
			return file.toString();
		}
	}

	@Override
	public InputStream getToolAsInputStream(ToolId toolId)
			throws FileNotFoundException {
		// Only ids recorded by init are opened, so any other path yields null instead of a file;
		// the caller receives the open stream and must close it.
		if (this.toolIds.contains(toolId)) {
			return new FileInputStream(new File(toolsDir, toolId.id));
		}
		return null;
	}
}

/*
 * Serves a catalogue of downloadable tool zip files found under a configured tools directory. init
 * walks that directory once, records every zip as an id relative to the directory, and reads name,
 * version and description from a JSON file of the same base name beside each zip. getTools copies
 * those details per request and swaps %key% markers for text from a per-tool resource bundle in an
 * "nls" folder. getToolAsInputStream opens only zips recorded by init, so init must run before any
 * tool can be served.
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

    /**
     * Delimits message keys inside tool text, as in "%tool.name%"; the pattern below matches one
     * marker with at least one non-percent character between the signs.
     */
    private static String TOOL_NLS_MARKER = "%";
    private static Pattern TOOL_NLS_DATA_PATTERN = Pattern.compile("%[^%]+%");

    private static String TOOL_NLS_FOLDER_NAME = "nls";

    /**
     * Comments are enabled so the tool JSON files may contain them, which plain JSON parsing would
     * reject.
     */
    private static JsonFactory JSON_FACTORY = new JsonFactory().enable(JsonParser.Feature.ALLOW_COMMENTS);

    /**
     * Fixed at construction; every tool id is a path relative to this directory.
     */
    private final File toolsDir;
    /**
     * Holds every zip found by init, including zips whose JSON is missing or unreadable; this is
     * the only list consulted before a zip is opened.
     */
    private final List<ToolId> toolIds = new ArrayList<>();

    /**
     * Holds only tools whose JSON gave a name; init replaces the list on each call.
     */
    private List<ToolDetails> tools = new ArrayList<>();

    public ToolsStoreImpl(File installationDir, String toolsPath) {
        toolsDir = resolve(installationDir, toolsPath);
        logger.info("toolsDir: " + toolsDir.toString());
    }

    /**
     * An absolute toolsPath is used unchanged, while a relative one such as "tools" becomes
     * installationDir/tools.
     */
    private static File resolve(File installationDir, String toolsPath) {
        File toolsPathFile = new File(toolsPath);
        if (toolsPathFile.isAbsolute()) {
            return toolsPathFile;
        }
        return new File(installationDir, toolsPath);
    }

    /**
     * Scans the tools directory for tool zip files and loads the details
     * from the json file that sits next to each zip.
     */
    public void init() {
        if (toolsDir.isDirectory()) {
            // The listing is recursive, so zips in subfolders are found and get ids like
            // "eclipse/mytool.zip".
            Collection<File> zips = FileUtils.listFiles(toolsDir, new String[] { "zip" }, true);
            tools = new ArrayList<>();
            for (File toolZip : zips) {
                ToolId toolId = getToolId(toolZip);
                toolIds.add(toolId);

                // The JSON is looked up in the zip's own folder, not the top of toolsDir.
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
        // Each stored entry is copied so localised text never overwrites the stored details; id
        // and version are copied unchanged.
        return CollectionUtils.transform(tools, new Function<ToolDetails,ToolDetails>() {
            @Override
            public ToolDetails apply(ToolDetails unLocalisedDetails) {
                ToolDetails localisedDetails = new ToolDetails();
                localisedDetails.id = unLocalisedDetails.id;
                localisedDetails.version = unLocalisedDetails.version;

                ResourceBundle toolMessagesBundle = null;
                try {
                    // For id "a/mytool.zip" the bundle is "mytool", loaded from toolsDir/a/nls,
                    // for example mytool_fr.properties.
                    File zipFile = new File(toolsDir, unLocalisedDetails.id.id);
                    final String resourceBundleName = FilenameUtils.removeExtension(zipFile.getName());
                    File messagesFolder = new File(zipFile.getParent(), TOOL_NLS_FOLDER_NAME);

                    ClassLoader loader = new URLClassLoader(new URL[] { messagesFolder.toURI().toURL() });
                    toolMessagesBundle = ResourceBundle.getBundle(resourceBundleName, locale, loader);
                } catch(Exception e) {
                    logger.log(Level.WARNING, String.format(
                            "Could not load the message bundles for tool %s. Using the plain content in the json file instead.",
                                    unLocalisedDetails.id.id), e);
                }

                localisedDetails.name = localiseToolData(toolMessagesBundle, unLocalisedDetails.name);
                localisedDetails.description = localiseToolData(toolMessagesBundle, unLocalisedDetails.description);
                
                return localisedDetails;
            }

            private String localiseToolData(ResourceBundle localisedBundle, String value) {
                // With no bundle or no value the input is returned as is.
                if(localisedBundle != null && value != null) {
                    Matcher nlsPatternMatcher = TOOL_NLS_DATA_PATTERN.matcher(value);
                    // Collect the localised strings
                    Map<String, String> nlsReplacements = new HashMap<>();
                    // Keys are collected from the original value first, so the matcher never scans
                    // text that has already been substituted; a key used twice ends up as one map
                    // entry.
                    while(nlsPatternMatcher.find()) {
                        String messageKey = value.substring(nlsPatternMatcher.start()+1, nlsPatternMatcher.end()-1);
                        // Keys missing from the bundle are skipped, leaving their "%key%" marker
                        // visible in the result.
                        if(localisedBundle.containsKey(messageKey)) {
                            String translatedMessage = localisedBundle.getString(messageKey);
                            if(translatedMessage != null) {
                                nlsReplacements.put(messageKey, translatedMessage);
                            }
                        }
                    }
                    // Finally apply the localised strings to the value
                    for (Map.Entry<String, String> replacement  :nlsReplacements.entrySet()) {
                        // String.replace substitutes every occurrence, so with key tool.name
                        // translated to "Mon outil", "%tool.name% v2" becomes "Mon outil v2".
                        value = value.replace(TOOL_NLS_MARKER + replacement.getKey() + TOOL_NLS_MARKER, replacement.getValue());
                    }
                }

                return value;
            };
        });
    }

    private ToolDetails getToolDetailsFromJson(ToolId id, String toolJsonDirPath) {
        logger.log(Level.FINEST, "Getting details for tool " + id);

        // Get tool.json details
        String toolName = FilenameUtils.getBaseName(id.id);
        String jsonFileName = toolName + ".json";
        File toolJsonFile = new File(toolJsonDirPath, jsonFileName);
        if (toolJsonFile.exists()) {
            // Try to get the details from the *.json file in the same path
            return readToolDetailsFile(id, toolJsonFile);
        }

        logger.warning("Cannot find json file '" + jsonFileName + "' for tool zip: " + id);

        // A null result keeps the tool out of the listing, though its zip stays downloadable via
        // toolIds.
        return null;
    }

    private ToolId getToolId(File zip) {
        return new ToolId(getRelativePath(toolsDir, zip));
    }

    private ToolDetails readToolDetailsFile(ToolId id, File toolJsonFile) {
        InputStream in = null;
        JsonParser parser = null;
        String name = null;
        String version = "";
        String description = "";

        try {
            in = new FileInputStream(toolJsonFile);
            // A leading UTF-8 byte order mark is stripped so the parser does not see it as a stray
            // character.
            BOMInputStream bomIn = new BOMInputStream(in, ByteOrderMark.UTF_8);
            final InputStreamReader reader = new InputStreamReader(bomIn, StandardCharsets.UTF_8);
            parser = JSON_FACTORY.createJsonParser(reader);

            // The first token is expected to open the root object; the second reads its first
            // field name, so the loop starts on a field.
            JsonToken token = parser.nextToken();
            token = parser.nextToken();
            while (token != null && token != JsonToken.END_OBJECT) {
                String fieldname = parser.getCurrentName();
                // Moves from the field name to its value, so getText below returns the value
                // rather than the name.
                parser.nextToken();

                if ("name".equals(fieldname)) {
                    name = parser.getText();
                } else if ("version".equals(fieldname)) {
                    version = parser.getText();
                } else if ("description".equals(fieldname)) {
                    description = parser.getText();
                }
                // Skips over an object or array value so its nested fields are not read as
                // top-level ones; for scalar values it has no effect.
                parser.skipChildren();

                token = parser.nextToken();
            }

        } catch(IOException e) {
            logger.log(Level.SEVERE, "Cannot get tool details from tool.json: " + toolJsonFile.getAbsolutePath(), e);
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

        // Name is required; version and description fall back to the empty strings set above.
        return (name == null) ? null : new ToolDetails(id, name, version, description);
    }

    /**
     * Canonical paths resolve links and ".." before relativizing, and backslashes become "/" so
     * ids look the same on every OS: /opt/tools/eclipse/x.zip under /opt/tools gives
     * "eclipse/x.zip".
     */
    private static String getRelativePath(File parentDir, File file) {
        try {
            return Paths
                    .get(parentDir.getCanonicalPath())
                    .relativize(Paths.get(file.getCanonicalPath()))
                    .toString().replace('\\', '/');
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Cannot get id for tool", e);
            // On failure the full file path becomes the id, which will not resolve against
            // toolsDir when served.
            return file.toString();
        }
    }

    @Override
    public InputStream getToolAsInputStream(ToolId toolId) throws FileNotFoundException {
        // Returns null for any id not seen by init, so a request cannot open arbitrary paths under
        // toolsDir.
        if(toolIds.contains(toolId)) {
            return new FileInputStream(new File(toolsDir, toolId.id));
        }

        return null;
    }

}

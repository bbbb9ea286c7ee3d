/*
 * Static helpers for opening URLs, copying streams and files, splitting paths into base name and
 * extension, and making names acceptable as file names. Two static tables map reserved characters
 * to percent escapes, and a trailing dot to its own escape; escapeFileName, unescapeFileName,
 * isValidFileName and RESERVED_CHARACTERS_STRING all read them, so the block that fills the tables
 * has to stay above the block that builds the string, because static initialisers run in textual
 * order. All path helpers except asFile work on strings alone and never touch the file system.
 */
package com.talnoro.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class FileUtilities {
	
	/**
	 * Returns null both for a null URL and for any IOException, logging the failure at INFO; a
	 * missing resource is logged by message only, other I/O errors with the full exception.
	 */
	public static InputStream getInputStream(URL url){
		try{
			if (url == null){
				return null;
			}
			return url.openStream();
		}
		catch (FileNotFoundException e) {
			Logger.getLogger(FileUtilities.class.getName()).log(Level.INFO, e.toString());
		}
		catch (IOException e) {
			Logger.getLogger(FileUtilities.class.getName()).log(Level.INFO, null, e);
		}
		return null;
	}
	
	/**
	 * Canonicalising makes the path absolute and resolves "." and ".." segments, which may need
	 * the file system and so can throw IOException.
	 */
	private static File X_asFile(String file) throws IOException{
		return new File(file).getCanonicalFile();
	}
	
	/**
	 * Only the URI's path component is used, so scheme, host and query are dropped; an opaque URI
	 * has no path and gives null.
	 */
	public static File asFile(URI uri) throws IOException, URISyntaxException{
		String path = uri.getPath();
		return path == null ? null : X_asFile(path);
	}
	

	
	
	/**
	 * Each key is a single character and each value its percent escape; escaping reads the map key
	 * to value, unescaping value to key.
	 */
	private static final Map<String, String> s_reservedChars = new HashMap<String, String>();
	/**
	 * Applied only to the last character of an escaped name, never in the middle.
	 */
	private static final Map<String, String> s_reservedEndChars =new HashMap<String, String>();

	static {
		s_reservedChars.put("\\", "%5C");
		s_reservedChars.put("/", "%2F");
		s_reservedChars.put(":", "%3A");
		s_reservedChars.put("*", "%2A");
		s_reservedChars.put("?", "%3F");
		s_reservedChars.put("\"", "%22");
		s_reservedChars.put("<", "%3C");
		s_reservedChars.put(">", "%3E");
		s_reservedChars.put("|", "%7C");

		s_reservedEndChars.put(".", "%2E");
	}
	
	public static final String RESERVED_CHARACTERS_STRING;
	static {
        StringBuilder sb = new StringBuilder();
        // HashMap iteration order is unspecified, so the order of characters in the string is too;
        // trim removes the final separating space.
        for(String c : s_reservedChars.keySet()) {
            sb.append(c).append(' ');
        }
        RESERVED_CHARACTERS_STRING = sb.toString().trim();
    }

	public static String trimExtension(String path){
		if (path != null){
			int index = path.lastIndexOf('.');			
			// Requiring index greater than 0 leaves names starting with their only dot, such as
			// ".profile", unchanged; separators are not checked, so in "dir.v2/file" the dot of
			// the directory is found and "dir" is returned.
			if (index > 0){
				return path.substring(0, index);
			}
		}
		return path;
	}
	
	/**
	 * Extracts the extension from a nominated file
	 */
	public static String getExtension(File file) {
		return getExtension(file.getName());
	}
	
	/**
	 * <p>
	 * Returns the contents of the String after the last period character.
	 * </p>
	 * <p/>
	 * <p>
	 * If there is no period character, the empty String is returned.
	 * </p>
	 *
	 * @param path the string from which the extension is returned
	 *
	 * @return returns empty string if <code>path</code> is null or does not
	 *         contain a dot
	 */
	public static String getExtension(String path) {

		if (path == null) {
			return "";
		}

		// Whitespace is trimmed before searching, so " a.txt " gives "txt".
		path = path.trim();

		int lastSeparatorIndex = path
				.lastIndexOf('/');

		// A backslash is looked for only when the path has no forward slash at all.
		if (lastSeparatorIndex == -1) {
			lastSeparatorIndex = path
					.lastIndexOf('\\');
		}

		int dotIndex = path.lastIndexOf('.');

		// A dot at or before the last separator belongs to a directory, so "a.b/c" gives "".
		if (dotIndex == -1 || dotIndex <= lastSeparatorIndex) {
			return "";
		}

		// "." alone has its dot at 0, past the separator index of -1, so it needs this separate
		// check.
		if (path.compareTo(".") == 0) {
			return "";
		}

		// "archive.tar.gz" gives "gz"; "name." gives "" because the substring starts at the end.
		return path.substring(dotIndex + 1, path.length());
	}
	
	public static String getFilenameWithoutExtension(String path, String separator){
		String filename = getFilename(path, separator);
		return trimExtension(filename);
	}
	
	public static String getFilename(String path, String separator){
		// When the separator is absent the whole path is the file name.
		int index = path.lastIndexOf(separator);
		if (index != -1){
			path = path.substring(index + 1, path.length());
		}
		
		return path;
	}
	
	/**
	 * Copies one byte per read call and closes both streams in every outcome, so the caller must
	 * not reuse them; any read or write IOException gives false, while failures on close are
	 * ignored.
	 */
	public static boolean copy(final InputStream source, final OutputStream destination) {
		try {
			int i;
			while( (i = source.read()) != -1) {
				destination.write(i);
			}
			return true;
		} catch (final IOException ioe) {
			return false;
		} finally {
			if (source != null) {
				try {
					source.close();
				} catch (final IOException ignored) {
				}
			}
			if (destination != null) {
				try {
					destination.close();
				} catch (final IOException ignored) {
				}
			}
		}
	}

	public static boolean isWritable(File file) {
		return file.canWrite();
	}

	public static boolean setWritable(File file, boolean writable) {
		return file.setWritable(writable);
	}
	
	public static File copyFile(final File originalFile, final File copyFile, boolean append) throws FileNotFoundException, IOException {
		InputStream is = null;
		OutputStream os = null;
		
		// Getting the source file
		try {
			is = new FileInputStream(originalFile);
		} catch (FileNotFoundException e) {
			throw e;
		}
		
		try {
			// Getting the destination file -- creating the necessary directory
			// structure if it doesn't exist already
			try {
				// The first failure to open is taken to mean missing directories: the parents are
				// created and the open is retried once, and a second failure propagates.
				os = new FileOutputStream(copyFile.getAbsolutePath(), append);
			} catch (FileNotFoundException e) {
				final File parentDirectory = copyFile.getParentFile();
				
				if (parentDirectory != null) {
					parentDirectory.mkdirs();
				}
				
				os = new FileOutputStream(copyFile.getAbsolutePath(), append);
			}
			
			try {
				byte[] buf = new byte[4096];
				int len = 0;
				
				while ( (len = is.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
			} finally {
				// Output is closed before the outer finally closes the input, and the input is
				// closed even if opening the output failed.
				os.close();
			}
		} finally {
			is.close();
		}
		
		return copyFile;
	}

	/**
	 * Works out how many kilobytes of files combine to make the nominated files
	 *
	 * @param files values which should not be null and whose length() call will return a value
	 *
	 * @return the number of kilobytes
	 */
	public static int calculateKiloBytes(File[] files) {
		if (files == null || files.length == 0) {
			return 0;
		}

		// Summing as a double avoids long overflow for huge totals; e.g. 1500 and 700 bytes give
		// 2200 / 1024 = 2.15, truncated to 2.
		double totalSize = 0.0;

		for (int i = 0; i < files.length; i++) {
			totalSize += files[i].length();
		}

		totalSize = totalSize / 1024;

		return (int) totalSize;
	}

	public static String produceValidFilename(String filename){
		return produceValidFilename(filename, false);
	}
	
	public static String produceValidFilename(String filename, boolean removeDots){
		if (filename == null){
			return null;
		}
		
		if (removeDots){
			// Dots are replaced before the reserved characters, so "a.b:c" becomes "a_b_c".
			filename = filename.replace(".", "_");
		}
		
		// The character class lists the same nine characters as s_reservedChars, each replaced by
		// an underscore rather than escaped.
		return filename.replaceAll("[/:\\\\*\\?\"<>|]", "_");
	}

	public static String escapeFileName(final String fileNameToEscape, final String hardCodedReplacement) {
		return X_escapseFileName(fileNameToEscape, hardCodedReplacement);
	}

	public static String escapeFileName(final String fileNameToEscape) {
		return X_escapseFileName(fileNameToEscape, null);
	}
	
	private static String X_escapseFileName(final String fileNameToEscape, final String hardCodedReplacement) {
		// Null or empty input returns as is, which also keeps charAt below from reading index -1.
		if (StringUtils.isEmpty(fileNameToEscape)) {
			return fileNameToEscape;
		}

		StringBuilder sb = new StringBuilder(fileNameToEscape.length()*2);

		for (char c : fileNameToEscape.toCharArray()) {
			String cChar = Character.toString(c);
			if (s_reservedChars.containsKey(cChar)) {
				if (hardCodedReplacement == null) {
					sb.append(s_reservedChars.get(cChar));					
				} else {
					sb.append(hardCodedReplacement);
				}
			} else {
				sb.append(cChar);				
			}			
		}

		// Only the final character is checked for a dot, e.g. "a:b." becomes "a%3Ab%2E".
		int lastIndex = sb.length() - 1;
		String lastChar = Character.toString(sb.charAt(lastIndex));
		if (s_reservedEndChars.containsKey(lastChar)) {
			sb.replace(lastIndex, lastIndex + 1, s_reservedEndChars.get(lastChar));
		}

		return sb.toString();
	}

	public static String unescapeFileName(String fileNameToUnescape) {

		// Each escape is replaced everywhere in the name, while an escaped dot is restored only at
		// the very end.
		for(Map.Entry<String, String> entry : s_reservedChars.entrySet()) {
			fileNameToUnescape = StringUtils.replace(fileNameToUnescape, entry.getValue(), entry.getKey());
		}

		for(Map.Entry<String, String> entry : s_reservedEndChars.entrySet()) {
			if (fileNameToUnescape.endsWith(entry.getValue())) {
				fileNameToUnescape = fileNameToUnescape.substring(0, fileNameToUnescape.length() - entry.getValue().length()) + entry.getKey();
				break; //we don't expect more than one being at the end
			}

		}

		return fileNameToUnescape;
	}

	/**
	 * checks to see if the filename contains any reserved characters
	 *
	 * @param filename
	 * @return true if valid
	 */
	public static boolean isValidFileName(final String filename) {
		return isValidFileName(filename, true);
	}
	
	
	/**
	 * checks to see if the filename contains any reserved characters
	 *
	 * @param filename
	 * @param dotsAreInvalid whether filenames with dots in them (such as filename.txt) are invalid
	 * @return true if valid
	 */
	public static boolean isValidFileName(final String filename, final boolean dotsAreInvalid) {
		// By default dots also count as invalid, so "file.txt" is rejected unless dotsAreInvalid
		// is false.
		for (String character : s_reservedChars.keySet()) {
			if (filename.indexOf(character) != -1) {
				return false;
			}
		}

		if (dotsAreInvalid && filename.contains(".")) {
			return false;
		}

		return true;
	}

    public static File createFromPath(final File base, final String ...path) {
        File ret = base;
        for(String part: path) {
            // Empty parts are skipped, so (base, "a", "", "b") gives base/a/b.
            if (!part.equals("")) {
                ret = new File(ret, part);
            }
        }
        return ret;
    }

	/**
	 * Deletes depth first so directories are empty before their own delete; listFiles is null on
	 * an I/O error, and the results of every delete are ignored.
	 */
	public static void deleteDirectoryAndContents(final File targetDirectory){
		if(targetDirectory.exists()) {
			final File[] files = targetDirectory.listFiles();
			if(files != null) {
			for(final File file : files) {
				if(file.isDirectory()) {
					deleteDirectoryAndContents(file);
				} else {
					file.delete();
				}
			}
			}
			targetDirectory.delete();
		}
	}

	public static void assertCanOpenOutputStream(File file) throws IOException {
		// Append mode leaves any existing content intact; a missing file is created empty, and
		// failure surfaces as an exception.
		FileOutputStream outputStream = new FileOutputStream(file, true);
		outputStream.close();
	}

}

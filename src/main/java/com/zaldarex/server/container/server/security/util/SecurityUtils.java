/*
 * Keeps the server's security settings in a working directory. A security.config file is read and
 * written through CommentedProperties so that its notes survive a save. Two empty marker files
 * switch security off (.unsecure) or switch domain security on (.domainsecure), and the setters
 * record each change with the AuditService. The class also supplies hex encoding and decoding, MD5
 * and salted, truncatable SHA-256 hashing, paths for the .password and .roles files, and UTF-8
 * property helpers that close the streams they open or are given.
 */
package com.zaldarex.server.container.server.security.util;

import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.util.CommentedProperties;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.Role;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

/**
 * Common methods for security configuration, hashing and property files.
 */
public class SecurityUtils {

	/**
	 * Property files are read and written as UTF-8, not the ISO-8859-1 that Properties uses for
	 * byte streams.
	 */
	private static final String PROPERTY_FILE_ENCODING = "UTF-8";
	private static final String SECURITY_CONFIG_FILE_NAME = "security.config";
	/**
	 * Only whether a marker file exists is checked; its contents are never read.
	 */
	private static final String SECURITY_DISABLE_FILE_NAME = ".unsecure";
	private static final String DOMAIN_SECURITY_FILE_NAME = ".domainsecure";

	/**
	 * The asserts run only with -ea. Without them, a missing file surfaces as a
	 * FileNotFoundException wrapped in a RuntimeException.
	 */
	public static Properties getConfiguration(final String workingDirectory) {
		assert workingDirectory != null;
		assert new File(workingDirectory).isDirectory();
		assert doesConfigFileExist(workingDirectory);

		try {
			// Loading into a CommentedProperties records the comment lines above each key, so
			// saving the same object later writes them back.
			return loadProperties(new CommentedProperties(), new FileInputStream(new File(workingDirectory, SECURITY_CONFIG_FILE_NAME)));
		} catch (final IOException e) {
			throw new RuntimeException("Exception loading security configuration", e);
		}
	}

	public static void saveConfiguration(final Properties properties, final String workingDirectory) {
		assert workingDirectory != null;
		assert new File(workingDirectory).isDirectory();

		try {
			saveConfiguration(properties, new FileOutputStream(new File(workingDirectory, SECURITY_CONFIG_FILE_NAME)));
		} catch (final IOException e) {
			throw new RuntimeException("Exception storing security configuration", e);
		}
	}

	public static void saveConfiguration(final Properties properties, final OutputStream out) throws IOException {
		saveProperties(properties, out, "RTCP security configuration");
	}

	public static boolean doesConfigFileExist(final String workingDirectory) {
		return new File(workingDirectory, SECURITY_CONFIG_FILE_NAME).exists();
	}

	/**
	 * Security is on by default. It reads as disabled only while the .unsecure marker exists,
	 * whereas domain security below is off unless its marker exists.
	 */
	public static boolean isSecurityEnabled(final String workingDirectory) {
		File securityDisabledFile = new File(workingDirectory, SECURITY_DISABLE_FILE_NAME);
		return !securityDisabledFile.exists();
	}

	public static boolean isDomainSecurityEnabled(final String workingDirectory) {
		File domainSecurityFile = new File(workingDirectory, DOMAIN_SECURITY_FILE_NAME);
		return domainSecurityFile.exists();
	}

	public static void setSecurityEnabled(final String workingDirectory, final boolean enabled, final AuditService auditService) {
		File disabledFile = new File(workingDirectory, SECURITY_DISABLE_FILE_NAME);
		try {
			// Disabling creates any missing parent directories and then the marker. createNewFile
			// just returns false when the marker is already there, so the warning is logged on
			// every such call.
			if (!enabled){
				disabledFile.getParentFile().mkdirs();
				disabledFile.createNewFile();
				auditService.log(Level.WARNING, "securityUtils_securityDisabled", AuditAction.SECURITY_OFF);
			} else if (disabledFile.exists()) {
				// A failed delete counts only if the file is still present afterwards. Enabling
				// when no marker exists does nothing and logs nothing.
				if (!disabledFile.delete() && disabledFile.exists()) {
					throw new IOException("Unable to delete " + disabledFile);
				}
				auditService.log(Level.WARNING, "securityUtils_securityEnabled", AuditAction.SECURITY_ON);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
    public static void setDomainSecurityEnabled(final String workingDirectory, final boolean enabled, final AuditService auditService) {
        File domainSecurityFile = new File(workingDirectory, DOMAIN_SECURITY_FILE_NAME);
        try {
            // Mirrors setSecurityEnabled with the marker's meaning inverted: enabling creates
            // .domainsecure and disabling deletes it.
            if (enabled) {
                domainSecurityFile.getParentFile().mkdirs();
                domainSecurityFile.createNewFile();
                auditService.log(Level.WARNING, "securityUtils_domainSecurityEnabled", AuditAction.DOMAIN_SECURITY_ON);
            } else if (domainSecurityFile.exists()) {
                domainSecurityFile.delete();
                auditService.log(Level.WARNING, "securityUtils_domainSecurityDisabled", AuditAction.DOMAIN_SECURITY_OFF);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
	}

	/**
	 * @param hex a hexadecimal string (obtained with {@link SecurityUtils#toHex(byte[])})
	 * @return the byte array that {@code hex} represents
	 */
	public static byte[] fromHex(final String hex) {
		if (hex == null) {
			return null;
		} 
		// Each byte takes two digits, so odd lengths are rejected. An empty string yields an empty
		// array.
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("Hex String length must be a multiple of 2.");
		}
		final byte[] result = new byte[hex.length() / 2];
		final String HITS = "0123456789ABCDEF";
		final String h = hex.toUpperCase();
		for (int i = 0; i < result.length; i++) {
			char c = h.charAt(2 * i);
			int index = HITS.indexOf(c);
			if (index == -1) {
				throw new IllegalArgumentException("Hex String can't contain '" + c + "'");
			}
			// The value is the high digit times 16 plus the low digit. For "0aFF", after
			// upper-casing, the pairs give 16*0+10 = 10 and 16*15+15 = 255, and the byte cast
			// stores 255 as -1.
			int j = 16 * index;
			c = h.charAt(2 * i + 1);
			index = HITS.indexOf(c);
			if (index == -1) {
				throw new IllegalArgumentException("Hex String can't contain '" + c + "'");
			}
			j += index;
			result[i] = (byte) (j & 0xff);
		}
		return result;
	}

	public static String toHex(final byte[] b) {
		if (b == null) {
			return null;
		}
		final String HITS = "0123456789ABCDEF";
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; ++i) {
			// Masking turns the signed byte into 0..255, so -1 becomes 255 and is written as "FF"
			// (255/16 = 15, 255%16 = 15).
			int j = b[i] & 0xFF;
			char first = HITS.charAt(j / 0x10);
			char second = HITS.charAt(j % 0x10);
			sb.append(first);
			sb.append(second);
		}
		return sb.toString();
	}

	/**
	 * Parses the group-to-role mappings.
	 * 
	 * @param groupMappingsString
	 *            comma separated list of group=role pairs
	 * @return Map containing the mappings. Each group maps to one or more roles.
	 */
	public static Map<String, Set<Role>> parseGroupMappings(final String groupMappingsString) {

		Map<String, Set<Role>> groupMappings = new HashMap<String, Set<Role>>();

		// Null or empty input gives an empty map. In every case the returned map cannot be
		// modified.
		if (groupMappingsString == null || groupMappingsString.isEmpty()) {
			return Collections.unmodifiableMap(groupMappings);
		}

		// Pairs are split on ',' and then '=' with no trimming, so spaces stay part of the text.
		// Each pair needs an '=' so that parts[1] exists. A repeated group gathers its roles:
		// "a=X,a=Y" maps a to both.
		for (String mapping : groupMappingsString.split(",")) {
			String[] parts = mapping.split("=");
			Set<Role> groups = groupMappings.containsKey(parts[0]) ? groupMappings
					.get(parts[0]) : new HashSet<Role>();
			groups.add(Role.fromString(parts[1]));
			groupMappings.put(parts[0], groups);
		}
		return Collections.unmodifiableMap(groupMappings);
	}

	/**
	 * @param password String to be hashed
	 * @return Hashed string in Hexadecimal format.
	 */
	public static String getHash(final String password) {
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			// The password is trimmed first, so inputs differing only in surrounding whitespace
			// hash alike. A null password throws NullPointerException.
			algorithm.update(password.trim().getBytes(Charset.forName("UTF-8")));
			byte messageDigest[] = algorithm.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte word : messageDigest) {
				hexString.append(Integer.toHexString(0xFF & word));
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException nsae) {
			throw new RuntimeException(nsae);
		}
	}

	/**
	 *
	 * @param salt     Salt used to initialize the digest. It may be set to null.
	 * @param message  Message to be digested.
	 * @param len      Length of digest wanted (32 bytes for full digest). A value of
	 *                 -1 also means full 32 byte digest wanted.
	 * @return byte[] Digested data truncated to stipulated length.
	 * @throws IllegalArgumentException if the message is null, or if the length is out of range.
	 */
	public static byte[] digest(final byte[] salt, final byte[] message, final int len) {
		int SHA256_SIZE = 32;
		if (message == null) {
			throw new IllegalArgumentException("Message is null");
		}
		// -1 is shorthand for the full 32-byte SHA-256 length.
		int length = (len == -1) ? SHA256_SIZE : len;

		// 0 is allowed and returns an empty array. Any other negative value, or anything above 32,
		// is rejected.
		boolean validLength = (length >= 0) && (length <= SHA256_SIZE);
		if (!validLength) {
			throw new IllegalArgumentException("Length parameter too long for the digest");
		}
		try {
			MessageDigest algorithm = MessageDigest.getInstance("SHA-256");
			algorithm.reset();
			// With a salt, the hash covers the salt bytes followed by the message bytes.
			if (salt != null) {
				algorithm.update(salt);
			}
			algorithm.update(message);
			byte[] digest = algorithm.digest();
			// Only the leading bytes are kept: a len of 16 returns the first 16 of the 32 digest
			// bytes.
			byte[] truncatedDigest = new byte[length];
			for (int i = 0; i < length; i++) {
				truncatedDigest[i] = digest[i];
			}
			return truncatedDigest;
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @param digest SHA256 digest.
	 * @return Hex representation of the digest.
	 */
	public static String digestToHex(final byte[] digest) {
		if (digest == null) {
			throw new IllegalArgumentException("Digest must not be null");
		}
		StringBuilder hexString = new StringBuilder();
		for (byte octet : digest) {
			// For a Byte, %02x formats the unsigned value as two lower-case digits, so -1 gives
			// "ff" and 5 gives "05". fromHex accepts this because it upper-cases its input.
			hexString.append(String.format("%02x", octet));
		}
		return hexString.toString();
	}

	/**
	 * This only builds the path; the file is neither checked nor created. getRolesFile works the
	 * same way.
	 */
	public static File getCredentialsFile(final String workingDirectory) {
		return new File(workingDirectory, ".password");
	}

	public static File getRolesFile(final String workingDirectory) {
		return new File(workingDirectory, ".roles");
	}

	/**
	 * When the Properties is a CommentedProperties, its own store runs and writes the saved
	 * comments above their keys.
	 */
	public static void saveProperties(final Properties properties, final File file, final String comment) {
		try {
			saveProperties(properties, new FileOutputStream(file), comment);
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void saveProperties(final Properties properties, final OutputStream stream, final String comment) throws IOException {
		try {
			// Closing the writer also closes the stream. The outer finally still closes the stream
			// if the writer cannot be built.
			final Writer writer = new OutputStreamWriter(stream, PROPERTY_FILE_ENCODING);
			try {
				properties.store(writer, comment);
			} finally {
				writer.close();
			}
		} finally {
			stream.close();
		}
	}

	public static Properties loadProperties(final Properties properties, final File file) {
		try {
			return loadProperties(properties, new FileInputStream(file));
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static Properties loadProperties(final Properties properties, final InputStream stream) throws IOException {
		try {
			final Reader fileReader = new InputStreamReader(stream, PROPERTY_FILE_ENCODING);
			try {
				properties.load(fileReader);
			} finally {
				fileReader.close();
			}
		} finally {
			stream.close();
		}
		return properties;
	}
}

package com.zaldarex.server.container.server.security.util;

import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.util.CommentedProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
 * Contains a set of utility methods for the retrieving and use of security services.
 */
public class SecurityUtils {

  /** security config properties name */
  private static final String SECURITY_CONFIG_FILE_NAME = "security.config";

  /** security disabled marker file */
  private static final String SECURITY_DISABLE_FILE_NAME = ".unsecure";


  /**
   * Retrieves the configuration, as properties file from the filesystem.
   * 
   * @param workingDirectory - the working directory of the service layer.
   * @return the security configuration properties.
   */
  public static Properties getConfiguration(String workingDirectory) {
    assert workingDirectory != null;
    assert new File(workingDirectory).isDirectory();
    assert doesConfigFileExist(workingDirectory);
    Properties config = new CommentedProperties();
    try {
      InputStream reader = new FileInputStream(new File(workingDirectory, SECURITY_CONFIG_FILE_NAME));
      try {
        config.load(reader);
      } finally {
        reader.close();
      }
    } catch (IOException e) {
      throw new RuntimeException("Exception loading security configuration", e);
    }
    return config;
  }

  /**
   * Saves the specified security configuration at the specified working directory of the service
   * layer.
   * 
   * @param properties - the security configuration properties.
   * @param workingDirectory - the working directory of the service layer.
   */
  public static void saveConfiguration(Properties properties, String workingDirectory) {
    assert workingDirectory != null;
    assert new File(workingDirectory).isDirectory();
    try {
      OutputStream out = new FileOutputStream(new File(workingDirectory, SECURITY_CONFIG_FILE_NAME));
      try {
        properties.store(out, "RTCP security configuration");
      } finally {
        out.flush();
        out.close();
      }
    } catch (IOException e) {
      throw new RuntimeException("Exception storing security configuration", e);
    }
  }

  /**
   * Returns a boolean indicating that the security configuration file is present at the specified
   * working directory.
   * 
   * @param workingDirectory - the working directory of the service layer.
   * @return true if the file exists, and false otherwise.
   */
  public static boolean doesConfigFileExist(String workingDirectory) {
    return new File(workingDirectory, SECURITY_CONFIG_FILE_NAME).exists();
  }

  public static boolean isSecurityEnabled(String workingDirectory) {
    return !new File(workingDirectory, SECURITY_DISABLE_FILE_NAME).exists();
  }

  static void setSecurityEnabled(String workingDirectory, boolean enabled, AuditService auditService) {
    File disabledFile = new File(workingDirectory, SECURITY_DISABLE_FILE_NAME);

    try {
      if (!enabled) {
        disabledFile.createNewFile();
        auditService.log(Level.WARNING, "Security disabled", "security_off");
      } else {
        if (!disabledFile.delete() && disabledFile.exists()) {
          throw new IOException("Unable to delete " + disabledFile);
        }
        auditService.log(Level.WARNING, "Security enabled", "security_on");
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public static byte[] fromHex(String hex) {
    if (hex == null) {
      return null;
    }

    if (!((hex.length() % 2) == 0)) {
      throw new IllegalArgumentException("Hex String length must be a multiple of 2.");
    }

    final int length = hex.length() / 2;

    final byte[] result = new byte[length];

    final String hits = "0123456789ABCDEF"; //$NON-NLS-1$
    final String h = hex.toUpperCase();

    for (int i = 0; i < length; i++) {
      char c;
      int j;
      int index;

      c = h.charAt(2 * i);

      index = hits.indexOf(c);

      if (index == -1) {
        throw new IllegalArgumentException("Hex String can't contain '" + c + "'");
      } else {
        j = 16 * index;
      }

      c = h.charAt((2 * i) + 1);

      index = hits.indexOf(c);

      if (index == -1) {
        throw new IllegalArgumentException("Hex String can't contain '" + c + "'");
      } else {
        j += index;
      }

      result[i] = (byte) (j & 0xff);
    }

    return result;
  }

  public static String toHex(byte[] b) {
    if (b == null) {
      return null;
    }

    final String hits = "0123456789ABCDEF";

    final StringBuilder sb = new StringBuilder(b.length * 2);

    for (int i = 0; i < b.length; i++) {
      final int j = b[i] & 0xff;

      final char first = hits.charAt(j / 16);
      final char second = hits.charAt(j % 16);

      sb.append(first);
      sb.append(second);
    }

    return sb.toString();
  }

  /**
   * Parses a comma delimited list of user names to group names and returns a map of user names to
   * sets of group names from this.
   */
  public static Map<String, Set<String>> parseGroupMappings(String groupMappingsString) {
    Map<String, Set<String>> groupMappings = new HashMap<>();
    if (groupMappingsString != null && !groupMappingsString.isEmpty()) {
      String[] mappings = groupMappingsString.split(",");
      for (String mapping : mappings) {
        String[] parts = mapping.split("=");
        Set<String> groups = (groupMappings.containsKey(parts[0])) ? groupMappings.get(parts[0]) : new HashSet<String>();
        groups.add(parts[1]);
        groupMappings.put(parts[0], groups);
      }
    }
    return Collections.unmodifiableMap(groupMappings);
  }

  public static String getHash(String key) {
    String hashtext = null;

    try {
      MessageDigest algorithm = MessageDigest.getInstance("MD5");
      algorithm.reset();
      algorithm.update(key.trim().getBytes(Charset.forName("UTF-8")));
      byte[] messageDigest = algorithm.digest();
      StringBuilder hexString = new StringBuilder();
      for (byte b : messageDigest) {
        hexString.append(Integer.toHexString(0xFF & b));
      }
      hashtext = hexString.toString();
    } catch (NoSuchAlgorithmException nsae) {
      throw new RuntimeException(nsae);
    }
    return hashtext;
  }

  public static File getCredentialsFile(String workingDirectory) {
    File credentialsFile = new File(workingDirectory, ".password");
    return credentialsFile;
  }

  public static File getRolesFile(String workingDirectory) {
    File rolesFile = new File(workingDirectory, ".roles");
    return rolesFile;
  }

}

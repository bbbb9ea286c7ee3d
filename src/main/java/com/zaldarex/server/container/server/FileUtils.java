package com.zaldarex.server.container.server;

import java.io.File;

/**
 * A collection of file utility methods
 *
 */
public class FileUtils {
	/**
	 * Deletes all files beneath the directory passed as an argument
	 * 
	 * @param rootDir
	 * @return boolean true if all files deleted without error
	 */
	public static boolean deleteAll(final File rootDir) {
		// Children are deleted first, since a directory that still has entries cannot be deleted.
		if (rootDir.isDirectory()) {
			final File[] members = rootDir.listFiles();
			if (members == null) {
				return false;
			}
			for (final File member : members) {
				deleteAll(member);
			}
		}
		// Only the root's result is returned. A child that fails to delete leaves the root
		// non-empty, so this returns false.
		return rootDir.delete();
	}
}

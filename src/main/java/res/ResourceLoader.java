/*
 * Resolves classpath resources through this class, so relative names resolve against the res
 * package.
 */
package res;

import java.net.URL;

public class ResourceLoader {

	public static URL getResource(String string) {
		return ResourceLoader.class.getResource(string);
	}

}

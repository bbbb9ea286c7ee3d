/*
 * Loads the library screen's image bundle when the module starts and keeps it in a static field
 * for later use.
 */
package com.zaldarex.server.library.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

/**
 * Entry point of the library screen; holds its images.
 */
public class LibraryClient implements EntryPoint {

	public interface LibraryResources extends ClientBundle {
		@Source("images/image_menu_item.png")
		ImageResource imageMenuItem();
	}

	private static LibraryResources resources;

	@Override
	public void onModuleLoad() {
		getResources();
	}

	public static LibraryResources getResources() {
		// The first call, from module load or elsewhere, creates the bundle; later calls reuse it.
		if (resources == null) {
			resources = GWT.create(LibraryResources.class);
		}
		return resources;
	}
}

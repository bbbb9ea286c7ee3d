/*
 * Declares the translatable texts for the library page, the artifact dialog title and the artifact
 * edit fields; GWT generates the implementation from localized properties keyed by method name.
 */
package com.zaldarex.server.library.client.nls;

import com.google.gwt.i18n.client.Messages;

public interface GHMessages extends Messages {
	String libraryPage_library();

	String libraryPage_libraryToolTip();

	String libraryPage_name();

	String libraryPage_type();

	String libraryPage_shortDescription();

	String libraryPage_labels();

	String libraryPage_createdUser();

	String libraryPage_view();

	String viewArtifactDialog_viewArtifactMetadata();

	String editArtifactWidget_name();

	String editArtifactWidget_shortDescription();

	String editArtifactWidget_description();

	String editArtifactWidget_labels();
}

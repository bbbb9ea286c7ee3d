/*
 * Names the CSS classes the client uses, split into common styles and CellTable cell styles. With
 * GWT's CssResource, each method returns the class name that the bound stylesheet gives for the
 * same-named class, and the stylesheet must be injected before these names have any effect on the
 * page.
 */
package com.zaldarex.server.container.client;

import com.google.gwt.resources.client.CssResource;

/**
 * By CssResource's default strict checking, every method here needs a matching class in the bound
 * stylesheet, otherwise compilation fails.
 */
public interface Style extends CssResource {
	// Common styles
	String header();

	String headerDividingLine();

	String bannerDividingLine();

	String mainWindowBanner();

	String mainWindowBannerImage();

	String mainWindowMenuItem();

	String first();

	String buttonBarImage();

	String imagesOuterPanel();

	String imagesInnerPanel();

	String forceWrapElement();

	String noWrap();

	String auditLogDescriptionColumn();

	String rowHighlight();

	String logWidgetControlPanel();

	String styledButtonDialog();

	String dialogContentPanel();

	String dialogButtonPanel();

	String errorDialogContent();

	String textDialog();

	String clickableImage();

	String disabledText();

	String boldText();

	String warningText();

	String padded();

	String loginGlassPane();

	// CellTable cell styles
	String firstTableRowAsHeader();

	String headerCell();

	String ieFullWidthHack();

	String ieFullHeightHack();

	String tabContentNoPadding();

	String listBox();

	String listBoxBorder();
	
	String stackPanelTwistie();
	
	String stackPanelHeaderOpen();
	
	String stackPanelChildClosed();

	String questionMarkInMargin();
	
	String questionMarkLargeInMargin();
	
	String infoIconInMargin();

	String infoIconLargeInMargin();
	
	String warningIconInMargin();
	
	String hourglassLargeInMargin();

	String scrollPanel();
}

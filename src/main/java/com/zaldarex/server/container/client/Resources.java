/*
 * Declares the stylesheets and images the client interface loads, each method tied by @Source to
 * one file, so widgets ask this bundle for an icon instead of naming a path. Several files back
 * two methods, either as an ImageResource and a DataResource or as two differently named icons.
 * The three custom resources accessors have no @Source and pull in further bundle types from the
 * widget packages.
 */
package com.zaldarex.server.container.client;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.DataResource;
import com.google.gwt.resources.client.ImageResource;
import com.zaldarex.server.container.client.widget.celllist.CustomCellListResources;
import com.zaldarex.server.container.client.widget.celltable.CustomCellTableResources;
import com.zaldarex.server.container.client.widget.celltable.CustomDataGridResources;
import com.zaldarex.server.theme.client.ZIndexStyle;

/**
 * GWT generates the implementation. Relative paths resolve against this package, while zIndexStyle
 * uses a full classpath path. Each method must name an existing file, or compilation fails.
 */
public interface Resources extends ClientBundle {

	/**
	 * Style.css lives in this package's source folder, next to this interface.
	 */
	@Source("Style.css")
	Style style();

	/**
	 * This stylesheet sits in the theme package, so moving or renaming either package breaks the
	 * path.
	 */
	@Source("com/zaldarex/server/theme/client/zIndexStyle.css")
	ZIndexStyle zIndexStyle();

	CustomDataGridResources customDataGridResources();

	CustomCellTableResources customCellTableResources();
	
	@Source("images/administration.png")
	ImageResource administrationImageMenuItem();

	@Source("images/banner.png")
	ImageResource banner();

	/**
	 * Horizontal repeat lets the banner background tile across the full width.
	 */
	@Source("images/banner_background.png")
	@ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Horizontal)
	ImageResource bannerBackground();
	
	/**
	 * Method names and file names differ here and below, as okTick reads check.png, so look up an
	 * image by its file name before replacing it.
	 */
	@Source("images/check.png")
	ImageResource okTick();

	@Source("images/warning.png")
	ImageResource warning();

	/**
	 * Several file names contain spaces and must match the files exactly.
	 */
	@Source("images/debug small.png")
	ImageResource debugSmall();

	@Source("images/information small.png")
	ImageResource informationSmall();

	/**
	 * The DataResource twins of image methods expose the same file as a URL, for uses that need a
	 * plain image address rather than a sprite.
	 */
	@Source("images/information small.png")
	DataResource informationSmallFile();

	@Source("images/information_48.png")
	ImageResource informationLarge();
	
	/**
	 * Same file as informationLarge(), so the sprite and the URL form cannot drift apart.
	 */
	@Source("images/information_48.png")
	DataResource informationLargeFile();

	@Source("images/star_blue.png")
	ImageResource activitySmall();

	@Source("images/trace small.png")
	ImageResource traceSmall();

	/**
	 * The small level icons (debug, information, trace, error, warning) are separate files from
	 * the larger error and warning images, so each size must be edited on its own.
	 */
	@Source("images/error small.png")
	ImageResource errorSmall();

	@Source("images/warning small.png")
	ImageResource warningSmall();

	@Source("images/warning small.png")
	DataResource warningSmallFile();
	
	@Source("images/unknown.png")
	ImageResource questionMark();
	
	@Source("images/unknown.png")
	DataResource questionMarkFile();
	
	/**
	 * mentor.png also backs help(). Changing the file changes both icons.
	 */
	@Source("images/mentor.png")
	ImageResource questionMarkSmall();

	@Source("images/mentor.png")
	DataResource questionMarkSmallFile();

	@Source("images/forbidden.png")
	ImageResource forbidden();

	@Source("images/error.png")
	ImageResource error();

	@Source("images/delete.png")
	ImageResource delete();

	@Source("images/hourglass_48.png")
	ImageResource hourglassLarge();

	@Source("images/hourglass_48.png")
	DataResource hourglassLargeFile();

	@Source("images/drop-down arrow.png")
	ImageResource dropDownArrow();

	@Source("images/spinner up arrow.png")
	ImageResource spinnerUpArrow();

	@Source("images/spinner down arrow.png")
	ImageResource spinnerDownArrow();

	@Source("images/twistie closed.png")
	ImageResource twistieClosed();

	/**
	 * Shares the drop-down arrow file with dropDownArrow().
	 */
	@Source("images/drop-down arrow.png")
	ImageResource twistieOpen();

	@Source("images/arrow_up_blue.png")
	ImageResource previousArrowUp();

	@Source("images/arrow_down_blue.png")
	ImageResource nextArrowDown();

	@Source("images/mentor.png")
	ImageResource help();

	@Source("images/scroll.png")
	ImageResource log();

	/**
	 * Stop, stop all, clear, reset, run and save each come as an enabled and a _disabled file, so
	 * a new toggled action needs two files and two methods.
	 */
	@Source("images/stop.png")
	ImageResource stop();

	@Source("images/stop_disabled.png")
	ImageResource stopDisabled();

	@Source("images/stop_all.png")
	ImageResource stopAll();

	@Source("images/stop_all_disabled.png")
	ImageResource stopAllDisabled();

	@Source("images/navigate_minus.png")
	ImageResource clear();

	@Source("images/navigate_minus_disabled.png")
	ImageResource clearDisabled();

	@Source("images/undo.png")
	ImageResource reset();

	@Source("images/undo_disabled.png")
	ImageResource resetDisabled();
	
	@Source("images/close_black.png")
	ImageResource close();

	/**
	 * createNew() and add() use the same file.
	 */
	@Source("images/add2.png")
	ImageResource createNew();
	
	@Source("images/add2.png")
	ImageResource add();

	@Source("images/edit.png")
	ImageResource edit();

	@Source("images/media_play_green.png")
	ImageResource run();

	@Source("images/media_play_green_disabled.png")
	ImageResource runDisabled();

	@Source("images/disk_blue.png")
	ImageResource save();

	@Source("images/disk_blue_disabled.png")
	ImageResource saveDisabled();

	@Source("images/project.png")
	ImageResource project();

	@Source("images/component.png")
	ImageResource component();

	@Source("images/folder.png")
	ImageResource folder();

	@Source("images/suite.png")
	ImageResource suite();

	@Source("images/scenario.png")
	ImageResource scenario();

	@Source("images/scenario_drop_down.png")
	ImageResource scenarioDropDown();

	@Source("images/operation.gif")
	ImageResource operation();

	@Source("images/database.png")
	ImageResource database();

	@Source("images/test.gif")
	ImageResource test();

	@Source("images/stub.png")
	ImageResource stub();

	@Source("images/stub_scenario.png")
	ImageResource stubScenario();

	@Source("images/testcycle.png")
	ImageResource testCycle();

	/**
	 * Reuses the debug icon also returned by debugSmall().
	 */
	@Source("images/debug small.png")
	ImageResource unknown();

	@Source("images/about.png")
	ImageResource aboutDialog();

	@Source("images/lock_information.png")
	ImageResource lockInformationIcon();

	@Source("images/lock_ok.png")
	ImageResource lockCurrentUserIcon();

	/**
	 * This and userImage() exist only as DataResource, so they are available as URLs but not as
	 * ImageResource sprites.
	 */
	@Source("images/drop-down-arrow-white.png")
	DataResource dropDownArrowWhite();
	
	@Source("images/user.png")
	DataResource userImage();

	@Source("images/clear_all.png")
	ImageResource clearAll();

	/**
	 * Menu icons for examples and metrics, matching administrationImageMenuItem() near the top.
	 */
	@Source("images/examples.png")
	ImageResource examplesImageMenuItem();

	@Source("images/metrics.png")
	ImageResource metricsImageMenuItem();

	CustomCellListResources customCellListResources();

}

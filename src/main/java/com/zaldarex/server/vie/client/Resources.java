/*
 * GWT client bundle of this module's stylesheet and images, each bound to a file through Source at
 * build time. Most images are ImageResource, which is drawn directly. The lock dialog images are
 * DataResource, which code reaches by URL.
 */
package com.zaldarex.server.vie.client;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.DataResource;
import com.google.gwt.resources.client.ImageResource;

public interface Resources extends ClientBundle {

    /**
     * Paths in Source resolve relative to this interface's package, so Style.css and the images
     * folder sit beside it.
     */
    @Source("Style.css")
    public Style style();

    @Source("images/vie.png")
    ImageResource imageMenuItem();

    @Source("images/live_system.png")
    ImageResource liveSystem();

    @Source("images/add2.png")
    ImageResource startStubs();

    /**
     * The file name contains a space, unlike the other images.
     */
    @Source("images/add2 disabled.png")
    ImageResource startStubsDisabled();

    @Source("images/databases.png")
    ImageResource databases();

    @Source("images/database.png")
    ImageResource database();

    @Source("images/data_edit.png")
    ImageResource dataEdit();

    @Source("images/stopwatch.png")
    ImageResource responseTime();

    @Source("images/stopwatch_disabled.png")
    ImageResource responseTimeDisabled();

    @Source("images/lock_32.png")
    ImageResource lockLarge();

    /**
     * The same image as lockLarge, exposed as a DataResource so it can be referenced by URL rather
     * than drawn as an ImageResource.
     */
    @Source("images/lock_32.png")
    DataResource lockLargeFile();

    @Source("images/lock.png")
    ImageResource lockIcon();

    @Source("images/lock_open.png")
    ImageResource unlockIcon();

    /**
     * These three dialog images exist only as DataResource, so no ImageResource form of them can
     * be drawn directly.
     */
    @Source("images/lock_key_48.png")
    DataResource lockDialogImageFile();

    @Source("images/lock_information_48.png")
    DataResource lockInfoDialogImageFile();

    @Source("images/lock_open_question_48.png")
    DataResource unlockDialogImageFile();

    @Source("images/show_unstubbed_branches.png")
    ImageResource showUnstubbedBranches();
}

package com.zaldarex.server.container.client;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.Window;

/**
 * Layout measurements are wrong while the page sits in a hidden frame, so work that measures waits
 * until the window has a size.
 */
public final class FrameVisibilityUtils {
    private static final int CHECK_INTERVAL_MS = 200;

    private FrameVisibilityUtils() {
    }

    public static void doWhenFrameVisible(final Runnable runnable) {
        if (isVisible()) {
            runnable.run();
            return;
        }
        Scheduler.get().scheduleFixedDelay(new Scheduler.RepeatingCommand() {
            @Override
            public boolean execute() {
                if (!isVisible()) {
                    return true;
                }
                runnable.run();
                return false;
            }
        }, CHECK_INTERVAL_MS);
    }

    private static boolean isVisible() {
        return Window.getClientWidth() > 0 && Window.getClientHeight() > 0;
    }
}

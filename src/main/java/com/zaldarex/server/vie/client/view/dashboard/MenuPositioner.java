/*
 * Positions a menu 5 pixels below the cursor, or ending 5 above it if it would overrun the window:
 * cursor 550, menu 100, window 600 gives 445.
 */
package com.zaldarex.server.vie.client.view.dashboard;

public class MenuPositioner {
	
	public static int getTop(int windowHeight, int cursorYPosition, int menuHeight) {
		int defaultTopPosition = cursorYPosition + 5;
		boolean menuGoesOffBottomOfWindow = defaultTopPosition + menuHeight > windowHeight;
		if(menuGoesOffBottomOfWindow) {
			return cursorYPosition - menuHeight - 5;
		} else {
			return defaultTopPosition;
		}
	}

}

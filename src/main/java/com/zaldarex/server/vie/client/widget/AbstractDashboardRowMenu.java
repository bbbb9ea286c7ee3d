/*
 * Popup menu for a dashboard row that turns a list of row commands into menu items, each with a
 * 16-pixel icon slot and a caption. Subclasses supply the MenuBar that the items go into. The
 * popup auto-hides on an outside click, closes on Escape, and can return focus to the button that
 * opened it.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.cell.client.ImageResourceCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.user.client.ui.PopupPanel;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.AbstractDashboardRowCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.Hideable;

import java.util.List;

public abstract class AbstractDashboardRowMenu extends PopupPanel implements Hideable {

    /**
     * A single static cell renders the icons for every menu instance.
     */
    private static ImageResourceCell imageRenderer = new ImageResourceCell();

	interface Templates extends SafeHtmlTemplates {

		/**
		 * Menu item view
		 */
		@Template("<span style='width: 16px; height: 16px; margin-right: 4px; vertical-align: middle; display: inline-block;'>{0}</span>" +
				"<span style='vertical-align: middle;'>{1}</span>")
		SafeHtml menuItem(SafeHtml image, SafeHtml text);
	}
	
	public AbstractDashboardRowMenu() {
		// Passing true makes the popup hide itself when the user clicks outside it.
		super(true);
	}

	/**
	 * The menu button gets the focus back when the menu closes.
	 */
	public AbstractDashboardRowMenu(final Element menuButton) {
		this();
		addCloseHandler(new CloseHandler<PopupPanel>() {
			@Override
			public void onClose(CloseEvent<PopupPanel> event) {
				// A null button is tolerated, and then nothing gets focus.
				if (menuButton != null) {
					menuButton.focus();
				}
			}
		});
	}

    private static Templates templates = GWT.create(Templates.class);

	/**
	 * Items are appended to whatever the menu already holds. Invisible commands are skipped, while
	 * disabled ones are still added but marked disabled through setEnabled.
	 */
	public void setCommands(List<AbstractDashboardRowCommand> commands) {
        for (AbstractDashboardRowCommand command : commands) {
            if (command.isVisible()) {
            	SafeHtmlBuilder imageBuilder = new SafeHtmlBuilder();
            	ImageResource icon = null;
            	// A disabled command uses its disabled icon when it has one and otherwise its
            	// normal icon. With no icon at all, the span stays empty but keeps its 16px width,
            	// so captions still line up.
            	if (!command.isEnabled()) {
            		icon = command.getDisabledIcon();
            	}
            	if (icon == null) {
            		icon = command.getIcon();
            	}
                if (icon != null) {
                	imageRenderer.render(null, icon, imageBuilder);
                }
                // The command itself becomes the item's action and runs when the item is chosen.
                MenuItem menuItem = new MenuItem(templates.menuItem(imageBuilder.toSafeHtml(), command.getCaption()), command);
                menuItem.setEnabled(command.isEnabled());
                if (command.getTooltip() != null) {
                    menuItem.setTitle(command.getTooltip());
                }
                getMenu().addItem(menuItem);
            }
        }
    }

	/**
	 * Return the MenuBar that the commands are added to.
	 * 
	 * @return MenuBar menu holding the command items.
	 */
	public abstract MenuBar getMenu();

	@Override
	protected void onPreviewNativeEvent(Event.NativePreviewEvent event) {
		super.onPreviewNativeEvent(event);
		// The superclass handling runs first. Escape on keydown hides the menu, which also fires
		// any close handler, such as the one that refocuses the menu button.
		switch (event.getTypeInt()) {
		case Event.ONKEYDOWN:
			if (event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ESCAPE) {
				hide();
			}
			break;
		}
	}

}
